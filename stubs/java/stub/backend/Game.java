package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The game server's one call the app makes (https://game.example/index/Pro/is_game): whether the
 * game is open and the link of its page. The game itself is not rebuilt: the link leads to a plain
 * page the stand-in serves (stubs/data/img/game.html).
 */
class Game implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        return action.equals("is_game") ? Store.ok("获取成功", store.data.get("game")) : null;
    }
}
