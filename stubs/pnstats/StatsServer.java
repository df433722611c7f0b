package pnstats;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's push-notification stats server (a game's server, not rebuilt). It
 * serves HTTPS on this machine's port 443 with the key store that the build makes, accepts the
 * POSTs that PNStatsService sends to /stats, keeps each body and prints it. The runs point the
 * host name that PNStatsService names at 127.0.0.1 through the JVM's jdk.net.hosts.file.
 */
public final class StatsServer {
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private HttpsServer https;

    /** Starts the server with the key store named by -Dstats.keystore; stop() frees the port. */
    public static StatsServer start() throws Exception {
        char[] password = System.getProperty("stats.storepass").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stats.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        StatsServer server = new StatsServer();
        HttpsServer https = server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/stats", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("stats server received: " + body);
            server.bodies.add(body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        https.start();
        return server;
    }

    public void stop() {
        https.stop(0);
    }

    /** The next body received, waiting up to the given seconds; null if none came. */
    public String next(int seconds) throws InterruptedException {
        return bodies.poll(seconds, TimeUnit.SECONDS);
    }
}
