package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's orders (seed key "orders": one list, each order with its uid and goods rows), the cloud
 * warehouse's stock (seed key "warehouse", by uid) and the certificates (seed key "certificates").
 * Order status: 0 unpaid, 1 awaiting shipment, 2 shipped, 3 done, 4 refund under review, 5 closed.
 * distribution_type 1 is express, 2 puts the goods into the cloud warehouse when paid; order_type "5" marks a
 * take-out order (express goods taken out of the warehouse, paid by its freight), which the app reads as
 * its type 2 (no refund; cancelled back into the warehouse).
 */
class Orders {

    static JsonObject user(Store store, String action, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        int uid = user.get("uid").getAsInt();
        switch (action) {
            case "order":
                return Store.ok("获取成功", page(byStatus(store, uid, params.get("status")), params));
            case "orderDateils": {
                JsonObject order = find(store, uid, params.get("order_id"));
                return order == null ? Store.fail(0, "订单不存在") : Store.ok("获取成功", view(order));
            }
            case "orderOperation":
                return operate(store, user, params);
            case "logistics": {
                // The code names no tracking call: this is the stand-in's own, the plainest one
                // (User/logistics with order_id), answering the parcel's pictures and entries.
                JsonObject order = find(store, uid, params.get("order_id"));
                if (order == null) {
                    return Store.fail(0, "订单不存在");
                }
                if (!order.has("tracking")) {
                    return Store.fail(0, "暂无物流信息");
                }
                JsonObject data = new JsonObject();
                data.add("goods_pic", pictures(order));
                data.add("data", order.get("tracking"));
                return Store.ok("获取成功", data);
            }
            case "warehouse": {
                JsonArray rows = new JsonArray();
                for (JsonElement row : stock(store, uid)) {
                    if (row.getAsJsonObject().get("goods_number").getAsInt() > 0) {
                        rows.add(row);
                    }
                }
                return Store.ok("获取成功", rows);
            }
            case "arehouseEnter": {
                // In records: the paid orders whose goods went into the cloud warehouse.
                JsonArray rows = new JsonArray();
                for (JsonObject order : orders(store, uid)) {
                    int status = order.get("status").getAsInt();
                    if (order.get("distribution_type").getAsInt() == 2 && status >= 1 && status <= 3) {
                        rows.add(record(order));
                    }
                }
                return Store.ok("获取成功", page(rows, params));
            }
            case "arehouseOut": {
                // Out records. The code names no list call for them: this is the stand-in's own, the
                // plainest one (User/arehouseOut, paged as User/arehouseEnter): the take-out orders
                // not closed.
                JsonArray rows = new JsonArray();
                for (JsonObject order : orders(store, uid)) {
                    if (isTakeOut(order) && order.get("status").getAsInt() <= 3) {
                        JsonObject row = record(order);
                        row.add("id", order.get("id"));
                        row.add("status", order.get("status"));
                        rows.add(row);
                    }
                }
                return Store.ok("获取成功", page(rows, params));
            }
            case "warehouseGoods": {
                // The take-out screen's goods. The code names no call for them: this is the stand-in's
                // own (User/warehouseGoods with goods_info, the chosen rows and counts).
                JsonArray goods = new JsonArray();
                for (JsonElement element : JsonParser.parseString(params.getOrDefault("goods_info", "[]")).getAsJsonArray()) {
                    JsonObject chosen = element.getAsJsonObject();
                    String error = takeOutRow(store, uid, chosen.get("id").getAsString(),
                            chosen.get("goods_number").getAsString(), goods);
                    if (error != null) {
                        return Store.fail(0, error);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("goods", goods);
                return Store.ok("获取成功", data);
            }
            case "certificate":
                return certificate(store, user, params);
            default:
                return null;
        }
    }

    /** UserCustomer/myCustomerOrder and myCustomerOrderDateils: the orders of a user this user invited. */
    static JsonObject customer(Store store, String action, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        if (action.equals("myCustomerOrder")) {
            JsonObject customer = customerOf(store, user, params.get("id"));
            if (customer == null) {
                return Store.fail(0, "客户不存在");
            }
            return Store.ok("获取成功", page(byStatus(store, customer.get("uid").getAsInt(), params.get("status")), params));
        }
        for (JsonObject order : all(store)) {
            if (order.get("id").getAsString().equals(params.get("order_id"))
                    && customerOf(store, user, order.get("uid").getAsString()) != null) {
                return Store.ok("获取成功", view(order));
            }
        }
        return Store.fail(0, "订单不存在");
    }

    /** The user this user invited with this uid, or null. */
    static JsonObject customerOf(Store store, JsonObject user, String id) {
        for (JsonElement element : store.users()) {
            JsonObject other = element.getAsJsonObject();
            if (other.get("uid").getAsString().equals(id) && other.get("pid").getAsInt() == user.get("uid").getAsInt()) {
                return other;
            }
        }
        return null;
    }

    static List<JsonObject> all(Store store) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : store.data.getAsJsonArray("orders")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    /** The user's orders, newest first. */
    static List<JsonObject> orders(Store store, int uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : all(store)) {
            if (order.get("uid").getAsInt() == uid) {
                list.add(0, order);
            }
        }
        return list;
    }

    /** status "" all, "0"-"3" the express orders in that status, "6" the cloud-warehouse orders. */
    static JsonArray byStatus(Store store, int uid, String status) {
        JsonArray rows = new JsonArray();
        for (JsonObject order : orders(store, uid)) {
            boolean warehouse = order.get("distribution_type").getAsInt() != 1;
            if (status == null || status.isEmpty() || (status.equals("6") ? warehouse
                    : !warehouse && order.get("status").getAsString().equals(status))) {
                rows.add(view(order));
            }
        }
        return rows;
    }

    static JsonObject find(Store store, int uid, String id) {
        for (JsonObject order : orders(store, uid)) {
            if (order.get("id").getAsString().equals(id)) {
                return order;
            }
        }
        return null;
    }

    static JsonArray page(JsonArray rows, Map<String, String> params) {
        int number = Integer.parseInt(params.getOrDefault("number", "10"));
        int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * number;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + number, rows.size()); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    static boolean isTakeOut(JsonObject order) {
        return order.has("order_type") && order.get("order_type").getAsString().equals("5");
    }

    /** An order as the app reads it: type 2 for a take-out, 1 else; times not reached yet empty. */
    static JsonObject view(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.addProperty("type", isTakeOut(order) ? 2 : 1);
        copy.remove("tracking");
        for (String key : new String[]{"pay_time", "refund_time", "close_time", "shipping_time", "confirm_time", "profit"}) {
            if (!copy.has(key)) {
                copy.addProperty(key, key.equals("profit") ? "0.00" : "");
            }
        }
        return copy;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonArray pictures(JsonObject order) {
        JsonArray pics = new JsonArray();
        for (JsonElement goods : order.getAsJsonArray("goods")) {
            pics.add(goods.getAsJsonObject().get("goods_pic"));
        }
        return pics;
    }

    /** A row of the in and out records: when paid, how many goods, the total, their pictures. */
    private static JsonObject record(JsonObject order) {
        int number = 0;
        for (JsonElement goods : order.getAsJsonArray("goods")) {
            number += goods.getAsJsonObject().get("goods_number").getAsInt();
        }
        JsonObject row = new JsonObject();
        row.add("pay_time", order.get("pay_time"));
        row.addProperty("goods_number", number);
        row.add("order_price", order.get("order_price"));
        row.add("goods_pic", pictures(order));
        return row;
    }

    /** User/orderOperation: each type only from the states where the app offers it. */
    private static JsonObject operate(Store store, JsonObject user, Map<String, String> params) {
        JsonObject order = find(store, user.get("uid").getAsInt(), params.get("order_id"));
        if (order == null) {
            return Store.fail(0, "订单不存在");
        }
        int status = order.get("status").getAsInt();
        boolean express = order.get("distribution_type").getAsInt() == 1;
        switch (params.getOrDefault("type", "")) {
            case "1":
                if (status != 0) {
                    return Store.fail(0, "订单已付款，不能取消");
                }
                return change(order, 5, "close_time", "订单已取消");
            case "2":
                if (status != 1 || !express || isTakeOut(order)) {
                    return Store.fail(0, "该订单不能申请退款");
                }
                return change(order, 4, "refund_time", "退款申请已提交");
            case "3": {
                if (status != 1 || !express) {
                    return Store.fail(0, "订单已发货，不能修改地址");
                }
                JsonObject address = User.address(User.addresses(store, user), params.getOrDefault("address_id", ""));
                if (address != null) {
                    order.add("address_id", address.get("id"));
                    for (String key : new String[]{"consignee_name", "consignee_phone", "pro_name", "city_name",
                            "area_name", "address"}) {
                        order.add(key, address.get(key));
                    }
                    return Store.ok("地址修改成功", new JsonObject());
                }
                return Store.fail(0, "地址不存在");
            }
            case "4": {
                if (status != 1 || express && !isTakeOut(order)) {
                    return Store.fail(0, "该订单不能取消");
                }
                if (!express) {
                    // A cloud-warehouse order's goods went into the stock when it was paid, and stay there.
                    return change(order, 5, "close_time", "订单已取消，商品已在云仓库");
                }
                // The goods go back into the warehouse and the freight back to the balance.
                for (JsonElement element : order.getAsJsonArray("goods")) {
                    JsonObject goods = element.getAsJsonObject();
                    JsonObject row = stockRow(store, user.get("uid").getAsInt(), goods.get("warehouse_id").getAsString());
                    row.addProperty("goods_number", row.get("goods_number").getAsInt() + goods.get("goods_number").getAsInt());
                }
                user.addProperty("balance", new BigDecimal(user.get("balance").getAsString())
                        .add(new BigDecimal(order.get("order_price").getAsString())).setScale(2).toPlainString());
                return change(order, 5, "close_time", "订单已取消，商品已退回云仓库");
            }
            case "5":
                if (status != 2) {
                    return Store.fail(0, "订单尚未发货");
                }
                return change(order, 3, "confirm_time", "已确认收货");
            default:
                return Store.fail(0, "操作类型错误");
        }
    }

    private static JsonObject change(JsonObject order, int status, String time, String msg) {
        order.addProperty("status", status);
        order.addProperty(time, now());
        return Store.ok(msg, new JsonObject());
    }

    static JsonArray stock(Store store, int uid) {
        JsonObject all = store.data.getAsJsonObject("warehouse");
        if (!all.has(String.valueOf(uid))) {
            all.add(String.valueOf(uid), new JsonArray());
        }
        return all.getAsJsonArray(String.valueOf(uid));
    }

    static JsonObject stockRow(Store store, int uid, String id) {
        for (JsonElement row : stock(store, uid)) {
            if (row.getAsJsonObject().get("id").getAsString().equals(id)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Checks a chosen warehouse row and count, and adds the goods row it gives to goods; the error to
     * show, or null.
     */
    static String takeOutRow(Store store, int uid, String id, String count, JsonArray goods) {
        JsonObject row = stockRow(store, uid, id);
        int number;
        try {
            number = Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (row == null || number < 1) {
            return "请选择云仓中的商品";
        }
        if (number > row.get("goods_number").getAsInt()) {
            return row.get("goods_name").getAsString() + " 云仓库存不足";
        }
        JsonObject line = new JsonObject();
        for (String key : new String[]{"goods_id", "goods_name", "goods_price", "goods_attr_name", "goods_pic"}) {
            line.add(key, row.get(key));
        }
        line.addProperty("goods_number", number);
        line.add("warehouse_id", row.get("id"));
        goods.add(line);
        return null;
    }

    /** Before payment: what refuses it (a take-out order's goods no longer in the stock), or null. */
    static String unpayable(Store store, JsonObject order) {
        if (isTakeOut(order)) {
            for (JsonElement element : order.getAsJsonArray("goods")) {
                JsonObject goods = element.getAsJsonObject();
                JsonObject row = stockRow(store, order.get("uid").getAsInt(), goods.get("warehouse_id").getAsString());
                if (row == null || row.get("goods_number").getAsInt() < goods.get("goods_number").getAsInt()) {
                    return goods.get("goods_name").getAsString() + " 云仓库存不足";
                }
            }
        }
        return null;
    }

    /** After payment: a take-out order's goods leave the stock; a cloud-warehouse order's goods enter it. */
    static void paid(Store store, JsonObject order) {
        int uid = order.get("uid").getAsInt();
        if (isTakeOut(order)) {
            for (JsonElement element : order.getAsJsonArray("goods")) {
                JsonObject goods = element.getAsJsonObject();
                JsonObject row = stockRow(store, uid, goods.get("warehouse_id").getAsString());
                row.addProperty("goods_number", row.get("goods_number").getAsInt() - goods.get("goods_number").getAsInt());
            }
        } else if (order.get("distribution_type").getAsInt() == 2) {
            JsonArray stock = stock(store, uid);
            for (JsonElement element : order.getAsJsonArray("goods")) {
                JsonObject goods = element.getAsJsonObject();
                JsonObject row = null;
                int next = 1;
                for (JsonElement other : stock) {
                    JsonObject candidate = other.getAsJsonObject();
                    next = Math.max(next, candidate.get("id").getAsInt() + 1);
                    if (candidate.get("goods_id").getAsString().equals(goods.get("goods_id").getAsString())
                            && candidate.get("goods_attr_name").getAsString().equals(goods.get("goods_attr_name").getAsString())) {
                        row = candidate;
                    }
                }
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("id", next);
                    for (String key : new String[]{"goods_id", "goods_name", "goods_price", "goods_attr_name", "goods_pic"}) {
                        row.add(key, goods.get(key));
                    }
                    row.addProperty("goods_number", 0);
                    stock.add(row);
                }
                row.addProperty("goods_number", row.get("goods_number").getAsInt() + goods.get("goods_number").getAsInt());
            }
        }
    }

    /**
     * When a customer's order is paid: its profit (差价利润) is what the buyer paid for its goods less what the
     * buyer's inviter would pay for them at the inviter's own member discount; none without an inviter.
     */
    static void profit(Store store, JsonObject buyer, JsonObject order) {
        BigDecimal goods = new BigDecimal(order.get("goods_money").getAsString());
        BigDecimal profit = BigDecimal.ZERO;
        for (JsonElement element : store.users()) {
            JsonObject inviter = element.getAsJsonObject();
            if (inviter.get("uid").equals(buyer.get("pid"))) {
                profit = goods.subtract(new BigDecimal(order.get("discount_money").getAsString()))
                        .subtract(goods.multiply(User.discount(store, inviter).getAsBigDecimal()));
            }
        }
        order.addProperty("profit", profit.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * Order/confirmOrder with order_type 5 (from the take-out screen): creates the take-out order of the
     * chosen warehouse rows (ids) and counts (goods_number), both comma-separated, or re-quotes the one
     * whose order_id is sent; express only, priced by its freight, to the chosen or default address.
     */
    static JsonObject confirmTakeOut(Store store, Map<String, String> params) {
        JsonObject user = store.user(params);
        if (user == null) {
            return Store.loginExpired();
        }
        int uid = user.get("uid").getAsInt();
        String orderId = params.getOrDefault("order_id", "");
        JsonObject order = orderId.isEmpty() ? null : find(store, uid, orderId);
        if (order == null) {
            if (!orderId.isEmpty()) {
                return Store.fail(0, "订单不存在");
            }
            String[] ids = params.getOrDefault("ids", "").split(",");
            String[] counts = params.getOrDefault("goods_number", "").split(",");
            JsonArray goods = new JsonArray();
            for (int i = 0; i < ids.length; i++) {
                String error = takeOutRow(store, uid, ids[i], i < counts.length ? counts[i] : "", goods);
                if (error != null) {
                    return Store.fail(0, error);
                }
            }
            int id = 1;
            for (JsonObject other : all(store)) {
                id = Math.max(id, other.get("id").getAsInt() + 1);
            }
            order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("uid", uid);
            order.addProperty("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
            order.addProperty("order_type", "5");
            order.addProperty("type", params.getOrDefault("type", ""));
            order.addProperty("status", 0);
            order.addProperty("distribution_type", 1);
            order.addProperty("goods_money", "0.00");
            order.addProperty("freight", "10.00");
            order.addProperty("discount_money", "0.00");
            order.addProperty("order_price", "10.00");
            order.addProperty("add_time", now());
            for (String key : new String[]{"pay_time", "pay_type", "address_id", "consignee_name", "consignee_phone",
                    "pro_name", "city_name", "area_name", "address"}) {
                order.addProperty(key, "");
            }
            order.add("goods", goods);
            store.data.getAsJsonArray("orders").add(order);
        }
        // The chosen address, or the default one for a new order.
        String chosen = params.getOrDefault("address_id", "");
        JsonObject address = User.address(User.addresses(store, user), chosen);
        for (JsonElement element : User.addresses(store, user)) {
            if (address == null && chosen.isEmpty() && order.get("address_id").getAsString().isEmpty()
                    && element.getAsJsonObject().get("is_default").getAsInt() == 1) {
                address = element.getAsJsonObject();
            }
        }
        if (address != null) {
            order.add("address_id", address.get("id"));
            for (String key : new String[]{"consignee_name", "consignee_phone", "pro_name", "city_name", "area_name",
                    "address"}) {
                order.add(key, address.get(key));
            }
        }
        return Store.ok("获取成功", order.deepCopy());
    }

    /**
     * User/certificate: the user's own certificate, or with keyword the certificate whose number,
     * holder's name or phone holds the word.
     */
    private static JsonObject certificate(Store store, JsonObject user, Map<String, String> params) {
        String keyword = params.get("keyword");
        JsonObject data = new JsonObject();
        data.addProperty("url", "");
        for (JsonElement element : store.data.getAsJsonArray("certificates")) {
            JsonObject certificate = element.getAsJsonObject();
            boolean match = keyword == null ? certificate.get("uid").equals(user.get("uid"))
                    : !keyword.trim().isEmpty() && (certificate.get("number").getAsString().contains(keyword.trim())
                    || certificate.get("name").getAsString().contains(keyword.trim())
                    || certificate.get("phone").getAsString().contains(keyword.trim()));
            if (match) {
                data.add("url", certificate.get("url"));
                return Store.ok("获取成功", data);
            }
        }
        if (keyword == null) {
            return Store.ok("暂无授权证书", data);
        }
        JsonObject reply = Store.fail(0, "未查询到相关证书");
        reply.add("data", data);
        return reply;
    }
}
