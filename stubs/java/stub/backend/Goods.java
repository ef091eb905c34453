package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
