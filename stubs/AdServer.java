/*
 * Stand-in for the SDK's ad server, for local runs and the tests; not the real service, which
 * can't be reached here. It answers the list (/cells/data.php) and overlay (/h5/h5.php) POSTs
 * with list.xml and hview.xml beside it, its own address and the current time filled in, serves
 * icon.png for every icon the list names (/icon/...), and prints the parameters of each stats
 * POST (/tj) on a line of its own.
 *
 * Run from the project folder: java stubs/AdServer.java 8765
 * and point the SDK at it: -Ddrarivio.server=http://127.0.0.1:8765
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cells/data.php", ex -> xml(ex, "list.xml", base));
        server.createContext("/h5/h5.php", ex -> xml(ex, "hview.xml", base));
        server.createContext("/icon/", ex -> send(ex, "image/png", Files.readAllBytes(DIR.resolve("icon.png"))));
        server.createContext("/tj", ex -> {
            System.out.println("tj " + URLDecoder.decode(body(ex), StandardCharsets.UTF_8));
            send(ex, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("AdServer on " + base);
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void xml(HttpExchange ex, String file, String base) throws IOException {
        body(ex);
        String xml = Files.readString(DIR.resolve(file))
                .replace("${base}", base)
                .replace("${time}", String.valueOf(System.currentTimeMillis() / 1000));
        send(ex, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
