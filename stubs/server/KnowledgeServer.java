/*
 * Stand-in for the knowledge base server that the knowledge client reads (it can't be had here).
 * A small working HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 at a free port, with its
 * records in memory: data category groups and their trees, articles with bodies, paged lists by
 * category or search, and the error bodies of an invalid search or of a language
 * filter it does not support. Article resources (images) are files that its user adds.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the in-memory records over HTTP, with every setup method and the request handler
 * synchronized on the instance, so setup calls and requests never interleave. Each request is
 * appended to requests before anything else, then checked in a fixed order: a method other than
 * GET gets 405; a language parameter outside the set languages gets 400, even on resource or group
 * paths; then come registered resource paths, dataCategoryGroups, articles/{id} and the paged
 * articles list, and anything else gets 404. Any RuntimeException thrown while dispatching, such
 * as a non-numeric pageSize, becomes 400 MALFORMED_QUERY, and every error body is a JSON array
 * holding one object.
 */
public class KnowledgeServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Category> groups = new LinkedHashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, byte[]> resources = new LinkedHashMap<>();
    private final Map<String, String> resourceTypes = new LinkedHashMap<>();
    private final Set<String> languages = new HashSet<>(Collections.singleton("en_US"));
    /** Every request as path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, searches are answered with this HTTP status and an empty body, as a failing gateway answers. */
    public volatile int searchFailure;

    /** A category (or a group, the root of its categories). */
    public static class Category {
        final String name;
        final String label;
        final List<Category> children = new ArrayList<>();

        Category(String name, String label) {
            this.name = name;
            this.label = label;
        }
    }

    /** An article; its body is HTML. */
    public static class Article {
        String id;
        String urlName;
        String title;
        String summary;
        String language = "en_US";
        String articleType = "FAQ";
        int viewCount;
        double score;
        String lastModified = "2024-05-01T10:00:00Z";
        String body;
        Map<String, String> author;
        transient String group;
        transient String category;
    }

    private KnowledgeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static KnowledgeServer start() throws IOException {
        return new KnowledgeServer();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The languages an article list or detail may be filtered by. */
    public synchronized void setLanguages(String... codes) {
        languages.clear();
        Collections.addAll(languages, codes);
    }

    /** A file that article bodies may load, such as an image. */
    public synchronized void addResource(String path, String type, byte[] bytes) {
        resources.put(path, bytes);
        resourceTypes.put(path, type);
    }

    public synchronized void addGroup(String name, String label) {
        groups.put(name, new Category(name, label));
    }

    /** Adds a category under the parent category, or at the top of the group when parent is null. */
    public synchronized void addCategory(String group, String parent, String name, String label) {
        Category under = parent == null ? groups.get(group) : find(groups.get(group), parent);
        under.children.add(new Category(name, label));
    }

    public synchronized Article addArticle(String group, String category, String id, String title, String summary,
                                           String body, int viewCount) {
        Article article = new Article();
        article.id = id;
        article.urlName = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        article.title = title;
        article.summary = summary;
        article.body = body;
        article.viewCount = viewCount;
        article.group = group;
        article.category = category;
        article.author = new LinkedHashMap<>();
        article.author.put("id", "005" + id);
        article.author.put("username", "author@example.com");
        article.author.put("fullName", "Ada Author");
        articles.put(id, article);
        return article;
    }

    static Category find(Category from, String name) {
        if (from == null || from.name.equals(name)) {
            return from;
        }
        for (Category child : from.children) {
            Category found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String[] path = uri.getPath().substring(1).split("/");
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "METHOD_NOT_ALLOWED");
            } else if (query.containsKey("language") && !languages.contains(query.get("language"))) {
                error(exchange, 400, "INVALID_FILTER_LANGUAGE");
            } else if (resources.containsKey(uri.getPath())) {
                send(exchange, 200, resourceTypes.get(uri.getPath()), resources.get(uri.getPath()));
            } else if (path[0].equals("dataCategoryGroups")) {
                groups(exchange, path);
            } else if (path[0].equals("articles") && path.length == 2) {
                Article article = articles.get(path[1]);
                if (article == null || !language(article, query)) {
                    error(exchange, 404, "NOT_FOUND");
                } else {
                    json(exchange, article);
                }
            } else if (path[0].equals("articles") && path.length == 1) {
                list(exchange, query);
            } else {
                error(exchange, 404, "NOT_FOUND");
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "MALFORMED_QUERY");
        }
    }

    private void groups(HttpExchange exchange, String[] path) throws IOException {
        if (path.length == 1) {
            List<Object> all = new ArrayList<>();
            for (Category group : groups.values()) {
                all.add(group(group));
            }
            json(exchange, Collections.singletonMap("groups", all));
            return;
        }
        Category group = groups.get(path[1]);
        Category category = group != null && path.length == 4 && path[2].equals("dataCategories")
                ? find(group, path[3]) : null;
        if (group == null || (path.length != 2 && category == null)) {
            error(exchange, 404, "NOT_FOUND");
        } else {
            json(exchange, path.length == 2 ? group(group) : tree(category));
        }
    }

    private Map<String, Object> group(Category group) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", group.name);
        out.put("label", group.label);
        List<Object> categories = new ArrayList<>();
        for (Category child : group.children) {
            categories.add(tree(child));
        }
        out.put("categories", categories);
        return out;
    }

    private Map<String, Object> tree(Category category) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", category.name);
        out.put("label", category.label);
        List<Object> children = new ArrayList<>();
        for (Category child : category.children) {
            children.add(tree(child));
        }
        out.put("children", children);
        return out;
    }

    /** Articles of a category and its sub-categories, or matching a search; sort 1 = most viewed. */
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = query.get("q");
        if (q != null && q.trim().length() < 2) {
            error(exchange, 400, "INVALID_SEARCH");
            return;
        }
        if (q != null && searchFailure != 0) {
            send(exchange, searchFailure, "text/plain", new byte[0]);
            return;
        }
        List<Article> found = new ArrayList<>();
        for (Article article : articles.values()) {
            if (language(article, query) && inCategory(article, query.get("group"), query.get("category"))
                    && (q == null || matches(article, q.trim(), "2".equals(query.get("searchMode"))))) {
                found.add(article);
            }
        }
        found.sort("1".equals(query.get("sort"))
                ? Comparator.comparingInt((Article a) -> -a.viewCount) : Comparator.comparing((Article a) -> a.title));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int from = Math.min(found.size(), (page - 1) * pageSize);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("articles", found.subList(from, Math.min(found.size(), from + pageSize)));
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("page", page);
        meta.put("total", found.size());
        out.put("meta", meta);
        json(exchange, out);
    }

    private boolean language(Article article, Map<String, String> query) {
        return !query.containsKey("language") || query.get("language").equals(article.language);
    }

    private boolean inCategory(Article article, String group, String category) {
        if (category == null) {
            return true;
        }
        Category root = groups.get(group);
        return article.group.equals(group) && find(find(root, category), article.category) != null;
    }

    private static boolean matches(Article article, String q, boolean allFields) {
        String needle = q.toLowerCase(Locale.ROOT);
        String text = allFields ? article.title + " " + article.summary + " " + article.body : article.title;
        return text.toLowerCase(Locale.ROOT).contains(needle);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange exchange, int code, String errorCode) throws IOException {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("errorCode", errorCode);
        error.put("message", errorCode.toLowerCase(Locale.ROOT).replace('_', ' '));
        send(exchange, code, "application/json",
                gson.toJson(Collections.singletonList(error)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
