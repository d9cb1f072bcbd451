/**
 * Log lines, printed on the console.
 */
public final class Log {

    public static void write(String line) {
        // write only passes the line on to print, so both print alike.
        print(line);
    }

    public static void print(String line) {
        System.out.println(line);
    }
}
