/*
 * Stand-in for the app's backend server (threats, account, subscriptions) at
 * <base>/api/3.0/, which ThreatManager/TLTServerHelper reaches through utils/NetworkHelper.
 * A small working replacement: it listens on 127.0.0.1 only, keeps its state in BackendStore
 * (in memory, optionally persisted to a data file) and answers every command from that state.
 *
 *   java -cp <classes> com.dorneRa.stubs.server.BackendServer PORT [DATAFILE]   (PORT 0 = any free port)
 *
 * Point the app at it with a file whose name contains appBaseURL in
 * <external storage>/EscortParameter/: {"URL": "http://127.0.0.1:PORT/api/3.0/"}.
 */
package com.dorneRa.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    static final String BASE = "/api/3.0/";

    private static HttpServer server;
    private static BackendStore store;
    /** Every command received, as "Command?raw query", so that tests can see what the app asked. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("listening on http://127.0.0.1:" + port + BASE);
    }

    /** Starts an empty server (no data file); returns the bound port. */
    public static int start(int port) throws IOException {
        return start(port, null);
    }

    public static synchronized int start(int port, String dataFile) throws IOException {
        store = new BackendStore(dataFile == null ? null : new File(dataFile));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String reply = null;
            if (path.startsWith(BASE)) {
                String cmd = path.substring(BASE.length());
                if (cmd.endsWith("/")) cmd = cmd.substring(0, cmd.length() - 1);
                Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                received.add(cmd + "?" + ex.getRequestURI().getRawQuery());
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded")))
                    q.putAll(params(new String(body, StandardCharsets.UTF_8)));
                reply = command(cmd, q, basicAuth(ex.getRequestHeaders().getFirst("Authorization")));
            }
            if (reply == null)
                send(ex, 404, BackendStore.error(BackendStore.ERR_REQUEST, "Unknown command"));
            else
                send(ex, 200, reply);
        } catch (RuntimeException e) {
            send(ex, 500, BackendStore.error(BackendStore.ERR_REQUEST, "Service exception"));
        }
    }

    private static String command(String cmd, Map<String, String> q, String[] auth) {
        switch (cmd) {
            case "Register": return store.register(q);
            case "UserInfo": return store.userInfo(q);
            case "UserRegistration": return store.userRegistration(q);
            case "UserAuthentication": return store.userAuthentication(q, auth);
            case "ForgotPassword": return store.forgotPassword(q);
            case "UpdateOptInOut": return store.updateOptInOut(q, auth);
            case "get_devices": return store.getDevices(auth);
            case "Subscribe": return store.subscribe(q);
            case "GetAllSubscription": return store.getAllSubscription(q);
            case "Regions": return store.regions();
            case "Areas_chain": return store.areasChain(q);
            case "AreaThreatUpdate": return store.areaThreatUpdate(q);
            case "ReportGET1": return store.report(q);
            default: return null;
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(BackendStore.dec(pair), "");
            else q.put(BackendStore.dec(pair.substring(0, eq)), BackendStore.dec(pair.substring(eq + 1)));
        }
        return q;
    }

    // "Basic base64(email:password)" -> {email, password}
    private static String[] basicAuth(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = s.indexOf(':');
            return colon < 0 ? null : new String[]{s.substring(0, colon), s.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
