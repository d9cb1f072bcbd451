/*
 * Base of the menu items drawn on a MenuCanvas. Each subclass supplies its height and its key
 * handling, and its paint first calls this paint. This paint records y and sets visible when the
 * item lies between the view top and the view bottom less the item's height. When headerType is 0,
 * the view top is pushed down by one font line. setAttribute here handles only fringeAttri, and
 * subclasses call it before handling their own names.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseItem {

    /**
     * 绘制时的Y轴坐标.
     */
    public short y;
    /**
     * 选择状态,是否被选择(获得焦点).
     */
    public boolean selected;
    /**
     * 可见状态.在屏幕上是否可见
     */
    public boolean visible;
    /**
     * 标签.
     */
    public String label;
    /**
     * 缓存的高度.
     */
    public short cachedHeight;
    /**
     * 缓存的宽度.
     */
    public short cachedWidth;
    /**
     * 字符串标签.
     */
    public String tag;
    /**
     * 是否显示
     */
    public boolean render;
    /**
     * 是否显示边框
     */
    public boolean showBorder;
    /**
     * 光标(选择区域等)的x坐标
     */
    public short cursorX;
    /**
     * 光标(选择区域等)的y坐标
     */
    public short cursorY;
    /**
     * 边框属性.
     */
    public String fringeAttribute;
    private final MenuCanvas parent;//所在的父容器

    public BaseItem(MenuCanvas owner) {
        parent = owner;
        this.label = "";
        this.visible = true;
        this.render = true;
    }

    /**
     * 获得其高度的抽象方法.
     *
     * @return Menu Item 的高度.
     */
    public abstract short getHeight();

    /**
     * 处理按键的抽象方法.<br>
     * 根据不同的类型的选项,按键会有不同的动作,重写其按键处理函数来实现操作.
     *
     * @param key 原始按键值
     * @return 将要向用户通知的按键值. 0 : 按键事件终止. 非0 : 用户自己定义的按键值.
     */
    public abstract int handleKey(int key);

    /**
     * 绘制接口,该方法负责绘制选项.
     * <p>
     * 记录y坐标,并判断选项是否在可视区域内.
     *
     * @param g Graphics的接口,负责绘制.
     * @return 返回的数组存放着其下一位置的坐标.
     */
    public int[] paint(Graphics g, int x, int y) {
        this.y = (short) y;
        // Both bounds are strict, so an item that starts exactly at the top bound, or ends exactly
        // at the bottom, counts as not visible.
        if (y > parent.viewTop + (parent.headerType == 0 ? MenuCanvas.font.getHeight() : 0) &&
                y < parent.viewTop + parent.viewHeight - getHeight()) {
            visible = true;
        } else {
            visible = false;
        }
        // Returns null, so callers take the next position from the subclass's paint.
        return null;

    }

    public void setAttribute(String aName, String aValue) {
        // An empty value leaves every attribute unchanged, and the subclasses repeat this check.
        if (aValue.equals("")) {
            return;
        }
        if (aName.equals("fringeAttri")) {
            fringeAttribute = aValue;
            return;
        }
    }
}
