/* Stand-in backend: the calls of the jobs board (JobActivity, JobShowActivity, JobAddActivity, MyJobActivity). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class JobCalls {

	static final int SIZE = 10;

	/** Newest first (the highest id). */
	static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort((a, b) -> Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id")));
		return rows;
	}

	static void register(Backend b) {
		// the city's job ads, a page of them, each telling the number of pages
		b.on("list.ashx:job", (s, p) -> {
			List<JSONObject> rows = newest(s.rows("job", "city", p.get("city")));
			JSONArray out = new JSONArray();
			JSONArray page = Backend.page(rows, p.get("page"), SIZE);
			for (int i = 0; i < page.length(); i++)
				out.put(Backend.pick(page.getJSONObject(i), "litpic", "id", "title", "price", "need_num")
						.put("pagecount", (rows.size() + SIZE - 1) / SIZE));
			return out;
		});
		// one job ad with its enterprise's name
		b.on("list.ashx:jobinfo", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject j : s.rows("job", "id", p.get("code"), "city", p.get("city"))) {
				JSONObject e = s.row("enterpris", "enterpris_code", j.getString("enterpris_code"));
				out.put(Backend.pick(j, "title", "need_num", "price", "degree", "work_years", "sex", "age_min",
						"gjoblianxiren", "tel", "email", "enterpris_code", "addtime", "description")
						.put("enterpris_name", e == null ? "" : e.getString("enterpris_name")));
			}
			return out;
		});
		// a member's own enterprises
		b.on("user.ashx:user_Enterpris", (s, p) -> {
			JSONArray page = Backend.page(s.rows("enterpris", "user_code", p.get("userCode")), p.get("page"), SIZE);
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++)
				out.put(Backend.pick(page.getJSONObject(i), "enterpris_code", "enterpris_name"));
			return out;
		});
		// a member's own job ads, a page of them, each telling the number of pages
		b.on("user.ashx:Myjob", (s, p) -> {
			List<JSONObject> rows = newest(s.rows("job", "user_code", p.get("userCode")));
			JSONArray page = Backend.page(rows, p.get("page"), SIZE);
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++)
				out.put(Backend.pick(page.getJSONObject(i), "addtime", "id", "title", "description")
						.put("pagecount", (rows.size() + SIZE - 1) / SIZE));
			return out;
		});
		// a job ad to edit
		b.on("user.ashx:job_info", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject j : s.rows("job", "id", p.get("id")))
				out.put(Backend.pick(j, "title", "price", "gjoblianxiren", "tel", "email", "description"));
			return out;
		});
		// saves a new job ad, or the one whose id is "code"; answers its id, or "0"
		b.on("user.ashx:jobadd", (s, p) -> {
			JSONObject j;
			if (p.containsKey("code")) {
				j = s.row("job", "id", p.get("code"));
				if (j == null) return "0";
			} else {
				j = Backend.pick(new JSONObject(), "need_num", "degree", "work_years", "sex", "age_min", "litpic");
				j.put("id", s.newCode("")).put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				s.insert("job", j);
			}
			j.put("title", p.get("title")).put("price", p.get("yuexin")).put("gjoblianxiren", p.get("lxr"))
					.put("tel", p.get("lxdh")).put("email", p.get("yx")).put("description", p.get("content"))
					.put("enterpris_code", p.get("enterpris_code")).put("city", p.get("cityId"))
					.put("user_code", p.get("userCode"));
			return j.getString("id");
		});
		b.on("user.ashx:job_del", (s, p) -> {
			JSONObject j = s.row("job", "id", p.get("id"));
			if (j == null) return "0";
			s.delete("job", j);
			return "1";
		});
	}
}
