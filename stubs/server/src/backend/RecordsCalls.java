/* Part of the stand-in backend: the calls of the member's records (MyOrderActivity, OrderShowActivity, MyCommentActivity, MyScbdActivity, MyScdpActivity, MyAddressActivity, MyAddressAddActivity, MsgActivity, MsgService, YijianActivity, FanJiFenActivity, MyBuyBangBiActivity). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class RecordsCalls {

	static final int SIZE = 10;

	static final String[] ORDER = { "id", "status", "pay_status", "enterpris_code", "enterpris_contact", "user_code",
			"sale_user", "sort_type", "sort_num", "diancaiStatus", "remark", "enterpris_name", "name", "zfbl", "tel",
			"goodsClientId", "taihao", "roomNo", "shijian", "enterpris_V_discount", "enterpris_B_discount", "money",
			"addtime", "bxfz", "diancai", "goodsID", "litpic" };

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The rows of a page, newest first by the given field, each with the number of pages. */
	static JSONArray page(List<JSONObject> rows, String field, String page, String... fields) throws Exception {
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString(field)).reversed());
		JSONArray p = Backend.page(rows, page, SIZE), out = new JSONArray();
		for (int i = 0; i < p.length(); i++)
			out.put(Backend.pick(p.getJSONObject(i), fields).put("pagecount", (rows.size() + SIZE - 1) / SIZE));
		return out;
	}

	/** An order as the screens read it; what the order row lacks comes from its shop and the shop's merchant. */
	static JSONObject order(Backend s, JSONObject o) throws Exception {
		JSONObject out = Backend.pick(o, ORDER);
		JSONObject e = s.row("enterpris", "enterpris_code", o.optString("enterpris_code"));
		JSONObject m = s.row("user", "enterpris_code", o.optString("enterpris_code"), "user_type", "E");
		for (String f : new String[] { "enterpris_name", "enterpris_contact", "litpic" })
			if (out.getString(f).isEmpty() && e != null) out.put(f, e.optString(f));
		if (out.getString("sale_user").isEmpty() && m != null) out.put("sale_user", m.getString("user_code"));
		if (out.getString("zfbl").isEmpty()) out.put("zfbl", "100");
		if (out.getString("money").isEmpty()) out.put("money", "0");
		return out;
	}

	/** A message to a member (or merchant), unread. */
	static void message(Backend s, String userCode, String title, String content, String leixing, String code) throws Exception {
		s.insert("msg", new JSONObject().put("message_id", s.newCode("xx")).put("user_code", userCode)
				.put("user_real_name", title).put("message_content", content).put("message_create_time", now())
				.put("message_is_read", "N").put("message_leixing", leixing).put("leixing_code", code));
	}

	static void register(Backend b) {
		// ---- orders ----
		// a member's bookings (a merchant's: those of the merchant's shop), newest first, each with the number of pages
		b.on("user.ashx:order", (s, p) -> {
			List<JSONObject> rows;
			if ("E".equals(p.get("usertype"))) {
				JSONObject u = s.row("user", "user_code", p.get("code"));
				rows = s.rows("orders", "enterpris_code", u == null ? null : u.optString("enterpris_code"));
			} else rows = s.rows("orders", "user_code", p.get("code"));
			rows.sort(Comparator.comparing((JSONObject r) -> r.optString("addtime")).reversed());
			JSONArray page = Backend.page(rows, p.get("page"), SIZE), out = new JSONArray();
			for (int i = 0; i < page.length(); i++)
				out.put(order(s, page.getJSONObject(i)).put("pagecount", (rows.size() + SIZE - 1) / SIZE));
			return out;
		});
		// delete a finished booking (cancelled or consumed)
		b.on("user.ashx:order_del", (s, p) -> {
			JSONObject o = s.row("orders", "id", p.get("id"));
			if (o == null || !o.optString("status").replace("定", "订").matches("已退订|已消费")) return "0";
			s.delete("orders", o);
			return "1";
		});
		// cancel a confirmed booking: not once its dishes are ordered (-1)
		b.on("user.ashx:order_tuiding", (s, p) -> {
			JSONObject o = s.row("orders", "id", p.get("id"));
			if (o == null || !o.optString("status").replace("定", "订").equals("预订成功")) return "0";
			if (s.row("cart", "orderId", o.getString("id")) != null) return "-1";
			o.put("status", "退订中");
			return "1";
		});
		// the shop's merchant confirms a booking; the member is told
		b.on("user.ashx:order_queren", (s, p) -> {
			JSONObject o = s.row("orders", "id", p.get("id"));
			if (o == null || !o.optString("status").replace("定", "订").equals("预订中")) return "0";
			o.put("status", "预订成功");
			message(s, o.optString("user_code"), "交易信息",
					"您在" + order(s, o).getString("enterpris_name") + "的预订已确认。", "order", o.getString("id"));
			return "1";
		});
		// a call for service at the table: a message to the shop's merchant (-1: the same call still unread)
		b.on("user.ashx:HuJiao", (s, p) -> {
			JSONObject o = s.row("orders", "id", p.get("OrderId"));
			if (o == null || !o.optString("status").equals("已开台")) return "订单未开台";
			String content = o.optString("taihao") + "呼叫：" + p.get("ServiceType");
			if (s.row("msg", "user_code", p.get("user_code"), "message_content", content, "message_is_read", "N") != null)
				return "-1";
			message(s, p.get("user_code"), "服务呼叫", content, "hujiao", o.getString("id"));
			return "1";
		});
		// the number now called in a shop's queue: the lowest still waiting
		b.on("user.ashx:paiduihao", (s, p) -> {
			int n = Integer.MAX_VALUE;
			for (JSONObject o : s.rows("orders", "enterpris_code", p.get("code"), "sort_type", p.get("sort_type"), "status", "排队中"))
				n = Math.min(n, Integer.parseInt(o.getString("sort_num")));
			return n == Integer.MAX_VALUE ? "0" : String.valueOf(n);
		});

		// ---- comments and favourites ----
		b.on("user.ashx:MyComment", (s, p) -> page(s.rows("comment", "user_code", p.get("code")), "comment_create_time",
				p.get("page"), "comment_id", "user_real_name", "comment_create_time", "comment_content"));
		// saved lists (1, with the list's picture, author and date) or saved shops (2, of the category e_type)
		b.on("user.ashx:MyFav", (s, p) -> {
			List<JSONObject> rows = new java.util.ArrayList<>();
			for (JSONObject f : s.rows("favorite", "userCode", p.get("userCode"), "favorite_type", p.get("favorite_type"))) {
				JSONObject r = new JSONObject(f.toString());
				JSONObject l = s.row("list", "list_code", f.optString("enterprisCode"));
				JSONObject e = s.row("enterpris", "enterpris_code", f.optString("enterprisCode"));
				if ("1".equals(p.get("favorite_type")) && l != null)
					r.put("litpic", l.optString("litpic")).put("list_create_time", l.optString("list_create_time"))
							.put("user_real_name", l.optString("user_real_name"));
				if ("2".equals(p.get("favorite_type"))) {
					if (e == null || !e.optString("spread_category_code").equals(p.get("e_type"))) continue;
					r.put("litpic", e.optString("litpic")).put("enterpris_summary", e.optString("enterpris_summary"));
				}
				rows.add(r);
			}
			return page(rows, "favorite_code", p.get("page"), "litpic", "favorite_code", "enterprisCode", "favorite_name",
					"list_create_time", "user_real_name", "enterpris_summary");
		});

		// ---- points returned for a consumption ----
		// the shop's merchant pays the consumption's points out of user_money to the member: 1, -1 too few points
		b.on("user.ashx:FxConsume", (s, p) -> {
			JSONObject c = s.row("consume", "consume_id", p.get("id")), m = s.row("user", "user_code", p.get("userCode"));
			if (c == null || m == null || c.optString("is_fandian").equals("1")) return "0";
			int points = Integer.parseInt(c.getString("bxfz_bb")), money = Integer.parseInt(m.optString("user_money", "0"));
			if (money < points) return "-1";
			JSONObject u = s.row("user", "user_code", c.getString("user_code"));
			m.put("user_money", String.valueOf(money - points));
			if (u != null) u.put("user_points", String.valueOf(Integer.parseInt(u.optString("user_points", "0")) + points));
			c.put("is_fandian", "1");
			message(s, c.getString("user_code"), "积分信息", "您的消费获得返还积分" + points + "分。", "jifen", c.getString("consume_id"));
			return "1";
		});

		// ---- messages ----
		b.on("user.ashx:MyMsg", (s, p) -> page(s.rows("msg", "user_code", p.get("userCode")), "message_create_time",
				p.get("page"), "message_id", "user_real_name", "message_content", "message_create_time", "message_is_read",
				"message_leixing", "leixing_code"));
		b.on("user.ashx:MyMsgReady", (s, p) -> {
			JSONObject m = s.row("msg", "message_id", p.get("id"));
			if (m == null) return "0";
			m.put("message_is_read", "Y");
			return "1";
		});
		// the number of unread messages
		b.on("user.ashx:MyMsgNew", (s, p) -> String.valueOf(s.rows("msg", "user_code", p.get("userCode"), "message_is_read", "N").size()));

		// ---- addresses ----
		b.on("user.ashx:addressList", (s, p) -> page(s.rows("address", "user_code", p.get("code")), "id", p.get("page"),
				"id", "address", "menpai", "name", "mobile", "sex", "moren"));
		// add an address, or change the one whose id is "code"
		b.on("user.ashx:addressAdd", (s, p) -> {
			JSONObject a = p.containsKey("code") ? s.row("address", "id", p.get("code"))
					: s.insert("address", new JSONObject().put("id", s.newCode("dz")).put("user_code", p.get("user_code")));
			if (a == null) return "0";
			for (String f : new String[] { "name", "menpai", "mobile", "address", "sex" }) a.put(f, p.getOrDefault(f, ""));
			return "1";
		});
		b.on("user.ashx:delAddress", (s, p) -> {
			JSONObject a = s.row("address", "id", p.get("id"));
			if (a == null) return "0";
			s.delete("address", a);
			return "1";
		});

		// ---- feedback ----
		b.on("user.ashx:fankui", (s, p) -> {
			s.insert("fankui", new JSONObject().put("id", s.newCode("fk")).put("user_code", p.get("user_code"))
					.put("fankui_content", p.get("fankui_content")).put("addtime", now()));
			return "1";
		});

		// ---- points mall ----
		// the gifts of a shop ("": the mall's own)
		b.on("user.ashx:gift", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : s.rows("gift", "enterpris_code", p.getOrDefault("code", "")))
				out.put(Backend.pick(g, "title", "id", "num", "jifen"));
			return out;
		});
		// redeem points for a quantity of a gift ("" = 1): the points go down by quantity × the gift's points
		b.on("user.ashx:duihuanpoint", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("userCode")), g = s.row("gift", "id", p.get("giftid"));
			if (u == null || g == null) return "0";
			int n = p.getOrDefault("num", "").isEmpty() ? 1 : Integer.parseInt(p.get("num"));
			int cost = n * Integer.parseInt(g.getString("jifen")), points = Integer.parseInt(u.getString("user_points"));
			if (n < 1 || n > Integer.parseInt(g.getString("num")) || cost > points) return "0";
			u.put("user_points", String.valueOf(points - cost));
			g.put("num", String.valueOf(Integer.parseInt(g.getString("num")) - n));
			s.insert("duihuan", new JSONObject().put("id", s.newCode("dh")).put("user_code", u.getString("user_code"))
					.put("giftid", g.getString("id")).put("num", String.valueOf(n)).put("point", String.valueOf(cost))
					.put("addtime", now()));
			return "1";
		});
	}
}
