/*
 * A text item that lays out and draws its content within the owner's line width. paint takes one
 * of three paths. A focused text wider than the content area scrolls horizontally by one pixel per
 * paint. Align 1 or 2 draws only the first line, centred or right-aligned. The default path wraps
 * text across lines, honours newlines and reserves space for image markers of the form "#.n#".
 * Each path leaves cursorX and cursorY at the end of the drawn text, and the first paint fixes
 * cachedHeight from the number of lines.
 */
import javax.microedition.lcdui.Graphics;

public final class TextItem extends BaseItem {

    /**
     * 文字颜色.
     */
    public int color;
    /**
     * 文字内容.
     */
    public String content;
    /**
     * 对齐方式.
     * <p>
     * 0 : 左对齐. 1 : 居中对齐. 2 : 右对齐.
     */
    public byte align;
    /**
     * 所在的父容器.
     */
    private final MenuCanvas owner;

    /**
     * 创建一个文本选项.
     * <p>
     * 创建一个文本选项,指定所在的父容器和文本内容.
     *
     * @param owner   所在的父容器.
     * @param content 文本内容
     */
    public TextItem(MenuCanvas owner, String content) {
        super(owner);
        this.owner = owner;
        color = 0xdbc160;
        this.content = content;
    }

    /**
     * 获得宽度.
     * <p>
     * 如果文本没有占领一行,返回显示文本的长度.否则,返回屏幕的宽度.
     *
     * @return 文本的宽度.
     */
    public final short getWidth() {
        if (super.cachedWidth == 0) {
            // Estimates width by counting every char as a full-width character, capped at
            // contentWidth. The value is cached after the first call, so later content changes do
            // not alter it.
            if (content.length() * MenuCanvas.font.charWidth('宽') > owner.contentWidth) {
                super.cachedWidth = (short) owner.contentWidth;
            } else {
                super.cachedWidth = (short) (content.length() * MenuCanvas.font
                        .charWidth('宽'));
            }
        }
        return super.cachedWidth;
    }

    /**
     * 获得文本的高度.
     * <p>
     * 返回文本的高度.
     *
     * @return 文本的高度.
     */
    public final short getHeight() {
        // Zero until the first paint computes it.
        return super.cachedHeight;
    }

    /**
     * 按键处理.
     * <p>
     * 不处理任何按键,原样返回按键值.
     *
     * @param key 按键值.
     * @return 按键值.
     */
    public final int handleKey(int key) {
        return key;
    }

    /**
     * 绘制文本.
     * <p>
     * 如果文本对齐方式不是第一种,则按照其他方式对齐.如果是第一种,如果其有边框,则绘制.
     *
     * @param g Graphics g
     * @param x
     * @param y
     * @return
     */
    public final int[] paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        g.setColor(color);
        // 获得焦点且文本超出显示宽度时,水平滚动显示
        if (super.equals(owner.focusedItem)
                && MenuCanvas.font.stringWidth(content) > owner.contentWidth) {
            // scrollOffset, shared through the owner, grows by one each paint until the whole
            // string has scrolled out to the left. It then resets to minus contentWidth, so the
            // text re-enters from the right. This path returns null and gives no next location.
            if (MenuCanvas.font.stringWidth(content) - owner.scrollOffset > 0) {
                ++owner.scrollOffset;
            } else {
                owner.scrollOffset = (short) (0 - owner.contentWidth);
            }
            g.drawString(content, owner.contentX - owner.scrollOffset, y,
                    Graphics.TOP | Graphics.LEFT);
            return null;
        }
        int tempX = x;
        int tempY = y;
        // 文本绘制的行数
        int lineCount = 0;
        // Only the first line is drawn on this path, so lineCount stays 1.
        if (align == 1 || align == 2) {
            ++lineCount;
            String firstLine = content;
            int index;
            // The cut applies only to a newline after index 0; a leading newline leaves the whole
            // string.
            if ((index = (firstLine = stripTabs(firstLine)).indexOf("\n")) > 0) {
                firstLine = firstLine.substring(0, index);
            }
            // Right alignment ends the text at contentWidth from the left margin, and centring
            // uses half the free space. Example: with contentWidth 200 and text 80 pixels wide,
            // the offset is 120 for right and 60 for centre.
            tempX = MenuCanvas.getLeft(owner) + owner.space
                    + (align == 2 ? owner.contentWidth - MenuCanvas.font.stringWidth(firstLine)
                    : (owner.contentWidth - MenuCanvas.font.stringWidth(firstLine)) / 2);
            g.drawString(firstLine, tempX, tempY, Graphics.TOP | Graphics.LEFT);
            if (super.showBorder) {
                owner.drawBorder(g, tempX, tempY);
            }
            super.y = (short) tempY;
            super.cursorX = (short) (tempX + MenuCanvas.font.stringWidth(firstLine));
            super.cursorY = (short) (tempY + MenuCanvas.font.getHeight());
            // The next location is the start of the following line.
            tempX = MenuCanvas.getLeft(owner) + owner.space;
            tempY += MenuCanvas.font.getHeight() + owner.space;
        } else {
            if (super.showBorder) {
                owner.drawBorder(g, tempX, tempY);
            }
            String forDrawing = content;
            while (forDrawing.length() > 0) {
                int end;
                String leftContent;
                ++lineCount;
                // Tabs are removed before each remaining chunk is measured and drawn.
                leftContent = stripTabs(forDrawing);
                // A marker at index 0 fails the > 0 test and goes to the plain-text branch.
                end = leftContent.indexOf("#."); // 图片标记"#."的位置
                if (end > 0) { // 含有图片标记时,先绘制其前面的文本
                    // For "ab#.3#cd": the index is 2, so end is 3, firstPart is "ab", fromMarker is
                    // ".3#cd", imgLength is 3, and the rest is "cd".
                    end += 1; // #.是两个字符
                    String firstPart = leftContent.substring(0, end - 1);
                    g.drawString(firstPart, tempX, tempY,
                            Graphics.TOP | Graphics.LEFT);
                    super.cursorX = (short) (tempX + MenuCanvas.font
                            .stringWidth(firstPart));
                    super.cursorY = (short) (tempY + MenuCanvas.font.getHeight());
                    String fromMarker = leftContent.substring(end);
                    int imgLength = Integer.parseInt(fromMarker.substring(1,
                            fromMarker.indexOf("#")));
                    // The image slot is the marker's number of full-width characters plus 10
                    // pixels.
                    tempX = super.cursorX + MenuCanvas.font.charWidth('宽') * imgLength + 10;
                    forDrawing = fromMarker.substring(fromMarker.indexOf("#") + 1);
                    if (!(forDrawing.length() > 0)) {
                        break;
                    }
                } else {
                    String row = leftContent;
                    // end is one past the first newline, or 0 when there is none.
                    end = row.indexOf("\n") + 1;
                    // 计算当前行最多能容纳多少个字符
                    int maxLineCharNum = (owner.lineWidth - (tempX
                            - MenuCanvas.getLeft(owner)))
                            / MenuCanvas.font.charWidth('宽');
                    // 对于换行符作特殊处理.
                    if (end > 0) {
                        // A newline within reach shortens the row so that it ends at, and
                        // includes, the newline.
                        if (end <= maxLineCharNum) {
                            maxLineCharNum = end;
                        }
                    }
                    // 如果当前字符串的显示长度超出该行能显示的长度时,最为被画字符串的长度
                    if (row.length() > maxLineCharNum) {
                        row = row.substring(0, maxLineCharNum);
                    } else {
                        row = row.substring(0, row.length());
                    }
                    // draw is row without its last char; it is used only when that char is the
                    // newline.
                    String draw = row.substring(0, row.length() - 1 < 0 ? 0
                            : row.length() - 1);
                    if (super.render) {
                        if (row.endsWith("\n")) {
                            g.drawString(draw, tempX, tempY,
                                    Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString(row, tempX, tempY,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    super.cursorX = (short) (tempX + MenuCanvas.font
                            .stringWidth(row.endsWith("\n") ? draw
                                    : row));
                    super.cursorY = (short) (tempY + MenuCanvas.font.getHeight());
                    // A leading newline ends an empty row: x returns to the row start and y moves
                    // down, as for a lone "\n" in the next branch.
                    if (row.startsWith("\n")
                            && !leftContent.equals("\n")) { // 以"\n"开头但不是单个回车时,回到行首
                        tempX = MenuCanvas.getLeft(owner) + owner.space;
                        tempY += MenuCanvas.font.getHeight() + owner.space;
                        forDrawing = leftContent.substring(maxLineCharNum);
                        continue; // control to outer while loop.
                    } else if (row.endsWith("\n")) { // 每一行显示以\n结束
                        tempX = MenuCanvas.getLeft(owner) + owner.space;
                        // record current line's upper-y coordination
                        tempY += MenuCanvas.font.getHeight() + owner.space;
                        forDrawing = leftContent.substring(maxLineCharNum);
                        continue;
                    } else {
                        tempX += MenuCanvas.font.stringWidth(row);
                    }
                    // The whole remaining text fit on this row, so layout ends.
                    if (leftContent.length() <= maxLineCharNum) {
                        break;
                    }
                    forDrawing = leftContent.substring(maxLineCharNum);
                }
                // 控制换行
                while (tempX + MenuCanvas.font.charWidth(forDrawing.charAt(0)) < (MenuCanvas
                        .getLeft(owner) + owner.lineWidth)) {
                    if (forDrawing.charAt(0) == '\n') {
                        tempX = MenuCanvas.getLeft(owner) + owner.space;
                        // 需要换行
                        tempY += MenuCanvas.font.getHeight() + owner.space;
                        // A newline that is the last character does not count as a new line.
                        if (forDrawing.length() > 1) {
                            lineCount++;
                        }
                    }
                    // 显示图片,标记格式为"#.宽度#"
                    if (forDrawing.indexOf("#.") > 0) {
                        int imgIndex = forDrawing.indexOf("#.") + 1;
                        String firstPart = forDrawing
                                .substring(0, imgIndex - 1);
                        g.drawString(firstPart, tempX, tempY,
                                (Graphics.TOP | Graphics.LEFT));
                        super.cursorX = (short) (tempX + MenuCanvas.font
                                .stringWidth(firstPart));
                        super.cursorY = (short) (tempY + MenuCanvas.font
                                .getHeight());
                        String fromMarker = forDrawing.substring(imgIndex);
                        int imgLength = Integer.parseInt(fromMarker.substring(1,
                                fromMarker.indexOf("#")));
                        tempX = super.cursorX + MenuCanvas.font.charWidth('宽') * imgLength + 10;
                        forDrawing = fromMarker.substring(fromMarker.indexOf("#") + 1);
                        if (forDrawing.length() > 0) {
                            continue;
                        }
                    } else {
                        // 回车符不绘制
                        if (forDrawing.charAt(0) != '\n') {
                            if (super.render) {
                                g.drawChar(forDrawing.charAt(0), tempX, tempY,
                                        (Graphics.TOP | Graphics.LEFT));
                            }
                            tempX += MenuCanvas.font.charWidth(forDrawing
                                    .charAt(0));
                            super.cursorX = (short) tempX;
                            super.cursorY = (short) (tempY + MenuCanvas.font
                                    .getHeight());
                        }
                        if (forDrawing.length() > 1) {
                            forDrawing = forDrawing.substring(1);
                            continue;
                        }
                        // The last character has been handled, so forDrawing empties and the outer
                        // loop ends.
                        forDrawing = "";
                    }
                    break;
                }
                // Text left over when the next character does not fit wraps to the start of the
                // next line.
                if (forDrawing.length() > 0) {
                    tempX = MenuCanvas.getLeft(owner) + owner.space;
                    tempY += MenuCanvas.font.getHeight() + owner.space;
                }
            }
        }
        // Height of lineCount lines with space between them: 3 lines of a 16-pixel font with space
        // 4 give 3 * 20 - 4 = 56. It is set only once, so later content changes keep the first
        // height.
        if (super.cachedHeight == 0) {
            super.cachedHeight = (short) ((MenuCanvas.font.getHeight() + owner.space)
                    * lineCount - owner.space);
        }
        // Returns where the next item starts: after the last drawn text on the same line, or at
        // the next line start after a newline or on the aligned path.
        return new int[]{tempX, tempY};
    }

    /**
     * Removes the tab character from the current text. The new tab-free string
     * is returned.
     *
     * @param text String of the original string
     * @return String of the new string without tab character
     */
    public final String stripTabs(String text) {
        int chIndex = -1;
        // Removes the tabs one at a time, and a tab at the very end simply truncates the string.
        while ((chIndex = text.indexOf("\t")) >= 0) {
            if (text.length() > chIndex + 1)
                text = text.substring(0, chIndex) + text.substring(chIndex + 1);
            else
                text = text.substring(0, chIndex);
        }
        return text;
    }

    /**
     * 设置文本属性.
     * <p>
     * 设置文本的内容方式等属性.
     *
     * @param aName  属性名称.
     * @param aValue 属性值.
     */
    public final void setAttribute(String aName, String aValue) {
        super.setAttribute(aName, aValue);
        if (aValue.equals("")) {
            return;
        }
        if (aName.equals("color")) {
            // Colors are hexadecimal without a prefix, such as "ff0000". Text that does not parse
            // throws NumberFormatException.
            color = Integer.valueOf(aValue, 16).intValue();
            return;
        }
        // Changing content does not reset cachedWidth or cachedHeight.
        if (aName.equals("content")) {
            content = aValue;
            return;
        }
        if (aName.equals("align")) {
            align = (byte) Integer.parseInt(aValue);
            return;
        }
    }
}
