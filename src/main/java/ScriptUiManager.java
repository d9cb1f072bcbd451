/*
 * Keeps one shared manager for script-driven menu pages: pages caches each loaded MenuCanvas by
 * name, pageStack holds the open pages from bottom to top, and redraw paints the whole stack into
 * buffer. A page name is looked up in the cache first, then loaded from a bundled XML resource,
 * then downloaded from the server. A page that cannot be loaded opens the page named nopage
 * instead. loadImage keeps a static image cache and a per-path failure count, so paths that keep
 * failing stop being fetched.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/********************************************
* UI 脚本管理
*
*********************************************/
public final class ScriptUiManager{

	public static int cacheSize = 10;
	/**
	 * Number of failed loads after which loadImage returns null for a path without trying again.
	 */
	public static int failLimit = 2;

	/**
	* 记录页面的哈希表
	*/
	public Hashtable pages;

	/**
	* 记录图片的哈希表
	*/
	public static Hashtable images = new Hashtable(cacheSize);
	public static Hashtable failCounts = new Hashtable();

	/**
	* 打开过的页面的堆栈
	*/
	public Vector pageStack;

	/**
	* 画布
	*/
	public Image buffer;

	/***********
	* 单件实例
	***********/
	private static ScriptUiManager instance;
	private ScriptUiManager() {
		pages = new Hashtable(cacheSize);
		pageStack = new Vector();
		buffer = null;
	}
	public final static ScriptUiManager getInstance() {
		if (instance == null)
			instance = new ScriptUiManager();
		return instance;
	}

	/************
	* 处理按键事件
	************/
	public final int handleKey(int key) {

        if (pageStack.size() > 0){
                ((MenuCanvas)pageStack.elementAt(pageStack.size()-1)).handleKey(key);
                // Key -7 closes the top page unless its kind is 1. Returning 0 reports the key as
                // handled, while with no open page the key is returned unchanged.
                if (key == -7 && ((MenuCanvas)pageStack.elementAt(pageStack.size()-1)).kind != 1){
                    popPage();
                    buffer = null;
                }
                redraw();
                return 0;
        }
        return key;
	}

	/************
	* 重新绘制画面
	************/
	public final void redraw(){
		if (buffer == null)
			return;

		// 获取画面
		Graphics g = buffer.getGraphics();

        MenuCanvas menu;
        for (int i = 0; i < pageStack.size(); ++ i){
            menu = (MenuCanvas)pageStack.elementAt(i);
            // Every page is painted at offset 2,2 and its own offsets are put back afterwards, so
            // pages are drawn bottom-first and later ones cover earlier ones.
            short savedX = menu.offsetX;
            short savedY = menu.offsetY;
            menu.offsetX = 2;
            menu.offsetY = 2;
            menu.paint(g);
            menu.offsetX = savedX;
            menu.offsetY = savedY;
        }
	}

	public final void openPage(String page, Hashtable objectMap, boolean keepOpen) {
		// 检查之前有没记录过这个
		if (pages.containsKey(page) || loadPage(page, objectMap, keepOpen)){
			// Pages starting with # or $ are accepted by loadPage without being cached, so this
			// lookup gives null and nothing is pushed.
			MenuCanvas menu = (MenuCanvas)pages.get(page);
			if (menu != null){
				pushPage(menu, keepOpen);
			}
		}
	}

	public final void pushPage(MenuCanvas ui, boolean keepOpen){
		if (keepOpen)
			pageStack.addElement(ui);
		buffer = null;
	}

	public final void navigateTo(String page, Hashtable objectMap){
		// 先弹出栈顶页面，再打开新的页面
		popPage();

		if (pages.containsKey(page) || loadPage(page, objectMap, true)){
			MenuCanvas menu = (MenuCanvas)pages.get(page);
			if (menu != null){
				pushPage(menu, true);
			}
		}
	}

	public final void replacePage(String page, Hashtable objectMap){
		// 清除非常驻的页面之后再打开新的页面
		clearStack(true, false);
		openPage(page, objectMap, true);
	}

	public final void clearStack(boolean includeBackground, boolean clearAll){
		if (pageStack == null)
			return;

		// Walking from the top down keeps removeElementAt from shifting pages not yet visited.
		// Persistent pages survive unless clearAll is set, and kind 1 pages are removed only with
		// includeBackground.
		for (int i = pageStack.size() - 1; i >= 0; i--){
			MenuCanvas menu = (MenuCanvas)pageStack.elementAt(i);

			if (!clearAll && (menu.persistent == 1))
				continue;

			if (includeBackground || !(menu.kind == 1))
				pageStack.removeElementAt(i);
		}
	}

	public final void popPage(){
		if (pageStack.size() > 0)
			pageStack.removeElementAt(pageStack.size() - 1);
	}

	private boolean loadPage(String page, Hashtable objectMap, boolean keepOpen){
		// 以 # 或 $ 开头的页面交给 GameCanvas 处理
		if (page.startsWith("#")){
			if (GameCanvas.isValidToken(page.substring(1), objectMap))
				return true;

			openPage("nopage", null, keepOpen);
			return false;
		}else if (page.startsWith("$")){
			if (GameCanvas.isRegistered(page, objectMap))
				return true;

			openPage("nopage", null, keepOpen);
			return false;
		}

		// 打开文件
		InputStream in = new Object().getClass().getResourceAsStream("/scriptUi/" + page + ".xml");

		MenuCanvas ui = MenuCanvas.load(in, objectMap, page);
		// A null result clears in, so the download below is tried.
		if (ui == null)
			in = null;


		if (in == null){
			try{
				HttpClient request = new HttpClient(10240);
				request.request(ServerConfig.serverUrl + page + ".dat");

				long startTime = System.currentTimeMillis();

				// Polls every 100 ms, stops waiting after 10 seconds, then takes whatever response
				// is available.
				while (request.hasPendingRequest()){
					if (System.currentTimeMillis() - startTime > 10000){
						Log.write("下载UI脚本超时:" + page);
						break;
					}
					AppUtils.busyWait(100);
				}

				byte[] data = null;

				if ((data = request.takeResponse()) != null)
					ui = MenuCanvas.load(new DataInputStream(new ByteArrayInputStream(data)), objectMap, null);

				request.cancel();
				request = null;
			} catch (Exception e){
				Log.write("下载UI脚本异常:" + page);

				e.printStackTrace();
			}
		}

		if (ui != null){
			pages.put(page, ui);
			return true;
		}
		openPage("nopage", null, keepOpen);

		return false;
	}

	/************
	* 载入图片
	************/
	public final static Image loadImage(String path) {
		Image img = null;
		try{
			getInstance();
			Byte count = (Byte)failCounts.get(path);

			// Once a path has failed failLimit times, 2 by default, it is refused at once and its
			// count no longer grows.
			if (count != null && count.byteValue() >= failLimit)
				return null;

			// A path made of res followed by a resource path loads that bundled resource; any
			// other path is downloaded from the server.
			if ((img = (Image)images.get(path)) == null && path.startsWith("res") && path.length() > 3){
				img = Image.createImage(path.substring(3));
			}

			if (img == null && !path.startsWith("res")){
				try{
					HttpClient request = new HttpClient(10240);
					request.request(ServerConfig.serverUrl + path + ".dat");

					long startTime = System.currentTimeMillis();

					while (request.hasPendingRequest()){
						if (System.currentTimeMillis() - startTime > 10000){
							Log.write("下载UI图片超时:" + path);
							break;
						}
						AppUtils.busyWait(100);
					}

					byte[] data = null;

					if ((data = request.takeResponse()) != null)
						img = Image.createImage(new DataInputStream(new ByteArrayInputStream(data)));

					request.cancel();
					request = null;
				} catch (Exception e){
					Log.write("下载UI图片异常:" + path);

					e.printStackTrace();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			Log.write("Script UI get png failed:" + path);
		}

		if (img == null){
			// 记录失败信息
			Byte count;
			// Counts are stored as Byte. A success removes the count, so a later failure starts
			// again from 1.
			if ((count = (Byte)failCounts.get(path)) == null)
				failCounts.put(path, new Byte((byte)1));
			else{
				int c = count.byteValue();
				c++;
				failCounts.put(path, new Byte((byte)c));
			}
		}
		else{
			// 如果之前有失败纪录，删掉
			failCounts.remove(path);
			if (!images.contains(path))
			images.put(path, img);
		}

		return img;
	}

}
