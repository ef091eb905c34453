package stub.backend;

import com.google.gson.JsonObject;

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
