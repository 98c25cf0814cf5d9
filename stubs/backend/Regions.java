// Part of the backend stand-in: the regions from the seed data, and the region nearest a point.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Regions {

    final List<Map<String, Object>> regions;

    Regions(BackendServer backend) {
        regions = BackendServer.list(backend.seed.get("regions"));
        backend.route("site/AreaChina/areaGetByCoordinate", true, call -> {
            double lat = Orders.num(call.get("lat"));
            double lng = Orders.num(call.get("lng"));
            Map<String, Object> nearest = null;
            for (Map<String, Object> region : regions) {
                if (nearest == null || Orders.distanceKm(lat, lng, Orders.num(region.get("lat")), Orders.num(region.get("lng")))
                        < Orders.distanceKm(lat, lng, Orders.num(nearest.get("lat")), Orders.num(nearest.get("lng")))) {
                    nearest = region;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("district_name", nearest.get("name"));
            data.put("district_code", nearest.get("code"));
            data.put("district_id", nearest.get("code"));
            data.put("city_code", nearest.get("city_code"));
            data.put("city_name", nearest.get("city_name"));
            data.put("city_id", nearest.get("city_code"));
            return data;
        });
    }
}
