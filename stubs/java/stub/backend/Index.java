/*
 * Serves the home page from the seed data, cutting each member package to five fields and each
 * notice to its id and title, and one whole notice by id, failing with code 0 when none matches;
 * any other action gives null.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/Index. */
class Index implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "index": {
                // the home page: categories, member packages, notice titles, banners and the ad image
                JsonObject data = new JsonObject();
                data.add("cate", store.data.get("cates"));
                JsonArray packages = new JsonArray();
                for (JsonElement element : store.data.getAsJsonArray("packages")) {
                    JsonObject pack = element.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "rank_name", "introduce", "price", "pic"}) {
                        row.add(key, pack.get(key));
                    }
                    packages.add(row);
                }
                data.add("package", packages);
                JsonArray notices = new JsonArray();
                for (JsonElement element : store.data.getAsJsonArray("notices")) {
                    JsonObject row = new JsonObject();
                    row.add("id", element.getAsJsonObject().get("id"));
                    row.add("title", element.getAsJsonObject().get("title"));
                    notices.add(row);
                }
                data.add("notice", notices);
                data.add("banner", store.data.get("banners"));
                data.add("ad_pic", store.data.get("ad_pic"));
                return Store.ok("获取成功", data);
            }
            case "noticeDetails": {
                // Not named by the app's code (Activity_GongGao is written for it): one notice by its
                // id, {id, title, add_time, content}, shaped like User/messageDetails.
                for (JsonElement element : store.data.getAsJsonArray("notices")) {
                    if (element.getAsJsonObject().get("id").getAsString().equals(params.get("id"))) {
                        return Store.ok("获取成功", element);
                    }
                }
                return Store.fail(0, "公告不存在");
            }
            default:
                return null;
        }
    }
}
