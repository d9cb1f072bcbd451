/*
 * Draws text in the small proportional font with a one-pixel outline, and wraps long text into
 * lines inside a box. drawWrappedText cuts each line using an estimate based on a wide glyph's
 * width, then extends it with narrower characters that still fit. It ends lines at newlines and
 * draws each line through drawOutlinedText.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/********************************************
* 画文本用的工具
*
*********************************************/
public final class TextRenderer {

    /************
    * 字体
    ************/
    public final static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /************
    * 画带描边的文本
    ************/
    public final static void drawOutlinedText(Graphics g, String s, int x, int y, int textColor, int outlineColor, int anchor) {
        // The four copies shifted one pixel left, right, up and down form the outline; the text is
        // drawn last so it sits on top.
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /************
    * 画有换行的文本，跳过前 line 行，返回已处理的行数
    ************/
    public final static int drawWrappedText(Graphics g, String text, int line, int x, int y, int w, int h,  int lineGap) {
        int cx;
        int cy = y;
        int lineCount = 0;
        
        cx = x;
        // Each pass takes a chunk of at most fitCount characters, where fitCount divides the free
        // width by the width of a wide CJK glyph; for example, w = 100 and a 12-pixel glyph give
        // 8.
        while (text.length() > 0) {
            // 判断有没回车
            int nextReturn = text.indexOf("\n") + 1;
            
            //  查看种右边还有没有一个字能画得下
            int fitCount = (w - (cx - x)) / font.charWidth('宽');

            // 如果 有回车，且 回车在可以画的范围内， 则取到回车符号为止
            int len = (nextReturn > 0 && nextReturn <= fitCount) ? nextReturn : fitCount;

            // 从中找出绘制的字串
            String chunk = text.substring(0, text.length() > len ? len : text.length());

            // A newline that falls within the estimate ends the line there, and the newline itself
            // is not drawn. For example, a newline at index 3 with room for 8 gives len 4.
            if (chunk.endsWith("\n")) {

            // 如果把文本中抽取出来的部分去尾为回车的话，回车忽略掉
                String withoutReturn = chunk.substring(0, chunk.length() - 1);

                cx = x;
                lineCount++;

                text = text.substring(len);
                // Lines are counted in lineCount but drawn only once lineCount exceeds line, so the
                // first line lines are skipped without moving cy.
                if (lineCount > line) {
                    drawOutlinedText(g, withoutReturn, x, cy, 0xFFFFFF, 0x55077D, 0);
                    cy += font.getHeight() + lineGap;
                }

                // Stops once another line would reach the bottom edge y + h.
                if (cy + font.getHeight() < y + h) {
                    continue;
                }
                break;

            } else {
                // The chunk has no newline, so its width is added and narrower characters may be
                // appended after it.
                cx += font.stringWidth(chunk);

                // 如果取出来的文本小于所有文本
                if (text.length() > len) {
                    // 把中间截取掉的长度
                    text = text.substring(len);

                    // 检查剩余的文本能不能接着绘制
                    while (!(cx + font.charWidth(text.charAt(0)) >= x + w || text.charAt(0) == '\n')) {
                        // Narrower characters are appended one at a time while they still fit; a
                        // newline stops the loop and ends this line, so it is dropped below.
                        cx += font.charWidth(text.charAt(0));
                        chunk += text.charAt(0);

                        if (text.length() <= 1) {
                            text = "";
                            break;
                        }

                        text = text.substring(1);
                    }
                    if (text.startsWith("\n")) {
                        text = text.substring(1);
                    }

                    // lineCount includes skipped lines, so the return value counts lines processed
                    // from the start of text, not only those drawn.
                    lineCount++;
                    if (lineCount > line) {
                        drawOutlinedText(g, chunk, x, cy, 0xFFFFFF, 0x55077D, 0);
                        cy += font.getHeight() + lineGap;
                    }

                    if (text.length() > 0) {
                        cx = x;
                    }

                    if (cy + font.getHeight() >= y + h) {
                        break;
                    }
                } else {
                    // The rest of the text fits in this chunk, so it is the last line: it is drawn
                    // unless skipped, and cy is not advanced.
                    lineCount++;
                    if (lineCount > line) {
                        drawOutlinedText(g, chunk, x, cy, 0xFFFFFF, 0x55077D, 0);
                    }
                    break;
                }
            }
        }

        return lineCount;
    }
}
