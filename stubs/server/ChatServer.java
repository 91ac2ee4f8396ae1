// Stand-in for the chat server of the SDK (not available): a small working server on 127.0.0.1 with
// its state in memory. REST (JDK HttpServer) serves every path of the SDK's Retrofit interfaces
// (repository/remote/api/Apis.kt); the socket is a Socket.IO server (netty-socketio, served on Maven
// Central) at /service-socket.io where a client "subscribe"s to channels, and the server emits a
// channel when its data change (new message, unread count, customer blocked or logged out,
// chats enabled, application settings). The agent side is driven by the public methods.
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatServer implements AutoCloseable {
  /** An organization's application. */
  public static final class App {
    final String organization;
    final int id;
    final String secret;
    public volatile boolean chatsEnabled = true;
    /** 2: the SDK screen shows only the knowledge base. */
    public volatile int chatViewType;
    volatile String appName;
    // chat screens: the team (id → name, online), out-of-office flag and mobile pre-chat fields
    public final Map<Integer, Object[]> agents = new ConcurrentHashMap<>();
    public volatile boolean outOfOffice;
    public final List<Map<String, Object>> preChat = new ArrayList<>();
    /** 1: the pre-chat form must be filled before a chat starts (its department choice offers preChatDepartments). */
    public volatile int preChatShowMode;
    /** The departments of the departments form and of a required pre-chat form: [id, name] each. */
    public final List<Object[]> departments = new ArrayList<>();
    public final List<Object[]> preChatDepartments = new ArrayList<>();

    App(String organization, int id, String secret, String appName) {
      this.organization = organization;
      this.id = id;
      this.secret = secret;
      this.appName = appName;
    }
  }

  public static final class Customer {
    public final int id;
    public final App app;
    public volatile String userId;
    public volatile String name;
    public volatile String email;
    public volatile String pushToken;
    public volatile boolean blocked;
    public volatile int version;
    public final AtomicInteger syncs = new AtomicInteger();
    public final List<String> events = new ArrayList<>();

    Customer(int id, App app) {
      this.id = id;
      this.app = app;
    }
  }

  public static final class Chat {
    public final int id;
    public final Customer customer;
    public final List<Map<String, Object>> messages = new ArrayList<>();
    public volatile int unread;
    public volatile int version = 1;
    public volatile int status = 1;
    public volatile Integer rating;
    public volatile Integer department;
    /** A broadcast chat's type flag as its message carries it (isTargeted, isManualChat...); null for a customer's chat. */
    public volatile String broadcast;
    /** What the chat actions and deletes recorded (restore undoes a delete). */
    public volatile boolean archived;
    public volatile boolean blocked;
    public volatile boolean deleted;

    Chat(int id, Customer customer) {
      this.id = id;
      this.customer = customer;
    }
  }

  private final Gson gson = new Gson();
  private final HttpServer http;
  private final SocketIOServer socket;
  private final AtomicInteger ids = new AtomicInteger(100);
  private final Map<Integer, App> apps = new ConcurrentHashMap<>();
  /** token → [app id, customer id or -1] */
  private final Map<String, int[]> tokens = new ConcurrentHashMap<>();
  public final Map<Integer, Customer> customers = new ConcurrentHashMap<>();
  /** device id → customer */
  private final Map<Integer, Customer> devices = new ConcurrentHashMap<>();
  public final Map<Integer, Chat> chats = new ConcurrentHashMap<>();
  /** KB: article id → article; ratings and views as recorded. */
  private final Map<Integer, Map<String, Object>> articles = new ConcurrentHashMap<>();
  public final List<String> kbLog = new ArrayList<>();
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();

  public ChatServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
    http.start();
    Configuration config = new Configuration();
    config.setHostname("127.0.0.1");
    config.setPort(freePort());
    config.setContext("/service-socket.io");
    socket = new SocketIOServer(config);
    socket.addEventListener("subscribe", Map.class, (client, data, ack) -> client.joinRoom(String.valueOf(data.get("event_id"))));
    socket.addEventListener("message", Map.class, (client, data, ack) -> {
      synchronized (typing) {
        typing.add(data.get("event_id") + " " + data.get("event_data"));
      }
    });
    socket.addEventListener("register", Map.class, (client, data, ack) -> registered.add(data.get("organization") + " " + data.get("id")));
    socket.start();
  }

  // ---- knowledge base: categories with sections, articles in either, the sign-in key ----

  static final class KbCategory {
    final Map<String, Object> fields = new LinkedHashMap<>();
    final List<Integer> articles = new ArrayList<>();
    /** section id → [name, article ids] */
    final Map<Integer, Object[]> sections = new LinkedHashMap<>();
  }

  private final Map<Integer, KbCategory> kbCategories = new ConcurrentHashMap<>();
  /** When set, the KB sign-in takes only this key. */
  public volatile String kbSecret;

  public void addKbCategory(int uid, String title, String description, boolean isPublic) {
    KbCategory c = new KbCategory();
    c.fields.put("uid", uid);
    c.fields.put("title", title);
    c.fields.put("description", description);
    c.fields.put("isPublic", isPublic);
    kbCategories.put(uid, c);
  }

  public void addKbSection(int categoryUid, int sectionId, String name) {
    kbCategories.get(categoryUid).sections.put(sectionId, new Object[] {name, new ArrayList<Integer>()});
  }

  /** An article of a category (sectionId 0) or of one of its sections; returns its id. */
  @SuppressWarnings("unchecked")
  public int addKbArticle(int categoryUid, int sectionId, String title, String description, String body, String... languages) {
    int id = ids.incrementAndGet();
    Map<String, Object> a = new LinkedHashMap<>();
    a.put("id", id);
    a.put("title", title);
    a.put("description", description);
    a.put("body", body);
    a.put("views", 0);
    a.put("categoryId", categoryUid);
    a.put("languages", List.of(languages));
    articles.put(id, a);
    KbCategory c = kbCategories.get(categoryUid);
    (sectionId == 0 ? c.articles : (List<Integer>) c.sections.get(sectionId)[1]).add(id);
    return id;
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> kbCategoryJson(KbCategory c) {
    Map<String, Object> json = new LinkedHashMap<>(c.fields);
    json.put("articles", c.articles.stream().map(articles::get).toArray());
    List<Object> sections = new ArrayList<>();
    c.sections.forEach((sid, s) -> sections.add(Map.of("sectionId", sid, "name", s[0], "path", c.fields.get("uid") + "/" + sid,
        "articles", ((List<Integer>) s[1]).stream().map(articles::get).toArray())));
    json.put("sections", sections);
    return json;
  }

  private static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public String socketUrl() {
    return "http://127.0.0.1:" + socket.getConfiguration().getPort();
  }

  public App addApplication(String organization, int id, String secret, String appName) {
    App app = new App(organization, id, secret, appName);
    apps.put(id, app);
    return app;
  }

  // ---- the agent / admin side: changes that the server tells the client over the socket ----

  public Map<String, Object> agentReply(Chat chat, String text) {
    Map<String, Object> message = message(chat, text, "agent");
    chat.unread++;
    String d = chat.customer.app.organization;
    emit("message[" + d + "][" + chat.customer.id + "].added", message);
    emit("navCounters[" + d + "][" + chat.customer.id + "].changed", Map.of("count", unreadChats(chat.customer)));
    return message;
  }

  /**
   * The agent sends a file (format: "png", "pdf", ...); it is served under its url like an uploaded one.
   * Null content: a file that the server no longer has (its url answers 404).
   */
  public Map<String, Object> agentFile(Chat chat, String fileName, String format, byte[] content) {
    String name = storedName(fileName);
    if (content != null) {
      files.put(name, content);
    }
    Map<String, Object> file = Map.of("fileName", fileName, "size", content == null ? 0 : content.length, "url", url() + "files/" + name, "format", format);
    Map<String, Object> message = message(chat, null, "agent");
    message.put("files", List.of(file));
    emit("message[" + chat.customer.app.organization + "][" + chat.customer.id + "].added", message);
    return message;
  }

  /**
   * The agent side sends the customer a broadcast: a broadcast chat of its own whose message carries the broadcast
   * data (the chat's id and the type flag, e.g. isTargeted or isManualChat), announced on the broadcastChat and
   * broadcastMessage channels. A push for it names this chat and has the broadcast flag.
   */
  public Chat broadcast(Customer customer, String typeFlag, String text) {
    Chat chat = new Chat(ids.incrementAndGet(), customer);
    chat.broadcast = typeFlag;
    chats.put(chat.id, chat);
    Map<String, Object> message = message(chat, text, "agent");
    message.put("broadcast", Map.of("id", chat.id, typeFlag, true));
    chat.unread++;
    String d = customer.app.organization;
    emit("broadcastChat[" + d + "][" + customer.id + "].added", chatJson(chat));
    emit("broadcastMessage[" + d + "][" + customer.id + "].added", message);
    return chat;
  }

  /** A department of the application, offered in the departments form and / or in a required pre-chat form. */
  public void addDepartment(App app, int id, String name, boolean inDepartments, boolean inPreChat) {
    if (inDepartments) {
      app.departments.add(new Object[] {id, name});
    }
    if (inPreChat) {
      app.preChatDepartments.add(new Object[] {id, name});
    }
  }

  public void setBlocked(Customer customer, boolean blocked) {
    customer.blocked = blocked;
    emit("customer[" + customer.app.organization + "][" + customer.id + "].changed",
        Map.of("id", customer.id, "blockedChanged", true, "isBlocked", blocked));
  }

  public void logoutCustomer(Customer customer) {
    tokens.values().removeIf(t -> t[1] == customer.id);
    emit("customer[" + customer.app.organization + "][" + customer.id + "].logout", Map.of("id", customer.id));
  }

  public void setChatsEnabled(App app, boolean enabled) {
    app.chatsEnabled = enabled;
    emit("organization[" + app.organization + "].chat_enabled.changed", Map.of("enabled", enabled));
  }

  public void renameApplication(App app, String name) {
    app.appName = name;
    emit("application[" + app.organization + "][android][" + app.id + "].changed", Map.of("appName", name));
  }

  public Customer customerByUserId(String userId) {
    return customers.values().stream().filter(c -> userId.equals(c.userId)).findFirst().orElse(null);
  }

  private void emit(String channel, Object payload) {
    socket.getRoomOperations(channel).sendEvent(channel, payload);
  }

  private int unreadChats(Customer customer) {
    return (int) chats.values().stream().filter(c -> c.customer == customer && c.unread > 0).count();
  }

  private Map<String, Object> message(Chat chat, String text, String sender) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("id", ids.incrementAndGet());
    m.put("chatId", chat.id);
    m.put("version", ++chat.version);
    m.put("createdAt", System.currentTimeMillis());
    m.put("subject", text);
    if (text != null) {
      m.put("contents", List.of(Map.of("type", "block", "children", List.of(Map.of("type", "text", "text", text)))));
    }
    m.put("senderType", sender);
    m.put("author", Map.of("id", "agent".equals(sender) ? agentOf(chat.customer.app) : chat.customer.id));
    synchronized (chat.messages) {
      chat.messages.add(m);
    }
    return m;
  }

  /** The agent who answers for the application: its agent with the lowest id (0 when it has none). */
  private static int agentOf(App app) {
    return app.agents.keySet().stream().min(Integer::compare).orElse(0);
  }

  // ---- a customer's message as the client sends it: text and / or uploaded files ----

  private Map<String, Object> customerMessage(Chat chat, JsonObject sent) {
    Map<String, Object> m = withFiles(message(chat, text(sent), "customer"), sent);
    if (sent.has("randomId")) {
      m.put("randomId", sent.get("randomId").getAsString());
    }
    emit("message[" + chat.customer.app.organization + "][" + chat.customer.id + "].added", m);
    return m;
  }

  /** A stored file's name, the last segment of its url: a fresh id and the file's name in url-safe characters. */
  private String storedName(String fileName) {
    return ids.incrementAndGet() + "-" + fileName.replaceAll("[^\\w.-]", "_");
  }

  /** The bytes of an uploaded file, null when none has the name. */
  public byte[] file(String name) {
    return files.get(name);
  }

  private Map<String, Object> chatJson(Chat chat) {
    Map<String, Object> c = new LinkedHashMap<>();
    c.put("id", chat.id);
    c.put("version", chat.version);
    c.put("unreadCount", chat.unread);
    c.put("status", chat.status);
    c.put("customer", Map.of("id", chat.customer.id, "name", String.valueOf(chat.customer.name)));
    synchronized (chat.messages) {
      if (!chat.messages.isEmpty()) {
        c.put("message", chat.messages.get(0));
        c.put("lastMessage", chat.messages.get(chat.messages.size() - 1));
      }
    }
    return c;
  }

  private Map<String, Object> deviceJson(int deviceId, Customer c) {
    Map<String, Object> user = new LinkedHashMap<>();
    user.put("userId", c.userId);
    user.put("name", c.name);
    user.put("email", c.email);
    user.put("blocked", c.blocked);
    return Map.of("data", Map.of("id", deviceId, "version", c.version),
        "included", List.of(Map.of("type", "customers", "id", c.id, "user", user)));
  }

  // ---- the chat screens: what the agent side does in a chat, and what the customer typed ----

  public final List<String> typing = new ArrayList<>();
  /** "organization id" of each registration a customer's socket sent. */
  public final List<String> registered = new java.util.concurrent.CopyOnWriteArrayList<>();

  public int connectedSockets() {
    return socket.getAllClients().size();
  }
  /** The chat-bot answers the customer sent. */
  public final List<String> botAnswers = new ArrayList<>();

  public void addAgent(App app, int id, String name, boolean online) {
    app.agents.put(id, new Object[] {name, online});
  }

  /** The agent asks the customer to rate the closed chat on a scale (3 or 5). */
  public void requestRating(Chat chat, int scale) {
    chat.status = 5;
    tech(chat, "request_rating").put("techData", Map.of("rate", scale));
  }

  /** A technical message: no contents, its type where the mapper reads a tech message's text (authorName). */
  private Map<String, Object> tech(Chat chat, String type) {
    Map<String, Object> m = message(chat, null, "agent");
    m.put("authorName", type);
    m.put("isTechMessage", true);
    return m;
  }

  /** A chat-bot question with answer options. */
  public Map<String, Object> botQuestion(Chat chat, String question, String... options) {
    Map<String, Object> m = message(chat, question, "agent");
    List<Map<String, String>> variants = new ArrayList<>();
    for (String o : options) {
      variants.add(Map.of("value", o, "label", o));
    }
    m.put("chatBotParameters", Map.of("message", question, "options", variants, "type", "select", "name", "Bot"));
    emit("message[" + chat.customer.app.organization + "][" + chat.customer.id + "].added", m);
    return m;
  }

  public void agentTyping(Chat chat, int agentId, String name) {
    emit("typingInsight[" + chat.customer.app.organization + "][" + chat.id + "]",
        Map.of("user", Map.of("id", agentId, "name", name, "type", "agent")));
  }

  private static String text(JsonObject message) {
    return message.has("text") && !message.get("text").isJsonNull() ? message.get("text").getAsString() : null;
  }

  /** The files as the client sent them, with the names that a message's file carries (fileName, format). */
  private Map<String, Object> withFiles(Map<String, Object> m, JsonObject message) {
    if (message.has("files") && message.get("files").isJsonArray() && message.getAsJsonArray("files").size() > 0) {
      List<Map<String, Object>> files = new ArrayList<>();
      message.getAsJsonArray("files").forEach(f -> {
        Map<String, Object> o = gson.fromJson(f, Map.class);
        o.put("fileName", o.getOrDefault("name", "file"));
        o.put("format", o.get("type") == null ? "bin" : o.get("type"));
        files.add(o);
      });
      m.put("files", files);
    }
    return m;
  }


  // ---- REST ----

  private static final class HttpError extends RuntimeException {
    final int code;

    HttpError(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    int code = 200;
    Object answer;
    try {
      answer = route(ex);
    } catch (HttpError e) {
      code = e.code;
      answer = Map.of("error", e.getMessage());
    } catch (RuntimeException e) {
      code = 400;
      answer = Map.of("error", String.valueOf(e));
    }
    byte[] out = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json");
    ex.sendResponseHeaders(code, out.length);
    ex.getResponseBody().write(out);
    ex.close();
  }

  private static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }

  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new LinkedHashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return q;
  }

  private Object route(HttpExchange ex) throws IOException {
    String method = ex.getRequestMethod();
    String[] p = ex.getRequestURI().getPath().replaceAll("^/|/$", "").split("/");
    byte[] raw = read(ex.getRequestBody());
    String path = String.join("/", p);
    if (p[0].equals("files") && p.length == 2) {
      byte[] file = files.get(p[1]);
      if (file == null) {
        throw new HttpError(404, "no such file");
      }
      return file;
    }
    if (path.equals("files")) {
      // multipart/form-data with one part "file": its headers, an empty line, the bytes, the boundary
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      String all = new String(raw, StandardCharsets.ISO_8859_1);
      int start = all.indexOf("\r\n\r\n") + 4;
      int end = all.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
      String fileName = all.substring(0, start).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
      byte[] content = all.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
      String name = storedName(fileName);
      files.put(name, content);
      return Map.of("fileName", fileName, "size", content.length, "url", url() + "files/" + name, "format", "bin", "cdnName", name);
    }
    JsonObject body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
    Map<String, String> q = query(ex);
    if (path.equals("auth/token")) {
      App app = apps.get(body.get("appId").getAsInt());
      if (app == null || !app.organization.equals(body.get("organization").getAsString())
          || !app.secret.equals(body.get("secret").getAsString())) {
        throw new HttpError(401, "wrong organization, application or secret");
      }
      String token = UUID.randomUUID().toString();
      int customer = body.has("customerId") && !body.get("customerId").isJsonNull() ? body.get("customerId").getAsInt() : -1;
      tokens.put(token, new int[] {app.id, customer});
      return Map.of("accessToken", token);
    }
    if (p[0].equals("kb")) {
      return kb(method, p, body, q);
    }
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    int[] session = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
    if (session == null) {
      throw new HttpError(401, "no session");
    }
    App app = apps.get(session[0]);
    if (path.equals("applications/" + app.id)) {
      Map<String, Object> a = new LinkedHashMap<>();
      a.put("isChatsEnabled", app.chatsEnabled);
      a.put("chatViewType", app.chatViewType);
      a.put("applicationData", Map.of("attributes", Map.of("appName", app.appName)));
      Map<String, Object> team = new LinkedHashMap<>();
      app.agents.forEach((id, v) -> team.put(String.valueOf(id), Map.of("id", id, "name", v[0], "isOnline", v[1])));
      a.put("agents", Map.of("items", team));
      a.put("isOutOfOffice", app.outOfOffice);
      a.put("preChat", Map.of("mobile", Map.of("isEnabled", !app.preChat.isEmpty(), "items", app.preChat)));
      a.put("preChatShowMode", app.preChatShowMode);
      return a;
    }
    if (path.equals("applications/" + app.id + "/departments")) {
      return Map.of("departments", departmentsJson(app.departments), "preChatDepartments", departmentsJson(app.preChatDepartments));
    }
    if (path.equals("devices") || (p[0].equals("devices") && p.length == 2)) {
      Customer c = p.length == 2 ? devices.get(Integer.parseInt(p[1])) : null;
      String userId = body.has("userId") && !body.get("userId").isJsonNull() ? body.get("userId").getAsString() : null;
      if (c == null && userId != null) {
        c = customerByUserId(userId);
      }
      if (c == null) {
        c = new Customer(ids.incrementAndGet(), app);
        customers.put(c.id, c);
      }
      c.userId = userId;
      c.name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString() : c.name;
      c.email = body.has("email") && !body.get("email").isJsonNull() ? body.get("email").getAsString() : c.email;
      c.pushToken = body.has("pushToken") && !body.get("pushToken").isJsonNull() ? body.get("pushToken").getAsString() : null;
      c.version++;
      int deviceId = p.length == 2 ? Integer.parseInt(p[1]) : ids.incrementAndGet();
      devices.put(deviceId, c);
      session[1] = c.id;
      return deviceJson(deviceId, c);
    }
    Customer customer = customers.get(session[1]);
    if (customer == null) {
      throw new HttpError(403, "no customer");
    }
    if (p[0].equals("devices") && p[2].equals("events")) {
      synchronized (customer.events) {
        customer.events.add(body.get("event").getAsString() + " " + body.get("params"));
      }
      return Map.of("status", "tracked");
    }
    switch (path) {
      case "customers/sync":
        customer.syncs.incrementAndGet();
        return Map.of("status", "ok");
      case "customers/me":
        return Map.of("data", Map.of("type", "customers", "id", customer.id));
      case "logout":
        tokens.values().removeIf(t -> t == session);
        return Map.of("status", "ok");
      case "chats/unread":
        return Map.of("count", unreadChats(customer));
      case "chats":
        if (method.equals("GET")) {
          int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
          int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
          return chats.values().stream().filter(c -> c.customer == customer && !c.deleted && c.broadcast == null)
              .sorted((a, b) -> b.id - a.id).skip(offset).limit(limit).map(this::chatJson).toArray();
        }
        return Map.of("chat", chatJson(startChat(customer, body)));
      case "parse-url":
        String link = q.getOrDefault("url", "");
        return link.contains("/articles/") ? Map.of("type", "article", "id", Integer.parseInt(link.replaceAll(".*/articles/(\\d+).*", "$1")))
            : Map.of("type", "other");
      case "bot/answers":
        synchronized (typing) {
          botAnswers.add(String.valueOf(body));
        }
        return Map.of("nMsg", Map.of("id", ids.incrementAndGet(), "subject", String.valueOf(body.get("variables"))));
      default:
        break;
    }
    int id = Integer.parseInt(p[1]);
    if (p[0].equals("messages")) {
      chats.values().forEach(c -> {
        synchronized (c.messages) {
          c.messages.removeIf(m -> m.get("id").equals(id));
        }
      });
      return Map.of("status", "deleted");
    }
    Chat chat = chats.get(id);
    if (chat == null || chat.customer != customer) {
      throw new HttpError(404, "no chat " + id);
    }
    if (p.length == 2) {
      if (method.equals("DELETE")) {
        chat.deleted = true;
        return Map.of("status", "deleted");
      }
      return Map.of("data", chatJson(chat));
    }
    switch (p[2]) {
      case "messages":
        if (method.equals("GET")) {
          chat.unread = 0;
          return Map.of("messages", page(chat, q));
        }
        if (method.equals("DELETE")) {
          synchronized (chat.messages) {
            chat.messages.clear();
          }
          return Map.of("status", "deleted");
        }
        if (p.length == 4) {
          synchronized (chat.messages) {
            for (Map<String, Object> m : chat.messages) {
              if (String.valueOf(m.get("id")).equals(p[3])) {
                m.put("subject", body.get("text").getAsString());
                return Map.of("message", m);
              }
            }
          }
          throw new HttpError(404, "no message " + p[3]);
        }
        return Map.of("message", customerMessage(chat, body));
      case "reply":
        // a reply to a broadcast starts a chat of the customer's
        return Map.of("chat", chatJson(startChat(customer, body)));
      case "comments":
        return Map.of("messages", page(chat, q));
      case "read":
        chat.unread = 0;
        emit("navCounters[" + app.organization + "][" + customer.id + "].changed", Map.of("count", unreadChats(customer)));
        return Map.of("status", "ok");
      case "archive":
      case "unarchive":
        chat.archived = p[2].equals("archive");
        return Map.of("status", "ok");
      case "block":
        chat.blocked = true;
        return Map.of("status", "ok");
      case "restore":
        chat.deleted = false;
        return Map.of("status", "ok");
      case "status":
        chat.status = body.get("isOpen").getAsInt();
        emit("chat[" + app.organization + "][" + customer.id + "].changed", Map.of("chatId", chat.id, "status", chat.status));
        return Map.of("status", "ok");
      case "rating":
        chat.rating = body.get("rating").getAsInt();
        tech(chat, "set_rating").put("techData", Map.of("rate", chat.rating));
        return Map.of("status", "ok");
      default:
        return Map.of("status", p[2]);
    }
  }

  /** A new chat of the customer with the message (and department) of the body, told over the socket. */
  private Chat startChat(Customer customer, JsonObject body) {
    Chat chat = new Chat(ids.incrementAndGet(), customer);
    chats.put(chat.id, chat);
    chat.department = body.has("department") && !body.get("department").isJsonNull() ? body.get("department").getAsInt() : null;
    customerMessage(chat, body.getAsJsonObject("message"));
    emit("chat[" + customer.app.organization + "][" + customer.id + "].added", chatJson(chat));
    return chat;
  }

  /** A chat's messages newest first, a page of "limit" after "offset". */
  private static List<Map<String, Object>> page(Chat chat, Map<String, String> q) {
    int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
    int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
    synchronized (chat.messages) {
      List<Map<String, Object>> page = new ArrayList<>(chat.messages);
      java.util.Collections.reverse(page);
      return new ArrayList<>(page.subList(Math.min(offset, page.size()), Math.min(offset + limit, page.size())));
    }
  }

  private static Object[] departmentsJson(List<Object[]> departments) {
    return departments.stream().map(d -> Map.of("id", d[0], "name", d[1])).toArray();
  }

  private Object kb(String method, String[] p, JsonObject body, Map<String, String> q) {
    String path = String.join("/", p);
    if (path.equals("kb/config")) {
      // the languages of the articles, in the order they were added; the first is the default
      List<String> codes = new java.util.TreeMap<>(articles).values().stream()
          .flatMap(a -> ((List<?>) a.get("languages")).stream()).map(String::valueOf).distinct().collect(java.util.stream.Collectors.toList());
      Map<String, Object> config = new LinkedHashMap<>();
      config.put("id", 1);
      config.put("isEnabled", true);
      config.put("defaultLanguage", codes.isEmpty() ? null : codes.get(0));
      config.put("languages", codes.stream().map(c -> Map.of("code", c, "isDefault", c.equals(codes.get(0)))).toArray());
      return config;
    }
    if (path.equals("kb/categories")) {
      return kbCategories.values().stream().map(this::kbCategoryJson).toArray();
    }
    if (p[1].equals("categories")) {
      KbCategory c = kbCategories.get(Integer.parseInt(p[2]));
      if (c == null) {
        throw new HttpError(404, "no category " + p[2]);
      }
      return kbCategoryJson(c);
    }
    if (path.equals("kb/search")) {
      String text = q.getOrDefault("query", "").toLowerCase();
      Object[] found = articles.values().stream().filter(a -> String.valueOf(a.get("title")).toLowerCase().contains(text)).toArray();
      Object[] categories = kbCategories.values().stream().map(this::kbCategoryJson)
          .filter(c -> String.valueOf(c.get("title")).toLowerCase().contains(text)).toArray();
      Object[] sections = kbCategories.values().stream().flatMap(c -> ((List<?>) kbCategoryJson(c).get("sections")).stream())
          .filter(x -> String.valueOf(((Map<?, ?>) x).get("name")).toLowerCase().contains(text)).toArray();
      return Map.of("data", Map.of("results", Map.of("categories", categories, "sections", sections, "articles", found)));
    }
    if (path.equals("kb/sign-in")) {
      String secret = body.get("secretToken").getAsString();
      if (kbSecret != null && !kbSecret.equals(secret)) {
        throw new HttpError(401, "wrong knowledge-base key");
      }
      return Map.of("token", "kb-" + secret.hashCode());
    }
    Map<String, Object> article = articles.get(Integer.parseInt(p[2]));
    if (article == null) {
      throw new HttpError(404, "no article " + p[2]);
    }
    if (p.length == 3) {
      return article;
    }
    synchronized (kbLog) {
      kbLog.add(p[3] + " " + p[2] + " " + body + " " + q);
    }
    switch (p[3]) {
      case "preview":
        return Map.of("title", article.get("title"), "description", article.get("description"));
      case "ratings":
        int previous = body.get("previousRatingId").getAsInt();
        return Map.of("data", Map.of("id", previous > 0 ? previous : ids.incrementAndGet()));
      case "views":
        article.merge("views", 1, (a, b) -> (Integer) a + (Integer) b);
        return Map.of("status", "ok");
      default:
        return Map.of("status", "ok");
    }
  }

  @Override
  public void close() {
    socket.stop();
    http.stop(0);
  }
}
