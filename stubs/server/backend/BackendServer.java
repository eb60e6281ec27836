/*
 * Stand-in for the app's backend, which can't be had: a small working replacement on the JDK's
 * HTTP server with in-memory state (State). It answers the SOAP actions of the app's services
 * under /services/<name>, serves stored files under /files/<name> (Content-Length, Range/206) and
 * holds the ad server stand-in under /exchange (AdServer). Run alone:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer -Dexec.args=8080
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class BackendServer {
    interface Handler {
        JsonObject run(Call c);
    }

    public final State state = new State();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        Users.register(handlers);
        Groups.register(handlers);
        Contents.register(handlers);
        Comments.register(handlers);
        Messages.register(handlers);
        Systems.register(handlers);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/services/", ex -> serve(ex, this::soap));
        http.createContext("/files/", ex -> serve(ex, this::file));
        http.createContext("/exchange", ex -> serve(ex, e -> AdServer.handle(e, state)));
        http.start();
    }

    /** Starts a server on the port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend running at " + server.baseUrl() + " (set -Dduanqu.server to it)");
    }

    private interface Exchange {
        void run(HttpExchange ex) throws Exception;
    }

    private void serve(HttpExchange ex, Exchange body) {
        try {
            body.run(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    /** The address the client used, so that file URLs in replies reach this server. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "localhost:" + ex.getLocalAddress().getPort() : host);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void soap(HttpExchange ex) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
        String action = null, user = null, credential = null;
        Element operation = null;
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String name = local(e), parent = local(e.getParentNode());
            String text = e.getTextContent().trim();
            if (name.equals("Action") && text.startsWith("urn:")) action = text.substring(4);
            else if (parent.equals("Header") && name.equals("user")) user = text;
            else if (parent.equals("Header") && name.equals("credential")) credential = text;
            else if (parent.equals("Body") && operation == null) operation = e;
        }
        Map<String, String> props = new HashMap<>();
        for (Node n = operation == null ? null : operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) props.put(local(n), n.getTextContent());
        }
        if (action == null && operation != null) action = local(operation);
        Handler handler = handlers.get(action);
        JsonObject reply;
        synchronized (state) {
            state.base = base(ex);
            try {
                reply = handler == null ? Call.reply(400009) : handler.run(new Call(state, action, user, credential, props));
            } catch (Call.Refused r) {
                reply = Call.reply(r.code);
            }
        }
        String name = handler == null ? "unknown" : action;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><" + name + "Response><return>"
                + reply.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</return></" + name + "Response></soapenv:Body></soapenv:Envelope>";
        send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String local(Node n) {
        String name = n == null || n.getNodeName() == null ? "" : n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** GET /files/NAME (query ignored): 200 or, with a Range header, 206; 404 when unknown. */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = state.file(name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, data);
            return;
        }
        String[] bounds = range.substring(6).split("-", 2);
        int from = bounds[0].isEmpty() ? 0 : Integer.parseInt(bounds[0].trim());
        int to = bounds.length < 2 || bounds[1].isBlank() ? data.length - 1
                : Math.min(Integer.parseInt(bounds[1].trim()), data.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, java.util.Arrays.copyOfRange(data, from, to + 1));
    }
}
