// Part of the backend stand-in: the rider's profile (name, avatar, photos, duty status, phone and
// password changes), the map's delivery points and location track, version info and the
// customer-service phones.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Profile {

    final List<Map<String, Object>> tracks = new ArrayList<>();

    /** What the driver and car form sends and the driver's page shows. */
    private static final String[] DRIVER_FIELDS = {"real_name", "plate_number", "vehicle_id", "total_weight", "vehicle_length",
            "vehicle_width", "vehicle_height", "loading_capacity", "pattern_id", "identity_img", "license_img", "vehicle_img"};

    Profile(BackendServer backend) {
        Accounts accounts = backend.accounts;
        backend.route("site/AppApi/riderDetail", true, call -> {
            Map<String, Object> data = new LinkedHashMap<>(call.rider);
            data.remove("password");
            for (String key : new String[]{"name", "img", "reject_reason"}) {
                data.putIfAbsent(key, "");
            }
            for (String key : DRIVER_FIELDS) {
                data.putIfAbsent(key, "");
            }
            putPatternName(backend, call.rider, data);
            return data;
        });
        backend.route("site/AppApi/workStatus", true, call -> {
            String status = call.get("status");
            if (!"0".equals(status) && !"1".equals(status)) throw new BackendServer.Refusal(300, "状态错误");
            call.rider.put("work_status", status);
            return null;
        });
        backend.route("site/User/personalNameUpdateBySite", true, call -> {
            if (call.get("name").isEmpty()) throw new BackendServer.Refusal(300, "昵称不能为空");
            call.rider.put("name", call.get("name"));
            return null;
        });
        backend.route("site/User/personalInfoUpdateByUser", true, call -> {
            byte[] img = call.files.get("img");
            if (img == null) throw new BackendServer.Refusal(300, "请选择头像");
            call.rider.put("img", backend.storeUpload(img));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("img", call.rider.get("img"));
            return data;
        });
        backend.route("site/User/personalImgUploadBySite", true, call -> {
            byte[] img = call.files.get("img");
            if (img == null) throw new BackendServer.Refusal(300, "请选择图片");
            return backend.storeUpload(img);
        });
        backend.route("site/AppApi/patternDownListByRider", true, call -> backend.seed.get("patterns"));
        backend.route("site/User/dataDetail", true, call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : DRIVER_FIELDS) data.put(key, Orders.str(call.rider.get(key)));
            data.put("identity_status", call.rider.get("identity_status"));
            putPatternName(backend, call.rider, data);
            return data;
        });
        // The driver's data goes to review (identity status 2) once both ID sides, the licence
        // and a vehicle photo are there.
        backend.route("site/User/dataPush", true, call -> {
            if (call.get("identity_img").split("\\|").length != 2) throw new BackendServer.Refusal(300, "请上传身份证正反面");
            if (call.get("license_img").isEmpty() || call.get("vehicle_img").isEmpty()) throw new BackendServer.Refusal(300, "请上传驾驶证及车辆照片");
            for (String key : DRIVER_FIELDS) call.rider.put(key, call.get(key));
            call.rider.put("identity_status", "2");
            call.rider.put("reject_reason", "");
            return null;
        });
        backend.route("site/AppApi/waybillCoordinatePoints", true, call -> {
            List<Map<String, Object>> points = new ArrayList<>();
            String search = call.get("search");
            for (Map<String, Object> order : backend.orders.orders) {
                if (call.rider.get("id").equals(order.get("rider_id")) && "2".equals(Orders.str(order.get("waybill_status")))
                        && (search.isEmpty() || Orders.str(order.get("user_address")).contains(search)
                        || Orders.str(order.get("waybill_number")).contains(search))) {
                    points.add(order);
                }
            }
            return points;
        });
        backend.route("site/AppApi/waybillTrackGet", true, call -> {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("rider_id", call.rider.get("id"));
            point.put("waybill_ids", call.get("waybill_ids"));
            point.put("lat", call.get("waybill_lat"));
            point.put("lng", call.get("waybill_lng"));
            point.put("time", System.currentTimeMillis());
            synchronized (tracks) {
                tracks.add(point);
            }
            return null;
        });
        backend.route("site/AppApi/waybillStatisticsTimeList", true, call -> backend.seed.get("statistics_ranges"));
        backend.route("site/AppApi/waybillStatisticsByRider", true, call -> {
            // The range's days back from today; none or 0 counts every waybill.
            int days = 0;
            for (Map<String, Object> range : BackendServer.list(backend.seed.get("statistics_ranges"))) {
                if (range.get("id").equals(call.get("id"))) days = (int) Orders.num(range.get("days"));
            }
            String since = days == 0 ? "" : java.time.LocalDate.now().minusDays(days - 1).toString();
            int receive = 0, finish = 0, reject = 0;
            double weight = 0, distance = 0;
            for (Map<String, Object> order : backend.orders.orders) {
                if (!call.rider.get("id").equals(order.get("rider_id")) || Orders.str(order.get("create_at")).compareTo(since) < 0) continue;
                receive++;
                String status = Orders.str(order.get("waybill_status"));
                if ("3".equals(status)) {
                    finish++;
                    weight += Orders.num(order.get("wl_weight"));
                    distance += Orders.num(order.get("wl_distance"));
                } else if ("5".equals(status)) {
                    reject++;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("waybill_receive", String.valueOf(receive));
            data.put("waybill_finish", String.valueOf(finish));
            data.put("waybill_reject", String.valueOf(reject));
            data.put("waybill_weight", String.format("%.0f", weight));
            data.put("waybill_distance", String.format("%.1f", distance));
            return data;
        });
        // The update the version check offers: a stand-in package, not one signed as the app.
        backend.uploads.put("app.apk", "update package stand-in".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        backend.route("site/AppApi/checkVersion", false, call -> backend.seed.get("version"));
        backend.route("site/AppApi/customerServiceBySite", true, call -> accounts.settings().get("site_phone"));
        backend.route("site/AppApi/customerService", false, call -> accounts.settings().get("customer_service_phone"));
        backend.route("site/AppApi/mobileOriginalBySite", true, call -> call.rider.get("mobile"));
        backend.route("site/User/personalPasswordUpdateByUser", true, call -> {
            if (!call.get("old_password").equals(call.rider.get("password"))) throw new BackendServer.Refusal(300, "原密码错误");
            if (call.get("new_password").length() < 6) throw new BackendServer.Refusal(300, "密码至少6位");
            if (!call.get("new_password").equals(call.get("renew_password"))) throw new BackendServer.Refusal(300, "两次密码不一致");
            call.rider.put("password", call.get("new_password"));
            backend.tokens.values().remove(call.rider);
            return null;
        });
        backend.route("admin/User/getMobileChangeCode", true, call -> {
            String mobile = call.get("mobile");
            if (!mobile.matches("1\\d{10}")) throw new BackendServer.Refusal(300, "手机号格式不正确");
            if (accounts.find(mobile) != null) throw new BackendServer.Refusal(300, "该手机号已注册");
            return accounts.issueCode(mobile, "change");
        });
        backend.route("site/User/mobileChange", true, call -> {
            String mobile = call.get("mobile");
            accounts.checkCode(mobile, "change", call.get("code"));
            if (accounts.find(mobile) != null) throw new BackendServer.Refusal(300, "该手机号已注册");
            call.rider.put("mobile", mobile);
            backend.tokens.values().remove(call.rider);
            return null;
        });
    }

    /** The name of the rider's work type (pattern). */
    private static void putPatternName(BackendServer backend, Map<String, Object> rider, Map<String, Object> data) {
        for (Map<String, Object> pattern : BackendServer.list(backend.seed.get("patterns"))) {
            if (pattern.get("id").equals(rider.get("pattern_id"))) data.put("pattern_name", pattern.get("pattern_name"));
        }
    }
}
