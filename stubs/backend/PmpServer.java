/*
 * Stand-in for the REST back end that PmpAPI calls, which can't be had here: the JDK's HTTP server
 * on a loopback port, keeping users, offers and messages in memory. Pages hold 20 entries, newest
 * first. Start it with: main [port], 8080 by default.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PmpServer {

    private static final int PAGE_SIZE = 20;

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final Set<String> mLoggedIn = new HashSet<>();
    private final Map<String, JsonObject> mOffers = new HashMap<>();
    private final Map<String, List<JsonObject>> mMessages = new HashMap<>();
    private int mLastId;

    public PmpServer(int pPort) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] pArgs) throws IOException {
        PmpServer server = new PmpServer(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 8080);
        System.out.println("Serving on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void handle(HttpExchange pExchange) throws IOException {
        String path = pExchange.getRequestURI().getPath().substring(1);
        String query = pExchange.getRequestURI().getQuery();
        Long cursor = query == null ? null : Long.valueOf(query.substring(query.indexOf('=') + 1));
        JsonObject body = null;
        if ("POST".equals(pExchange.getRequestMethod())) {
            body = mGson.fromJson(new InputStreamReader(pExchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        String[] segments = path.split("/");
        Object answer;
        if (body == null) {
            answer = path.equals("offers") ? page(mOffers.values(), cursor, "images")
                    : path.equals("channels") ? list(mUsers.values(), "password")
                    : segments.length == 2 && segments[0].equals("offers") ? mOffers.get(segments[1])
                    : segments.length == 2 && segments[1].equals("messages") ? page(messages(segments[0]), cursor, null)
                    : null;
        } else {
            answer = path.startsWith("user/") ? user(segments[1], body)
                    : path.equals("offers") ? store(body, mOffers)
                    : segments.length == 2 && segments[1].equals("messages") ? add(messages(segments[0]), body)
                    : null;
        }
        if (answer instanceof JsonObject) {
            answer = without((JsonObject) answer, "password");
        }
        byte[] bytes = answer instanceof JsonElement ? mGson.toJson(answer).getBytes(StandardCharsets.UTF_8) : new byte[0];
        pExchange.getResponseHeaders().set("Content-Type", "application/json");
        pExchange.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : answer == null ? 404 : 200,
                bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = pExchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Answers the user, or an error code: 400 for a missing name or password, 409 for a name
     * already taken, 401 for a wrong password or a user that is not logged in.
     */
    private Object user(String pAction, JsonObject pBody) {
        String name = string(pBody, "name");
        String password = string(pBody, "password");
        JsonObject user = null;
        for (JsonObject u : mUsers.values()) {
            if (pBody.has("id") ? u.get("id").equals(pBody.get("id")) : u.get("name").getAsString().equals(name)) {
                user = u;
            }
        }
        switch (pAction) {
            case "register":
                if (name.isEmpty() || password.isEmpty()) {
                    return 400;
                }
                if (user != null) {
                    return 409;
                }
                user = store(pBody, mUsers);
                mLoggedIn.add(user.get("id").getAsString());
                return user;
            case "login":
                if (user == null || !user.get("password").getAsString().equals(password)) {
                    return 401;
                }
                mLoggedIn.add(user.get("id").getAsString());
                return user;
            case "logout":
                if (user != null) {
                    mLoggedIn.remove(user.get("id").getAsString());
                }
                return user;
            case "login-check":
                return user != null && mLoggedIn.contains(user.get("id").getAsString()) ? user : 401;
            default:
                return null;
        }
    }

    private static String string(JsonObject pBody, String pName) {
        return pBody.has(pName) ? pBody.get(pName).getAsString() : "";
    }

    private JsonObject store(JsonObject pEntry, Map<String, JsonObject> pTo) {
        pEntry.addProperty("id", String.valueOf(++mLastId));
        pTo.put(pEntry.get("id").getAsString(), pEntry);
        return pEntry;
    }

    private List<JsonObject> messages(String pChannelId) {
        return mMessages.computeIfAbsent(pChannelId, k -> new ArrayList<>());
    }

    private static JsonObject add(List<JsonObject> pTo, JsonObject pEntry) {
        pTo.add(pEntry);
        return pEntry;
    }

    /**
     * The newest entries older than pBefore (all when it is null), at most a page of them, each
     * without the member pLeftOut.
     */
    private static JsonArray page(Iterable<JsonObject> pEntries, Long pBefore, String pLeftOut) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject entry : pEntries) {
            if (pBefore == null || entry.get("timestamp").getAsLong() < pBefore) {
                entries.add(entry);
            }
        }
        entries.sort(Comparator.comparingLong((JsonObject e) -> -e.get("timestamp").getAsLong()));
        return list(entries.subList(0, Math.min(PAGE_SIZE, entries.size())), pLeftOut);
    }

    private static JsonArray list(Iterable<JsonObject> pEntries, String pLeftOut) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : pEntries) {
            list.add(without(entry, pLeftOut));
        }
        return list;
    }

    private static JsonObject without(JsonObject pEntry, String pMember) {
        JsonObject copy = pEntry.deepCopy();
        copy.remove(pMember);
        return copy;
    }
}
