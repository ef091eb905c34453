package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/Public: the site's pages and settings. */
class PublicModule implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "singlePage": {
                JsonObject pages = store.data.getAsJsonObject("pages");
                String mark = params.getOrDefault("mark", "");
                if (!pages.has(mark)) {
                    return Store.fail(0, "页面不存在");
                }
                JsonObject data = new JsonObject();
                data.add("content", pages.get(mark));
                return Store.ok("获取成功", data);
            }
            default:
                return null;
        }
    }
}
