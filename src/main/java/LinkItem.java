import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Link option: text in a normal or focus color that runs a page action on the 5 key.
 */
public final class LinkItem extends BaseItem {

    /**
     * 颜色属性.普通情况下,显示的颜色.
     */
    public int normalColor;
    /**
     * 颜色属性.选中时显示的颜色.
     */
    public int focusColor;
    /**
     * 文字内容.
     */
    public String text;
    /**
     * 跳转动作.
     */
    public String action;
    /**
     * 对齐方式. 0 : 左对齐. 1 : 居中对齐. 2 : 右对齐.
     */
    public byte align;
    /**
     * 跳转的行为(目前为5类).
     * <p>
     * <code>
     * 0 JUMP\n
     * 1 CREATE\n
     * 2 REPLACE\n
     * 3 RETURN\n
     * 4 EXIT
     * </code>
     */
    public int actionType;
    /**
     * 所在的父容器.
     */
    private final MenuCanvas owner;

    /**
     * 创建Link选项.
     * <p>
     * 创建一个Link选项,指定其所在的父容器,所携带的文本,以及跳转的动作.
     *
     * @param owner  所在的父容器.
     * @param text   文本.
     * @param action 跳转动作.
     */
    public LinkItem(MenuCanvas owner, String text, String action) {
        super(owner);
        this.owner = owner;
        normalColor = 0x808080;
        focusColor = 0xff0000;
        actionType = 0;
        this.text = text;
        this.action = action;
    }

    /**
     * 获得高度.
     * <p>
     * 返回缓存的高度.
     *
     * @return 高度.
     */
    public final short getHeight() {
        return super.cachedHeight;
    }

    /**
     * 按键处理.
     * <p>
     * 只处理中间按键,否则,原样返回.
     *
     * @param key 原始按键值
     * @return 按键值
     */
    public final int handleKey(int key) {
        if (key == Canvas.KEY_NUM5) {
            // An actionType outside 0 to 4 does nothing, but the key is still consumed.
            switch (actionType) {
                case 0:
                    ScriptUiManager.getInstance().navigateTo(action, null);
                    break;
                case 1:
                    ScriptUiManager.getInstance().openPage(action, null, true);
                    break;
                case 2:
                    ScriptUiManager.getInstance().replacePage(action, null);
                    break;
                case 3:
                    ScriptUiManager.getInstance().popPage();
                    break;
                case 4:
                    ScriptUiManager.getInstance().clearStack(true, false);
                    break;
            }
            key = 0;
        }
        return key;
    }

    /**
     * 绘制link.
     * <p>
     * 根据是否选中来显示不同的颜色,然后绘制文本.其中还利用继承来的边框.
     *
     * @param g Graphics.
     * @param x x坐标
     * @param y y坐标
     * @return 可以为空.
     */
    public final int[] paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        // A new TextItem is made on every paint, so it is never the focused item and its scrolling
        // branch, which returns null, never applies here.
        TextItem textItem = new TextItem(owner, text);
        textItem.color = super.selected ? focusColor : normalColor;
        g.setColor(textItem.color);
        textItem.render = super.render;
        textItem.showBorder = super.showBorder;
        textItem.align = align;
        int nextLocation[] = textItem.paint(g, x, y);
        // Size is copied from the first paint only.
        if (super.cachedHeight == 0) {
            super.cachedWidth = textItem.getWidth();
            super.cachedHeight = textItem.getHeight();
        }
        super.cursorX = textItem.cursorX;
        super.cursorY = textItem.cursorY;
        return nextLocation;
    }

    /**
     * 设置Link选项的属性.
     * <p>
     * 设置跳转动作,对齐方式,颜色和文本.
     *
     * @param aName  属性名称.
     * @param aValue 属性值.
     */
    public final void setAttribute(String aName, String aValue) {
        super.setAttribute(aName, aValue);
        if (aValue.equals("")) {
            return;
        }
        if (aName.equals("act")) {
            actionType = Integer.parseInt(aValue);
            return;
        }
        if (aName.equals("aim")) {
            action = aValue;
            return;
        }
        if (aName.equals("align")) {
            align = (byte) Integer.parseInt(aValue);
            return;
        }
        if (aName.equals("color1")) {
            normalColor = Integer.valueOf(aValue, 16).intValue();
            return;
        }
        if (aName.equals("color2")) {
            focusColor = Integer.valueOf(aValue, 16).intValue();
            return;
        }
        if (aName.equals("text")) {
            text = aValue;
            return;
        }
    }
}
