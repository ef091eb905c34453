package stub.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** /api.php/Logreg: log in, send an SMS code, reset a password with it. */
class Logreg implements StubServer.Module {

    @Override
    public JsonObject handle(Store store, String action, Map<String, String> params) {
        switch (action) {
            case "login": {
                JsonObject user = store.userByPhone(params.getOrDefault("phone", ""));
                if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
                    return Store.fail(0, "手机号或密码错误");
                }
                String token = store.newToken();
                user.addProperty("token", token);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("uid", user.get("uid").getAsString());
                return Store.ok("登录成功", data);
            }
            case "sendCode": {
                String phone = params.getOrDefault("phone", "");
                if (store.userByPhone(phone) == null) {
                    return Store.fail(0, "该手机号未注册");
                }
                String code = store.newSmsCode();
                store.smsCodes.put(phone, code);
                // In this stub the SMS code is only printed to standard output, while the real
                // sendCode sends it to the phone by SMS.
                System.out.println("[SMS stand-in] code for " + phone + ": " + code);
                return Store.ok("发送成功", new JsonObject());
            }
            case "modifyPassword": {
                String phone = params.getOrDefault("phone", "");
                String code = store.smsCodes.get(phone);
                JsonObject user = store.userByPhone(phone);
                if (user == null || code == null || !code.equals(params.get("code"))) {
                    return Store.fail(0, "验证码错误");
                }
                String password = params.getOrDefault("password", "");
                if (password.isEmpty() || !password.equals(params.get("password_two"))) {
                    return Store.fail(0, "两次输入的密码不一致");
                }
                user.addProperty("password", password);
                store.smsCodes.remove(phone);
                return Store.ok("密码修改成功", new JsonObject());
            }
            default:
                return null;
        }
    }
}
