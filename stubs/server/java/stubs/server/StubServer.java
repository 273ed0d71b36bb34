/*
 * Stand-in for the app's cloud server (the endpoints of net/MainApiService: accounts, vehicles and
 * sharing, vehicle configurations, firmware checks), plus the downloads the app fetches (firmware
 * files, uploaded avatars). It listens on 127.0.0.1 only and keeps its state in memory; mail is
 * its log: every verification code "sent" is printed to System.out. Vehicle configurations and
 * firmware files come from stubs/server/data (class-path prefix "stubserver/"):
 *   vehicleConfigurations.json   the list vehicleModel/getConfigurations returns
 *   firmware/ota/OTANO_HW_SW_CAL[-force].ota   controller firmware for ota/checkUpdate
 *   firmware/ble/PLATFORM.MAJOR.MINOR[-force].bin   Bluetooth chip firmware for ble/checkUpdate
 * Replies have the shape {"errorCode":0,"errorMsg":"...","data":...}; a refused request has a
 * non-zero errorCode; a signed-in endpoint without a known "Authorization: Bearer" token answers
 * HTTP 401.
 *
 * Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.StubServer
 * (port from -Dstub.server.port, default 18080).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    // Error codes in the body (HTTP 200). 12001 and 600 are left out: the app treats them as
    // "sign in again" and "swallow".
    static final int BAD_REQUEST = 1001;
    static final int WRONG_CODE = 1002;
    static final int EMAIL_TAKEN = 1003;
    static final int WRONG_LOGIN = 1005;
    static final int NOT_FOUND = 1006;
    static final int NOT_ALLOWED = 1007;
    static final int ALREADY_BOUND = 1008;

    /** Endpoints the app calls before signing in; every other /api/ path needs a token. */
    private static final Set<String> OPEN_PATHS = Set.of("/api/login", "/api/register",
            "/api/sendVerificationCode", "/api/sendPasswordVerificationCode", "/api/updateUserPassWord");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern OTA_FILE = Pattern.compile("([A-Za-z0-9]+)_([A-Za-z0-9]+)_([A-Za-z0-9]+)_([A-Za-z0-9]+)(-force)?\\.ota");
    private static final Pattern BLE_FILE = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(-force)?\\.bin");

    static class User {
        int id;
        String userName, userEmail, nickName, createTime, profileNameUrl;
        String userFirstName, userLastName, userAddress, userCity, userState, userZipcode, userCountry;
        String userPhoneNumber, companyName, inviteCode;
        Integer hasAdvancedAccess = 0;
        transient String password;
    }

    static class Vehicle {
        int id, ownerId;
        String deviceId, vehicleName, shareCode;
        final Map<Integer, String> guests = new LinkedHashMap<>();   // guest user id -> bind time
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, String> registerCodes = new HashMap<>();
    private final Map<String, String> passwordCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, byte[]> firmware = new TreeMap<>();   // "ota/NAME" or "ble/NAME"
    private final Map<String, JsonObject> lastBodies = new HashMap<>();
    private final JsonArray configurations;
    private int nextUserId = 1, nextVehicleId = 1, nextAvatar = 1;

    private StubServer(int port) throws IOException {
        configurations = JsonParser.parseString(new String(resource("stubserver/vehicleConfigurations.json"),
                StandardCharsets.UTF_8)).getAsJsonArray();
        loadFirmware("ota");
        loadFirmware("ble");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ----- Public API for tests -----

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code "mailed" to that address, or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(key(email));
    }

    public synchronized int addUser(String userName, String email, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.userName = userName;
        u.userEmail = email;
        u.password = password;
        u.createTime = now();
        users.put(u.id, u);
        return u.id;
    }

    /** A valid token for that user: the first one it holds, or a new one. */
    public synchronized String tokenOf(String email) {
        User u = userByEmail(email);
        if (u == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        for (Map.Entry<String, Integer> e : tokens.entrySet()) {
            if (e.getValue() == u.id) {
                return e.getKey();
            }
        }
        return issueToken(u);
    }

    public synchronized int addVehicle(int ownerUserId, String deviceId, String vehicleName) {
        Vehicle v = new Vehicle();
        v.id = nextVehicleId++;
        v.ownerId = ownerUserId;
        v.deviceId = deviceId;
        v.vehicleName = vehicleName;
        vehicles.put(v.id, v);
        return v.id;
    }

    public synchronized void addGuest(int vehicleId, int guestUserId) {
        vehicles.get(vehicleId).guests.put(guestUserId, now());
    }

    /** The review's approval of an advanced-access request. */
    public synchronized void grantAdvancedAccess(String email) {
        userByEmail(email).hasAdvancedAccess = 1;
    }

    /** A share code for the vehicle, as generateShareCode makes it. */
    public synchronized String shareCodeOf(int vehicleId) {
        return newShareCode(vehicles.get(vehicleId));
    }

    /** The stored user as selectUserInfo returns it (plus companyName, inviteCode), or null. */
    public synchronized JsonObject user(String email) {
        User u = userByEmail(email);
        return u == null ? null : GSON.toJsonTree(u).getAsJsonObject();
    }

    /** The user's vehicles as vehicle/list returns them. */
    public synchronized List<JsonObject> vehiclesOf(int userId) {
        return vehicleList(userId);
    }

    /** The vehicle's guests as vehicle/guests returns them. */
    public synchronized List<JsonObject> guestsOf(int vehicleId) {
        return guestList(vehicles.get(vehicleId));
    }

    /** The JSON body of the last request to a path such as "/api/ota/checkUpdate", or null. */
    public synchronized JsonObject lastBody(String path) {
        return lastBodies.get(path.startsWith("/") ? path : "/" + path);
    }

    public static void main(String[] args) {
        StubServer s = start(Integer.getInteger("stub.server.port", 18080));
        System.out.println("stub server listening on " + s.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    // ----- HTTP -----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/firmware/")) {
                send(ex, 200, "application/octet-stream", firmwareFile(path.substring("/firmware/".length())));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/avatars/")) {
                byte[] img = avatar(path.substring("/avatars/".length()));
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
            } else if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", null);
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", null);
            } else {
                JsonObject reply = api(ex, path, body);
                int status = reply.has("httpStatus") ? reply.remove("httpStatus").getAsInt() : 200;
                System.out.println("POST " + path + " -> " + status + " " + reply.get("errorCode"));
                send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", null);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        if (data == null && status == 200) {
            status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    private synchronized byte[] firmwareFile(String name) {
        return firmware.get(name);
    }

    private synchronized byte[] avatar(String name) {
        return avatars.get(name);
    }

    private synchronized JsonObject api(HttpExchange ex, String path, byte[] raw) {
        User me = null;
        if (!OPEN_PATHS.contains(path)) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Integer id = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
            me = id == null ? null : users.get(id);
            if (me == null) {
                JsonObject r = fail(401, "Unauthorized");
                r.addProperty("httpStatus", 401);
                return r;
            }
        }
        if (path.equals("/api/uploadProfile")) {
            return uploadProfile(me, ex, raw);
        }
        JsonObject b;
        try {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            b = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(BAD_REQUEST, "Malformed JSON body");
        }
        lastBodies.put(path, b);
        switch (path) {
            case "/api/sendVerificationCode": return sendCode(b, true);
            case "/api/sendPasswordVerificationCode": return sendCode(b, false);
            case "/api/register": return register(b);
            case "/api/login": return login(b);
            case "/api/updateUserPassWord": return updatePassword(b);
            case "/api/unRegist": return unregister(me, b);
            case "/api/selectUserInfo": return selectUserInfo(me, b);
            case "/api/updateUserInfo": return updateUserInfo(me, b);
            case "/api/vehicle/list": return ok(GSON.toJsonTree(vehicleList(me.id)));
            case "/api/vehicle/bind": return bind(me, b);
            case "/api/vehicle/bindByShareCode": return bindByShareCode(me, b);
            case "/api/vehicle/rename": return rename(me, b);
            case "/api/vehicle/unbind": return unbind(me, b);
            case "/api/vehicle/generateShareCode": return generateShareCode(me, b);
            case "/api/vehicle/removeGuest": return removeGuest(me, b);
            case "/api/vehicle/guests": return guests(me, b);
            case "/api/vehicleModel/getConfigurations": return ok(configurations.deepCopy());
            case "/api/ota/checkUpdate": return checkOta(b);
            case "/api/ble/checkUpdate": return checkBle(b);
            default:
                JsonObject r = fail(404, "No such endpoint");
                r.addProperty("httpStatus", 404);
                return r;
        }
    }

    // ----- Accounts -----

    private JsonObject sendCode(JsonObject b, boolean forRegister) {
        String email = str(b, "userEmail");
        if (email == null || !email.contains("@")) {
            return fail(BAD_REQUEST, "Please enter a valid e-mail address");
        }
        User u = userByEmail(email);
        if (forRegister && u != null) {
            return fail(EMAIL_TAKEN, "This e-mail is already registered");
        }
        if (!forRegister && u == null) {
            return fail(NOT_FOUND, "No account uses this e-mail");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        (forRegister ? registerCodes : passwordCodes).put(key(email), code);
        lastCodes.put(key(email), code);
        System.out.println("[mail] to " + email + ": your " + (forRegister ? "sign-up" : "password reset")
                + " verification code is " + code);
        return ok(str("Verification code sent"));
    }

    private JsonObject register(JsonObject b) {
        String name = str(b, "userName"), password = str(b, "loginPassword"), email = str(b, "userEmail");
        if (isEmpty(name) || isEmpty(password) || isEmpty(email)) {
            return fail(BAD_REQUEST, "User name, password and e-mail are required");
        }
        if (userByEmail(email) != null) {
            return fail(EMAIL_TAKEN, "This e-mail is already registered");
        }
        String code = str(b, "verificationCode");
        if (code == null || !code.equals(registerCodes.get(key(email)))) {
            return fail(WRONG_CODE, "The verification code is incorrect");
        }
        registerCodes.remove(key(email));
        int id = addUser(name, email, password);
        users.get(id).inviteCode = str(b, "inviteCode");
        return ok(str("Registration successful"));
    }

    private JsonObject login(JsonObject b) {
        User u = userByEmail(str(b, "username"));
        String password = str(b, "password");
        if (u == null || password == null || !password.equals(u.password)) {
            return fail(WRONG_LOGIN, "Incorrect e-mail or password");
        }
        JsonObject data = GSON.toJsonTree(u).getAsJsonObject();
        data.addProperty("userToken", issueToken(u));
        return ok(data);
    }

    private JsonObject updatePassword(JsonObject b) {
        String email = str(b, "userEmail"), password = str(b, "loginPassword"), code = str(b, "verificationCode");
        User u = userByEmail(email);
        if (u == null) {
            return fail(NOT_FOUND, "No account uses this e-mail");
        }
        if (isEmpty(password)) {
            return fail(BAD_REQUEST, "The new password is required");
        }
        if (code == null || !code.equals(passwordCodes.get(key(email)))) {
            return fail(WRONG_CODE, "The verification code is incorrect");
        }
        passwordCodes.remove(key(email));
        u.password = password;
        return ok(str("Password updated"));
    }

    /** The body's id must be the signed-in user's. */
    private JsonObject checkSelf(User me, JsonObject b) {
        Integer id = intOf(b.get("id"));
        if (id == null || !users.containsKey(id)) {
            return fail(NOT_FOUND, "User not found");
        }
        return id == me.id ? null : fail(NOT_ALLOWED, "Not allowed for this user");
    }

    private JsonObject unregister(User me, JsonObject b) {
        JsonObject refused = checkSelf(me, b);
        if (refused != null) {
            return refused;
        }
        users.remove(me.id);
        tokens.values().removeIf(id -> id == me.id);
        vehicles.values().removeIf(v -> v.ownerId == me.id);
        for (Vehicle v : vehicles.values()) {
            v.guests.remove(me.id);
        }
        return ok(str("Account deleted"));
    }

    private JsonObject selectUserInfo(User me, JsonObject b) {
        JsonObject refused = checkSelf(me, b);
        return refused != null ? refused : ok(GSON.toJsonTree(me));
    }

    private JsonObject updateUserInfo(User me, JsonObject b) {
        JsonObject refused = checkSelf(me, b);
        if (refused != null) {
            return refused;
        }
        if (b.has("nickName")) me.nickName = str(b, "nickName");
        if (b.has("userFirstName")) me.userFirstName = str(b, "userFirstName");
        if (b.has("userLastName")) me.userLastName = str(b, "userLastName");
        if (b.has("userAddress")) me.userAddress = str(b, "userAddress");
        if (b.has("userCountry")) me.userCountry = str(b, "userCountry");
        if (b.has("companyName")) me.companyName = str(b, "companyName");
        if (b.has("userPhoneNumber")) me.userPhoneNumber = str(b, "userPhoneNumber");
        return ok(str("User information updated"));
    }

    private JsonObject uploadProfile(User me, HttpExchange ex, byte[] raw) {
        String query = ex.getRequestURI().getQuery();
        Integer id = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=")) {
                    id = intOf(new JsonPrimitive(pair.substring(3)));
                }
            }
        }
        if (id == null || id != me.id) {
            return fail(NOT_ALLOWED, "Not allowed for this user");
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Part file = type == null || !type.contains("boundary=") ? null
                : filePart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
        if (file == null || file.data.length == 0) {
            return fail(BAD_REQUEST, "No file in the upload");
        }
        String ext = file.name != null && file.name.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
        String name = me.id + "-" + nextAvatar++ + ext;
        avatars.put(name, file.data);
        me.profileNameUrl = url() + "avatars/" + name;
        return ok(str(me.profileNameUrl));
    }

    static class Part {
        String name;
        byte[] data;
    }

    /** The multipart part named "file": its file name and bytes. */
    private static Part filePart(byte[] raw, String boundary) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);   // one char per byte
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int headersStart = at + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = text.substring(headersStart, headersEnd);
            if (headers.contains("name=\"file\"")) {
                Part p = new Part();
                Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                p.name = m.find() ? m.group(1) : null;
                p.data = Arrays.copyOfRange(raw, headersEnd + 4, next);
                return p;
            }
            at = next + 2;
        }
        return null;
    }

    // ----- Vehicles -----

    private List<JsonObject> vehicleList(int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (Vehicle v : vehicles.values()) {
            if (v.ownerId == userId) {
                list.add(vehicleJson(v, "owner"));
            }
        }
        for (Vehicle v : vehicles.values()) {
            if (v.guests.containsKey(userId)) {
                list.add(vehicleJson(v, "guest"));
            }
        }
        return list;
    }

    private static JsonObject vehicleJson(Vehicle v, String role) {
        JsonObject o = new JsonObject();
        o.addProperty("vehicleId", v.id);
        o.addProperty("deviceId", v.deviceId);
        o.addProperty("vehicleName", v.vehicleName);
        o.addProperty("role", role);
        return o;
    }

    private JsonObject bind(User me, JsonObject b) {
        String deviceId = str(b, "deviceId");
        if (isEmpty(deviceId)) {
            return fail(BAD_REQUEST, "The vehicle's serial number is required");
        }
        for (Vehicle v : vehicles.values()) {
            if (v.deviceId.equals(deviceId)) {
                return fail(ALREADY_BOUND, "This vehicle is already bound");
            }
        }
        String name = str(b, "vehicleName");
        addVehicle(me.id, deviceId, isEmpty(name) ? deviceId : name);
        return ok(new JsonPrimitive(true));
    }

    /** Looks up the body's vehicleId (a number or a string); the refusal goes to out[0]. */
    private Vehicle vehicleOf(JsonObject b, User me, boolean ownerOnly, JsonObject[] out) {
        Integer id = intOf(b.get("vehicleId"));
        Vehicle v = id == null ? null : vehicles.get(id);
        if (v == null || (v.ownerId != me.id && !v.guests.containsKey(me.id))) {
            out[0] = fail(NOT_FOUND, "Vehicle not found");
            return null;
        }
        if (ownerOnly && v.ownerId != me.id) {
            out[0] = fail(NOT_ALLOWED, "Only the vehicle's owner can do this");
            return null;
        }
        return v;
    }

    private JsonObject rename(User me, JsonObject b) {
        JsonObject[] refused = new JsonObject[1];
        Vehicle v = vehicleOf(b, me, true, refused);
        if (v == null) {
            return refused[0];
        }
        String name = str(b, "vehicleName");
        if (isEmpty(name)) {
            return fail(BAD_REQUEST, "The vehicle name is required");
        }
        v.vehicleName = name;
        return ok(new JsonPrimitive(true));
    }

    /** The owner's unbind deletes the vehicle (its guests lose it too); a guest's removes only the guest. */
    private JsonObject unbind(User me, JsonObject b) {
        JsonObject[] refused = new JsonObject[1];
        Vehicle v = vehicleOf(b, me, false, refused);
        if (v == null) {
            return refused[0];
        }
        if (v.ownerId == me.id) {
            vehicles.remove(v.id);
        } else {
            v.guests.remove(me.id);
        }
        return ok(new JsonPrimitive(true));
    }

    private JsonObject generateShareCode(User me, JsonObject b) {
        JsonObject[] refused = new JsonObject[1];
        Vehicle v = vehicleOf(b, me, true, refused);
        return v == null ? refused[0] : ok(str(newShareCode(v)));
    }

    private String newShareCode(Vehicle v) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        v.shareCode = code.toString();
        return v.shareCode;
    }

    private JsonObject bindByShareCode(User me, JsonObject b) {
        String code = str(b, "shareCode");
        Vehicle v = null;
        for (Vehicle each : vehicles.values()) {
            if (code != null && code.trim().equalsIgnoreCase(each.shareCode)) {
                v = each;
            }
        }
        if (v == null) {
            return fail(NOT_FOUND, "The share code is invalid");
        }
        if (v.ownerId == me.id) {
            return fail(ALREADY_BOUND, "You own this vehicle");
        }
        if (v.guests.containsKey(me.id)) {
            return fail(ALREADY_BOUND, "This vehicle is already shared with you");
        }
        v.guests.put(me.id, now());
        return ok(new JsonPrimitive(true));
    }

    private List<JsonObject> guestList(Vehicle v) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, String> g : v.guests.entrySet()) {
            User u = users.get(g.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("userName", u.userName);
            o.addProperty("userEmail", u.userEmail);
            o.addProperty("bindTime", g.getValue());
            list.add(o);
        }
        return list;
    }

    private JsonObject guests(User me, JsonObject b) {
        JsonObject[] refused = new JsonObject[1];
        Vehicle v = vehicleOf(b, me, true, refused);
        return v == null ? refused[0] : ok(GSON.toJsonTree(guestList(v)));
    }

    private JsonObject removeGuest(User me, JsonObject b) {
        JsonObject[] refused = new JsonObject[1];
        Vehicle v = vehicleOf(b, me, true, refused);
        if (v == null) {
            return refused[0];
        }
        Integer guest = intOf(b.get("guestUserId"));
        if (guest == null || v.guests.remove(guest) == null) {
            return fail(NOT_FOUND, "This user is not a guest of the vehicle");
        }
        return ok(new JsonPrimitive(true));
    }

    // ----- Firmware -----

    /** Controller firmware: the newest file for the otaNo and hardware version, if newer than sent. */
    private JsonObject checkOta(JsonObject b) {
        String otaNo = str(b, "otaNo"), hw = str(b, "hardwareVersion");
        String[] sent = {str(b, "softwareVersion"), str(b, "calibrationVersion")};
        String best = null;
        String[] bestVersion = null;
        boolean force = false;
        for (String name : firmware.keySet()) {
            Matcher m = OTA_FILE.matcher(name.substring(4));
            if (!name.startsWith("ota/") || !m.matches() || !m.group(1).equals(otaNo) || !m.group(2).equals(hw)) {
                continue;
            }
            String[] version = {m.group(3), m.group(4)};
            if (compare(version, sent) > 0) {
                force |= m.group(5) != null;
                if (bestVersion == null || compare(version, bestVersion) > 0) {
                    best = name;
                    bestVersion = version;
                }
            }
        }
        return ok(update(best, force));
    }

    /** Bluetooth chip firmware: the newest file for the platform, if newer than major.minor sent. */
    private JsonObject checkBle(JsonObject b) {
        Integer platform = intOf(b.get("platformCode"));
        Integer major = intOf(b.get("majorVersion")), minor = intOf(b.get("minorVersion"));
        long sent = (major == null ? 0L : major) * 100_000L + (minor == null ? 0 : minor);
        String best = null;
        long bestVersion = -1;
        boolean force = false;
        for (String name : firmware.keySet()) {
            Matcher m = BLE_FILE.matcher(name.substring(4));
            if (!name.startsWith("ble/") || !m.matches() || platform == null
                    || Integer.parseInt(m.group(1)) != platform) {
                continue;
            }
            long version = Long.parseLong(m.group(2)) * 100_000L + Long.parseLong(m.group(3));
            if (version > sent) {
                force |= m.group(4) != null;
                if (version > bestVersion) {
                    best = name;
                    bestVersion = version;
                }
            }
        }
        return ok(update(best, force));
    }

    /** Software version, then calibration version; a missing one is older than any. */
    private static int compare(String[] a, String[] b) {
        for (int i = 0; i < 2; i++) {
            int c = a[i] == null ? (b[i] == null ? 0 : -1) : b[i] == null ? 1 : a[i].compareTo(b[i]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private JsonObject update(String file, boolean force) {
        JsonObject o = new JsonObject();
        o.addProperty("needUpdate", file != null);
        o.addProperty("forceUpdate", file != null && force);
        if (file != null) {
            o.addProperty("updateFileUrl", url() + "firmware/" + file);
        }
        return o;
    }

    private void loadFirmware(String kind) throws IOException {
        URL dir = StubServer.class.getClassLoader().getResource("stubserver/firmware/" + kind);
        if (dir == null) {
            return;
        }
        try {
            Path folder = Paths.get(dir.toURI());
            try (var files = Files.list(folder)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    firmware.put(kind + "/" + p.getFileName(), Files.readAllBytes(p));
                }
            }
        } catch (java.net.URISyntaxException | java.nio.file.FileSystemNotFoundException e) {
            throw new IOException("firmware folder must be a directory: " + dir, e);
        }
    }

    // ----- Helpers -----

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing resource " + name);
            }
            return in.readAllBytes();
        }
    }

    private String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (email != null && key(u.userEmail).equals(key(email))) {
                return u;
            }
        }
        return null;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(JsonObject b, String name) {
        JsonElement e = b.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonElement str(String s) {
        return new JsonPrimitive(s);
    }

    /** An int sent as a JSON number or as a string; null if missing or not a whole number. */
    private static Integer intOf(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        try {
            return Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", 0);
        r.addProperty("errorMsg", "success");
        r.add("data", data);
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", code);
        r.addProperty("errorMsg", msg);
        return r;
    }
}
