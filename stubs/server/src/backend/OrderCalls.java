/* Part of the stand-in backend: the calls of ordering dishes and takeaway (the menu of CaipinListFragment, MyDianCaiActivity, WaiMaiActivity, and the order's dishes in OrderShowActivity). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class OrderCalls {

	static final int PAGE = 10;

	static void register(Backend b) throws Exception {
		// the uploaded pictures of the dishes
		for (JSONObject g : b.rows("goods"))
			if (!g.optString("litpic").isEmpty()) b.files.put(g.getString("litpic"), png());

		// a shop's dishes of one category (category_name carries the category code), searched by key in the title
		b.on("list.ashx:enterpris_goods", (s, p) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : s.rows("goods", "enterpris_code", p.get("enterprisCode"), "gtype", p.get("gtype"), "status", "1"))
				if (g.getString("category_code").equals(p.getOrDefault("category_name", ""))
						&& g.getString("title").contains(p.getOrDefault("key", ""))) rows.add(g);
			JSONArray out = Backend.page(rows, p.get("page"), PAGE);
			for (int i = 0; i < out.length(); i++)
				out.put(i, Backend.pick(out.getJSONObject(i), "id", "title", "litpic", "price", "priceYouhui", "category_name", "Summary")
						.put("pagecount", (rows.size() + PAGE - 1) / PAGE));
			return out;
		});

		// a booked order's dishes sent from the phone's cart
		b.on("user.ashx:AddCart", (s, p) -> addLines(s, p, null) ? "1" : "0");

		// the dishes of an order
		b.on("user.ashx:GetCart", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : s.rows("cart", "orderId", p.get("orderId")))
				out.put(Backend.pick(c, "id", "title", "num", "price", "good_id", "kouwei", "litpic"));
			return out;
		});

		// a takeaway order: a new order of the shop with the cart's dishes
		b.on("user.ashx:AddWaiMai", (s, p) -> {
			JSONObject e = s.row("enterpris", "enterpris_code", first(p.get("enterpris_code")));
			if (e == null) return "0";
			String id = s.newCode("dd");
			if (!addLines(s, p, id)) return "0";
			JSONObject o = new JSONObject().put("id", id).put("user_code", first(p.get("user_code")))
					.put("enterpris_code", e.getString("enterpris_code")).put("enterpris_name", e.getString("enterpris_name"))
					.put("enterpris_contact", e.optString("enterpris_contact")).put("sale_user", first(p.get("enterpris_user_code")))
					.put("litpic", e.optString("litpic")).put("status", "已下单").put("pay_status", "未支付")
					.put("name", p.getOrDefault("uname", "")).put("tel", p.getOrDefault("umobile", "")).put("roomNo", "外卖").put("taihao", "")
					.put("shijian", p.getOrDefault("shijian", "")).put("addtime", now()).put("money", MerchantCalls.text(MerchantCalls.num(p.getOrDefault("money", "0"))))
					.put("zfbl", "100").put("enterpris_V_discount", e.optString("enterpris_V_discount", "10"))
					.put("enterpris_B_discount", e.optString("enterpris_B_discount", "10")).put("bxfz", e.optString("bxfz", "0"))
					.put("remark", p.getOrDefault("beizhu", "")).put("sort_type", "").put("sort_num", "").put("diancaiStatus", "1")
					.put("diancai", "1").put("goodsClientId", "").put("goodsID", "")
					.put("address", p.getOrDefault("uaddress", "")).put("menpai", p.getOrDefault("umenpai", ""))
					.put("sex", p.getOrDefault("uasex", "")).put("paytype", p.getOrDefault("upaytype", ""));
			s.insert("orders", o);
			return "1";
		});
	}

	/** Stores one cart line per entry of the comma-joined lists (under orderId, else each entry's yudingId); false if a dish is unknown. */
	static boolean addLines(Backend s, Map<String, String> p, String orderId) throws Exception {
		String[] good = p.getOrDefault("good_id", "").split(",", -1), num = p.getOrDefault("num", "").split(",", -1),
				price = p.getOrDefault("price", "").split(",", -1), kouwei = p.getOrDefault("kouwei", "").split(",", -1),
				user = p.getOrDefault("user_code", "").split(",", -1), ent = p.getOrDefault("enterpris_code", "").split(",", -1),
				eu = p.getOrDefault("enterpris_user_code", "").split(",", -1), yd = p.getOrDefault("yudingId", "").split(",", -1);
		List<JSONObject> lines = new ArrayList<>();
		for (int i = 0; i < good.length; i++) {
			JSONObject g = s.row("goods", "id", good[i]);
			if (g == null || i >= num.length || i >= price.length) return false;
			lines.add(new JSONObject().put("id", s.newCode("gw")).put("orderId", orderId != null ? orderId : at(yd, i))
					.put("user_code", at(user, i)).put("enterpris_code", at(ent, i)).put("enterpris_user_code", at(eu, i))
					.put("good_id", good[i]).put("title", g.getString("title")).put("litpic", g.getString("litpic"))
					.put("num", num[i]).put("price", MerchantCalls.text(MerchantCalls.num(price[i]))).put("kouwei", at(kouwei, i))
					.put("serviceType", p.getOrDefault("serviceType", "")).put("isyuding", p.getOrDefault("isyuding", ""))
					.put("taihaoId", p.getOrDefault("taihaoId", "")).put("addtime", now()));
		}
		for (JSONObject l : lines) s.insert("cart", l);
		return true;
	}

	static String at(String[] a, int i) {
		return i < a.length ? a[i] : "";
	}

	static String first(String list) {
		return list == null ? "" : list.split(",", -1)[0];
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A small picture standing for an uploaded photo. */
	static byte[] png() throws Exception {
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 24; x++)
			for (int y = 0; y < 24; y++) img.setRGB(x, y, 0xD2691E);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
