import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A page of the page script: a title and its items, painted one after another where the previous
 * one ended.
 */
public final class MenuCanvas {

    public static Font font = Font.getDefaultFont();

    /**
     * Drawn for an image item whose image is missing.
     */
    public static Image defaultImage = Image.createImage(16, 16);

    public String title;
    /**
     * 1: the right soft key does not close the page.
     */
    public byte kind;
    /**
     * 1: the page stays through clearStack.
     */
    public byte persistent;
    /**
     * 0: a title row one font height tall.
     */
    public byte headerType;
    public int space = 2;
    public int viewTop;
    public int viewHeight;
    public int contentX;
    public int contentWidth;
    public int lineWidth;
    public BaseItem focusedItem;
    /**
     * The marquee offset of a focused text wider than the page.
     */
    public short scrollOffset;
    public short offsetX;
    public short offsetY;

    private final Vector items = new Vector();
    /**
     * How far the page is scrolled up, in pixels.
     */
    private int scrollY;

    public static int getLeft(MenuCanvas menu) {
        return menu.offsetX;
    }

    /**
     * Reads a page script; null for a null stream or a broken script, whose error is logged.
     */
    public static MenuCanvas load(InputStream in, Hashtable objectMap, String page) {
        if (in == null) {
            return null;
        }
        KXmlParser parser = new KXmlParser();
        try {
            parser.setInput(new Utf8OrUtf16Reader(in));
            parser.nextTag();
            // A root other than page makes require throw, so the script counts as broken.
            parser.require(XmlPullParser.START_TAG, null, "page");
            MenuCanvas menu = new MenuCanvas();
            menu.title = parser.getAttributeValue(null, "title");
            // A missing attribute reads as 0; a value outside byte range wraps when cast, e.g. 300
            // becomes 44.
            menu.kind = (byte) number(parser, "kind");
            menu.persistent = (byte) number(parser, "persistent");
            menu.headerType = (byte) number(parser, "header");
            // Each direct child of page becomes an item, in document order; nextTag stops at the
            // end tag of page.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                menu.items.addElement(readItem(parser, menu));
            }
            // An empty page keeps no focus; handleKey then moves nothing and paint returns after
            // one pass.
            if (menu.items.size() > 0) {
                menu.focusedItem = (BaseItem) menu.items.elementAt(0);
            }
            return menu;
        } catch (Exception e) {
            // A ScriptException already carries its position; any other error, such as a bad
            // number, is wrapped with the parser's current line and column.
            if (!(e instanceof ScriptException)) {
                e = new ScriptException(e.getMessage(), parser.getLineNumber(), parser.getColumnNumber());
            }
            Log.write(e.getMessage());
            return null;
        }
    }

    private static int number(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A value that is not a decimal int throws NumberFormatException, which makes load return
        // null.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Reads the element at the parser and its children; an image keeps its first child.
     */
    private static BaseItem readItem(XmlPullParser parser, MenuCanvas menu) throws Exception {
        String name = parser.getName();
        BaseItem item;
        if (name.equals("text")) {
            item = new TextItem(menu, "");
        } else if (name.equals("link")) {
            item = new LinkItem(menu, "", "");
        } else if (name.equals("image")) {
            item = new ImageItem(menu, null, null, 0, 0, 0, 0);
        } else if (name.equals("input")) {
            item = new InputItem(menu, parser.getAttributeValue(null, "label"),
                    number(parser, "type"), parser.getAttributeValue(null, "param"));
        } else {
            // An unknown element at any depth fails the whole page.
            throw new ScriptException("unknown element " + name, parser.getLineNumber(),
                    parser.getColumnNumber());
        }
        // Every attribute goes to setAttribute, including those the constructor already took, such
        // as the label and type of an input.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            item.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        // Children are read, and checked, for every item, but only an image keeps one, its first;
        // the rest are dropped.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            BaseItem child = readItem(parser, menu);
            if (item instanceof ImageItem && ((ImageItem) item).child == null) {
                ((ImageItem) item).child = child;
            }
        }
        return item;
    }

    /**
     * Paints the page inside offsetX, offsetY of the screen, scrolled so that the focused item
     * is visible.
     */
    public void paint(Graphics g) {
        // The page is inset by offsetX on each side and offsetY at top and bottom; e.g. a 176 by
        // 220 screen with offsets 8 and 10 gives 160 by 200.
        int width = MainCanvas.getInstance().getWidth() - 2 * offsetX;
        viewTop = offsetY;
        viewHeight = MainCanvas.getInstance().getHeight() - 2 * offsetY;
        // With space 2 and width 160: lineWidth 158, contentX offsetX + 2, contentWidth 156.
        lineWidth = width - space;
        contentX = getLeft(this) + space;
        contentWidth = lineWidth - space;
        // Items start below the title row when headerType is 0.
        int top = viewTop + space + (headerType == 0 ? font.getHeight() : 0);
        // At most two passes; the second runs only after scrollY was changed to show the focused
        // item.
        for (int pass = 0; pass < 2; pass++) {
            g.setClip(offsetX, offsetY, width, viewHeight);
            g.setColor(0x102040);
            g.fillRect(offsetX, offsetY, width, viewHeight);
            // next holds where the next item starts; an item that returns null takes one font line
            // plus space.
            int[] next = {contentX, top - scrollY};
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = (BaseItem) items.elementAt(i);
                item.selected = item.showBorder = item == focusedItem;
                int[] at = item.paint(g, next[0], next[1]);
                next = at != null ? at : new int[]{contentX, next[1] + font.getHeight() + space};
            }
            // The title row is drawn after the items so it covers any item scrolled up under it.
            if (headerType == 0) {
                g.setColor(0x304080);
                g.fillRect(offsetX, offsetY, width, font.getHeight());
                g.setColor(0xffffff);
                g.drawString(title == null ? "" : title, offsetX + width / 2, offsetY,
                        Graphics.TOP | Graphics.HCENTER);
            }
            // The focused item's visible and y are read after the items were painted in this pass.
            if (focusedItem == null || focusedItem.visible) {
                return;
            }
            // Brings the focused item just inside the top or the bottom edge, then paints again.
            int lastTop = viewTop + viewHeight - focusedItem.getHeight() - 1;
            // E.g. scrollY 0, top 30, item at y 250 and 20 tall, viewTop 10, viewHeight 200:
            // lastTop 189, scrollY becomes 61; it never goes below 0.
            scrollY = Math.max(0, scrollY + focusedItem.y - (focusedItem.y < top ? top : lastTop));
        }
    }

    /**
     * Up (-1) and down (-2) move the focus; other keys go to the focused item.
     */
    public void handleKey(int key) {
        if (key == -1 || key == -2) {
            // At the first or last item the focus stays put; the marquee restarts on every up or
            // down.
            int i = items.indexOf(focusedItem) + (key == -1 ? -1 : 1);
            if (i >= 0 && i < items.size()) {
                focusedItem = (BaseItem) items.elementAt(i);
            }
            scrollOffset = 0;
        } else if (focusedItem != null) {
            focusedItem.handleKey(key);
        }
    }

    /**
     * Outlines the focused item from x, y to its cursor, in its fringe colour when it has one.
     */
    public void drawBorder(Graphics g, int x, int y) {
        if (focusedItem == null || focusedItem.fringeAttribute == null) {
            return;
        }
        int color = g.getColor();
        // fringeAttribute is hex without a prefix, e.g. "ff0000" is red; anything else throws
        // NumberFormatException. The old colour is restored after.
        g.setColor(Integer.parseInt(focusedItem.fringeAttribute, 16));
        // Width and height are the cursor minus x and y, so the cursor must lie past x, y for the
        // box to appear.
        g.drawRect(x, y, focusedItem.cursorX - x, focusedItem.cursorY - y);
        g.setColor(color);
    }
}
