/*
 * Checks ImageItem on screen by finding pixels in each image's colour. Focusing the icon swaps its
 * normal image for its selected one, with its child link drawn to the right. An item whose image
 * is missing falls back to the default image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class ImageTest {

    @Test
    public void theIconShowsItsSelectedImageAndHandsFiveToItsChildLink() throws Exception {
        Phone.start();
        int normal = Phone.colourOf("/icon0.png");
        int selected = Phone.colourOf("/icon1.png");
        Image screen = Phone.screen();
        assertNotNull(Phone.find(screen, normal));
        assertNull(Phone.find(screen, selected));
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        screen = Phone.screen();
        assertNull(Phone.find(screen, normal));
        int[] icon = Phone.find(screen, selected);
        // The selected icon's found box spans 15 between its left and right x. The red link must
        // start right of it and stay within its rows plus 2.
        assertEquals(15, icon[2] - icon[0]);
        int[] link = Phone.find(screen, 0xff0000);
        assertTrue("the child link right of the icon", link[0] > icon[2] && link[1] >= icon[1] && link[3] <= icon[3] + 2);
        Phone.press(Phone.FIVE);
        assertEquals("Texts", Phone.top().title);
    }

    @Test
    public void aMissingImageShowsTheDefaultImage() throws Exception {
        Phone.start();
        Phone.open("rules", null);
        Phone.press(Phone.DOWN, Phone.DOWN);
        ImageItem item = (ImageItem) Phone.top().focusedItem;
        assertNull(item.normalImage);
        Image screen = Phone.screen();
        int left = Phone.top().contentX;
        // A mutable Image.createImage(16, 16) starts all white, so white at 8 and 15 from the
        // item's corner shows the default image.
        assertEquals(0xffffff, Phone.pixel(screen, left + 8, item.y + 8));
        assertEquals(0xffffff, Phone.pixel(screen, left + 15, item.y + 15));
    }
}
