import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image option: draws an icon and can wrap a child item, which is painted to the right of the
 * icon.
 */
public final class ImageItem extends BaseItem {

    /**
     * 画面上的图片.
     */
    public Image normalImage;
    /**
     * 选中时的图片.
     */
    public Image selectedImage;
    /**
     * 图片的宽度.
     */
    public int width;
    /**
     * 图片的高度.
     */
    public int height;
    /**
     * 图标的宽/高
     */
    public short iconWidth;
    public short iconHeight;
    /**
     * 当前项目中封装的菜单项目.
     */
    public BaseItem child;
    /**
     * 所在的父容器.
     */
    private final MenuCanvas owner;

    /**
     * 创建图片选项.
     * <p>
     * 创建一个图片选项,指定其所在的容器,以及图片等信息.
     *
     * @param owner         所在的父容器
     * @param selectedImage 获得焦点时的图片
     * @param normalImage   正常显示的图片
     * @param width         选项宽度.
     * @param height        选项的高度.
     * @param iconWidth     图标的宽度
     * @param iconHeight    图标的高度
     */
    public ImageItem(MenuCanvas owner, Image selectedImage, Image normalImage,
                     int width, int height, int iconWidth, int iconHeight) {
        super(owner);
        this.owner = owner;
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;
        this.width = width;
        this.height = height;
        // Both values are narrowed to short, so anything outside the short range wraps around.
        this.iconWidth = (short) iconWidth;
        this.iconHeight = (short) iconHeight;
    }

    /**
     * 获得图片的高度.
     * <p>
     * 在图片高度和字体高度之间选择高度高的.
     *
     * @return
     */
    public final short getHeight() {
        // Computed once and then cached, so a later "h" attribute has no effect after the first
        // call. A result of 0 is recomputed on every call.
        if (cachedHeight == 0) {
            cachedHeight = (short) Math.max(height, MenuCanvas.font.getHeight());
        }
        return cachedHeight;
    }

    /**
     * 按键处理.
     * <p>
     * 主要处理LinkItem的按键事件,只处理中间按键,否则,原样返回按键值.
     *
     * @param key 按键值.
     * @return 按键值.
     */
    public final int handleKey(int key) {
        // Only a LinkItem child takes keys. Any other child, or no child, leaves every key
        // unchanged.
        if (child != null && child instanceof LinkItem) {
            // The 5 key goes to the link, and returning 0 marks the key event as consumed.
            if (key == Canvas.KEY_NUM5) {
                child.handleKey(key);
                key = 0;
            }
        }
        return key;
    }

    /**
     * 绘制图片和选项.
     * <p>
     * 绘制边框和图片,接着绘制子选项.
     *
     * @param g Graphics
     * @param x x坐标
     * @param y y坐标
     * @return 下一个选项的坐标.
     */
    public final int[] paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        int[] nextLocation = new int[2];
        if (super.showBorder) {
            owner.drawBorder(g, x, y);
        }
        Image focusImage;
        // The selected state chooses the image, and a missing image falls back to
        // MenuCanvas.defaultImage, so drawImage never gets null.
        if (super.selected) {
            focusImage = selectedImage;
        } else {
            focusImage = normalImage;
        }
        focusImage = focusImage == null ? MenuCanvas.defaultImage : focusImage;
        if (super.render) {
            g.drawImage(focusImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (child != null) {
            // The child copies selection and render state but never draws its own border. Only
            // this item's border is shown.
            child.selected = super.selected;
            child.render = super.render;
            child.showBorder = false;
            // 绘制图片的下一个选项
            nextLocation = child.paint(g, x + this.width + owner.space, y);
            // The focus region ends where the child ends, not at the icon's edge.
            super.cursorX = child.cursorX;
            super.cursorY = child.cursorY;
        } else {
            // Without a child, the next item follows 5 px to the right on the same row. The cursor
            // is the icon's bottom-right corner.
            nextLocation[0] = x + this.width + 5;
            nextLocation[1] = y;
            super.cursorX = (short) (x + this.width);
            super.cursorY = (short) (y + this.height);
        }
        return nextLocation;
    }

    /**
     * 设置属性.
     * <p>
     * 设置图片的宽度和高度.
     *
     * @param aName  属性名称
     * @param aValue 属性值.
     */
    public final void setAttribute(String aName, String aValue) {
        super.setAttribute(aName, aValue);
        // Empty values are ignored. "w" and "h" throw NumberFormatException on non-numeric text.
        if (aValue.equals("")) {
            return;
        }
        if (aName.equals("w")) {
            width = Integer.parseInt(aValue);
            return;
        }
        if (aName.equals("h")) {
            height = Integer.parseInt(aValue);
            return;
        }
        // 设置为普通图标
        if (aName.equals("img1")) {
            normalImage = ScriptUiManager.loadImage(aValue);
            return;
        }
        // 设置为选中图标
        if (aName.equals("img2")) {
            selectedImage = ScriptUiManager.loadImage(aValue);
            return;
        }
    }
}
