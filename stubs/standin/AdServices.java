// Stand-in for the ad service (ads.example:8090) and the stats service (stats.example), which can't be had here;
// stubs/hosts points both names at this machine. It serves the files of one folder on 127.0.0.1:8090 and counts
// the clicks that /sys/count.do reports on 127.0.0.1:80 by sc and source, printing each.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServices {

    public static final Map<String, Integer> SERVED = new ConcurrentHashMap<>();
    public static final Map<String, Integer> CLICKS = new ConcurrentHashMap<>();
    private final HttpServer mAds;
    private final HttpServer mStats;

    public AdServices(String folder) throws IOException {
        mAds = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        mAds.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = Paths.get(folder, path);
            SERVED.merge(path, 1, Integer::sum);
            reply(exchange, Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
        });
        mStats = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mStats.createContext("/sys/count.do", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            String click = "sc=" + params.get("sc") + " source=" + params.get("source");
            CLICKS.merge(click, 1, Integer::sum);
            System.out.println("click " + click);
            reply(exchange, new byte[0]);
        });
        mAds.start();
        mStats.start();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public void stop() {
        mAds.stop(0);
        mStats.stop(0);
    }
}
