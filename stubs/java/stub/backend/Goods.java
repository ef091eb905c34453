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
                return Store.ok("获取成功", goods.deepCopy());
            }
            default:
                return null;
        }
    }

    /**
     * The goods with this id (seed key "goods"), or null. A goods with specs (is_attr 1) lists its
     * spec groups in "attr" ([{type_name, val: [{val_id, val_name}]}]) and in "compose" each
     * combination that can be bought: {id, val_ids: [one val_id a group], name, price, stock}.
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
        for (JsonElement element : goods.getAsJsonArray("compose")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(composeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
