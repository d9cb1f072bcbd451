/**
 * Holds one entry's texts, link, image path and two counters.
 */
public final class ItemData {

    public String title;

    public String subtitle;

    public String url;

    public String imagePath;

    public String description;

    public int count;

    public int priority;

}
