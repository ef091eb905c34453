package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The profile side of /api.php/User: real-name verification (key "authentication", by uid; status
 * 0 to send, 1 under review, 2 passed, 3 refused), the profile and its one-time bank card, invitation,
 * the contract, and the team's performance (key "team_orders": orders of the users one invited).
 */
class Profile {

    private static final String[] RANK_NAMES = {"普通会员", "白银会员", "黄金会员", "钻石会员", "星耀会员"};

    /** User/authenticationInfo: the user's real-name data, or [] when none was sent. */
    static JsonObject authenticationInfo(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        JsonElement info = store.data.getAsJsonObject("authentication").get(user.get("uid").getAsString());
        return Store.ok("获取成功", info == null ? new JsonArray() : info);
    }

    /** User/addAuthenticationInfo: takes the real-name data for review. */
    static JsonObject addAuthenticationInfo(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        String[][] fields = {{"name", "请输入真实姓名"}, {"id_number", "请输入身份证号码"},
                {"id_photo_positive", "请上传身份证正面照"}, {"id_photo_opposite", "请上传身份证反面照"},
                {"business_license", "请上传营业执照"}};
        for (String[] field : fields) {
            if (params.getOrDefault(field[0], "").trim().isEmpty()) {
                return Store.fail(0, field[1]);
            }
        }
        if (!params.get("id_number").matches("\\d{17}[\\dXx]")) {
            return Store.fail(0, "身份证号码格式不正确");
        }
        int status = user.get("auth_status").getAsInt();
        if (status == 1 || status == 2) {
            return Store.fail(0, status == 1 ? "认证信息审核中" : "已通过实名认证");
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", params.get("name"));
        info.addProperty("id_number", params.get("id_number"));
        info.addProperty("id_photo_positive_url", params.get("id_photo_positive"));
        info.addProperty("id_photo_opposite_url", params.get("id_photo_opposite"));
        info.addProperty("business_license_url", params.get("business_license"));
        info.addProperty("status", 1);
        info.addProperty("cause", "");
        store.data.getAsJsonObject("authentication").add(user.get("uid").getAsString(), info);
        user.addProperty("auth_status", 1);
        return Store.ok("提交成功，请等待审核", new JsonObject());
    }

    /** User/modify: avatar, nickname, birthday, and a bank card (name|number|holder|branch) once. */
    static JsonObject modify(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        if (params.getOrDefault("nickname", "").trim().isEmpty()) {
            return Store.fail(0, "请输入昵称");
        }
        String bankInfo = params.getOrDefault("bank_info", "");
        JsonObject card = user.getAsJsonObject("bank_info");
        String[] keys = {"bank_name", "bank_number", "bank_account", "bank_address"};
        String[] parts = bankInfo.split("\\|", -1);
        if (!bankInfo.isEmpty()) {
            boolean hasCard = !card.get("bank_name").getAsString().isEmpty();
            for (int i = 0; i < keys.length; i++) {
                String part = parts.length == keys.length ? parts[i].trim() : "";
                if (hasCard ? !part.equals(card.get(keys[i]).getAsString()) : part.isEmpty()) {
                    return Store.fail(0, hasCard ? "银行卡只能添加一次，不可修改" : "请填写完整的银行卡信息");
                }
            }
        }
        user.addProperty("pic", params.getOrDefault("pic", ""));
        user.addProperty("nickname", params.get("nickname").trim());
        user.addProperty("birthday_time", params.getOrDefault("birthday_time", ""));
        for (int i = 0; i < keys.length && !bankInfo.isEmpty(); i++) {
            card.addProperty(keys[i], parts[i].trim());
        }
        return Store.ok("修改成功", new JsonObject());
    }

    /** User/extension: the invitation code and QR code that invite at one member tier. */
    static JsonObject extension(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        int rank = Integer.parseInt(params.getOrDefault("rank", "-1"));
        if (rank < 0 || rank >= RANK_NAMES.length) {
            return Store.fail(0, "会员等级不存在");
        }
        String code = user.get("invitation_code").getAsString() + "-" + rank;
        JsonObject data = new JsonObject();
        data.addProperty("invitation_code", code);
        data.addProperty("qr_code", "https://backend.example/img/qr.png?code=" + code);
        data.addProperty("share_pic", "https://backend.example/img/banner.png?code=" + code);
        // the top tier is offered to members of that tier only
        data.addProperty("is_show", user.get("rank").getAsInt() == RANK_NAMES.length - 1 ? 1 : 0);
        return Store.ok("获取成功", data);
    }

    /** User/contract: the contract's picture. */
    static JsonObject contract(Store store, Map<String, String> params) {
        if (store.user(params) == null) {
            return Store.loginExpired();
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "https://backend.example/img/contract.png");
        return Store.ok("获取成功", data);
    }

    /** User/consentContract: the user signs the contract. */
    static JsonObject consentContract(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        if (user.get("is_sign").getAsInt() == 1) {
            return Store.fail(0, "合同已签署");
        }
        user.addProperty("is_sign", 1);
        return Store.ok("签署成功", new JsonObject());
    }

    /** User/achievementQuery: the money of the orders of the users one invited, between two days ("" for open). */
    static JsonObject achievementQuery(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        String start = params.getOrDefault("start_time", ""), end = params.getOrDefault("end_time", "");
        if (!start.isEmpty() && !end.isEmpty() && start.compareTo(end) > 0) {
            return Store.fail(0, "开始时间不能晚于结束时间");
        }
        BigDecimal money = BigDecimal.ZERO.setScale(2);
        for (JsonElement element : store.data.getAsJsonArray("team_orders")) {
            JsonObject order = element.getAsJsonObject();
            String day = order.get("add_time").getAsString().substring(0, 10);
            JsonObject buyer = byUid(store, order.get("uid").getAsString());
            if (buyer != null && buyer.get("pid").equals(user.get("uid"))
                    && (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                money = money.add(new BigDecimal(order.get("money").getAsString()));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("money", money.toPlainString());
        return Store.ok("获取成功", data);
    }

    /** User/giftDetailed: the users one invited, with when they joined and their tier. */
    static JsonObject giftDetailed(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : store.users()) {
            JsonObject invited = element.getAsJsonObject();
            if (invited.get("pid").equals(user.get("uid"))) {
                JsonObject row = new JsonObject();
                row.add("phone", invited.get("phone"));
                row.add("add_time", invited.get("add_time"));
                row.addProperty("rank_name", RANK_NAMES[invited.get("rank").getAsInt()]);
                data.add(row);
            }
        }
        return Store.ok("获取成功", data);
    }

    private static JsonObject byUid(Store store, String uid) {
        for (JsonElement element : store.users()) {
            if (element.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
