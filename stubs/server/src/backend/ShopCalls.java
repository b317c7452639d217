/* Part of the stand-in backend: the calls of a shop's page, its comments, booking a room or table and queueing
   (QiYeShowActivity, QiYeShowNormalActivity, CommentActivity, YuDingActivity, SelRoomsActivity, PaiDuiActivity,
   SaleActivity's shop). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class ShopCalls {

	/** The fields the shop screens read from enterpris_info ("" where the shop has none). */
	static final String[] INFO = { "enterpris_code", "enterpris_name", "enterpris_address", "enterpris_contact",
			"enterpris_summary", "enterpris_description", "list_code", "list_name", "yysj", "sheshi", "tags", "ispaidui4",
			"ispaidui10", "enterpris_appraise_count", "enterpris_media_count", "spread_category_code",
			"enterpris_B_discount", "enterpris_V_discount", "enterpris_is_spread", "enterpris_user_code",
			"enterpris_user_real_name", "enterpris_check_user", "enterpris_create_time", "diancai", "litpic", "jifen",
			"bxfz", "bbyb", "position_x", "position_y" };

	/** Orders that hold their room on their day. */
	static final String BUSY = "预订中|预定中|预订成功|预定成功|已下单|已开台";

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** The day of a time as the phone sends it ("2015-3-5 10:30", "2015-03-05@10:30"), or "" when unreadable. */
	static String day(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(time.trim().split("[ @]")[0]));
		} catch (Exception e) {
			return "";
		}
	}

	/** Whether an order of the shop holds the room (by its id or its name) on the day of the given time. */
	static boolean taken(Backend s, JSONObject room, String time) throws Exception {
		for (JSONObject o : s.rows("orders", "enterpris_code", room.getString("enterpris_code")))
			if (o.optString("status").matches(BUSY) && day(o.optString("shijian")).equals(day(time))
					&& (o.optString("goodsID").equals(room.getString("id")) || o.optString("roomNo").equals(room.getString("name"))))
				return true;
		return false;
	}

	static void register(Backend b) {
		// a shop's details, with its list's name and its merchant
		b.on("list.ashx:enterpris_info", (s, p) -> {
			JSONArray out = new JSONArray();
			JSONObject e = s.row("enterpris", "enterpris_code", p.get("code"));
			if (e == null) return out;
			JSONObject l = s.row("list", "list_code", e.optString("list_code"));
			JSONObject m = s.row("user", "user_code", e.optString("user_code"));
			JSONObject o = Backend.pick(e, INFO).put("enterpris_user_code", e.optString("user_code"))
					.put("list_name", l == null ? "" : l.getString("list_name"))
					.put("enterpris_user_real_name", m == null ? "" : m.optString("user_real_name"));
			if (o.getString("ispaidui4").isEmpty()) o.put("ispaidui4", "0");
			if (o.getString("ispaidui10").isEmpty()) o.put("ispaidui10", "0");
			// the shop's form (EnterprisesAddActivity) also reads its area, district and gallery
			JSONObject a = s.row("area", "category_code", e.optString("area_code")), q = s.row("sq", "category_code", e.optString("sq_code"));
			o.put("areaId", e.optString("area_code")).put("sqId", e.optString("sq_code")).put("pics", e.optString("pics"))
					.put("areaname", a == null ? "" : a.getString("category_name")).put("sq", q == null ? "" : q.getString("category_name"));
			return out.put(o);
		});

		// ---- comments ----
		// a shop's comments, the newest first
		b.on("user.ashx:comment", (s, p) -> HomeCalls.page(BrowseCalls.sorted(s.rows("comment", "article_code", p.get("code")),
				BrowseCalls.newest("comment_create_time")), p.get("page"), "comment_id", "user_real_name", "comment_create_time",
				"comment_content"));
		// a member's comment on a shop (from its page, or on an order with stars): S, or E for no member, no shop or no content
		b.on("user.ashx:savecomment", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("userCode"));
			String content = p.getOrDefault("content", "").trim();
			if (u == null || s.row("enterpris", "enterpris_code", p.get("articleCode")) == null || content.isEmpty()) return "E";
			boolean anonymous = "1".equals(p.get("anonymity"));
			String code;
			do code = s.newCode("pl"); while (s.row("comment", "comment_id", code) != null);
			s.insert("comment", new JSONObject().put("comment_id", code).put("article_code", p.get("articleCode"))
					.put("user_code", u.getString("user_code")).put("user_real_name", anonymous ? "匿名" : u.optString("user_real_name"))
					.put("comment_content", "<div class=\"dec\">" + content + "</div>").put("anonymity", anonymous ? "1" : "0")
					.put("xingji", p.getOrDefault("xingji", "")).put("orderCode", p.getOrDefault("orderCode", ""))
					.put("comment_create_time", now("yyyy-MM-dd HH:mm:ss")));
			return "S";
		});

		// ---- booking ----
		// a shop's rooms of a type, by floor: each room "name@id@type@floor@status@seats@@@@@@clientId", free ones "空台"
		b.on("list.ashx:enterpris_rooms", (s, p) -> {
			JSONArray out = new JSONArray();
			JSONObject floor = null;
			for (JSONObject r : s.rows("rooms", "enterpris_code", p.get("code"), "category_code", p.get("type_code"))) {
				String room = String.join("@", r.getString("name"), r.getString("id"), r.getString("category_code"),
						r.getString("lc"), taken(s, r, p.getOrDefault("shijian", "")) ? "已预订" : "空台", r.optString("seats"),
						"", "", "", "", "", r.optString("client_id"));
				if (floor != null && floor.getString("lc").equals(r.getString("lc"))) floor.put("fh", floor.getString("fh") + "," + room);
				else out.put(floor = new JSONObject().put("lc", r.getString("lc")).put("fh", room));
			}
			return out;
		});
		// a booking of a free room (its new order's id, 0 when the room is taken or the member or shop is unknown),
		// or with roomNo -1 a number in the shop's queue for small (A, up to 6) or large (B) parties (1, or 0)
		b.on("user.ashx:saveorder", (s, p) -> {
			JSONObject e = s.row("enterpris", "enterpris_code", p.get("enterpris_code"));
			if (e == null || s.row("user", "user_code", p.get("user_code")) == null) return "0";
			boolean queue = "-1".equals(p.get("roomNo"));
			JSONObject room = s.row("rooms", "enterpris_code", e.getString("enterpris_code"), "id", p.get("goodsID"));
			if (!queue && (room == null || taken(s, room, p.getOrDefault("shijian", "")))) return "0";
			String id;
			do id = s.newCode("dd"); while (s.row("orders", "id", id) != null);
			JSONObject o = new JSONObject().put("id", id).put("user_code", p.get("user_code"))
					.put("enterpris_code", e.getString("enterpris_code")).put("sale_user", e.optString("user_code"))
					.put("status", queue ? "排队中" : "预订中").put("pay_status", queue ? "" : "未支付")
					.put("name", p.getOrDefault("name", "")).put("tel", p.getOrDefault("tel", "")).put("roomNo", queue ? "" : room.getString("name"))
					.put("taihao", "").put("shijian", p.getOrDefault("shijian", "")).put("addtime", now("yyyy-MM-dd HH:mm"))
					.put("money", MerchantCalls.text(MerchantCalls.num(p.getOrDefault("money", "0")))).put("num", p.getOrDefault("num", ""))
					.put("remark", p.getOrDefault("remark", "")).put("enterpris_V_discount", e.optString("enterpris_V_discount"))
					.put("enterpris_B_discount", e.optString("enterpris_B_discount")).put("bxfz", e.optString("bxfz"))
					.put("diancai", e.optString("diancai")).put("diancaiStatus", "0").put("sort_type", "").put("sort_num", "")
					.put("goodsID", queue ? "" : room.getString("id")).put("goodsClientId", queue ? "" : room.optString("client_id"));
			if (queue) {
				String type = MerchantCalls.num(p.getOrDefault("num", "0")) <= 6 ? "A" : "B";
				int last = 0;
				for (JSONObject q : s.rows("orders", "enterpris_code", e.getString("enterpris_code"), "sort_type", type))
					last = Math.max(last, (int) MerchantCalls.num(q.optString("sort_num")));
				o.put("sort_type", type).put("sort_num", String.valueOf(last + 1));
			}
			s.insert("orders", o);
			return queue ? "1" : id;
		});
		// the dishes already ordered for a booking
		b.on("user.ashx:GetCartList", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.rows("cart", "orderId", p.get("orderId")))
				out.put(Backend.pick(c, "id", "num", "good_id", "price", "title", "litpic"));
			return out;
		});
		// the tables waiting in a shop's queue: "small|large"
		b.on("user.ashx:clientpaiduiinfo", (s, p) -> {
			List<JSONObject> a = s.rows("orders", "enterpris_code", p.get("enterpris_code"), "status", "排队中", "sort_type", "A");
			List<JSONObject> l = s.rows("orders", "enterpris_code", p.get("enterpris_code"), "status", "排队中", "sort_type", "B");
			return a.size() + "|" + l.size();
		});
	}
}
