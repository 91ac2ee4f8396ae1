/*
 * Stand-in for the case service that the cases core (HttpRemoteRepository) calls, which can't be had
 * here: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, port chosen at start) that keeps
 * users, cases, case feeds, communities, list views, create-case forms and default values in memory.
 * Created cases and posted comments are stored and come back in the list, the detail and the feed.
 * The caller names its user in the X-User-Id header.
 */
package stubs.server;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CasesServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> communities = new LinkedHashMap<>();
    private final Map<String, JsonObject> listViews = new LinkedHashMap<>();
    /** Cases by id, least recently modified first. */
    private final LinkedHashMap<String, JsonObject> cases = new LinkedHashMap<>();
    /** Feed elements by case id, newest first. */
    private final Map<String, List<JsonObject>> feeds = new HashMap<>();
    private final Map<String, JsonObject> quickActions = new HashMap<>();
    private final Map<String, JsonObject> defaultValues = new HashMap<>();
    private int nextId = 1;
    private long lastTime;

    public CasesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String id, String firstName, String lastName) {
        JsonObject user = object("id", id, "username", firstName.toLowerCase(Locale.ROOT) + "@example.com",
                "firstName", firstName, "lastName", lastName, "subtitle", firstName + " " + lastName,
                "title", "", "type", "User");
        user.addProperty("system", false);
        user.addProperty("deleted", false);
        user.add("photo", object("photoId", "729" + id, "url", "/photos/" + id, "smallUrl", "/photos/" + id + "/s",
                "standardUrl", "/photos/" + id + "/m", "thumbnailUrl", "/photos/" + id + "/t",
                "originalUrl", "/photos/" + id + "/o"));
        users.put(id, user);
    }

    public synchronized void addCommunity(String id, String name, String siteUrl, String feedId) {
        communities.put(id, object("id", id, "name", name, "siteUrl", siteUrl, "feedId", feedId));
    }

    /** A list view showing the cases of one status, or every case when status is null. */
    public synchronized void addListView(String id, String name, String label, String status) {
        JsonObject listView = object("id", id, "name", name, "label", label, "scope", "everything",
                "filterCondition", status == null ? "" : "Status = '" + status + "'");
        listView.addProperty("status", status);
        listViews.put(id, listView);
    }

    public synchronized void addQuickAction(String name, String label) {
        JsonObject action = object("name", name, "label", label);
        action.add("layoutRows", new JsonArray());
        quickActions.put(name, action);
    }

    /** Adds a form row holding one field; options make it a pick list of label=value pairs. */
    public synchronized void addField(String action, String name, String label, String type, boolean required,
                                      String... options) {
        JsonObject field = object("name", name, "label", label, "type", type);
        field.addProperty("length", 255);
        JsonArray pickList = new JsonArray();
        for (String option : options) {
            String[] pair = option.split("=", 2);
            pickList.add(object("label", pair[0], "value", pair[1]));
        }
        field.add("pickListOptions", pickList);
        JsonObject item = new JsonObject();
        item.addProperty("required", required);
        item.addProperty("readOnly", false);
        JsonArray fields = new JsonArray();
        fields.add(field);
        item.add("fields", fields);
        JsonArray row = new JsonArray();
        row.add(item);
        quickActions.get(action).getAsJsonArray("layoutRows").add(row);
    }

    public synchronized void setDefaultValue(String key, String field, Object value) {
        JsonObject values = defaultValues.get(key);
        if (values == null) {
            values = new JsonObject();
            values.add("attributes", object("type", "Case"));
            defaultValues.put(key, values);
        }
        values.add(field, gson.toJsonTree(value));
    }

    /** Creates a case from field values named as the form names them ("Subject", "Product__c"). */
    public synchronized String createCase(String userId, Map<String, ?> fields) {
        String id = String.format(Locale.ROOT, "500%012d", nextId++);
        String now = now();
        JsonObject record = object("id", id, "ownerId", userId, "contactId", userId, "status", "New",
                "origin", "Mobile", "createdDate", now, "lastModifiedDate", now);
        record.addProperty("closed", false);
        record.addProperty("escalated", false);
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            String key = field.getKey();
            record.add(key.endsWith("__c") ? key : Character.toLowerCase(key.charAt(0)) + key.substring(1),
                    gson.toJsonTree(field.getValue()));
        }
        cases.put(id, record);
        feeds.put(id, new ArrayList<>());
        return id;
    }

    /** Adds a comment by a user to a case's feed; null when there is no such case. */
    public synchronized JsonObject addComment(String caseId, String userId, String text) {
        JsonObject record = cases.remove(caseId);
        if (record == null) {
            return null;
        }
        String now = now();
        String id = String.format(Locale.ROOT, "0D5%012d", nextId++);
        JsonObject element = object("id", id, "type", "TextPost", "visibility", "AllUsers",
                "url", "/feed-elements/" + id, "link", "/cases/" + caseId, "createdDate", now, "lastModifiedDate", now);
        JsonObject body = object("text", text);
        body.addProperty("truncated", false);
        element.add("body", body);
        JsonObject actor = users.get(userId);
        element.add("actor", actor != null ? actor : object("id", userId));
        feeds.get(caseId).add(0, element);
        record.addProperty("lastModifiedDate", now);
        cases.put(caseId, record);
        return element;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            synchronized (this) {
                answer = answer(exchange);
            }
            if (answer == null) {
                status = 404;
                answer = object("message", "Not found: " + exchange.getRequestURI());
            }
        } catch (SecurityException e) {
            status = 401;
            answer = object("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = object("message", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(HttpExchange exchange) throws IOException {
        String userId = exchange.getRequestHeaders().getFirst("X-User-Id");
        if (userId == null || userId.isEmpty()) {
            throw new SecurityException("No user");
        }
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        String id = path.length > 1 ? path[1] : null;
        switch (path[0] + "/" + path.length + (post ? "/post" : "")) {
            case "cases/1":
                return caseList(listViews.get(query.get("filter")));
            case "cases/1/post": {
                Map<String, String> fields = new HashMap<>();
                for (Map.Entry<String, JsonElement> field : read(exchange).entrySet()) {
                    fields.put(field.getKey(), field.getValue().getAsString());
                }
                JsonObject result = object("id", createCase(userId, fields));
                result.addProperty("success", true);
                return result;
            }
            case "cases/2":
                return cases.get(id);
            case "cases/3":
                return "feed".equals(path[2]) && communities.containsKey(query.get("communityId")) ? feed(id) : null;
            case "cases/3/post":
                return "comments".equals(path[2]) ? addComment(id, userId, read(exchange).get("body").getAsString()) : null;
            case "communities/1":
                return communities.values();
            case "listviews/1":
                return listViews.values();
            case "listviews/3":
                return "describe".equals(path[2]) ? listViews.get(id) : null;
            case "quickactions/2":
                return quickActions.get(id);
            case "defaultvalues/2":
                return defaultValues.get(id);
            default:
                return null;
        }
    }

    private List<JsonObject> caseList(JsonObject listView) {
        String status = listView == null || listView.get("status").isJsonNull() ? null : listView.get("status").getAsString();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : cases.values()) {
            if (status != null && !status.equals(record.get("status").getAsString())) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "subject", "origin", "lastModifiedDate", "closedDate"}) {
                if (record.has(key)) {
                    row.add(key, record.get(key));
                }
            }
            JsonArray records = new JsonArray();
            List<JsonObject> elements = feeds.get(record.get("id").getAsString());
            if (!elements.isEmpty()) {
                JsonObject last = elements.get(0);
                records.add(object("id", last.get("id").getAsString(),
                        "name", last.getAsJsonObject("actor").get("id").getAsString(),
                        "createdDate", last.get("createdDate").getAsString()));
            }
            JsonObject feedsObject = new JsonObject();
            feedsObject.add("records", records);
            row.add("feeds", feedsObject);
            list.add(0, row);
        }
        return list;
    }

    private JsonObject feed(String caseId) {
        JsonObject record = cases.get(caseId);
        if (record == null) {
            return null;
        }
        JsonObject feed = object("id", "0F9" + caseId, "name", record.has("subject") ? record.get("subject").getAsString() : caseId,
                "url", "/cases/" + caseId + "/feed");
        JsonArray elements = new JsonArray();
        for (JsonObject element : feeds.get(caseId)) {
            elements.add(element);
        }
        feed.add("elements", elements);
        return feed;
    }

    private JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonObject.class);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The time now in the service's date format; later than any date handed out before. */
    private String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(lastTime));
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }
}
