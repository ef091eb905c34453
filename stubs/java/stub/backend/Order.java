package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** /api.php/Order. */
class Order implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "confirmOrder":
                return confirmOrder(store, params);
            default:
                return null;
        }
    }

    /**
     * Creates an unpaid order (type 1: goods id ids, spec goods_compose, count goods_number; type 2: the cart
     * rows ids), or re-quotes the user's unpaid order order_id; prices it from the goods data: goods, member
     * discount by rank, freight for express (the highest of its goods), none for self-pickup (2).
     */
    private static JsonObject confirmOrder(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        JsonObject order;
        String orderId = params.getOrDefault("order_id", "");
        if (!orderId.isEmpty()) {
            order = order(store, orderId);
            if (order == null || !order.get("uid").equals(user.get("uid")) || order.get("status").getAsInt() != 0) {
                return Store.fail(0, "订单不存在");
            }
        } else {
            order = new JsonObject();
            JsonArray lines = new JsonArray();
            String type = params.getOrDefault("type", "");
            String ids = params.getOrDefault("ids", "");
            if (type.equals("1")) {
                String number = params.getOrDefault("goods_number", "");
                lines.add(line(ids, params.getOrDefault("goods_compose", ""), number.isEmpty() ? "1" : number));
            } else if (type.equals("2")) {
                JsonArray cart = store.data.getAsJsonObject("carts").getAsJsonArray(user.get("uid").getAsString());
                for (String id : ids.split(",")) {
                    for (JsonElement row : cart == null ? new JsonArray() : cart) {
                        JsonObject r = row.getAsJsonObject();
                        if (r.get("id").getAsString().equals(id)) {
                            lines.add(line(r.get("goods_id").getAsString(), r.get("goods_compose").getAsString(),
                                    r.get("goods_number").getAsString()));
                        }
                    }
                }
            }
            if (lines.size() == 0) {
                return Store.fail(0, "请选择商品");
            }
            JsonArray goods = new JsonArray();
            for (JsonElement line : lines) {
                String problem = fill(store, line.getAsJsonObject());
                if (problem != null) {
                    return Store.fail(0, problem);
                }
                goods.add(line);
            }
            order.add("goods", goods);
            order.addProperty("order_type", params.getOrDefault("order_type", "1"));
            order.addProperty("type", type);
            order.addProperty("distribution_type", 1);
            order.addProperty("address_id", "");
        }
        int distribution = Integer.parseInt(params.getOrDefault("distribution_type", "0"));
        if (distribution == 1 || distribution == 2) {
            order.addProperty("distribution_type", distribution);
        }
        JsonArray addresses = User.addresses(store, user);
        String addressId = params.getOrDefault("address_id", "");
        JsonObject address = User.address(addresses, addressId.isEmpty() ? order.get("address_id").getAsString() : addressId);
        if (address == null && !addressId.isEmpty()) {
            return Store.fail(4, "收货地址不存在");
        }
        for (JsonElement each : addresses) {
            if (address == null && each.getAsJsonObject().get("is_default").getAsInt() == 1) {
                address = each.getAsJsonObject();
            }
        }
        order.addProperty("address_id", address == null ? "" : address.get("id").getAsString());
        for (String key : new String[]{"consignee_name", "consignee_phone", "pro_name", "city_name", "area_name", "address"}) {
            order.addProperty(key, address == null ? "" : address.get(key).getAsString());
        }
        price(store, user, order);
        if (orderId.isEmpty()) {
            JsonArray orders = orders(store);
            int id = 0;
            for (JsonElement each : orders) {
                id = Math.max(id, each.getAsJsonObject().get("id").getAsInt());
            }
            Date now = new Date();
            order.addProperty("id", id + 1);
            order.addProperty("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (id + 1));
            order.add("uid", user.get("uid"));
            order.addProperty("status", 0);
            order.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            order.addProperty("pay_time", "");
            order.addProperty("pay_type", "");
            orders.add(order);
        }
        return Store.ok("获取成功", order.deepCopy());
    }

    private static JsonObject line(String goodsId, String compose, String number) {
        JsonObject line = new JsonObject();
        line.addProperty("goods_id", goodsId);
        line.addProperty("goods_compose", compose);
        line.addProperty("goods_number", number);
        return line;
    }

    /** Fills a goods line from the goods data (name, picture, spec and its price), or says what is wrong. */
    private static String fill(Store store, JsonObject line) {
        JsonObject goods = null;
        for (JsonElement each : store.data.getAsJsonArray("goods")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(line.get("goods_id").getAsString())) {
                goods = each.getAsJsonObject();
            }
        }
        if (goods == null) {
            return "商品不存在";
        }
        int number;
        try {
            number = Integer.parseInt(line.get("goods_number").getAsString());
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (number < 1) {
            return "商品数量有误";
        }
        String compose = line.get("goods_compose").getAsString();
        JsonObject spec = null;
        for (JsonElement each : goods.getAsJsonArray("specs")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(compose)) {
                spec = each.getAsJsonObject();
            }
        }
        if (spec == null && (goods.getAsJsonArray("specs").size() > 0 || !compose.isEmpty())) {
            return "请选择商品规格";
        }
        line.addProperty("goods_number", number);
        line.add("goods_name", goods.get("goods_name"));
        line.add("goods_pic", goods.get("goods_pic"));
        line.add("goods_freight", goods.get("freight"));
        line.add("goods_price", spec == null ? goods.get("goods_price") : spec.get("price"));
        line.add("goods_attr_name", spec == null ? new com.google.gson.JsonPrimitive("") : spec.get("attr_name"));
        return null;
    }

    private static void price(Store store, JsonObject user, JsonObject order) {
        BigDecimal goods = BigDecimal.ZERO, freight = BigDecimal.ZERO;
        for (JsonElement each : order.getAsJsonArray("goods")) {
            JsonObject line = each.getAsJsonObject();
            goods = goods.add(new BigDecimal(line.get("goods_price").getAsString())
                    .multiply(BigDecimal.valueOf(line.get("goods_number").getAsInt())));
            freight = freight.max(new BigDecimal(line.get("goods_freight").getAsString()));
        }
        if (order.get("distribution_type").getAsInt() != 1) {
            freight = BigDecimal.ZERO;
        }
        BigDecimal rate = store.data.getAsJsonObject("member_discount").get(user.get("rank").getAsString()).getAsBigDecimal();
        BigDecimal discount = goods.subtract(goods.multiply(rate)).setScale(2, RoundingMode.HALF_UP);
        order.addProperty("goods_money", goods.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("discount_money", discount.toPlainString());
        order.addProperty("freight", freight.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("order_price", goods.subtract(discount).add(freight).setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /** All orders (seed key "orders"), each with its uid. */
    static JsonArray orders(Store store) {
        if (!store.data.has("orders")) {
            store.data.add("orders", new JsonArray());
        }
        return store.data.getAsJsonArray("orders");
    }

    static JsonObject order(Store store, String id) {
        for (JsonElement each : orders(store)) {
            if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }
}
