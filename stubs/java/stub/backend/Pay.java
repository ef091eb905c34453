package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/Pay. */
class Pay implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "AliapyPayment":
            case "WechatPayment":
                // type 2: a wallet recharge order
                return "2".equals(params.get("type")) ? Wallet.payment(store, action, params) : null;
            default:
                return null;
        }
    }
}
