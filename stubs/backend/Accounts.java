// Part of the backend stand-in: riders' accounts — verification codes, registration, login and
// password reset, with the rules the app relies on.
package backend;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {

    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    private final BackendServer backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();

    Accounts(BackendServer backend) {
        this.backend = backend;
        backend.route("admin/User/getRegisterCode", false, call -> {
            String mobile = checkMobile(call.get("mobile"));
            if (find(mobile) != null) throw new BackendServer.Refusal(300, "该手机号已注册");
            return issueCode(mobile, "register");
        });
        backend.route("site/User/dataRegistered", false, call -> {
            String mobile = checkMobile(call.get("mobile"));
            checkCode(mobile, "register", call.get("code"));
            String password = checkPassword(call.get("password"));
            if (!password.equals(call.get("password_again"))) throw new BackendServer.Refusal(300, "两次密码不一致");
            synchronized (backend.riders) {
                if (find(mobile) != null) throw new BackendServer.Refusal(300, "该手机号已注册");
                Map<String, Object> rider = new LinkedHashMap<>();
                rider.put("id", String.valueOf(backend.riders.size() + 1));
                rider.put("mobile", mobile);
                rider.put("password", password);
                rider.put("name", "");
                rider.put("identity_status", "0");
                rider.put("work_status", "0");
                backend.riders.add(rider);
            }
            codes.remove("register" + mobile);
            return null;
        });
        backend.route("site/User/loginActionByRider", false, call -> {
            Map<String, Object> rider = find(call.get("user_name"));
            if (rider == null) throw new BackendServer.Refusal(300, "用户不存在");
            if (!call.get("user_password").equals(rider.get("password"))) throw new BackendServer.Refusal(300, "密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            backend.tokens.put(token, rider);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("access_token", token);
            data.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            data.put("expires_in", "7200");
            data.put("user_id", rider.get("id"));
            data.put("dispatch_mode", settings().get("dispatch_mode"));
            return data;
        });
        backend.route("admin/User/getPwdFindCode", false, call -> {
            String mobile = checkMobile(call.get("mobile"));
            if (find(mobile) == null) throw new BackendServer.Refusal(300, "该手机号未注册");
            return issueCode(mobile, "reset");
        });
        backend.route("admin/User/pwdFind", false, call -> {
            String mobile = checkMobile(call.get("mobile"));
            Map<String, Object> rider = find(mobile);
            if (rider == null) throw new BackendServer.Refusal(300, "该手机号未注册");
            checkCode(mobile, "reset", call.get("code"));
            rider.put("password", checkPassword(call.get("password")));
            codes.remove("reset" + mobile);
            backend.tokens.values().remove(rider);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> settings() {
        return (Map<String, Object>) backend.seed.get("settings");
    }

    Map<String, Object> find(String mobile) {
        for (Map<String, Object> rider : backend.riders) {
            if (mobile.equals(rider.get("mobile"))) return rider;
        }
        return null;
    }

    String lastCode(String mobile) {
        for (String purpose : new String[]{"register", "reset", "change"}) {
            String[] code = codes.get(purpose + mobile);
            if (code != null) return code[0];
        }
        return null;
    }

    private static String checkMobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new BackendServer.Refusal(300, "手机号格式不正确");
        return mobile;
    }

    private static String checkPassword(String password) {
        if (password.length() < 6) throw new BackendServer.Refusal(300, "密码至少6位");
        return password;
    }

    /** Issues a 6-digit code for the mobile and purpose, valid for five minutes. */
    Map<String, Object> issueCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
        return null;
    }

    void checkCode(String mobile, String purpose, String given) {
        String[] code = codes.get(purpose + mobile);
        if (code == null || !code[0].equals(given) || System.currentTimeMillis() > Long.parseLong(code[1])) {
            throw new BackendServer.Refusal(300, "验证码错误或已过期");
        }
    }
}
