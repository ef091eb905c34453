package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/Pay. */
class Pay implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            default:
                return null;
        }
    }
}
