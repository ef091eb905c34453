package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/Index. */
class Index implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            default:
                return null;
        }
    }
}
