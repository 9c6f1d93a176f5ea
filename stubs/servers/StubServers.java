// Stand-in for the three servers the app calls, which can't be had here: the app's backend API
// (utils/RequestUtils, under /api/), the log upload server (loggy's LogUploaderImpl, /logs) and the
// poll SDK's survey server (network/requests/RequestUrl, under /survey/, which asks for the client
// certificate of R.raw.client_p12). One HTTPS port; answers are computed from the requests and from
// data.json (users with their tokens and intercoms, the survey config, polls with their trigger
// events); what the servers were sent is kept in memory, readable through the getters.
// stub-keystore.p12 (next to the data file, password stubpass) holds the server's key (CN=localhost)
// and, as a trusted entry, the client certificate of res/raw/client_p12.
// Run: java -cp <gson jar> stubs/servers/StubServers.java 18443 stubs/servers/data.json
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public class StubServers {
    /** LogUploaderConfig's SALT: signature = md5(SALT + md5(user)). */
    private static final String SALT = "SALT_PLACEHOLDER";
    private static final String PASSWORD = "stubpass";

    private final JsonObject data;
    private final Certificate clientCertificate;
    private final HttpsServer server;

    private final List<String> unlocks = new CopyOnWriteArrayList<>();
    private final Map<String, String> callActions = new ConcurrentHashMap<>();
    private final Map<String, String> signalLevels = new ConcurrentHashMap<>();
    private final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
    private final Map<String, List<String>> logLines = new ConcurrentHashMap<>();
    private volatile List<String> lastSurveyEvents;
    private final List<JsonObject> surveyConfigRequests = new CopyOnWriteArrayList<>();

    public static StubServers start(int port, Path dataFile) throws Exception {
        return new StubServers(port, dataFile);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Servers' stand-in on https://localhost:" + args[0] + "/ (api/, logs, survey/)");
    }

    private StubServers(int port, Path dataFile) throws Exception {
        data = new Gson().fromJson(Files.readString(dataFile), JsonObject.class);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dataFile.resolveSibling("stub-keystore.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        clientCertificate = keyStore.getCertificate("client");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                // asked of every client; only /survey/ refuses a request without it
                parameters.setWantClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/api/", this::api);
        server.createContext("/logs", this::logs);
        server.createContext("/survey/", this::survey);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The intercoms unlocked, in order. */
    public List<String> getUnlocks() {
        return unlocks;
    }

    public String getCallAction(String callId) {
        return callActions.get(callId);
    }

    public String getSignalLevel(String userId) {
        return signalLevels.get(userId);
    }

    public String getFcmToken(String userId) {
        return fcmTokens.get(userId);
    }

    public List<String> getLogLines(String user) {
        return logLines.get(user);
    }

    public List<String> getLastSurveyEvents() {
        return lastSurveyEvents;
    }

    /** The bodies of the survey config requests, in order. */
    public List<JsonObject> getSurveyConfigRequests() {
        return surveyConfigRequests;
    }

    // The backend: the user is the one whose token is in "Authorization: Bearer <token>".
    private void api(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        String method = exchange.getRequestMethod();
        JsonObject user = userOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            answer(exchange, 401, "unknown token");
        } else if (method.equals("POST") && path.length == 3 && path[0].equals("intercoms") && path[2].equals("unlock")) {
            if (has(user.getAsJsonArray("intercoms"), path[1])) {
                unlocks.add(path[1]);
                answer(exchange, 200, null);
            } else {
                answer(exchange, 403, "intercom " + path[1] + " is not the user's");
            }
        } else if (method.equals("POST") && path.length == 3 && path[0].equals("calls") && path[2].equals("action")) {
            String action = body.get("action").getAsString();
            if (action.equals("accept") || action.equals("reject") || action.equals("ignore")) {
                callActions.put(path[1], action);
                answer(exchange, 200, null);
            } else {
                answer(exchange, 400, "unknown action " + action);
            }
        } else if (path.length >= 2 && path[0].equals("users") && !path[1].equals(user.get("id").getAsString())) {
            answer(exchange, 403, "not this user's token");
        } else if (method.equals("POST") && path.length == 3 && path[0].equals("users") && path[2].equals("signal_level")) {
            signalLevels.put(path[1], body.get("level").getAsString());
            answer(exchange, 200, null);
        } else if (method.equals("PATCH") && path.length == 2 && path[0].equals("users")) {
            if (body.has("fcm_token")) {
                fcmTokens.put(path[1], body.get("fcm_token").getAsString());
            }
            answer(exchange, 200, null);
        } else {
            answer(exchange, 404, "no such request");
        }
    }

    private JsonObject userOf(String authorization) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (("Bearer " + user.getAsJsonObject().get("token").getAsString()).equals(authorization)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    // The log upload: {"user", "logs": [..], "signature"}; 204 when the signature is the user's.
    private void logs(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        if (!exchange.getRequestURI().getPath().equals("/logs") || !exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 404, "no such request");
            return;
        }
        String user = body.get("user").getAsString();
        if (!md5(SALT + md5(user)).equals(body.get("signature").getAsString())) {
            answer(exchange, 403, "bad signature");
            return;
        }
        List<String> lines = logLines.computeIfAbsent(user, u -> new ArrayList<>());
        for (JsonElement line : body.getAsJsonArray("logs")) {
            lines.add(line.getAsString());
        }
        answer(exchange, 204, null);
    }

    // The survey server: POSTs to <base>api/client/v1/configuration and <base>api/client/v1/polls.
    private void survey(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        try {
            Certificate[] peer = ((HttpsExchange) exchange).getSSLSession().getPeerCertificates();
            if (!peer[0].equals(clientCertificate)) {
                throw new IOException("not the client certificate");
            }
        } catch (IOException e) {
            answer(exchange, 403, "client certificate required");
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/survey/".length());
        JsonObject answer = new JsonObject();
        if (path.equals("api/client/v1/configuration")) {
            surveyConfigRequests.add(body);
            answer.add("config", data.get("survey"));
        } else if (path.equals("api/client/v1/polls")) {
            List<String> events = new ArrayList<>();
            body.getAsJsonArray("events").forEach(event -> events.add(event.getAsString()));
            lastSurveyEvents = events;
            for (JsonElement element : data.getAsJsonArray("polls")) {
                JsonObject poll = element.getAsJsonObject().deepCopy();
                if (events.stream().anyMatch(event -> has(poll.getAsJsonArray("events"), event))) {
                    poll.remove("events");
                    answer.add("poll", poll);
                    break;
                }
            }
        } else {
            answer(exchange, 404, "no such request");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        answer(exchange, 200, answer.toString());
    }

    private static boolean has(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = new Gson().fromJson(in, JsonObject.class);
            return body == null ? new JsonObject() : body;
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        if (text == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
