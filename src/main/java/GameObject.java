/**
 * An object of the game's scripts.
 */
public class GameObject {

    /**
     * The script line the object was read from, 0 if unknown.
     */
    public int line;
}
