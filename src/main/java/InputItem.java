/*
 * An input field item. The constructor parses the length parameter, maps the input type to an
 * editor constraint code, and creates a TextEditor plus a TextItem that shows the text. paint
 * draws the field as filled boxes that wrap across lines. It then copies the editor's text into
 * the TextItem, clamping integer input to maxValue, and draws it over the boxes. The 5 key opens
 * the editor, and getHeight depends on the cursor position left by the last paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class InputItem extends BaseItem {

    /**
     * 输入框中显示的文本选项.
     */
    public TextItem textItem;
    /**
     * 文本编辑器.
     */
    public TextEditor editor;
    /**
     * 输入类型.
     */
    public int type;
    /**
     * 输入框的长度.
     */
    public int length;
    /**
     * 额外的数值.
     */
    public int extraValue;
    /**
     * 整数类型输入的最大值.
     */
    public int maxValue;
    /**
     * 下一个选项是否换行显示.
     */
    public boolean inline;
    /**
     * 输入框内容.
     */
    public String text;
    /**
     * 所在的父容器.
     */
    private final MenuCanvas owner;

    /**
     * 创建新的输入框选项.
     * <p>
     * 创建一个新的输入框选项,指定所在的容器,标签,输入框类型,以及输入框的长度等信息.
     *
     * @param owner       所在的父容器.
     * @param aLabel      标签.
     * @param aInputType  输入类型.
     * @param aInputParam 输入框长度参数.
     */
    public InputItem(MenuCanvas owner, String aLabel, int aInputType,
                     String aInputParam) {
        super(owner);
        this.owner = owner;
        // 表示为TRUE
        inline = true;
        // 录入标签，每个输入框的必要参数
        label = aLabel;
        // 录入类型
        type = aInputType;
        // 从输入参数中分析出长度，多个参数时，第一个作为长度
        if (aInputParam.indexOf(",") < 0) {
            // A single value such as "10" sets only length. "10,500" sets length 10 and also sets
            // 500 as maxValue for type 1, or as extraValue for other types. A non-numeric part
            // throws NumberFormatException.
            length = Integer.parseInt(aInputParam);
        } else {
            // 整数类型中，第二个参数为最大值
            if (aInputType == 1) {
                length = Integer.parseInt(aInputParam.substring(0, aInputParam
                        .indexOf(",")));
                maxValue = Integer.parseInt(aInputParam
                        .substring(aInputParam.indexOf(",") + 1));
            } else {
                // 其它类型中，第二个参数为额外参数
                length = Integer.parseInt(aInputParam.substring(0, aInputParam
                        .indexOf(",")));
                extraValue = Integer.parseInt(aInputParam
                        .substring(aInputParam.indexOf(",") + 1));
            }
        }
        // 录入类型代码
        int constraint = 0;
        // Maps types 0 to 8 to the editor's constraint codes. Any other type keeps code 0, the
        // same as type 0.
        if (aInputType == 0) {
            constraint = 0;
        } else if (aInputType == 1) {
            constraint = 1;
        } else if (aInputType == 2) {
            constraint = 2;
        } else if (aInputType == 3) {
            constraint = 4;
        } else if (aInputType == 4) {
            constraint = 16;
        } else if (aInputType == 5) {
            constraint = 3;
        } else if (aInputType == 6) {
            constraint = 6;
        } else if (aInputType == 7) {
            constraint = 5;
        } else if (aInputType == 8) {
            constraint = 7;
        }
        // extraValue here is either the value parsed above or 0.
        editor = new TextEditor(aLabel, new char[0], (byte) 0, extraValue,
                length, constraint, false);
        // text is still null at this point. textItem gets real content only in paint.
        textItem = new TextItem(owner, text);
    }

    /**
     * 获得输入框的高度.
     *
     * @return
     */
    public final short getHeight() {
        // Before the first paint, cursorY and y are both 0, so the height is 0. BaseItem.paint
        // reads this before cursorY is updated, so during paint it reflects the previous frame.
        cachedHeight = (short) (cursorY - y);
        return cachedHeight;
    }

    /**
     * 按键处理.
     * <p>
     * 中间按键时打开文本编辑器,按键原样返回.
     *
     * @param key 按键值.
     * @return 按键值.
     */
    public final int handleKey(int key) {
        if (key == Canvas.KEY_NUM5) {
            // Hands the display to the editor. The key is still returned, so the caller also sees
            // it.
            editor.show(MainMidlet.instance, MainCanvas.getInstance());
        }
        return key;
    }

    /**
     * 绘制输入框选项,标签,输入框等等.
     * <p>
     * 绘制输入框的标签,然后循环绘制输入框.具体的,计算输入框内容的宽度,然后循环计算其位置.对于其每一个位置,都绘制矩形.再在矩形中绘制其中的标签文本.
     *
     * @param g Graphics
     * @param x x坐标
     * @param y y坐标
     * @return 下一个选项的坐标
     */
    public final int[] paint(Graphics g, int x, int y) {
        // 输入框向右缩进
        x += 8;
        super.paint(g, x, y);
        // A provisional cursorY one 20-pixel box below y. It is replaced after the boxes are
        // drawn, but only when render is set.
        super.cursorY = (short) (y + 4 * 5);
        // 输入框显示的总宽度
        int widthLeft = length * MenuCanvas.font.charWidth('宽');
        if (super.render) {
            int tempX = x;
            int tempY = y;
            while (widthLeft > 0) {
                // 判断显示宽度是否大于当前行宽
                if (widthLeft > owner.lineWidth - (tempX - MenuCanvas.getLeft(owner))) {
                    if (super.selected) {
                        g.setColor(0, 200, 0);
                    } else {
                        g.setColor(128, 128, 128);
                    }
                    g.fillRect(
                            tempX,
                            tempY,
                            (owner.lineWidth - (tempX - MenuCanvas.getLeft(owner)) - 1),
                            MenuCanvas.font.getHeight() + owner.space);
                    g.setColor(200, 200, 200);
                    g.drawRect(
                            tempX,
                            tempY,
                            (owner.lineWidth - (tempX - MenuCanvas.getLeft(owner)) - 1),
                            MenuCanvas.font.getHeight() + owner.space);
                    // Subtracts the width of the segment just drawn, before x moves.
                    widthLeft -= owner.lineWidth - (tempX - MenuCanvas.getLeft(owner));
                    tempX = MenuCanvas.getLeft(owner) + owner.space;
                    tempY += MenuCanvas.font.getHeight() + owner.space;
                } else {
                    if (super.selected) {
                        g.setColor(0, 200, 0);
                    } else {
                        g.setColor(128, 128, 128);
                    }
                    // The final box uses a fixed height of 20, while wrapped boxes use font height
                    // plus space.
                    g.fillRect(tempX, tempY, widthLeft - 1, 4 * 5);
                    g.setColor(200, 200, 200);
                    g.drawRect(tempX, tempY, widthLeft - 1, 4 * 5);
                    tempX += widthLeft;
                    break;
                }
            }
            super.cursorX = (short) tempX;
            super.cursorY = (short) (tempY + 4 * 5);
            if (super.showBorder) {
                owner.drawBorder(g, x, y);
            }
            // Typed text is shown in white once the editor has closed. Otherwise the stored text
            // is shown in grey.
            if (editor.activeInput == null && editor.getText().length() > 0) {
                String typed = editor.getText();
                // Integer input above maxValue is shown as maxValue, while the editor keeps its
                // own text. Long.parseLong throws on non-numeric text.
                if ((type == 1) && (maxValue > 0)
                        && (Long.parseLong(typed) > maxValue)) {
                    text = "" + maxValue;
                } else {
                    text = editor.getText();
                }
                textItem.color = 0xffffff;
            } else {
                textItem.color = 0x969696;
            }
            textItem.content = text;
            textItem.paint(g, x + owner.space, y);
        }
        int[] nextLocation = new int[2];
        // When inline is true, the next item starts at the left edge below the field. When it is
        // false, the next item continues 8 pixels right of the field, on the row of its last box.
        if (inline) {
            nextLocation[0] = MenuCanvas.getLeft(owner) + owner.space;
            nextLocation[1] = super.cursorY + owner.space;
        } else {
            nextLocation[0] = super.cursorX + 8;
            nextLocation[1] = super.cursorY - 5 * 4;
        }
        return nextLocation;
    }

    public final void setAttribute(String aName, String aValue) {
        super.setAttribute(aName, aValue);
        if (aValue.equals("")) {
            return;
        }
        if (aName.equals("type")) {
            type = Integer.parseInt(aValue);
            return;
        }
        if (aName.equals("len")) {
            length = Integer.parseInt(aValue);
            return;
        }
        if (aName.equals("text")) {
            text = aValue;
            // Clearing the editor's chars lets the new text show until the user types.
            editor.setChars(new char[0]);
            return;
        }
    }
}
