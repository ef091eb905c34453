package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/Goods. */
class Goods implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "goods": {
                // a page of the goods, of one category (cate_id) and with a word in the name or the
                // introduction (keyword) when these are given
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
                int number = Integer.parseInt(params.getOrDefault("number", "10"));
                int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * number;
                JsonArray page = new JsonArray();
                for (int i = Math.max(from, 0); i < Math.min(from + number, found.size()); i++) {
                    JsonObject goods = found.get(i).getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("id", goods.get("id"));
                    row.add("name", goods.get("goods_name"));
                    row.add("introduce", goods.get("introduce"));
                    row.add("price", goods.get("goods_price"));
                    row.add("pic", goods.get("goods_pic"));
                    row.addProperty("is_attr", goods.getAsJsonArray("specs").size() > 0 ? 1 : 0);
                    row.add("attr", goods.get("attr"));
                    page.add(row);
                }
                return Store.ok("获取成功", page);
            }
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
            default:
                return null;
        }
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
