package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** /api.php/Goods. */
class Goods implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "goodsDateils": {
                JsonObject goods = goods(store, params.get("id"));
                if (goods == null) {
                    return Store.fail(0, "商品不存在");
                }
                JsonObject data = new JsonObject();
                data.add("id", goods.get("id"));
                data.add("name", goods.get("goods_name"));
                data.add("introduce", goods.get("introduce"));
                data.add("price", goods.get("goods_price"));
                data.add("pic", goods.get("goods_pic"));
                data.add("pics", goods.get("pics"));
                data.add("content", goods.get("content"));
                data.addProperty("is_attr", goods.getAsJsonArray("specs").size() > 0 ? 1 : 0);
                data.add("attr", goods.get("attr"));
                data.add("compose", goods.get("specs"));
                return Store.ok("获取成功", data);
            }
            case "goods": {
                // a page of the goods listed, "number" a page; of one category (cate_id) and with a word
                // in the name or the introduction (keyword) when these are given
                int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
                int number = Math.max(1, Integer.parseInt(params.getOrDefault("number", "10")));
                String cate = params.getOrDefault("cate_id", "");
                String keyword = params.getOrDefault("keyword", "");
                JsonArray found = new JsonArray();
                for (JsonElement element : store.data.getAsJsonArray("goods")) {
                    JsonObject goods = element.getAsJsonObject();
                    if ((cate.isEmpty() || goods.get("cate_id").getAsString().equals(cate))
                            && (goods.get("goods_name").getAsString().contains(keyword)
                            || goods.get("introduce").getAsString().contains(keyword))) {
                        found.add(goods);
                    }
                }
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * number; i < Math.min(found.size(), page * number); i++) {
                    JsonObject goods = found.get(i).getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("id", goods.get("id"));
                    item.add("name", goods.get("goods_name"));
                    item.add("introduce", goods.get("introduce"));
                    item.add("price", goods.get("goods_price"));
                    item.add("pic", goods.get("goods_pic"));
                    item.addProperty("is_attr", goods.getAsJsonArray("specs").size() > 0 ? 1 : 0);
                    item.add("attr", goods.get("attr"));
                    item.add("compose", goods.get("specs"));
                    data.add(item);
                }
                return Store.ok("获取成功", data);
            }
            case "packageDateils": {
                JsonObject pack = memberPackage(store, params.getOrDefault("id", ""));
                if (pack == null) {
                    return Store.fail(0, "套餐不存在");
                }
                JsonObject data = pack.deepCopy();
                data.remove("plans");
                return Store.ok("获取成功", data);
            }
            case "packageCollocation": {
                JsonObject pack = memberPackage(store, params.getOrDefault("package_id", ""));
                if (pack == null) {
                    return Store.fail(0, "套餐不存在");
                }
                return Store.ok("获取成功", pack.get("plans"));
            }
            case "goodsActivity": {
                JsonObject gift = store.data.getAsJsonObject("gift_package");
                JsonObject data = gift.deepCopy();
                data.remove("give_goods_id");
                String uid = params.getOrDefault("uid", "");
                data.addProperty("is_purchase", giftOrder(store, uid, "3", null) == null ? 0 : 1);
                JsonObject goods = goods(store, gift.get("give_goods_id").getAsString());
                JsonObject give = new JsonObject();
                give.add("id", goods.get("id"));
                give.add("name", goods.get("goods_name"));
                give.add("price", goods.get("goods_price"));
                give.add("pics", goods.get("pics"));
                give.addProperty("is_receive", giftOrder(store, uid, "4", today()) == null ? 0 : 1);
                data.add("give_goods", give);
                return Store.ok("获取成功", data);
            }
            default:
                return null;
        }
    }

    /** The member package with this id (seed key "packages", each with its preset plans "plans"), or null. */
    static JsonObject memberPackage(Store store, String id) {
        for (JsonElement element : store.data.getAsJsonArray("packages")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The user's paid order of the gift package (order_type 3) or of a free gift (order_type 4), paid on the
     * day "day" (yyyy-MM-dd) unless it is null; or null.
     */
    static JsonObject giftOrder(Store store, String uid, String orderType, String day) {
        for (JsonElement element : Order.orders(store)) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("uid").getAsString().equals(uid) && order.get("order_type").getAsString().equals(orderType)
                    && order.get("status").getAsInt() != 0
                    && (day == null || order.get("pay_time").getAsString().startsWith(day))) {
                return order;
            }
        }
        return null;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * The goods with this id (seed key "goods"), or null. A goods with specs lists its spec groups in
     * "attr" ([{type_name, val: [{val_id, val_name}]}]) and in "specs" each combination that can be
     * bought: {id, attr_name, price, val_ids: [one val_id a group]}; its detail hands "specs" on as "compose".
     */
    static JsonObject goods(Store store, String id) {
        for (JsonElement element : store.data.getAsJsonArray("goods")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The combination of this goods with this compose id, or null. */
    static JsonObject compose(JsonObject goods, String composeId) {
        for (JsonElement element : goods.getAsJsonArray("specs")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(composeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
