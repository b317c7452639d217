/* Stand-in backend: the calls of the home tab and of choosing a city. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class HomeCalls {

	static void register(Backend b) {
		// per-category counts of the city's enterprises
		b.on("list.ashx:tongji", (s, p) -> {
			Map<String, Integer> n = new LinkedHashMap<>();
			for (JSONObject e : s.rows("enterpris", "city", p.get("city")))
				n.merge(e.optString("spread_category_code"), 1, Integer::sum);
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Integer> c : n.entrySet())
				out.put(new JSONObject().put("spread_category_code", c.getKey()).put("num", String.valueOf(c.getValue())));
			return out;
		});
		// the city's ads, each naming its enterprise
		b.on("ad.ashx", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : s.rows("ad", "city", p.get("city"))) {
				JSONObject e = s.row("enterpris", "enterpris_code", a.getString("enterpris_code"));
				out.put(new JSONObject().put("litpic", a.getString("litpic"))
						.put("enterpris_code", e.getString("enterpris_code")).put("enterpris_name", e.getString("enterpris_name")));
			}
			return out;
		});
		// the city whose name the address holds
		b.on("list.ashx:getcity", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.rows("city"))
				if (p.getOrDefault("address", "").contains(c.getString("cityName"))) out.put(c);
			return out;
		});
		b.on("list.ashx:city", (s, p) -> Backend.array(s.rows("city")));
	}
}
