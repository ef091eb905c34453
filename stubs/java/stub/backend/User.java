package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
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
            case "index":
                return index(store, params);
            case "myWallet":
                return Wallet.myWallet(store, params);
            case "tradeDetails":
                return Wallet.tradeDetails(store, params);
            case "recharge":
                return Wallet.recharge(store, params);
            case "withdrawal":
                return Wallet.withdrawal(store, params);
            case "authenticationInfo":
                return Profile.authenticationInfo(store, params);
            case "addAuthenticationInfo":
                return Profile.addAuthenticationInfo(store, params);
            case "modify":
                return Profile.modify(store, params);
            case "extension":
                return Profile.extension(store, params);
            case "contract":
                return Profile.contract(store, params);
            case "consentContract":
                return Profile.consentContract(store, params);
            case "achievementQuery":
                return Profile.achievementQuery(store, params);
            case "giftDetailed":
                return Profile.giftDetailed(store, params);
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
            case "shippingAddress": {
                JsonObject user = store.user(params);
                return user == null ? Store.loginExpired() : Store.ok("获取成功", addresses(store, user).deepCopy());
            }
            case "check_address": {
                // The app sends the token and the address id, not the uid.
                JsonObject user = null;
                for (JsonElement each : store.users()) {
                    JsonObject u = each.getAsJsonObject();
                    if (u.has("token") && u.get("token").getAsString().equals(params.get("token"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    return Store.loginExpired();
                }
                JsonObject address = address(addresses(store, user), params.get("id"));
                if (address == null) {
                    return Store.fail(0, "地址不存在");
                }
                makeDefault(addresses(store, user), address);
                return Store.ok("设置成功", new JsonObject());
            }
            case "shippingAddressOperate":
                return operate(store, params);
            case "shoppingCart": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.loginExpired();
                }
                JsonArray cart = cart(store, user);
                int number = Integer.parseInt(params.getOrDefault("number", "5"));
                int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * number;
                JsonArray page = new JsonArray();
                for (int i = Math.max(from, 0); i < Math.min(from + number, cart.size()); i++) {
                    JsonObject row = cart.get(i).getAsJsonObject();
                    JsonObject goods = Goods.goods(store, row.get("goods_id").getAsString());
                    JsonObject compose = Goods.compose(goods, row.get("goods_compose").getAsString());
                    JsonObject line = new JsonObject();
                    line.add("id", row.get("id"));
                    line.add("goods_id", row.get("goods_id"));
                    line.add("goods_name", goods.get("goods_name"));
                    line.add("goods_number", row.get("goods_number"));
                    line.add("goods_price", compose == null ? goods.get("goods_price") : compose.get("price"));
                    line.add("goods_pic", goods.get("goods_pic"));
                    line.addProperty("goods_attr_name", compose == null ? "" : compose.get("attr_name").getAsString());
                    page.add(line);
                }
                JsonObject reply = Store.ok("获取成功", page);
                JsonObject other = new JsonObject();
                other.add("discount", discount(store, user));
                other.add("rank", user.get("rank"));
                reply.add("other", other);
                return reply;
            }
            case "shoppingCartAdd": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.withData(Store.loginExpired());
                }
                JsonObject goods = Goods.goods(store, params.get("goods_id"));
                if (goods == null) {
                    return Store.withData(Store.fail(0, "商品不存在"));
                }
                String composeId = params.getOrDefault("goods_attr", "");
                JsonObject compose = Goods.compose(goods, composeId);
                if (goods.getAsJsonArray("specs").size() > 0 ? compose == null : !composeId.isEmpty()) {
                    return Store.withData(Store.fail(0, "请选择规格"));
                }
                int number = count(params.get("goods_number"));
                if (number < 1) {
                    return Store.withData(Store.fail(0, "请输入正确的数量"));
                }
                JsonArray cart = cart(store, user);
                JsonObject row = null;
                for (JsonElement element : cart) {
                    JsonObject line = element.getAsJsonObject();
                    if (line.get("goods_id").getAsString().equals(goods.get("id").getAsString())
                            && line.get("goods_compose").getAsString().equals(composeId)) {
                        row = line;
                        number += line.get("goods_number").getAsInt();
                    }
                }
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("id", nextCartId(store));
                    row.add("goods_id", goods.get("id"));
                    row.addProperty("goods_compose", composeId);
                    cart.add(row);
                }
                row.addProperty("goods_number", number);
                return Store.ok("加入购物车成功", new JsonObject());
            }
            case "shoppingCartOperate": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.loginExpired();
                }
                JsonArray cart = cart(store, user);
                List<String> ids = Arrays.asList(params.getOrDefault("cart_id", "").split(","));
                if ("1".equals(params.get("type"))) {
                    int before = cart.size();
                    for (int i = cart.size() - 1; i >= 0; i--) {
                        if (ids.contains(cart.get(i).getAsJsonObject().get("id").getAsString())) {
                            cart.remove(i);
                        }
                    }
                    return cart.size() < before ? Store.ok("删除成功", new JsonObject())
                            : Store.fail(0, "商品不存在");
                }
                int number = count(params.get("goods_number"));
                for (JsonElement element : cart) {
                    JsonObject line = element.getAsJsonObject();
                    if (ids.size() == 1 && line.get("id").getAsString().equals(ids.get(0))) {
                        if (number < 1) {
                            return Store.fail(0, "请输入正确的数量");
                        }
                        line.addProperty("goods_number", number);
                        return Store.ok("修改成功", new JsonObject());
                    }
                }
                return Store.fail(0, "商品不存在");
            }
            default:
                return null;
        }
    }

    /** The logged-in user's profile, with the counts of their orders by status and of their unread messages. */
    private static JsonObject index(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"pic", "is_sign", "rank", "nickname", "birthday_time", "auth_status",
                "invitation_code", "bank_info"}) {
            data.add(key, user.get(key));
        }
        for (int status = 0; status < 3; status++) {
            int count = 0;
            if (store.data.has("orders")) {
                for (JsonElement order : store.data.getAsJsonArray("orders")) {
                    count += user.get("uid").getAsString().equals(order.getAsJsonObject().get("uid").getAsString())
                            && order.getAsJsonObject().get("status").getAsInt() == status ? 1 : 0;
                }
            }
            data.addProperty("order_status" + status + "_number", count);
        }
        int unread = 0;
        for (JsonElement message : messages(store, user)) {
            unread += message.getAsJsonObject().get("is_see").getAsInt() == 0 ? 1 : 0;
        }
        data.addProperty("message_number", unread);
        return Store.ok("获取成功", data);
    }

    /** The user's system messages, newest first (seed key "messages", by uid). */
    private static JsonArray messages(Store store, JsonObject user) {
        JsonObject all = store.data.getAsJsonObject("messages");
        String uid = user.get("uid").getAsString();
        return all.has(uid) ? all.getAsJsonArray(uid) : new JsonArray();
    }

    /** type 1 adds, 2 modifies, 3 deletes an address of the logged-in user; each user keeps exactly one default. */
    private static JsonObject operate(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        JsonArray list = addresses(store, user);
        String type = params.getOrDefault("type", "");
        JsonObject address = type.equals("1") ? new JsonObject() : address(list, params.get("id"));
        if (address == null || !(type.equals("1") || type.equals("2") || type.equals("3"))) {
            return Store.fail(0, "地址不存在");
        }
        if (type.equals("3")) {
            list.remove(address);
            if (address.get("is_default").getAsInt() == 1 && list.size() > 0) {
                makeDefault(list, list.get(0).getAsJsonObject());
            }
            return Store.ok("删除成功", new JsonObject());
        }
        String[][] required = {{"consignee_name", "请填写收货人"}, {"consignee_phone", "请填写手机号码"},
                {"pro_name", "请选择省"}, {"city_name", "请选择市"}, {"area_name", "请选择区"}, {"address", "请填写详细地址"}};
        for (String[] field : required) {
            if (params.getOrDefault(field[0], "").trim().isEmpty()) {
                return Store.fail(0, field[1]);
            }
        }
        for (String key : new String[]{"consignee_name", "consignee_phone", "pro_name", "city_name", "area_name",
                "pro_id", "city_id", "area_id", "address"}) {
            address.addProperty(key, params.getOrDefault(key, ""));
        }
        if (type.equals("1")) {
            int id = 0;
            for (Map.Entry<String, JsonElement> each : store.data.getAsJsonObject("addresses").entrySet()) {
                for (JsonElement a : each.getValue().getAsJsonArray()) {
                    id = Math.max(id, a.getAsJsonObject().get("id").getAsInt());
                }
            }
            address.addProperty("id", id + 1);
            address.addProperty("is_default", 0);
            list.add(address);
        }
        boolean wanted = "1".equals(params.get("is_default"));
        if (wanted || list.size() == 1) {
            makeDefault(list, address);
        } else if (address.get("is_default").getAsInt() == 1) {
            for (JsonElement other : list) {
                if (other != address) {
                    makeDefault(list, other.getAsJsonObject());
                    break;
                }
            }
        }
        return Store.ok(type.equals("1") ? "添加成功" : "修改成功", new JsonObject());
    }

    /** The user's addresses (seed key "addresses", by uid), made empty on first use. */
    static JsonArray addresses(Store store, JsonObject user) {
        if (!store.data.has("addresses")) {
            store.data.add("addresses", new JsonObject());
        }
        JsonObject all = store.data.getAsJsonObject("addresses");
        String uid = user.get("uid").getAsString();
        if (!all.has(uid)) {
            all.add(uid, new JsonArray());
        }
        return all.getAsJsonArray(uid);
    }

    static JsonObject address(JsonArray list, String id) {
        for (JsonElement each : list) {
            if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private static void makeDefault(JsonArray list, JsonObject chosen) {
        for (JsonElement each : list) {
            each.getAsJsonObject().addProperty("is_default", each == chosen ? 1 : 0);
        }
    }

    /** The user's cart rows (seed key "carts", by uid): {id, goods_id, goods_compose (compose id or ""), goods_number}. */
    static JsonArray cart(Store store, JsonObject user) {
        JsonObject all = store.data.getAsJsonObject("carts");
        String uid = user.get("uid").getAsString();
        if (!all.has(uid)) {
            all.add(uid, new JsonArray());
        }
        return all.getAsJsonArray(uid);
    }

    /** The price multiplier of the user's rank (seed key "member_discount"; 1 = no discount). */
    static JsonElement discount(Store store, JsonObject user) {
        return store.data.getAsJsonObject("member_discount").get(user.get("rank").getAsString());
    }

    private static int nextCartId(Store store) {
        int id = 0;
        for (Map.Entry<String, JsonElement> entry : store.data.getAsJsonObject("carts").entrySet()) {
            for (JsonElement row : entry.getValue().getAsJsonArray()) {
                id = Math.max(id, row.getAsJsonObject().get("id").getAsInt());
            }
        }
        return id + 1;
    }

    private static int count(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
