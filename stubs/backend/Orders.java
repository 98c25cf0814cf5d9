// Part of the backend stand-in: the order hall and the riders' waybills — listing by status and
// page with the app's sort orders, the hall's filters, grabbing, and details.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Orders {

    static final int PAGE_SIZE = 6;

    private final BackendServer backend;
    final List<Map<String, Object>> orders;

    Orders(BackendServer backend) {
        this.backend = backend;
        this.orders = BackendServer.list(backend.seed.get("orders"));
        backend.route("site/AppApi/waybillListByRider", true, call -> {
            String status = call.get("waybill_status");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> order : orders) {
                if (call.rider.get("id").equals(order.get("rider_id"))
                        && (status.isEmpty() || status.equals(str(order.get("waybill_status"))))) {
                    mine.add(order);
                }
            }
            return page(mine, call);
        });
        backend.route("site/AppApi/orderHallToGrabByRider", true, call -> {
            List<Map<String, Object>> hall = new ArrayList<>();
            for (Map<String, Object> order : orders) {
                if ("0".equals(str(order.get("waybill_status"))) && matchesHallFilter(order, call)) hall.add(order);
            }
            return page(hall, call);
        });
        backend.route("site/AppApi/grabOrder", true, call -> {
            synchronized (orders) {
                Map<String, Object> order = find(call.get("id"));
                if (!"0".equals(str(order.get("waybill_status")))) throw new BackendServer.Refusal(300, "订单已被抢");
                order.put("waybill_status", 1);
                order.put("rider_id", call.rider.get("id"));
                order.put("rider_time", System.currentTimeMillis() / 1000);
                return null;
            }
        });
        backend.route("site/AppApi/orderDetailToGrabByRider", true, call -> {
            Map<String, Object> order = find(call.get("id"));
            if (!"0".equals(str(order.get("waybill_status")))) throw new BackendServer.Refusal(300, "订单已被抢");
            return order;
        });
        backend.route("site/AppApi/waybillDetailByRider", true, call -> mine(call));
    }

    static String str(Object value) {
        if (value instanceof Double && (Double) value == Math.floor((Double) value)) return String.valueOf(((Double) value).longValue());
        return value == null ? "" : String.valueOf(value);
    }

    static double num(Object value) {
        String text = str(value);
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    Map<String, Object> find(String id) {
        for (Map<String, Object> order : orders) {
            if (str(order.get("id")).equals(id)) return order;
        }
        throw new BackendServer.Refusal(300, "订单不存在");
    }

    /** The calling rider's waybill with the id. */
    Map<String, Object> mine(BackendServer.Call call) {
        Map<String, Object> order = find(call.get("id"));
        if (!call.rider.get("id").equals(order.get("rider_id"))) throw new BackendServer.Refusal(300, "订单不存在");
        return order;
    }

    /** Sorted by order_type (1 newest, 2 nearest, 3 heaviest), then the page asked for. */
    private static BackendServer.Page page(List<Map<String, Object>> list, BackendServer.Call call) {
        Comparator<Map<String, Object>> order;
        switch (call.get("order_type")) {
            case "2":
                order = Comparator.comparingDouble(o -> num(o.get("wl_distance")));
                break;
            case "3":
                order = Comparator.comparingDouble(o -> -num(o.get("wl_weight")));
                break;
            default:
                order = Comparator.comparing((Map<String, Object> o) -> str(o.get("create_at"))).reversed();
                break;
        }
        list.sort(order);
        int page = call.get("page").isEmpty() ? 1 : Integer.parseInt(call.get("page"));
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return new BackendServer.Page(new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size()))), PAGE_SIZE);
    }

    /**
     * type 1: pick-up within the radius (km) of the address's place; 2: the rider's region; 3: near a
     * point; 4: pickup and delivery regions, each a comma-joined list of codes.
     */
    private boolean matchesHallFilter(Map<String, Object> order, BackendServer.Call call) {
        switch (call.get("type")) {
            case "1":
                double[] place = place(call.get("address"));
                return place != null && distanceKm(num(order.get("shop_lat")), num(order.get("shop_lng")), place[0], place[1])
                        <= num(call.get("radius"));
            case "2":
                return inRegion(order.get("shop_district_code"), call.get("code")) || inRegion(order.get("user_district_code"), call.get("code"));
            case "3":
                return distanceKm(num(order.get("shop_lat")), num(order.get("shop_lng")),
                        num(call.get("lat")), num(call.get("lng"))) <= 10;
            case "4":
                return (call.get("code").isEmpty() || inAnyRegion(order.get("shop_district_code"), call.get("code")))
                        && (call.get("user_code").isEmpty() || inAnyRegion(order.get("user_district_code"), call.get("user_code")));
            default:
                return true;
        }
    }

    /** A district is in a region when its code starts with the region's code less trailing zeros. */
    static boolean inRegion(Object district, String region) {
        String prefix = region.replaceAll("0+$", "");
        return !prefix.isEmpty() && str(district).startsWith(prefix);
    }

    private static boolean inAnyRegion(Object district, String regions) {
        for (String region : regions.split(",")) {
            if (inRegion(district, region)) return true;
        }
        return false;
    }

    /** Where an address is (no geocoder here): the first shop or customer address that holds the text. */
    private double[] place(String address) {
        if (address.isEmpty()) return null;
        for (Map<String, Object> order : orders) {
            for (String side : new String[]{"shop", "user"}) {
                if (str(order.get(side + "_address")).contains(address)) {
                    return new double[]{num(order.get(side + "_lat")), num(order.get(side + "_lng"))};
                }
            }
        }
        return null;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
