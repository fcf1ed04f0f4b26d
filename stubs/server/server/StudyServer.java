// Stand-in for the app's server: answers the "<name>.php" calls the app POSTs to SystemData.serverIp
// (system.db property "ip", http://127.0.0.1:8686/). Plain JDK. Each call takes a JSON body and gets
// one line of JSON with an int "success" (and "message" on failure). The state lives in a small store,
// a folder of JSON files (users, courses, updates, orders) copied from stubs/server/data at start into
// the folder named by -Dserver.store (default target/server-store), so runs never touch the repo.
// Orders stay unpaid and the course codes handed out can never pass the app's native licence check.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class StudyServer {

    private static StudyServer running;

    /** The working store: users.json, courses.json, updates.json, orders.json. */
    public final File store;
    public final int port;
    private final HttpServer http;
    private final Map<String, String> sessions = new HashMap<>(); // cookie -> user id
    private final SecureRandom random = new SecureRandom();

    private StudyServer(int port, HttpServer http, File store) {
        this.port = port;
        this.http = http;
        this.store = store;
    }

    public static void main(String[] args) {
        start(8686);
        System.out.println("StudyServer on http://127.0.0.1:8686/, store " + running.store.getAbsolutePath());
    }

    /** Starts the server once per JVM (a second call returns the running one). When another process
     * already serves the port, returns a handle on that one (stop() does nothing). */
    public static synchronized StudyServer start(int port) {
        if (running != null && running.port == port) return running;
        if (running != null) running.stop();
        File store = new File(System.getProperty("server.store", "target/server-store"));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            try { seed(store); } catch (IOException e) { http.stop(0); throw e; } // only the server's owner resets the store
            StudyServer server = new StudyServer(port, http, store);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        } catch (BindException e) {
            System.err.println("StudyServer: port " + port + " in use, using the server already there");
            running = new StudyServer(port, null, store);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return running;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        synchronized (StudyServer.class) { if (running == this) running = null; }
    }

    /** Copies the seed files (stubs/server/data, or -Dserver.seed) into the working store. */
    private static void seed(File store) throws IOException {
        String name = System.getProperty("server.seed");
        File seed = name != null ? new File(name) : new File("stubs/server/data");
        store.mkdirs();
        File[] files = seed.listFiles();
        if (files == null) throw new IOException("no server seed data in " + seed.getAbsolutePath());
        for (File f : files) Files.copy(f.toPath(), new File(store, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---- store ----
    Object load(String file) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(store, file).toPath()), StandardCharsets.UTF_8));
    }

    void save(String file, Object value) throws IOException {
        Files.write(new File(store, file).toPath(), Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Lets a test change the update list: the version listed for name (study.apk, system.db). */
    public static synchronized void setUpdateVersion(String name, int version) throws IOException {
        StudyServer server = running != null ? running : new StudyServer(0, null, new File(System.getProperty("server.store", "target/server-store")));
        synchronized (server) {
            List<Object> list = (List<Object>) server.load("updates.json");
            for (Object o : list) if (name.equals(((Map<String, Object>) o).get("name"))) ((Map<String, Object>) o).put("version", version);
            server.save("updates.json", list);
        }
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Map<String, Object> req = body.isEmpty() ? new HashMap<>() : (Map<String, Object>) Json.parse(body);
            String path = ex.getRequestURI().getPath();
            String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
            synchronized (this) { reply = call(path.substring(path.lastIndexOf('/') + 1), req, sid); }
        } catch (RuntimeException e) {
            reply = fail(0, "请求错误: " + e);
        }
        byte[] out = (Json.write(reply) + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) if (part.trim().startsWith("SID=")) return part.trim();
        return null;
    }

    private Map<String, Object> call(String name, Map<String, Object> req, String sid) throws IOException {
        switch (name) {
            case "read_courses.php": return readCourses(num(req.get("id")));
            case "login.php": return login(req);
            case "register.php": return register(req);
            case "unbind_device.php": return unbindDevice(req);
            case "update_list.php": return updateList();
            case "alipay_order.php": return alipayOrder(req, sid);
            case "wechat_order.php": return wechatOrder(req, sid);
            case "delete_my_course.php": case "alter_password.php": case "delete_account.php": case "submit_order.php":
                break;
            default: return fail(0, "没有这个接口: " + name);
        }
        // the calls below need the session cookie that login.php handed out
        String userId = sid == null ? null : sessions.get(sid);
        Map<String, Object> users = (Map<String, Object>) load("users.json");
        Map<String, Object> user = userId == null ? null : (Map<String, Object>) users.get(userId);
        if (user == null) return fail(name.equals("delete_my_course.php") ? 2 : 0, "登录已失效，请重新登录");
        if (req.containsKey("user_id") && !userId.equals(String.valueOf(req.get("user_id")))) return fail(0, "用户不符");
        switch (name) {
            case "delete_my_course.php": {
                List<String> ids = new ArrayList<>(Arrays.asList(((String) user.get("course_ids")).split("_")));
                ids.remove(String.valueOf(num(req.get("course_id"))));
                user.put("course_ids", String.join("_", ids));
                save("users.json", users);
                return ok(1);
            }
            case "alter_password.php": {
                if (!hash((String) req.get("old_password")).equals(user.get("password"))) return fail(13, "原密码错误");
                String pwd = (String) req.get("new_password");
                if (pwd == null || pwd.length() < 6) return fail(0, "密码至少6位");
                user.put("password", hash(pwd));
                save("users.json", users);
                return ok(1);
            }
            case "delete_account.php": {
                if (!hash((String) req.get("password")).equals(user.get("password"))) return fail(13, "密码错误");
                users.remove(userId);
                sessions.values().removeIf(userId::equals);
                save("users.json", users);
                return ok(1);
            }
            default: return submitOrder(userId, user, users, (List<Object>) req.get("courses"));
        }
    }

    // ---- courses ----
    private Map<String, Object> readCourses(long id) throws IOException {
        List<Object> courses = (List<Object>) load("courses.json");
        Map<String, Object> r = ok(1);
        int i = 0;
        for (Object o : courses) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (id == 0) {
                r.put("id" + i, c.get("id"));
                r.put("description" + i, c.get("description"));
                r.put("price" + i++, c.get("price"));
            } else if (num(c.get("id")) == id) {
                r.putAll(c);
                return r;
            }
        }
        return id == 0 ? r : fail(0, "没有这门课程");
    }

    private Map<String, Object> course(long id) throws IOException {
        for (Object o : (List<Object>) load("courses.json")) if (num(((Map<String, Object>) o).get("id")) == id) return (Map<String, Object>) o;
        return null;
    }

    private Map<String, Object> updateList() throws IOException {
        Map<String, Object> r = ok(1);
        int i = 0;
        for (Object o : (List<Object>) load("updates.json")) {
            Map<String, Object> u = (Map<String, Object>) o;
            r.put("name" + i, u.get("name"));
            r.put("version" + i, u.get("version"));
            r.put("description" + i++, u.get("description"));
        }
        return r;
    }

    // ---- users ----
    /** Users are keyed by name (the app's user id); login also takes the phone number. */
    private Map.Entry<String, Object> findUser(Map<String, Object> users, Object nameOrPhone) {
        for (Map.Entry<String, Object> e : users.entrySet()) {
            Object phone = ((Map<String, Object>) e.getValue()).get("phone");
            if (e.getKey().equals(nameOrPhone) || !"".equals(phone) && phone.equals(nameOrPhone)) return e;
        }
        return null;
    }

    private Map<String, Object> login(Map<String, Object> req) throws IOException {
        Map<String, Object> users = (Map<String, Object>) load("users.json");
        Map.Entry<String, Object> e = findUser(users, req.get("user"));
        if (e == null) return fail(12, "用户不存在");
        Map<String, Object> user = (Map<String, Object>) e.getValue();
        String device = (String) req.get("device");
        if (req.get("password") != null) {
            if (!hash((String) req.get("password")).equals(user.get("password"))) return fail(13, "密码错误");
            user.put("id_token", token(24));
        } else if (req.get("id_token") == null || !req.get("id_token").equals(user.get("id_token"))) {
            return fail(14, "登录已过期，请重新登录");
        }
        if (user.get("device") != null && !user.get("device").equals(device)) return fail(16, "账号已绑定其他设备");
        user.put("device", device);
        save("users.json", users);
        String sid = "SID=" + token(16);
        sessions.put(sid, e.getKey());
        Map<String, Object> r = ok(10);
        r.put("user_id", e.getKey());
        r.put("phone", user.get("phone"));
        r.put("id_token", user.get("id_token"));
        r.put("course_ids", user.get("course_ids"));
        r.put("cookie", sid);
        r.put("course_codes", user.get("course_codes"));
        return r;
    }

    private Map<String, Object> register(Map<String, Object> req) throws IOException {
        Map<String, Object> users = (Map<String, Object>) load("users.json");
        String name = (String) req.get("user"), pwd = (String) req.get("password");
        if (name == null || name.trim().isEmpty()) return fail(0, "请输入用户名");
        if (pwd == null || pwd.length() < 6) return fail(0, "密码至少6位");
        if (findUser(users, name) != null) return fail(0, "用户名已存在");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("password", hash(pwd));
        user.put("phone", req.get("phone") == null ? "" : req.get("phone"));
        user.put("device", null); // bound by the first login
        user.put("id_token", null);
        user.put("course_ids", "");
        user.put("course_codes", new ArrayList<>());
        users.put(name, user);
        save("users.json", users);
        return ok(1);
    }

    private Map<String, Object> unbindDevice(Map<String, Object> req) throws IOException {
        Map<String, Object> users = (Map<String, Object>) load("users.json");
        Map<String, Object> user = (Map<String, Object>) users.get(String.valueOf(req.get("user_id")));
        if (user == null) return fail(0, "用户不存在");
        if (!hash((String) req.get("password")).equals(user.get("password"))) return fail(13, "密码错误");
        if (user.get("device") != null && !user.get("device").equals(req.get("device"))) return fail(16, "只能在绑定的设备上解绑");
        user.put("device", null);
        save("users.json", users);
        return ok(15);
    }

    // ---- orders (never paid) ----
    private Map<String, Object> submitOrder(String userId, Map<String, Object> user, Map<String, Object> users,
                                            List<Object> items) throws IOException {
        if (items == null || items.isEmpty()) return fail(0, "请选择课程");
        double amount = 0;
        List<String> ids = new ArrayList<>(Arrays.asList(((String) user.get("course_ids")).split("_")));
        ids.remove("");
        for (Object o : items) {
            Map<String, Object> item = (Map<String, Object>) o;
            Map<String, Object> c = course(num(item.get("id")));
            long months = num(item.get("months"));
            if (c == null || months < 1) return fail(0, "课程或月数错误");
            double[] prices = Arrays.stream(((String) c.get("price")).split("_")).mapToDouble(Double::parseDouble).toArray();
            amount += months < 4 ? prices[(int) months - 1] : prices[2] + prices[3] * (months - 3); // as CurveSampler.evaluate
            if (!ids.contains(String.valueOf(c.get("id")))) ids.add(String.valueOf(c.get("id")));
        }
        user.put("course_ids", String.join("_", ids)); // ordering selects the courses; no licence comes with it
        save("users.json", users);
        Map<String, Object> orders = (Map<String, Object>) load("orders.json");
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (orders.size() + 1);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("user_id", userId);
        order.put("courses", items);
        order.put("amount", amount);
        order.put("paid", false);
        orders.put(orderId, order);
        save("orders.json", orders);
        Map<String, Object> r = ok(1);
        r.put("order_id", orderId);
        r.put("amount", amount);
        return r;
    }

    /** The order named by order_id, or a new one from what PayActivity holds: course_ids/months ("1_1001",
     * "3_6") for the session's user (or body user_id). */
    private Map.Entry<String, Object> order(Map<String, Object> req, String sid) throws IOException {
        Object id = req.get("order_id");
        if (id == null && req.get("course_ids") != null) {
            Map<String, Object> users = (Map<String, Object>) load("users.json");
            String userId = sid != null && sessions.containsKey(sid) ? sessions.get(sid) : String.valueOf(req.get("user_id"));
            if (!users.containsKey(userId)) return null;
            String[] courseIds = String.valueOf(req.get("course_ids")).split("_"), months = String.valueOf(req.get("months")).split("_");
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < courseIds.length; i++) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", num(courseIds[i]));
                item.put("months", num(months[Math.min(i, months.length - 1)]));
                items.add(item);
            }
            id = submitOrder(userId, (Map<String, Object>) users.get(userId), users, items).get("order_id");
        }
        Object order = id == null ? null : ((Map<String, Object>) load("orders.json")).get(String.valueOf(id));
        return order == null ? null : new java.util.AbstractMap.SimpleEntry<>(String.valueOf(id), order);
    }

    private Map<String, Object> alipayOrder(Map<String, Object> req, String sid) throws IOException {
        Map.Entry<String, Object> o = order(req, sid);
        if (o == null) return fail(0, "订单不存在");
        Map<String, Object> r = ok(1);
        // an unsigned order string: the Alipay app refuses it, so the order stays unpaid
        r.put("order_string", "app_id=0&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + "%7B%22out_trade_no%22%3A%22" + o.getKey() + "%22%2C%22total_amount%22%3A%22"
                + ((Map<String, Object>) o.getValue()).get("amount") + "%22%7D&sign=unsigned");
        return r;
    }

    private Map<String, Object> wechatOrder(Map<String, Object> req, String sid) throws IOException {
        Map.Entry<String, Object> o = order(req, sid);
        if (o == null) return fail(0, "订单不存在");
        Map<String, Object> r = ok(1);
        r.put("prepay_id", "wx" + o.getKey());
        r.put("nonce_str", token(16));
        r.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
        r.put("sign", "unsigned"); // WeChat refuses it: the order stays unpaid
        return r;
    }

    // ---- helpers ----
    private static Map<String, Object> ok(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", code);
        return r;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> r = ok(code);
        r.put("message", message);
        return r;
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return Long.parseLong(String.valueOf(o).trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** Passwords are kept as SHA-256 hex. */
    static String hash(String pwd) {
        if (pwd == null) return "";
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
