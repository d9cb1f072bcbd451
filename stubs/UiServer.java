/*
 * A stand-in for the game's server, which can't be had here: a static file server on 127.0.0.1
 * that answers GET /path with the file at path under the folder ui beside this file (or the
 * folder given), and 404 where there is none. The program fetches a page that is not bundled as
 * Server-Url + page + ".dat", in the page script format, and an image whose path does not begin
 * with "res" as Server-Url + path + ".dat", a PNG.
 *
 * Start it from the project's folder: java stubs/UiServer.java [port [folder]]
 * The port is 8080 unless given; 0 takes a free one. It prints the URL it serves.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UiServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/ui").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("UiServer: http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + folder);
    }
}
