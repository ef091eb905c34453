package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The wallet of the stand-in: each user's entries (seed key "wallet", by uid; type 1 income, 2 expense),
 * the balance kept on the user, recharge orders (key "recharges", never paid here) and withdrawals.
 */
class Wallet {

    private static final String[] WITHDRAW_TO = {"", "支付宝", "微信", "银行卡"};

    /** User/myWallet: one page of the entries of one type, newest first, and the balance. */
    static JsonObject myWallet(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int number = Integer.parseInt(params.getOrDefault("number", "10"));
        List<JsonElement> ofType = new ArrayList<>();
        for (JsonElement entry : entries(store, user)) {
            if (entry.getAsJsonObject().get("type").getAsString().equals(params.get("type"))) {
                ofType.add(0, entry);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * number; i >= 0 && i < ofType.size() && i < page * number; i++) {
            data.add(ofType.get(i));
        }
        JsonObject reply = Store.ok("获取成功", data);
        JsonObject other = new JsonObject();
        other.add("money", user.get("balance"));
        reply.add("other", other);
        return reply;
    }

    /** User/tradeDetails: one entry of the user's, as a title and a text. */
    static JsonObject tradeDetails(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return withData(Store.loginExpired());
        }
        for (JsonElement element : entries(store, user)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("id").getAsString().equals(params.get("id"))) {
                String content = "金额：" + (entry.get("type").getAsInt() == 1 ? "+" : "-")
                        + entry.get("money").getAsString() + "\n时间：" + entry.get("add_time").getAsString();
                if (entry.has("fee")) {
                    content += "\n手续费：" + entry.get("fee").getAsString()
                            + "\n实际到账：" + entry.get("arrival").getAsString();
                }
                JsonObject data = new JsonObject();
                data.add("title", entry.get("explain"));
                data.addProperty("content", content);
                return Store.ok("获取成功", data);
            }
        }
        return withData(Store.fail(0, "记录不存在"));
    }

    /** User/recharge: makes an unpaid recharge order. */
    static JsonObject recharge(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return withData(Store.loginExpired());
        }
        BigDecimal money = amount(params.get("money"));
        if (money == null) {
            return withData(Store.fail(0, "请输入正确的充值金额"));
        }
        String payType = params.getOrDefault("pay_type", "");
        if (!payType.equals("1") && !payType.equals("2")) {
            return withData(Store.fail(0, "请选择充值方式"));
        }
        if (!store.data.has("recharges")) {
            store.data.add("recharges", new JsonArray());
        }
        JsonObject order = new JsonObject();
        order.addProperty("sn", "CZ" + System.currentTimeMillis() + store.data.getAsJsonArray("recharges").size());
        order.add("uid", user.get("uid"));
        order.addProperty("money", money.toPlainString());
        order.addProperty("pay_type", payType);
        order.addProperty("paid", false);
        store.data.getAsJsonArray("recharges").add(order);
        JsonObject data = new JsonObject();
        data.add("sn", order.get("sn"));
        return Store.ok("下单成功", data);
    }

    /**
     * Pay/AliapyPayment and Pay/WechatPayment for a recharge order (type 2): the payment request that
     * the payment SDK is handed. Payment is not rebuilt, so nothing here ever pays the order.
     */
    static JsonObject payment(Store store, String action, Map<String, String> params) {
        JsonObject order = null;
        for (JsonElement element : store.data.has("recharges") ? store.data.getAsJsonArray("recharges") : new JsonArray()) {
            if (element.getAsJsonObject().get("sn").getAsString().equals(params.get("order_sn"))) {
                order = element.getAsJsonObject();
            }
        }
        if (order == null) {
            return Store.fail(0, "订单不存在");
        }
        String money = order.get("money").getAsString();
        JsonObject data = new JsonObject();
        if (action.equals("AliapyPayment")) {
            data.addProperty("response", "app_id=stub&method=alipay.trade.app.pay&out_trade_no="
                    + order.get("sn").getAsString() + "&total_amount=" + money + "&subject=余额充值");
            data.addProperty("pid", "stub-partner");
            data.addProperty("alipay_account", "stub-seller");
        } else {
            data.addProperty("appid", "wx-stub");
            data.addProperty("partnerid", "stub-partner");
            data.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", Integer.toHexString((data.get("prepayid").getAsString() + money).hashCode()));
            data.addProperty("money", money);
            order.add("prepayid", data.get("prepayid"));
        }
        order.addProperty("pay_requested", action);
        return Store.ok("获取成功", data);
    }

    /** User/withdrawal: takes the amount off the balance, less the fee of the user's rank, and records it. */
    static JsonObject withdrawal(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        BigDecimal money = amount(params.get("money"));
        if (money == null) {
            return Store.fail(0, "请输入正确的提现金额");
        }
        BigDecimal balance = new BigDecimal(user.get("balance").getAsString());
        if (money.compareTo(balance) > 0) {
            return Store.fail(0, "余额不足");
        }
        int type = Integer.parseInt(params.getOrDefault("type", "0"));
        if (type < 1 || type > 3) {
            return Store.fail(0, "请选择提现方式");
        }
        if (type == 3 && user.getAsJsonObject("bank_info").get("bank_name").getAsString().isEmpty()) {
            return Store.fail(0, "请先添加银行卡");
        }
        if (type != 3 && params.getOrDefault("account_info", "").isEmpty()) {
            return Store.fail(0, "请上传收款码");
        }
        JsonArray rates = store.data.getAsJsonObject("parameters").getAsJsonArray("withdrawal_service_charge");
        BigDecimal fee = money.multiply(new BigDecimal(rates.get(user.get("rank").getAsInt()).getAsString()))
                .setScale(2, RoundingMode.HALF_UP);
        user.addProperty("balance", balance.subtract(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject entry = newEntry(store, user, 2, money, "提现到" + WITHDRAW_TO[type]);
        entry.addProperty("fee", fee.toPlainString());
        entry.addProperty("arrival", money.subtract(fee).toPlainString());
        entry.addProperty("account_info", params.getOrDefault("account_info", ""));
        return Store.ok("提现申请已提交", new JsonObject());
    }

    /** A new entry of the user's wallet, numbered after every entry there is. */
    private static JsonObject newEntry(Store store, JsonObject user, int type, BigDecimal money, String explain) {
        int id = 0;
        for (Map.Entry<String, JsonElement> list : store.data.getAsJsonObject("wallet").entrySet()) {
            for (JsonElement entry : list.getValue().getAsJsonArray()) {
                id = Math.max(id, entry.getAsJsonObject().get("id").getAsInt());
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id + 1);
        entry.addProperty("type", type);
        entry.addProperty("money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
        entry.addProperty("explain", explain);
        entry.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        entries(store, user).add(entry);
        return entry;
    }

    /** The user's entries, oldest first. */
    private static JsonArray entries(Store store, JsonObject user) {
        JsonObject wallet = store.data.getAsJsonObject("wallet");
        String uid = user.get("uid").getAsString();
        if (!wallet.has(uid)) {
            wallet.add(uid, new JsonArray());
        }
        return wallet.getAsJsonArray(uid);
    }

    /** A positive amount of at most two decimals, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal money = new BigDecimal(text == null ? "" : text.trim());
            return money.signum() > 0 && money.scale() <= 2 ? money : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The app reads data before code in these answers, so they carry it even when they fail. */
    private static JsonObject withData(JsonObject reply) {
        reply.add("data", new JsonArray());
        return reply;
    }
}
