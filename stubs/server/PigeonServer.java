package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Server stand-in (not the real server): a small local replacement for the app's server
 * (action.php at pigeon-server.example) and for the two test sites that CheckServer pings.
 * It binds a free port on 127.0.0.1 and keeps its records in memory (see Store), starting from
 * stubs/server/data.json. The system property "pigeon.server" = baseUrl() points the app at it.
 *
 * Pages: "/" a small HTML root page, "/action.php?checkServerSpeed" a short text reply,
 * "/get_breeder.php?name=X" the public breeders matching X, and POST "/action.php" with the
 * app's form, answered in the app's JSON.
 */
public final class PigeonServer {

  private final HttpServer http;
  private final ExecutorService pool;
  private final Store store;

  private PigeonServer(HttpServer http, ExecutorService pool, Store store) {
    this.http = http;
    this.pool = pool;
    this.store = store;
  }

  /** Starts a stand-in with a fresh store on a free 127.0.0.1 port. */
  public static PigeonServer start() {
    try {
      HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "pigeon-server");
        t.setDaemon(true);
        return t;
      });
      PigeonServer server = new PigeonServer(http, pool, new Store());
      http.createContext("/", server::serve);
      http.setExecutor(pool);
      http.start();
      return server;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public int port() { return http.getAddress().getPort(); }

  public String baseUrl() { return "http://127.0.0.1:" + port(); }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  public static void main(String[] args) {
    System.out.println(start().baseUrl());
  }

  private void serve(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      String query = ex.getRequestURI().getRawQuery();
      Map<String, String> params = new LinkedHashMap<>();
      parse(query, params);
      parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
      if (path.equals("/") || path.isEmpty()) {
        reply(ex, 200, "text/html", "<html><head><title>Pigeon server stand-in</title></head><body>"
            + "<h1>Pigeon server stand-in</h1><p>" + store.summaryLine() + "</p></body></html>");
      } else if (path.equals("/action.php") && !params.containsKey("action") && query != null && query.contains("checkServerSpeed")) {
        reply(ex, 200, "text/plain", "checkServerSpeed OK " + Store.now());
      } else if (path.equals("/action.php")) {
        String local = ex.getLocalAddress().getAddress().getHostAddress();
        String remote = ex.getRemoteAddress().getAddress().getHostAddress();
        String host = ex.getRequestHeaders().getFirst("Host");
        reply(ex, 200, "application/json", store.handle(params, host == null ? local : host, local, remote));
      } else if (path.equals("/get_breeder.php")) {
        reply(ex, 200, "text/plain", store.publicBreeders(params.getOrDefault("name", "")));
      } else {
        reply(ex, 404, "text/plain", "Not found");
      }
    } finally {
      ex.close();
    }
  }

  private static void parse(String form, Map<String, String> into) {
    if (form == null || form.isEmpty()) return;
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }

  private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
