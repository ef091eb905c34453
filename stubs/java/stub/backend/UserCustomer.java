package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/** /api.php/UserCustomer: the users this user invited (their pid is this user's uid) and their orders. */
class UserCustomer implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "myCustomerOrder":
            case "myCustomerOrderDateils":
                return Orders.customer(store, action, params);
            case "myCustomer": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.loginExpired();
                }
                String rank = params.getOrDefault("rank", ""), keyword = params.getOrDefault("keyword", "").trim();
                JsonArray rows = new JsonArray();
                for (JsonObject customer : customers(store, user)) {
                    if ((rank.isEmpty() || customer.get("rank").getAsString().equals(rank))
                            && (customer.get("nickname").getAsString().contains(keyword)
                            || customer.get("phone").getAsString().contains(keyword))) {
                        JsonObject row = new JsonObject();
                        row.add("id", customer.get("uid"));
                        for (String key : new String[]{"nickname", "phone", "pic", "rank"}) {
                            row.add(key, customer.get(key));
                        }
                        row.addProperty("order_number", Orders.orders(store, customer.get("uid").getAsInt()).size());
                        rows.add(row);
                    }
                }
                JsonObject reply = Store.ok("获取成功", Orders.page(rows, params));
                JsonObject other = new JsonObject();
                other.addProperty("number", String.valueOf(rows.size()));
                reply.add("other", other);
                return reply;
            }
            case "myCustomerInfo": {
                JsonObject user = store.user(params);
                if (user == null) {
                    return Store.loginExpired();
                }
                JsonObject customer = Orders.customerOf(store, user, params.get("id"));
                if (customer == null) {
                    return Store.fail(0, "客户不存在");
                }
                JsonObject data = new JsonObject();
                int[] ranks = new int[5];
                for (JsonObject invited : customers(store, customer)) {
                    ranks[invited.get("rank").getAsInt()]++;
                }
                for (int i = 0; i < 5; i++) {
                    data.addProperty("customer_rank" + i + "_number", ranks[i]);
                }
                for (String key : new String[]{"nickname", "phone", "pic", "add_time"}) {
                    data.add(key, customer.get(key));
                }
                // Spending: the paid orders (not closed, not awaiting payment); the last one's time.
                int[] statuses = new int[6];
                int paid = 0;
                BigDecimal money = BigDecimal.ZERO.setScale(2);
                String last = "";
                for (JsonObject order : Orders.orders(store, customer.get("uid").getAsInt())) {
                    int status = order.get("status").getAsInt();
                    statuses[status]++;
                    if (status != 0 && status != 5) {
                        paid++;
                        money = money.add(new BigDecimal(order.get("order_price").getAsString()));
                        if (order.get("pay_time").getAsString().compareTo(last) > 0) {
                            last = order.get("pay_time").getAsString();
                        }
                    }
                }
                data.addProperty("consume_time", last);
                data.addProperty("consume_money", money.toPlainString());
                data.addProperty("consume_number", paid);
                for (int i = 0; i < 3; i++) {
                    data.addProperty("order_status" + i + "_number", statuses[i]);
                }
                return Store.ok("获取成功", data);
            }
            default:
                return null;
        }
    }

    /** The users that this user invited, in the order they joined. */
    private static java.util.List<JsonObject> customers(Store store, JsonObject user) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement element : store.users()) {
            if (element.getAsJsonObject().get("pid").getAsInt() == user.get("uid").getAsInt()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }
}
