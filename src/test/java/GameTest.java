/*
 * Checks the game screen and TileMap. A link on the main page opens GameCanvas, and pixels are
 * compared with each tile image's colour to tell walls, springs, items and floor apart. TileMap is
 * also built directly to check its layers, its cell lookups and its portal header. Pages supplied
 * through an object map are checked as well.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class GameTest {

    /**
     * A second draw shows the next wall frame, so a wall pixel may match any of the three frame
     * images.
     */
    private static boolean isWall(int colour) throws Exception {
        return colour == Phone.colourOf("/wall0.png") || colour == Phone.colourOf("/wall1.png")
                || colour == Phone.colourOf("/wall2.png");
    }

    @Test
    public void aHashPageShowsTheGameScreenOnItsMapAndTheRightSoftKeyReturns() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertTrue(Phone.current() instanceof GameCanvas);
        // The level1 colour at 150, 60 shows the map, not a page, is being drawn after five on the
        // link.
        assertEquals(Phone.colourOf("/level1.png"), Phone.pixel(Phone.screen(), 150, 60));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(MainCanvas.getInstance(), Phone.current());
        assertEquals("Main", Phone.top().title);
    }

    @Test
    public void aDollarPageIsTheOneTheObjectMapHolds() throws Exception {
        Phone.start();
        Hashtable objects = new Hashtable();
        MenuCanvas shop = MenuCanvas.load(getClass().getResourceAsStream("/scriptUi/texts.xml"), null, "$shop");
        objects.put("$shop", shop);
        // The page found under its name in the object map must come back as the same instance; a
        // name the map lacks gives a page titled "No page".
        Phone.open("$shop", objects);
        assertSame(shop, Phone.top());
        Phone.open("$none", objects);
        assertEquals("No page", Phone.top().title);
    }

    @Test
    public void theArrowKeysMoveTheViewByACellInsideTheMap() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        Phone.press(Phone.FIVE);
        assertTrue("the left wall", isWall(Phone.pixel(Phone.screen(), 3, 84)));
        // One RIGHT press shifts the view by one 8-pixel cell, so the left-wall pixel at 3, 84 now
        // shows floor.
        Phone.press(Phone.RIGHT);
        assertEquals("one cell on", Phone.colourOf("/level1.png"), Phone.pixel(Phone.screen(), 3, 84));
        // x = 3 - 8 + 9 * 8 = 67, y = 12 * 8 + 3 = 99: a point 3 pixels into a cell, one cell left
        // of column 9 after the shift.
        assertTrue(isWall(Phone.pixel(Phone.screen(), 3 - 8 + 9 * 8, 12 * 8 + 3)));
        // Sixty presses each way go far past the map, yet walls are expected at the right and
        // bottom screen edges, so the view must stop at the map's edges.
        for (int i = 0; i < 60; i++) {
            Phone.press(Phone.RIGHT, Phone.DOWN);
        }
        Image screen = Phone.screen();
        assertTrue("the right wall", isWall(Phone.pixel(screen, 172, 100)));
        assertTrue("the bottom wall", isWall(Phone.pixel(screen, 100, 216)));
        // Sixty presses back must restore the left wall at 3, 84, returning the view to where it
        // began.
        for (int i = 0; i < 60; i++) {
            Phone.press(Phone.LEFT, Phone.UP);
        }
        assertTrue(isWall(Phone.pixel(Phone.screen(), 3, 84)));
    }

    @Test
    public void theMapDrawsItsLayers() throws Exception {
        TileMap map = new TileMap(0, 0, 176, 220, "level1", "level1", true);
        Image screen = Image.createImage(176, 220);
        map.draw(screen.getGraphics());
        assertEquals("a wall", Phone.colourOf("/wall0.png"), Phone.pixel(screen, 3, 84));
        assertEquals("a spring", Phone.colourOf("/spring0.png"), Phone.pixel(screen, 40, 40));
        // getTile takes pixel coordinates: 6 * 8 + 1, 4 * 8 + 1 lies inside cell 6, 4, which is
        // expected to read 1 after drawing.
        assertEquals("a shifted spring is reset", 1, map.getTile(6 * 8 + 1, 4 * 8 + 1));
        assertEquals("the life item", Phone.colourOf("/life.png"), Phone.pixel(screen, 14 * 8 + 4, 20 * 8 + 4));
        assertEquals("the extra item", Phone.colourOf("/extra.png"), Phone.pixel(screen, 20 * 8 + 4, 20 * 8 + 4));
        assertEquals("an item icon", Phone.colourOf("/icon0.png"), Phone.pixel(screen, 72, 80));
        assertEquals("the arrow", Phone.colourOf("/arrowOut.png"), Phone.pixel(screen, 2, 2));
        map.draw(screen.getGraphics());
        assertEquals("walls animate", Phone.colourOf("/wall1.png"), Phone.pixel(screen, 3, 84));
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // Filling the top-left 10 by 10 cells with 1 should show springs at 76, 44, inside
                // cell 9, 5.
                map.cells[i][j] = 1;
            }
        }
        map.draw(screen.getGraphics());
        assertEquals("a hundred springs", Phone.colourOf("/spring0.png"), Phone.pixel(screen, 76, 44));
    }

    @Test
    public void getTileAndSetTileTakeViewCoordinates() throws Exception {
        // With the view starting at x 64, pixel 1, 1 lies in cell column 64 / 8 = 8, row 0, hence
        // cells[8][0] after setTile.
        TileMap map = new TileMap(64, 0, 176, 220, "level1", "level1", true);
        assertEquals("the top wall at cell 8", 19, map.getTile(1, 1));
        assertEquals(-1, map.getTile(0, 5));
        assertEquals(-1, map.getTile(5, 400));
        map.setTile(1, 1, (byte) 9);
        assertEquals(9, map.getTile(1, 1));
        assertEquals(9, map.cells[8][0]);
    }

    @Test
    public void portalsFollowBitFourOfTheFlags() throws Exception {
        // The "portals" map is expected to fill portals with 200, 100, 3 and to leave cells null.
        TileMap map = new TileMap(0, 0, 176, 220, "portals", "level1", true);
        assertArrayEquals(new int[]{200, 100, 3}, map.portals);
        assertNull(map.cells);
    }
}
