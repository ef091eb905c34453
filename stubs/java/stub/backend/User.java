package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/User. */
class User implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "order":
            case "orderDateils":
            case "orderOperation":
            case "logistics":
            case "warehouse":
            case "warehouseGoods":
            case "arehouseEnter":
            case "arehouseOut":
            case "certificate":
                return Orders.user(store, action, params);
            case "modifyPassword": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.loginExpired();
                }
                if (!user.get("password").getAsString().equals(params.get("primary_password"))) {
                    return Store.fail(0, "原密码错误");
                }
                String password = params.getOrDefault("new_password", "");
                if (password.isEmpty() || !password.equals(params.get("confirm_password"))) {
                    return Store.fail(0, "两次输入的密码不一致");
                }
                user.addProperty("password", password);
                return Store.ok("密码修改成功", new JsonObject());
            }
            case "message": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.loginExpired();
                }
                JsonArray messages = messages(store, user);
                int number = Integer.parseInt(params.getOrDefault("number", "10"));
                int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * number;
                JsonArray page = new JsonArray();
                for (int i = Math.max(from, 0); i < Math.min(from + number, messages.size()); i++) {
                    JsonObject row = messages.get(i).getAsJsonObject().deepCopy();
                    row.remove("content");
                    page.add(row);
                }
                return Store.ok("获取成功", page);
            }
            case "messageDetails": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.loginExpired();
                }
                for (JsonElement element : messages(store, user)) {
                    JsonObject message = element.getAsJsonObject();
                    if (message.get("id").getAsString().equals(params.get("id"))) {
                        message.addProperty("is_see", 1);
                        JsonObject data = new JsonObject();
                        data.add("title", message.get("title"));
                        data.add("add_time", message.get("add_time"));
                        data.add("content", message.get("content"));
                        return Store.ok("获取成功", data);
                    }
                }
                return Store.fail(0, "消息不存在");
            }
            default:
                return null;
        }
    }

    /** The user's system messages, newest first (seed key "messages", by uid). */
    private static JsonArray messages(Store store, JsonObject user) {
        JsonObject all = store.data.getAsJsonObject("messages");
        String uid = user.get("uid").getAsString();
        return all.has(uid) ? all.getAsJsonArray(uid) : new JsonArray();
    }
}
