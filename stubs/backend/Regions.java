// Part of the backend stand-in: the regions from the seed data, and the region nearest a point.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Regions {

    final List<Map<String, Object>> regions;
    final List<Map<String, Object>> cities;

    Regions(BackendServer backend) {
        regions = BackendServer.list(backend.seed.get("regions"));
        cities = BackendServer.list(backend.seed.get("cities"));
        // Cities (depth 2) with their initials; a city's districts (depth 3) by city_id; or the
        // cities with the initials, or the cities whose name holds the text (the app takes each
        // search hit as a city).
        backend.route("site/AreaChina/index", true, call -> {
            List<Map<String, Object>> found = new java.util.ArrayList<>();
            String cityId = call.get("city_id");
            String initials = call.get("initials").toUpperCase();
            String name = call.get("name");
            for (Map<String, Object> city : cities) {
                if (!cityId.isEmpty()) continue;
                if (initials.isEmpty() ? city.get("name").toString().contains(name) : initials.equals(city.get("initials"))) {
                    Map<String, Object> entry = new LinkedHashMap<>(city);
                    entry.put("depth", "2");
                    found.add(entry);
                }
            }
            for (Map<String, Object> district : regions) {
                if (!cityId.isEmpty() && cityId.equals(district.get("city_code"))) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("id", district.get("code"));
                    entry.put("code", district.get("code"));
                    entry.put("name", district.get("name"));
                    entry.put("depth", "3");
                    entry.put("pid", district.get("city_code"));
                    entry.put("pcode", district.get("city_code"));
                    entry.put("pname", district.get("city_name"));
                    found.add(entry);
                }
            }
            return found;
        });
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
