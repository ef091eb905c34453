package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's whole state, in memory: the seed data (stubs/data/seed.json) as it is changed by
 * the requests, the issued tokens and the SMS codes "sent".
 */
public class Store {

    public final JsonObject data;
    /** phone -> the last SMS code sent to it (the SMS stand-in: it is printed, not sent). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Images uploaded through Public/base64ImgUpload, by their name under /img/. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(String seed) {
        data = JsonParser.parseString(seed).getAsJsonObject();
    }

    public static JsonObject ok(String msg, JsonElement data) {
        JsonObject reply = fail(1, msg);
        reply.add("data", data);
        return reply;
    }

    public static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** A refusal given an empty data, for the calls whose answer the app reads data of before it looks at the code. */
    static JsonObject withData(JsonObject reply) {
        reply.add("data", new JsonObject());
        return reply;
    }

    /** The answer to a call whose uid and token do not match a login. */
    public static JsonObject loginExpired() {
        return fail(2, "登录已失效，请重新登录");
    }

    public JsonArray users() {
        return data.getAsJsonArray("users");
    }

    public JsonObject userByPhone(String phone) {
        for (JsonElement user : users()) {
            if (user.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose uid and token the request carries, or null when they match no login. */
    public JsonObject user(Map<String, String> params) {
        String uid = params.get("uid"), token = params.get("token");
        for (JsonElement element : users()) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("uid").getAsString().equals(uid) && user.has("token")
                    && user.get("token").getAsString().equals(token)) {
                return user;
            }
        }
        return null;
    }

    public String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    public String newSmsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** A file under stubs/data/img, or null for a name that leaves it or is not there. */
    Path imageFile(String name) {
        Path dir = StubServer.dataDir().resolve("img").toAbsolutePath().normalize();
        Path file = dir.resolve(name).normalize();
        return file.startsWith(dir) && Files.isRegularFile(file) ? file : null;
    }
}
