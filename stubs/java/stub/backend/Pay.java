package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/** /api.php/Pay: pay an order from the wallet; WeChat Pay and Alipay requests (no money moves through them). */
class Pay implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "payOrder": {
                JsonObject order = Order.order(store, params.getOrDefault("order_id", ""));
                if (order == null || order.get("status").getAsInt() != 0) {
                    return fail(order == null ? "订单不存在" : "订单已支付");
                }
                JsonObject user = null;
                for (JsonElement each : store.users()) {
                    if (each.getAsJsonObject().get("uid").equals(order.get("uid"))) {
                        user = each.getAsJsonObject();
                    }
                }
                BigDecimal balance = new BigDecimal(user.get("balance").getAsString());
                BigDecimal price = new BigDecimal(order.get("order_price").getAsString());
                if (balance.compareTo(price) < 0) {
                    return fail("余额不足");
                }
                String refused = Orders.unpayable(store, order);
                if (refused != null) {
                    return fail(refused);
                }
                user.addProperty("balance", balance.subtract(price).toPlainString());
                order.addProperty("status", 1);
                order.addProperty("pay_type", 1);
                order.addProperty("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                Orders.paid(store, order);
                Orders.profit(store, user, order);
                if (order.has("package_rank") && order.get("package_rank").getAsInt() > user.get("rank").getAsInt()) {
                    // a member package makes its buyer a member of its rank
                    user.add("rank", order.get("package_rank"));
                }
                JsonObject data = new JsonObject();
                data.add("order_id", order.get("id"));
                return Store.ok("支付成功", data);
            }
            case "WechatPayment": {
                if ("2".equals(params.get("type"))) {
                    // a wallet recharge order
                    return Wallet.payment(store, action, params);
                }
                JsonObject order = unpaid(store, params);
                if (order == null) {
                    return fail("订单不存在或已支付");
                }
                JsonObject data = new JsonObject();
                data.addProperty("appid", "wx0000000000standin");
                data.addProperty("partnerid", "1900000109");
                // The prepay id here is built from the order number, while WeChat Pay issues
                // prepay ids itself in answer to a unified-order request, so the WeChat client
                // cannot start a payment with this one.
                data.addProperty("prepayid", "wx" + order.get("order_sn").getAsString());
                data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is a lowercase MD5 of four fields with no merchant key, while the sign
                // that WeChat Pay's app payment checks also covers partnerid and package and is
                // keyed with the merchant's API key, so the WeChat client would refuse this one.
                data.addProperty("sign", md5("appid=" + data.get("appid").getAsString() + "&noncestr="
                        + data.get("noncestr").getAsString() + "&prepayid=" + data.get("prepayid").getAsString()
                        + "&timestamp=" + data.get("timestamp").getAsString()));
                data.add("money", order.get("order_price"));
                return Store.ok("获取成功", data);
            }
            case "AliapyPayment": {
                if ("2".equals(params.get("type"))) {
                    // a wallet recharge order
                    return Wallet.payment(store, action, params);
                }
                JsonObject order = unpaid(store, params);
                if (order == null) {
                    return fail("订单不存在或已支付");
                }
                String content = "out_trade_no=" + order.get("order_sn").getAsString() + "&total_amount="
                        + order.get("order_price").getAsString() + "&subject=初夏订单";
                JsonObject data = new JsonObject();
                data.addProperty("response", content + "&sign=" + md5(content));
                data.addProperty("pid", "2088000000000000");
                data.addProperty("alipay_account", "pay@backend.example");
                return Store.ok("获取成功", data);
            }
            default:
                return null;
        }
    }

    /** The app reads data before it looks at the code, so a refusal carries one too. */
    private static JsonObject fail(String msg) {
        return Store.withData(Store.fail(0, msg));
    }

    private static JsonObject unpaid(Store store, Map<String, String> params) {
        for (JsonElement each : Order.orders(store)) {
            JsonObject order = each.getAsJsonObject();
            if (order.get("order_sn").getAsString().equals(params.get("order_sn")) && order.get("status").getAsInt() == 0) {
                return order;
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
