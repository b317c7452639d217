/* Part of the stand-in backend: the merchant's back office — shop details and their photo uploads,
 * goods and categories, tags and facilities, staff logins, consumptions and the messages they send
 * (EnterprisesAddActivity, GoodsAddActivity, GoodsTypeAddActivity, MyGoodsActivity, MyGoodsTypeActivity,
 * SelectGoodsTypeActivity, SelectMoreTypeActivity, UserManageActivity, UserAddActivity, MyConsumeActivity,
 * MyConsumeShowActivity, MyConsumeAddActivity, BaseActivity.sendMsg). */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class MerchantCalls {

	static final int SIZE = 10;

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A number as the backend writes it: 80 rather than 80.0. */
	static String text(double v) {
		return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
	}

	/** A price column: blank is 0. */
	static String price(String v) {
		return v == null || v.trim().isEmpty() ? "0" : v.trim();
	}

	/** A new code with the prefix that no row of the table has in the field. */
	static String newCode(Backend s, String table, String field, String prefix) {
		String code;
		do code = s.newCode(prefix); while (s.row(table, field, code) != null);
		return code;
	}

	/** One more than the highest number in the field. */
	static String nextId(Backend s, String table, String field) {
		int max = 0;
		for (JSONObject r : s.rows(table)) max = Math.max(max, (int) num(r.optString(field)));
		return String.valueOf(max + 1);
	}

	static JSONArray pick(List<JSONObject> rows, String... fields) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) out.put(Backend.pick(r, fields));
		return out;
	}

	static List<JSONObject> newest(List<JSONObject> rows, String field) {
		rows.sort(Comparator.comparingDouble((JSONObject r) -> -num(r.optString(field))));
		return rows;
	}

	/** A consumption as the consumption screens read it: with its member, shop and order. */
	static JSONObject consumption(Backend s, JSONObject c) throws JSONException {
		JSONObject u = s.row("user", "user_code", c.optString("user_code"));
		JSONObject e = s.row("enterpris", "enterpris_code", c.optString("enterpris_code"));
		JSONObject o = s.row("orders", "id", c.optString("order_id"));
		JSONObject none = new JSONObject();
		u = u == null ? none : u;
		e = e == null ? none : e;
		o = o == null ? none : o;
		return Backend.pick(c, "consume_id", "user_code", "enterpris_code", "order_id", "consume_date", "is_rebate",
				"is_fandian", "is_pinglun", "bangbi", "consume_money", "consume_money1", "bxfz_bb")
				.put("user_real_name", u.optString("user_real_name")).put("user_name", u.optString("user_name"))
				.put("user_mobile", u.optString("user_mobile")).put("name", o.optString("name"))
				.put("tel", o.optString("tel")).put("roomNo", o.optString("roomNo"))
				.put("enterpris_name", e.optString("enterpris_name")).put("litpic", e.optString("litpic"))
				.put("enterpris_V_discount", e.optString("enterpris_V_discount"))
				.put("enterpris_B_discount", e.optString("enterpris_B_discount")).put("bxfz", e.optString("bxfz"));
	}

	static void register(Backend b) {
		// a picture of a shop, an item or a category: kept, and answered with its path (0 without a file)
		b.on("uploads.ashx:qiye", (s, p) -> {
			for (Backend.Part part : s.parts.get())
				if (part.name.equals("file")) {
					String path = "/uploads/qiye/" + s.newCode(p.getOrDefault("code", "") + "-") + ".png";
					s.files.put(path, part.data);
					return path;
				}
			return "0";
		});

		// a shop's form saved: the new shop's code, 1 for an update, 0 for no such shop
		b.on("user.ashx:enterprisadd", (s, p) -> {
			String code = p.get("enterpris_code");
			JSONObject e;
			if (code != null) {
				e = s.row("enterpris", "enterpris_code", code);
				if (e == null) return "0";
			} else {
				code = newCode(s, "enterpris", "enterpris_code", "qy");
				e = s.insert("enterpris", new JSONObject().put("enterpris_code", code)
						.put("user_code", p.getOrDefault("userCode", "")).put("city", p.getOrDefault("cityId", ""))
						.put("lat", "").put("lng", "").put("diancai", "0").put("enterpris_appraise_count", "0")
						.put("enterpris_media_count", "0").put("enterpris_create_time", now("yyyy-MM-dd HH:mm:ss")));
				// a merchant without a shop gets this one
				JSONObject u = s.row("user", "user_code", p.get("userCode"));
				if (u != null && u.optString("user_type").equals("E") && u.optString("enterpris_code").isEmpty())
					u.put("enterpris_code", code);
			}
			String[][] fields = { { "name", "enterpris_name" }, { "address", "enterpris_address" },
					{ "contact", "enterpris_contact" }, { "summary", "enterpris_summary" }, { "remark", "remark" },
					{ "is_tuiguang", "enterpris_is_spread" }, { "litpic", "litpic" }, { "pics", "pics" },
					{ "listCode", "list_code" }, { "areaId", "area_code" }, { "sqId", "sq_code" },
					{ "spread_category_code", "spread_category_code" }, { "yysj", "yysj" }, { "tags", "tags" },
					{ "sheshi", "sheshi" }, { "jifen", "jifen" }, { "zhekou", "enterpris_B_discount" },
					{ "zdxf", "enterpris_V_discount" }, { "fxfz", "bxfz" }, { "fbyb", "bbyb" } };
			for (String[] f : fields)
				e.put(f[1], p.getOrDefault(f[0], ""));
			return p.containsKey("enterpris_code") ? "1" : code;
		});

		// tags or facilities: the entries under a code
		b.on("list.ashx:bq", (s, p) -> pick(s.rows("bq", "parent_code", p.get("code")), "category_code",
				"category_name"));

		// ---- goods ----

		// an item to edit, its category given as the category_id the picker answers (type_code)
		b.on("list.ashx:goods_info", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : s.rows("goods", "id", p.get("code"))) {
				JSONObject c = s.row("goods_category", "category_code", g.optString("category_code"));
				out.put(Backend.pick(g, "enterpris_code", "title", "Summary", "lc", "fh", "chufang_code", "priceYouhui",
						"price", "category_name", "litpic").put("type_code", c == null ? "" : c.getString("category_id")));
			}
			return out;
		});
		// an item saved (a batch when "end" closes a numbered run from the title): 1, -1 when the shop already
		// has an item of that name, 0 for no such item
		b.on("user.ashx:goodsadd", (s, p) -> {
			List<JSONObject> items = new ArrayList<>();
			if (p.containsKey("code")) {
				JSONObject g = s.row("goods", "id", p.get("code"));
				if (g == null) return "0";
				items.add(g.put("title", p.getOrDefault("title", "")));
			} else {
				String title = p.getOrDefault("title", ""), end = p.getOrDefault("end", "0");
				List<String> titles = new ArrayList<>();
				if (!end.equals("0") && title.matches("\\d+") && end.matches("\\d+"))
					for (long n = Long.parseLong(title); n <= Long.parseLong(end); n++) titles.add(String.valueOf(n));
				else titles.add(title);
				for (String t : titles)
					if (s.row("goods", "enterpris_code", p.get("enterpris"), "gtype", p.get("gtype"), "title", t) != null)
						return "-1";
				for (String t : titles)
					items.add(s.insert("goods", new JSONObject().put("id", nextId(s, "goods", "id")).put("title", t)
							.put("status", "1").put("addtime", now("yyyy-MM-dd HH:mm")).put("gtype", p.getOrDefault("gtype", ""))
							.put("user_code", p.getOrDefault("user_code", "")).put("enterpris_code", p.getOrDefault("enterpris", ""))));
			}
			JSONObject c = s.row("goods_category", "category_id", p.get("type_code"));
			for (JSONObject g : items)
				g.put("Summary", p.getOrDefault("body", "")).put("priceYouhui", price(p.get("yhj"))).put("price", price(p.get("scj")))
						.put("litpic", p.getOrDefault("litpic", "")).put("chufang_code", p.getOrDefault("chufang_code", ""))
						.put("lc", p.getOrDefault("lc", "0")).put("fh", p.getOrDefault("fh", "0"))
						.put("category_code", c == null ? "" : c.getString("category_code"))
						.put("category_name", c == null ? "" : c.getString("category_name"));
			return "1";
		});
		// a member's goods or dishes, the newest first, a page of them, each telling the number of pages
		b.on("user.ashx:user_Goods", (s, p) -> {
			List<JSONObject> rows = newest(s.rows("goods", "user_code", p.get("code"), "gtype", p.get("gtype")), "id");
			JSONArray out = Backend.page(rows, p.get("page"), SIZE);
			for (int i = 0; i < out.length(); i++)
				out.put(i, Backend.pick(out.getJSONObject(i), "litpic", "id", "status", "title", "category_name", "priceYouhui",
						"price", "addtime").put("pagecount", (rows.size() + SIZE - 1) / SIZE));
			return out;
		});
		b.on("user.ashx:del_Good", (s, p) -> {
			JSONObject g = s.row("goods", "id", p.get("id"));
			if (g == null) return "0";
			s.delete("goods", g);
			return "1";
		});
		// the items of a list "id1,id2,...,-1"
		b.on("user.ashx:del_Good_Piliang", (s, p) -> {
			int n = 0;
			for (String id : p.getOrDefault("ids", "").split(","))
				for (JSONObject g : s.rows("goods", "id", id)) {
					s.delete("goods", g);
					n++;
				}
			return String.valueOf(n);
		});
		// an item taken off (0) or put on (1) the shelf
		b.on("user.ashx:Set_Good_Status", (s, p) -> {
			JSONObject g = s.row("goods", "id", p.get("id"));
			if (g == null) return "0";
			g.put("status", p.get("status"));
			return "1";
		});

		// ---- categories and kitchens (gtype 1 goods, 2 dishes, 3 kitchens) ----

		// a member's categories of a kind: all of them, or the page asked for, each telling the number of pages
		b.on("list.ashx:goods_type", (s, p) -> {
			List<JSONObject> rows = s.rows("goods_category", "user_code", p.get("user_code"), "gtype", p.get("gtype"));
			JSONArray page = p.get("page") == null ? Backend.array(rows) : Backend.page(rows, p.get("page"), SIZE);
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++)
				out.put(Backend.pick(page.getJSONObject(i), "category_id", "category_code", "category_name", "summary", "litpic",
						"priceYouhui", "price").put("pagecount", (rows.size() + SIZE - 1) / SIZE));
			return out;
		});
		b.on("list.ashx:goods_type_info", (s, p) -> pick(s.rows("goods_category", "category_id", p.get("code")),
				"category_name", "summary", "priceYouhui", "price", "litpic"));
		// a category saved: 1, 0 for no such category; a new one belongs to the member's shop
		b.on("user.ashx:goodsTypeadd", (s, p) -> {
			JSONObject c;
			if (p.containsKey("code")) {
				c = s.row("goods_category", "category_id", p.get("code"));
				if (c == null) return "0";
				for (JSONObject g : s.rows("goods", "category_code", c.getString("category_code")))
					g.put("category_name", p.getOrDefault("title", ""));
			} else {
				JSONObject u = s.row("user", "user_code", p.get("user_code"));
				c = s.insert("goods_category", new JSONObject().put("category_id", nextId(s, "goods_category", "category_id"))
						.put("category_code", newCode(s, "goods_category", "category_code", "lb"))
						.put("gtype", p.getOrDefault("gtype", "")).put("user_code", p.getOrDefault("user_code", ""))
						.put("enterpris_code", u == null ? "" : u.optString("enterpris_code")));
			}
			c.put("category_name", p.getOrDefault("title", "")).put("summary", p.getOrDefault("body", ""))
					.put("priceYouhui", price(p.get("yhj"))).put("price", price(p.get("scj")))
					.put("litpic", p.getOrDefault("litpic", ""));
			return "1";
		});
		b.on("user.ashx:del_Good_Category", (s, p) -> {
			JSONObject c = s.row("goods_category", "category_id", p.get("id"));
			if (c == null) return "0";
			s.delete("goods_category", c);
			return "1";
		});

		// ---- staff logins: rows of table user with yuangong "1", signing in as the shop ----

		// a page of a shop's staff logins, each telling the number of pages
		b.on("user.ashx:userlist", (s, p) -> {
			List<JSONObject> rows = s.rows("user", "enterpris_code", p.get("code"), "yuangong", "1");
			JSONArray page = Backend.page(rows, p.get("page"), SIZE);
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++)
				out.put(new JSONObject().put("id", page.getJSONObject(i).getString("user_code"))
						.put("username", page.getJSONObject(i).getString("user_name")).put("pagecount", (rows.size() + SIZE - 1) / SIZE));
			return out;
		});
		b.on("user.ashx:yuangonginfo", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject u : s.rows("user", "user_code", p.get("code"), "yuangong", "1"))
				out.put(new JSONObject().put("username", u.getString("user_name")));
			return out;
		});
		// a new staff login (1, or 2 when the number is taken), or a new password for one (code)
		b.on("user.ashx:useradd", (s, p) -> {
			if (p.containsKey("code")) {
				JSONObject u = s.row("user", "user_code", p.get("code"), "yuangong", "1");
				if (u == null) return "0";
				u.put("user_pwd", p.getOrDefault("pwd", ""));
				return "1";
			}
			if (s.row("user", "user_name", p.get("username")) != null) return "2";
			JSONObject e = s.row("enterpris", "enterpris_code", p.get("enterpris_code"));
			if (e == null) return "0";
			JSONObject boss = s.row("user", "user_code", e.optString("user_code"));
			s.insert("user", Backend.pick(new JSONObject(), MemberCalls.LOGIN).put("touxiang", "").put("yuangong", "1")
					.put("user_code", newCode(s, "user", "user_code", "yh")).put("user_name", p.get("username"))
					.put("user_pwd", p.getOrDefault("pwd", "")).put("user_type", "E").put("user_is_check", "Y")
					.put("user_points", "0").put("enterpris_code", e.getString("enterpris_code"))
					.put("spread_category_code", e.optString("spread_category_code"))
					.put("diancai", boss == null ? e.optString("diancai") : boss.optString("diancai")));
			return "1";
		});
		b.on("user.ashx:deluser", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("id"), "yuangong", "1");
			if (u == null) return "0";
			s.delete("user", u);
			return "1";
		});

		// ---- consumptions ----

		// today's takings of a shop: the consumptions' total, then what the members paid in cash
		b.on("user.ashx:moneytody", (s, p) -> {
			String today = now("yyyy-MM-dd");
			double all = 0, cash = 0;
			for (JSONObject c : s.rows("consume", "enterpris_code", p.get("code")))
				if (c.optString("consume_date").startsWith(today)) {
					all += num(c.optString("consume_money"));
					cash += num(c.optString("consume_money1"));
				}
			return new JSONArray().put(new JSONObject().put("num1", text(all))).put(new JSONObject().put("num1", text(cash)));
		});
		// a member's consumptions, or a merchant's (usertype E) at the shop: confirmed ones (typelist 0) or
		// the others (1), the newest first, a page of them, each with the number of pages
		b.on("user.ashx:MyConsume", (s, p) -> {
			List<JSONObject> rows;
			if ("E".equals(p.get("usertype"))) {
				JSONObject u = s.row("user", "user_code", p.get("userCode"));
				rows = s.rows("consume", "enterpris_code", u == null ? null : u.optString("enterpris_code"));
			} else rows = s.rows("consume", "user_code", p.get("userCode"));
			String rebate = "0".equals(p.get("typelist")) ? "1" : "0";
			rows.removeIf(c -> !c.optString("is_rebate").equals(rebate));
			rows.sort(Comparator.comparing((JSONObject c) -> c.optString("consume_date")).reversed());
			JSONArray out = new JSONArray(), page = Backend.page(rows, p.get("page"), SIZE);
			for (int i = 0; i < page.length(); i++)
				out.put(consumption(s, page.getJSONObject(i)).put("pagecount", (rows.size() + SIZE - 1) / SIZE));
			return out;
		});
		// the merchant confirms a consumption
		b.on("user.ashx:QRConsume", (s, p) -> {
			JSONObject c = s.row("consume", "consume_id", p.get("id"));
			if (c == null) return "0";
			c.put("is_rebate", "1");
			return "1";
		});
		// a member's consumption at a shop, part paid with points (10 a yuan), settling the order if one is named:
		// 1, or 0 for no such member or shop, or too few points; the points the cash earns back wait in bxfz_bb
		b.on("user.ashx:AddConsume", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("userCode"));
			JSONObject e = s.row("enterpris", "enterpris_code", p.get("enterprisCode"));
			int points = (int) num(p.getOrDefault("bangbi", "0"));
			if (u == null || e == null || points < 0 || points > (int) num(u.optString("user_money", "0"))) return "0";
			u.put("user_money", String.valueOf((int) num(u.optString("user_money", "0")) - points));
			double cash = num(p.getOrDefault("money1", "0"));
			JSONObject o = s.row("orders", "id", p.get("orderId"));
			if (o != null) o.put("status", "已消费");
			s.insert("consume", new JSONObject().put("consume_id", newCode(s, "consume", "consume_id", "xf"))
					.put("user_code", u.getString("user_code")).put("enterpris_code", e.getString("enterpris_code"))
					.put("order_id", o == null ? "0" : o.getString("id")).put("city", p.getOrDefault("cityId", ""))
					.put("consume_money", text(num(p.getOrDefault("money", "0")))).put("bangbi", String.valueOf(points))
					.put("consume_money1", text(cash)).put("bxfz_bb", String.valueOf(Math.round(cash * num(e.optString("bxfz")) / 100)))
					.put("consume_date", now("yyyy-MM-dd HH:mm:ss")).put("is_rebate", "0").put("is_fandian", "0")
					.put("is_pinglun", "0"));
			return "1";
		});
		// a message to a member (BaseActivity.sendMsg): 1, or 0 without a member
		b.on("user.ashx:sendMsg", (s, p) -> {
			if (p.getOrDefault("userCode", "").isEmpty()) return "0";
			s.insert("msg", new JSONObject().put("message_id", newCode(s, "msg", "message_id", "xx"))
					.put("user_code", p.get("userCode")).put("user_real_name", p.getOrDefault("title", ""))
					.put("message_content", p.getOrDefault("content", "")).put("message_create_time", now("yyyy-MM-dd HH:mm"))
					.put("message_is_read", "N").put("message_leixing", p.getOrDefault("leixing", ""))
					.put("leixing_code", p.getOrDefault("leixing_code", "")));
			return "1";
		});
	}
}
