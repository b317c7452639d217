/* Stand-in backend: the calls of the home and type tabs (IndexActivity, TypeIndexActivity), of choosing a city
   and of the enterprise list that ShangBangActivity and MapActivity read (enterpris_tuiguang). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeCalls {

	static final int SIZE = 10;

	static double num(JSONObject r, String f, double missing) {
		try {
			return Double.parseDouble(r.optString(f));
		} catch (NumberFormatException e) {
			return missing;
		}
	}

	static double dist(JSONObject e, double lat, double lng) {
		double dLat = num(e, "position_y", 0) - lat, dLng = num(e, "position_x", 0) - lng;
		return dLat * dLat + dLng * dLng;
	}

	/** A page of rows, each telling the number of pages (pagecount). */
	static JSONArray page(List<JSONObject> rows, String page, String... fields) throws Exception {
		JSONArray out = new JSONArray(), pg = Backend.page(rows, page, SIZE);
		for (int i = 0; i < pg.length(); i++)
			out.put(Backend.pick(pg.getJSONObject(i), fields).put("pagecount", (rows.size() + SIZE - 1) / SIZE));
		return out;
	}

	/** A list (榜单) with its first enterprise's name and summary and its popularity (its enterprises' appraisals). */
	static JSONObject list(Backend s, JSONObject l) throws Exception {
		List<JSONObject> es = s.rows("enterpris", "list_code", l.getString("list_code"));
		double hits = 0;
		for (JSONObject e : es) hits += num(e, "enterpris_appraise_count", 0);
		return new JSONObject(l.toString()).put("hits", hits)
				.put("enterpris_name", es.isEmpty() ? "" : es.get(0).getString("enterpris_name"))
				.put("enterpris_summary", es.isEmpty() ? "" : es.get(0).optString("enterpris_summary"));
	}

	static void register(Backend b) {
		// per-category counts of the city's enterprises, "0" for a category that has none
		b.on("list.ashx:tongji", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.rows("category")) {
				String code = c.getString("category_code");
				out.put(new JSONObject().put("spread_category_code", code)
						.put("num", String.valueOf(s.rows("enterpris", "city", p.get("city"), "spread_category_code", code).size())));
			}
			return out;
		});
		// the city's home ads, each naming its enterprise
		b.on("ad.ashx", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : s.rows("ad", "city", p.get("city"))) {
				JSONObject e = s.row("enterpris", "enterpris_code", a.getString("enterpris_code"));
				out.put(new JSONObject().put("litpic", a.getString("litpic"))
						.put("enterpris_code", e.getString("enterpris_code")).put("enterpris_name", e.getString("enterpris_name")));
			}
			return out;
		});
		// the ad of a place (code) in the city: the code of its enterprise, as plain text ("" when none)
		b.on("list.ashx:ad", (s, p) -> {
			JSONObject a = s.row("ad_position", "city", p.get("city"), "code", p.get("code"));
			return a == null ? "" : a.getString("enterpris_code");
		});
		// the city whose name the address holds
		b.on("list.ashx:getcity", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.rows("city"))
				if (p.getOrDefault("address", "").contains(c.getString("cityName"))) out.put(c);
			return out;
		});
		b.on("list.ashx:city", (s, p) -> Backend.array(s.rows("city")));
		// the categories that have enterprises in the city, each with its first enterprise
		b.on("list.ashx:typeindex", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.rows("category")) {
				JSONObject e = s.row("enterpris", "city", p.get("city"), "spread_category_code", c.getString("category_code"));
				if (e != null)
					out.put(Backend.pick(c, "category_code", "litpic", "column_name")
							.put("enterpris_name", e.getString("enterpris_name")).put("enterpris_summary", e.optString("enterpris_summary")));
			}
			return out;
		});
		// the city's lists, the most visited first
		b.on("list.ashx:renqi", (s, p) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : s.rows("list", "city", p.get("city"))) rows.add(list(s, l));
			rows.sort(Comparator.comparingDouble(l -> -num(l, "hits", 0)));
			return page(rows, p.get("page"), "list_name", "list_code", "user_real_name", "list_create_time", "litpic",
					"enterpris_name", "enterpris_summary");
		});
		// the city's news, the newest first
		b.on("list.ashx:news", (s, p) -> {
			List<JSONObject> rows = s.rows("article", "city", p.get("city"));
			rows.sort(Comparator.comparing((JSONObject a) -> a.optString("article_create_time")).reversed());
			return page(rows, p.get("page"), "article_code", "article_title", "article_summary", "litpic");
		});
		// the city's enterprises of a category, filtered by sub-category, area and business district,
		// in the chosen order: 2 popularity, 3 discount, 4 distance from lat/lng, 5 member price, 6 newest
		b.on("list.ashx:enterpris_tuiguang", (s, p) -> {
			List<JSONObject> rows = new ArrayList<>();
			String code = p.getOrDefault("code", ""), fl = p.getOrDefault("fl_code", ""),
					area = p.getOrDefault("area", ""), sq = p.getOrDefault("sq", "");
			for (JSONObject e : s.rows("enterpris", "city", p.get("city")))
				if ((code.isEmpty() || code.equals(e.optString("spread_category_code")))
						&& (fl.isEmpty() || fl.equals(e.optString("spread_category_code")) || fl.equals(e.optString("fl_code")))
						&& (area.isEmpty() || area.equals(e.optString("area_code"))) && (sq.isEmpty() || sq.equals(e.optString("sq_code"))))
					rows.add(e);
			double lat = num(new JSONObject(p), "lat", 0), lng = num(new JSONObject(p), "lng", 0);
			Comparator<JSONObject> by;
			switch (p.getOrDefault("order", "5")) {
			case "2": by = Comparator.comparingDouble(e -> -num(e, "enterpris_appraise_count", 0)); break;
			case "3": by = Comparator.comparingDouble(e -> num(e, "enterpris_B_discount", 10)); break;
			case "4": by = Comparator.comparingDouble(e -> dist(e, lat, lng)); break;
			case "6": by = Comparator.comparing((JSONObject e) -> e.optString("enterpris_create_time")).reversed(); break;
			default: by = Comparator.comparingDouble(e -> num(e, "enterpris_V_discount", 10));
			}
			rows.sort(by);
			JSONArray out = page(rows, p.get("page"), "enterpris_code", "enterpris_name", "enterpris_appraise_count", "enterpris_address",
					"enterpris_V_discount", "enterpris_B_discount", "diancai", "tags", "litpic", "bxfz", "position_x", "position_y");
			for (int i = 0; i < out.length(); i++) // no points offered: no bxfz
				if (out.getJSONObject(i).getString("bxfz").isEmpty()) out.getJSONObject(i).remove("bxfz");
			return out;
		});
	}
}
