package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/User. */
class User implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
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
            data.addProperty("order_status" + status + "_number", count(store, "orders", user, "status", status));
        }
        data.addProperty("message_number", count(store, "messages", user, "is_see", 0));
        return Store.ok("获取成功", data);
    }

    /** How many items of the seed list under key belong to the user and have field = value. */
    private static int count(Store store, String key, JsonObject user, String field, int value) {
        int count = 0;
        if (store.data.has(key)) {
            for (JsonElement element : store.data.getAsJsonArray(key)) {
                JsonObject item = element.getAsJsonObject();
                if (user.get("uid").equals(item.get("uid")) && item.has(field) && item.get(field).getAsInt() == value) {
                    count++;
                }
            }
        }
        return count;
    }
}
