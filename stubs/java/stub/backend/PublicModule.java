package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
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
            case "getVersion": {
                // The app's releases in order; the first is the one it ships as. The newest is
                // offered only when it is newer than that one.
                JsonArray releases = store.data.getAsJsonArray("versions");
                JsonObject newest = null;
                for (JsonElement element : releases) {
                    JsonObject release = element.getAsJsonObject();
                    if (release.get("type").getAsString().equals(params.get("type")) && (newest == null
                            || release.get("version_number").getAsDouble() > newest.get("version_number").getAsDouble())) {
                        newest = release;
                    }
                }
                double shipped = releases.get(0).getAsJsonObject().get("version_number").getAsDouble();
                if (newest == null || newest.get("version_number").getAsDouble() <= shipped) {
                    return Store.ok("当前已为最新版本", new JsonPrimitive(""));
                }
                return Store.ok("有新版本", newest);
            }
            case "getCustomerService":
                return Store.ok("获取成功", store.data.get("service"));
            case "customerDemandParameter":
                return Store.ok("获取成功", store.data.get("parameters"));
            case "base64ImgUpload": {
                // a data: URI; the app sends each '+' of its base64 as the text %2B, with line breaks
                String img = params.getOrDefault("img", "");
                int comma = img.indexOf("base64,");
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(img.substring(comma + 7).replace("%2B", "+").replace(' ', '+'));
                } catch (IllegalArgumentException e) {
                    bytes = new byte[0];
                }
                if (!img.startsWith("data:image/") || comma < 0 || bytes.length == 0) {
                    return Store.fail(0, "图片上传失败");
                }
                String name = "upload/" + (store.uploads.size() + 1) + ".png";
                store.uploads.put(name, bytes);
                JsonObject data = new JsonObject();
                data.addProperty("url_whole", "https://backend.example/img/" + name);
                return Store.ok("上传成功", data);
            }
            default:
                return null;
        }
    }
}
