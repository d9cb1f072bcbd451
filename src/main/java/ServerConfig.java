/**
 * Where the game's server is: MainMidlet sets it from the Server-Url app property.
 */
public final class ServerConfig {

    /**
     * The server's base URL; a page or image path and ".dat" are appended to it.
     */
    public static String serverUrl;
}
