package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
                // order_type 5: a take-out from the cloud warehouse (Orders)
                return "5".equals(params.get("order_type")) ? Orders.confirmTakeOut(store, params) : confirmOrder(store, params);
            case "confirmOrderPackage":
                return confirmOrderPackage(store, params);
            default:
                return null;
        }
    }

    /**
     * Creates an unpaid order (type 1: goods id ids, spec goods_compose, count goods_number; type 2: the cart
     * rows ids; order_type 3: the gift package ids; order_type 4: today's free gift ids, once the gift package is
     * bought), or re-quotes the user's unpaid order order_id; prices it from the goods data: goods, member
     * discount by rank (goods orders only), freight for express (the highest of its goods), none for self-pickup
     * (2); the gift package costs its price, the free gift nothing.
     */
    private static JsonObject confirmOrder(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        JsonObject order;
        String orderId = params.getOrDefault("order_id", "");
        String orderType = params.getOrDefault("order_type", "1");
        String uid = user.get("uid").getAsString();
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
            JsonArray goods = new JsonArray();
            JsonObject gift = store.data.getAsJsonObject("gift_package");
            boolean bought = Goods.giftOrder(store, uid, "3", null) != null;
            if (orderType.equals("3") && (bought || !ids.equals(gift.get("id").getAsString()))) {
                return Store.fail(0, bought ? "您已购买过礼包" : "礼包不存在");
            }
            if (orderType.equals("4") && !bought) {
                return Store.fail(0, "请先购买礼包");
            }
            if (orderType.equals("4") && (Goods.giftOrder(store, uid, "4", Goods.today()) != null
                    || !ids.equals(gift.get("give_goods_id").getAsString()))) {
                return Store.fail(0, "今日已领取");
            }
            if (orderType.equals("3")) {
                JsonObject line = line(ids, "", "1");
                line.addProperty("goods_number", 1);
                line.add("goods_name", gift.get("name"));
                line.add("goods_pic", gift.getAsJsonArray("pics").get(0));
                line.addProperty("goods_freight", "0.00");
                line.add("goods_price", gift.get("price"));
                line.addProperty("goods_attr_name", "");
                goods.add(line);
            } else if (type.equals("1")) {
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
            if (lines.size() == 0 && goods.size() == 0) {
                return Store.fail(0, "请选择商品");
            }
            for (JsonElement line : lines) {
                String problem = fill(store, line.getAsJsonObject());
                if (problem != null) {
                    return Store.fail(0, problem);
                }
                if (orderType.equals("4")) {
                    // the free gift: one, free and sent free
                    line.getAsJsonObject().addProperty("goods_number", 1);
                    line.getAsJsonObject().addProperty("goods_price", "0.00");
                    line.getAsJsonObject().addProperty("goods_freight", "0.00");
                }
                goods.add(line);
            }
            order.add("goods", goods);
            order.addProperty("order_type", orderType);
            order.addProperty("type", type);
            order.addProperty("distribution_type", 1);
            order.addProperty("address_id", "");
        }
        return quote(store, user, order, params, orderId);
    }

    /**
     * Creates an unpaid package order (order_type 2) of the goods chosen for member package package_id (goods_info:
     * [{goods_id, goods_number, goods_compose (missing: none)}]), whose goods value must lie between the package's
     * lowest spend and face value, or re-quotes the user's unpaid order order_id; it costs the package's price and
     * the freight for express; self-pickup (2) only where the package allows it (is_yuncang 1).
     */
    private static JsonObject confirmOrderPackage(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        String orderId = params.getOrDefault("order_id", "");
        JsonObject order = order(store, orderId);
        if (!orderId.isEmpty() && (order == null || !order.get("uid").equals(user.get("uid")) || order.get("status").getAsInt() != 0)) {
            return Store.fail(0, "订单不存在");
        }
        if (orderId.isEmpty()) {
            JsonObject pack = Goods.memberPackage(store, params.getOrDefault("package_id", ""));
            if (pack == null) {
                return Store.fail(0, "套餐不存在");
            }
            JsonArray goods = new JsonArray();
            BigDecimal value = BigDecimal.ZERO;
            try {
                for (JsonElement each : JsonParser.parseString(params.getOrDefault("goods_info", "")).getAsJsonArray()) {
                    JsonObject item = each.getAsJsonObject();
                    JsonObject line = line(item.get("goods_id").getAsString(),
                            item.has("goods_compose") ? item.get("goods_compose").getAsString() : "", item.get("goods_number").getAsString());
                    String problem = fill(store, line);
                    if (problem != null) {
                        return Store.fail(0, problem);
                    }
                    value = value.add(line.get("goods_price").getAsBigDecimal().multiply(BigDecimal.valueOf(line.get("goods_number").getAsInt())));
                    goods.add(line);
                }
            } catch (RuntimeException e) {
                goods = new JsonArray();
            }
            if (goods.size() == 0) {
                return Store.fail(0, "请选择商品");
            }
            if (value.compareTo(pack.get("min_consume").getAsBigDecimal()) < 0 || value.compareTo(pack.get("face_value").getAsBigDecimal()) > 0) {
                return Store.fail(0, "所选商品价值须在" + pack.get("min_consume").getAsString() + "元到" + pack.get("face_value").getAsString() + "元之间");
            }
            order = new JsonObject();
            order.add("goods", goods);
            order.addProperty("order_type", "2");
            order.add("package_id", pack.get("id"));
            order.add("package_rank", pack.get("rank"));
            order.add("package_price", pack.get("price"));
            order.add("is_yuncang", pack.get("is_yuncang"));
            order.addProperty("distribution_type", 1);
            order.addProperty("address_id", "");
        }
        return quote(store, user, order, params, orderId);
    }

    /** Sets the order's delivery and address as asked (or the default address), prices it, and stores it when new. */
    private static JsonObject quote(Store store, JsonObject user, JsonObject order, Map<String, String> params, String orderId) {
        int distribution = Integer.parseInt(params.getOrDefault("distribution_type", "0"));
        if (distribution == 2 && order.has("is_yuncang") && order.get("is_yuncang").getAsInt() != 1) {
            distribution = 1;
        }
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
        BigDecimal rate = !order.get("order_type").getAsString().equals("1") ? BigDecimal.ONE
                : store.data.getAsJsonObject("member_discount").get(user.get("rank").getAsString()).getAsBigDecimal();
        BigDecimal discount = goods.subtract(goods.multiply(rate)).setScale(2, RoundingMode.HALF_UP);
        if (order.has("package_price")) {
            // a member package costs its own price, whatever the goods' value
            goods = order.get("package_price").getAsBigDecimal();
        }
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
