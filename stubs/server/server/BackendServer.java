/*
 * Stand-in for the app's PHP backend (api.example, mycar.example, obd-service.example and
 * app-server.example are all this one server; stubs/hosts points the names at 127.0.0.1).
 * It keeps users, PHP-like sessions (the PHPSESSID cookie) and SMS codes in memory, and reads the
 * OBD boxes (serial, validation code, odometer, the five systems' readings, trouble codes,
 * maintenance records and trips) from stubs/boxes.json; every answer is worked out from those.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final Path DATA = Paths.get("stubs", "boxes.json");
    public static final String AVATAR_URL = "http://mycar.example/avatar.png";
    private static final String[] SYSTEMS = {"VOL", "TP", "RPM", "ECT", "CAP"};
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    static class User {
        String password, nickname = "", email = "", avatar = AVATAR_URL, defaultBox = "";
        List<String> boxes = new ArrayList<>();
    }

    static class Box {
        String serial, code;
        int odometer, period, nextRecordId = 1;
        JSONObject systems;
        List<JSONObject> troubleCodes = new ArrayList<>();
        List<long[]> records = new ArrayList<>(); // {record_id, mile, time in seconds}
        List<JSONObject> trips = new ArrayList<>();
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // PHPSESSID -> phone, "" when logged out
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Box> boxes = new LinkedHashMap<>();
    private final JSONObject knowledge;
    private final byte[] avatar;
    private JSONObject release;

    public static BackendServer start(Path data) throws Exception {
        return new BackendServer(data);
    }

    private BackendServer(Path data) throws Exception {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        avatar = Files.readAllBytes(data.resolveSibling("avatar.png"));
        knowledge = root.getJSONObject("knowledge");
        JSONArray list = root.getJSONArray("boxes");
        for (int i = 0; i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            Box box = new Box();
            box.serial = b.getString("serial");
            box.code = b.getString("code");
            box.odometer = b.getInt("odometer");
            box.period = root.getInt("oil_period");
            box.systems = b.getJSONObject("systems");
            for (int j = 0; j < b.getJSONArray("trouble_codes").length(); j++) {
                box.troubleCodes.add(b.getJSONArray("trouble_codes").getJSONObject(j));
            }
            JSONArray records = b.getJSONArray("maintenance");
            for (int j = 0; j < records.length(); j++) {
                JSONObject r = records.getJSONObject(j);
                long time = new SimpleDateFormat("yyyy-MM-dd").parse(r.getString("time")).getTime() / 1000;
                box.records.add(new long[] {box.nextRecordId++, r.getInt("mile"), time});
            }
            for (int j = 0; j < b.getJSONArray("trips").length(); j++) {
                box.trips.add(b.getJSONArray("trips").getJSONObject(j));
            }
            boxes.put(box.serial, box);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The release /Appapi-Version offers; none until given. */
    public synchronized void setRelease(String version, String url, boolean forced, String description) throws JSONException {
        release = new JSONObject().put("version", version).put("url", url).put("forced", String.valueOf(forced))
                .put("description", description);
    }

    /** The last SMS code sent to this phone, as the user would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A user as registration leaves one, with these boxes already bound (the first the default). */
    public synchronized void addUser(String phone, String password, String nickname, String email, String... boxes) {
        User user = new User();
        user.password = password;
        user.nickname = nickname;
        user.email = email;
        user.boxes.addAll(java.util.Arrays.asList(boxes));
        user.defaultBox = boxes.length > 0 ? boxes[0] : "";
        users.put(phone, user);
    }

    private void handle(HttpExchange ex) throws IOException {
        // PHP folds repeated slashes: the app posts to "//Api/Record"
        String path = ex.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/{2,}", "/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/avatar.png")) {
            body = avatar;
            type = "image/png";
        } else {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String sid = null;
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    if (part.trim().startsWith("PHPSESSID=")) {
                        sid = part.trim().substring("PHPSESSID=".length());
                    }
                }
            }
            if (sid == null || sid.isEmpty()) {
                sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
            }
            String answer;
            synchronized (this) {
                sessions.putIfAbsent(sid, "");
                try {
                    answer = path.startsWith("/Api/") ? carCall(path.substring(5), form)
                            : path.startsWith("/Appapi-User") ? userCall(path, form, sid)
                            : path.equals("/Appapi-Version") ? version(form) : null;
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private String version(Map<String, String> form) throws JSONException {
        if (release == null || !"android".equals(form.get("platform"))) {
            return car(404, "暂无新版本", "");
        }
        return car(200, "发现新版本", release);
    }

    // ---- user calls: {"error":0|1|401,"message":...,"data":...} ----

    private static String user(int error, String message, Object data) throws JSONException {
        return new JSONObject().put("error", error).put("message", message).put("data", data).toString();
    }

    private String userCall(String path, Map<String, String> form, String sid) throws JSONException {
        String phone = form.getOrDefault("mobile_phone", "");
        switch (path) {
            case "/Appapi-User-send_sms":
                if (!phone.matches("1\\d{10}")) return user(1, "手机号码格式错误", "");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[sms] to " + phone + ": " + code);
                return user(0, "验证码已发送", "");
            case "/Appapi-User-register": {
                String error = checkCodeAndPasswords(phone, form, "password");
                if (error != null) return user(1, error, "");
                if (users.containsKey(phone)) return user(1, "该手机号已注册", "");
                User user = new User();
                user.password = form.get("password");
                users.put(phone, user);
                smsCodes.remove(phone);
                sessions.put(sid, phone);
                return user(0, "注册成功", "");
            }
            case "/Appapi-User-login": {
                User user = users.get(form.getOrDefault("uname", ""));
                if (user == null || !user.password.equals(form.get("password"))) return user(1, "用户名或密码错误", "");
                sessions.put(sid, form.get("uname"));
                return user(0, "登录成功", "");
            }
            case "/Appapi-User-find_password": {
                String error = checkCodeAndPasswords(phone, form, "new_password");
                if (error != null) return user(1, error, "");
                if (!users.containsKey(phone)) return user(1, "该手机号未注册", "");
                users.get(phone).password = form.get("new_password");
                smsCodes.remove(phone);
                return user(0, "密码已重置", "");
            }
        }
        User user = users.get(sessions.get(sid));
        if (user == null) return user(401, "登录已失效，请重新登录", "");
        String serial = form.getOrDefault("serial_id", "");
        switch (path) {
            case "/Appapi-User":
                JSONObject obd = new JSONObject().put("default", user.defaultBox).put("list", new JSONArray(user.boxes));
                return user(0, "", new JSONObject().put("nickname", user.nickname).put("avatar", user.avatar)
                        .put("email", user.email).put("obd", obd));
            case "/Appapi-User-edit_nickname":
                if (form.getOrDefault("nickname", "").trim().isEmpty()) return user(1, "昵称不能为空", "");
                user.nickname = form.get("nickname").trim();
                return user(0, "修改成功", "");
            case "/Appapi-User-edit_password":
                if (!user.password.equals(form.get("password"))) return user(1, "旧密码错误", "");
                String error = checkPasswords(form, "new_password");
                if (error != null) return user(1, error, "");
                user.password = form.get("new_password");
                return user(0, "修改成功", "");
            case "/Appapi-User-binding_box": {
                String[] sn = form.getOrDefault("box_sn", "").split("#", 2);
                Box box = boxes.get(sn[0]);
                if (box == null || sn.length < 2 || !box.code.equals(sn[1])) return user(1, "序列号或验证码错误", "");
                if (user.boxes.contains(box.serial)) return user(1, "您已绑定该盒子", "");
                for (User other : users.values()) {
                    if (other.boxes.contains(box.serial)) return user(1, "该盒子已被其他用户绑定", "");
                }
                user.boxes.add(box.serial);
                if (user.defaultBox.isEmpty()) user.defaultBox = box.serial;
                return user(0, "绑定成功", "");
            }
            case "/Appapi-User-default_box":
                if (!user.boxes.contains(serial)) return user(1, "您没有绑定该盒子", "");
                user.defaultBox = serial;
                return user(0, "设置成功", "");
            case "/Appapi-User-remove_box":
                if (!user.boxes.remove(serial)) return user(1, "您没有绑定该盒子", "");
                if (user.defaultBox.equals(serial)) user.defaultBox = user.boxes.isEmpty() ? "" : user.boxes.get(0);
                return user(0, "解绑成功", "");
        }
        return null;
    }

    private String checkCodeAndPasswords(String phone, Map<String, String> form, String passwordKey) {
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(form.get("sgin"))) return "验证码错误";
        return checkPasswords(form, passwordKey);
    }

    private static String checkPasswords(Map<String, String> form, String passwordKey) {
        String password = form.getOrDefault(passwordKey, "");
        if (password.isEmpty()) return "密码不能为空";
        if (!password.equals(form.get("confirm_password"))) return "两次密码输入不一致";
        return null;
    }

    // ---- car calls: {"code":200|other,"message":...,"data":...} ----

    private static String car(int code, String message, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data).toString();
    }

    private String carCall(String name, Map<String, String> form) throws JSONException {
        Box box = boxes.get(form.getOrDefault("serial_id", ""));
        if (box == null) return car(404, "设备不存在", "");
        JSONObject data = new JSONObject();
        switch (name) {
            case "MilePercentage": {
                long lastMile = 0, lastTime = Long.MIN_VALUE;
                for (long[] r : box.records) {
                    if (r[2] >= lastTime) {
                        lastTime = r[2];
                        lastMile = r[1];
                    }
                }
                long left = box.period - (box.odometer - lastMile);
                return car(200, "", data.put("percentage", Math.max(0, Math.min(100, Math.round(left * 100.0 / box.period)))));
            }
            case "TroubleNum":
                return car(200, "", data.put("trouble_code_num", box.troubleCodes.size()));
            case "TroubleCode": {
                JSONArray codes = new JSONArray();
                for (JSONObject c : box.troubleCodes) codes.put(c.getString("code"));
                return car(200, "", data.put("trouble_code", codes));
            }
            case "Physical": {
                JSONObject list = new JSONObject();
                for (String s : SYSTEMS) list.put(s, status(box, s, box.systems.getJSONObject(s).getDouble("this_time")));
                return car(200, "", data.put("list", list));
            }
            case "PhysicalGrade": {
                int abnormal = abnormalSystems(box);
                int problems = abnormal + box.troubleCodes.size();
                int grade = Math.max(0, 100 - 10 * abnormal - 5 * box.troubleCodes.size());
                return car(200, "", data.put("trouble_num", problems).put("grade", grade));
            }
            case "Repair": {
                int before = abnormalSystems(box) + box.troubleCodes.size();
                for (JSONObject c : new ArrayList<>(box.troubleCodes)) {
                    if (c.getBoolean("clearable")) box.troubleCodes.remove(c);
                }
                int manual = abnormalSystems(box) + box.troubleCodes.size();
                return new JSONObject(car(200, "修复完成", "")).put("all_repair", before).put("manual_repair", manual).toString();
            }
            case "Power": return system(box, "VOL");
            case "AirIntake": return system(box, "TP");
            case "LdleSpeed": return system(box, "RPM");
            case "Cooling": return system(box, "ECT");
            case "Emission": return system(box, "CAP");
            case "Idling": {
                double percent = idlingPercent(box);
                return car(200, "", data.put("average", Math.round(percent)).put("grade", grade(percent, 10, 20)));
            }
            case "Warning": {
                String key = warningKey(form.get("warning_type"));
                if (key == null) return car(400, "未知的警告类型", "");
                double perTenKm = warningsPerTenKm(box, key);
                return car(200, "", data.put("average_num", Math.round(perTenKm * 10) / 10.0).put("grade", grade(perTenKm, 1, 3)));
            }
            case "DrivingGrade": {
                String worst = grade(idlingPercent(box), 10, 20);
                for (String type : new String[] {"A9", "AA", "AB"}) {
                    String g = grade(warningsPerTenKm(box, warningKey(type)), 1, 3);
                    if (g.compareTo(worst) > 0) worst = g;
                }
                return car(200, "", data.put("grade", worst));
            }
            case "TravelLog": {
                JSONArray list = new JSONArray();
                for (JSONObject trip : box.trips) list.put(tripSummary(trip));
                return car(200, "", data.put("list", list));
            }
            case "TravelLogDetail":
                for (JSONObject trip : box.trips) {
                    if (String.valueOf(trip.getInt("travel_id")).equals(form.get("travel_id"))) {
                        JSONObject detail = tripSummary(trip);
                        for (String key : new String[] {"average_oil", "max_speed", "urgent_gas", "urgent_brake", "fatigue_driving", "urgent_turn"}) {
                            detail.put(key, trip.get(key));
                        }
                        return car(200, "", detail);
                    }
                }
                return car(404, "行程不存在", "");
            case "Maintenance": {
                List<long[]> sorted = new ArrayList<>(box.records);
                sorted.sort((a, b) -> Long.compare(b[2], a[2]));
                JSONArray list = new JSONArray();
                for (long[] r : sorted) {
                    list.put(new JSONObject().put("record_id", r[0]).put("mile", r[1])
                            .put("maintenance_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(r[2] * 1000)))
                            .put("strtotime_time", r[2]));
                }
                return new JSONObject(car(200, "", "")).put("data", list).toString();
            }
            case "Record":
            case "RecordEdit": {
                long[] record = name.equals("Record") ? new long[3] : findRecord(box, form.get("record_id"));
                if (record == null) return car(404, "记录不存在", "");
                try {
                    long mile = Long.parseLong(form.getOrDefault("last_mile", "").trim());
                    long time = Long.parseLong(form.getOrDefault("save_time", "").trim());
                    if (mile < 0) throw new NumberFormatException();
                    record[1] = mile;
                    record[2] = time;
                } catch (NumberFormatException e) {
                    return car(400, "里程或日期格式错误", "");
                }
                if (name.equals("Record")) {
                    record[0] = box.nextRecordId++;
                    box.records.add(record);
                }
                return car(200, "保存成功", "");
            }
            case "RecordDelect": {
                long[] record = findRecord(box, form.get("record_id"));
                if (record == null) return car(404, "记录不存在", "");
                box.records.remove(record);
                return car(200, "删除成功", "");
            }
            case "EngineOil":
                try {
                    int mile = Integer.parseInt(form.getOrDefault("mile", "").trim());
                    if (mile <= 0) throw new NumberFormatException();
                    box.period = mile;
                } catch (NumberFormatException e) {
                    return car(400, "保养周期格式错误", "");
                }
                return car(200, "保存成功", "");
        }
        return null;
    }

    private static long[] findRecord(Box box, String id) {
        for (long[] r : box.records) {
            if (String.valueOf(r[0]).equals(id)) return r;
        }
        return null;
    }

    /** 10001 normal, 10002 low, 10003 high against the system's normal range. */
    private static int status(Box box, String system, double value) throws JSONException {
        JSONObject s = box.systems.getJSONObject(system);
        return value < s.getDouble("min") ? 10002 : value > s.getDouble("max") ? 10003 : 10001;
    }

    private static int abnormalSystems(Box box) throws JSONException {
        int n = 0;
        for (String s : SYSTEMS) {
            if (status(box, s, box.systems.getJSONObject(s).getDouble("this_time")) != 10001) n++;
        }
        return n;
    }

    private String system(Box box, String key) throws JSONException {
        JSONObject s = box.systems.getJSONObject(key);
        JSONArray history = s.getJSONArray("long_term");
        double sum = 0;
        for (int i = 0; i < history.length(); i++) sum += history.getDouble(i);
        double average = Math.round(sum / history.length() * 10) / 10.0;
        String k = key.toLowerCase();
        JSONObject data = new JSONObject().put("normal_value", number(s.getDouble("min")) + "~" + number(s.getDouble("max")))
                .put("knowledge", knowledge.getString(key))
                .put(k + "_long_trem", number(average)).put("long_trem", status(box, key, average))
                .put(k + "_this_time", number(s.getDouble("this_time"))).put("this_time", status(box, key, s.getDouble("this_time")));
        return car(200, "", data);
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String grade(double value, double limitA, double limitB) {
        return value < limitA ? "A" : value < limitB ? "B" : "C";
    }

    private static String warningKey(String type) {
        return "A9".equals(type) ? "urgent_gas" : "AA".equals(type) ? "urgent_brake" : "AB".equals(type) ? "urgent_turn" : null;
    }

    private static double idlingPercent(Box box) throws JSONException {
        double idle = 0, total = 0;
        for (JSONObject t : box.trips) {
            idle += t.getDouble("idle_minutes");
            total += t.getDouble("minutes");
        }
        return total == 0 ? 0 : idle * 100 / total;
    }

    private static double warningsPerTenKm(Box box, String key) throws JSONException {
        double count = 0, km = 0;
        for (JSONObject t : box.trips) {
            count += t.getInt(key);
            km += t.getDouble("mileage");
        }
        return km == 0 ? 0 : count * 10 / km;
    }

    private static JSONObject tripSummary(JSONObject trip) throws JSONException {
        try {
            Calendar start = Calendar.getInstance();
            start.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(trip.getString("start")));
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MINUTE, trip.getInt("minutes"));
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            double events = trip.getInt("urgent_gas") + trip.getInt("urgent_brake") + trip.getInt("urgent_turn");
            return new JSONObject().put("travel_id", trip.getInt("travel_id"))
                    .put("grade", grade(events * 10 / trip.getDouble("mileage"), 1, 3))
                    .put("drive_day", new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()))
                    .put("drive_week", WEEK[start.get(Calendar.DAY_OF_WEEK) - 1])
                    .put("drive_time", hm.format(start.getTime()) + "-" + hm.format(end.getTime()))
                    .put("mileage", trip.getDouble("mileage"))
                    .put("average_speed", Math.round(trip.getDouble("mileage") * 600 / trip.getInt("minutes")) / 10.0);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
