/* Part of the stand-in backend: the calls of browsing (SelectGoodsTypeActivity's area/sq/qiyetype for ShangBangActivity,
   TypeActivity, ZheKouActivity, NewsListActivity, NewsShowActivity, SearchActivity) and the pictures of their rows. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

class BrowseCalls {

	/** The choices of a picker: {category_code, category_name}. */
	static JSONArray choices(List<JSONObject> rows) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) out.put(Backend.pick(r, "category_code", "category_name"));
		return out;
	}

	static List<JSONObject> sorted(List<JSONObject> rows, Comparator<JSONObject> by) {
		rows = new ArrayList<>(rows);
		rows.sort(by);
		return rows;
	}

	static Comparator<JSONObject> newest(String field) {
		return Comparator.comparing((JSONObject r) -> r.optString(field)).reversed();
	}

	static void register(Backend b) throws Exception {
		for (String t : new String[] { "enterpris", "list", "article" })
			for (JSONObject r : b.rows(t))
				if (!r.optString("litpic").isEmpty()) b.files.putIfAbsent(r.getString("litpic"), png(r.getString("litpic").hashCode()));
		// the city's areas, an area's business districts, a category's sub-categories
		b.on("list.ashx:area", (s, p) -> choices(s.rows("area", "city", p.get("city_code"))));
		b.on("list.ashx:sq", (s, p) -> choices(s.rows("sq", "area_code", p.get("area_code"))));
		b.on("list.ashx:qiyetype", (s, p) -> choices(s.rows("qiyetype", "parent_code", p.get("code"))));
		// a category's lists (榜单) in the city, each with its first enterprise
		b.on("list.ashx:list", (s, p) -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : s.rows("list", "city", p.get("city"), "category_code", p.get("code"))) rows.add(HomeCalls.list(s, l));
			return HomeCalls.page(rows, p.get("page"), "litpic", "list_code", "user_real_name", "list_create_time", "list_name",
					"enterpris_name", "enterpris_summary");
		});
		// a list's enterprises: 1 overall (popularity + media), 2 media, 3 popularity
		b.on("list.ashx:enterpris", (s, p) -> {
			String order = p.getOrDefault("order", "1");
			Comparator<JSONObject> by = Comparator.comparingDouble(e -> -(order.equals("2") ? 0 : HomeCalls.num(e, "enterpris_appraise_count", 0))
					- (order.equals("3") ? 0 : HomeCalls.num(e, "enterpris_media_count", 0)));
			return HomeCalls.page(sorted(s.rows("enterpris", "list_code", p.get("code")), by), p.get("page"), "litpic", "enterpris_code",
					"enterpris_name", "enterpris_appraise_count", "enterpris_media_count", "enterpris_create_time");
		});
		// a category's articles: 资讯 (bdlb = the category), 红榜/黑榜 (bdlb = wzlb1000000/wzlb1000001 of category code)
		b.on("list.ashx:zixun", (s, p) -> HomeCalls.page(sorted(s.rows("article", "city", p.get("city"), "bdlb", p.get("bdlb")),
				newest("article_create_time")), p.get("page"), "litpic", "article_code", "article_title", "article_summary"));
		b.on("list.ashx:hongheibang", (s, p) -> HomeCalls.page(sorted(s.rows("article", "city", p.get("city"), "bdlb", p.get("bdlb"),
				"category_code", p.get("code")), newest("article_create_time")), p.get("page"), "litpic", "article_code", "article_title",
				"article_summary"));
		b.on("list.ashx:newsShow", (s, p) -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : s.rows("article", "article_code", p.get("code")))
				out.put(Backend.pick(a, "article_title", "user_real_name", "article_create_time", "article_content"));
			return out;
		});
		// an article's comments, the newest first
		b.on("user.ashx:artComment", (s, p) -> HomeCalls.page(sorted(s.rows("art_comment", "article_code", p.get("code")),
				newest("comment_create_time")), p.get("page"), "comment_id", "user_real_name", "comment_create_time", "comment_content"));
		// a member's comment on an article: S, or E for no member, no article or no content
		b.on("user.ashx:saveArtcomment", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("userCode"));
			String content = p.getOrDefault("content", "").trim();
			if (u == null || s.row("article", "article_code", p.get("articleCode")) == null || content.isEmpty()) return "E";
			boolean anonymous = "1".equals(p.get("anonymity"));
			s.insert("art_comment", new JSONObject().put("comment_id", s.newCode("pl")).put("article_code", p.get("articleCode"))
					.put("user_code", u.getString("user_code")).put("user_real_name", anonymous ? "匿名" : u.optString("user_real_name"))
					.put("comment_content", "<div class=\"dec\">" + content + "</div>").put("anonymity", anonymous ? "1" : "0")
					.put("comment_create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return "S";
		});
		// search by keyword in the city: 1 lists, 2 articles, 3 enterprises, all in the same row form, each telling the pages
		b.on("list.ashx:search", (s, p) -> {
			String type = p.getOrDefault("searchtype", "3"), key = p.getOrDefault("condition", "");
			String[] f = type.equals("1") ? new String[] { "list", "list_code", "list_name", "user_real_name" }
					: type.equals("2") ? new String[] { "article", "article_code", "article_title", "article_summary" }
					: new String[] { "enterpris", "enterpris_code", "enterpris_name", "enterpris_address" };
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject r : s.rows(f[0], "city", p.get("city")))
				if (r.optString(f[2]).contains(key))
					rows.add(new JSONObject().put("litpic", r.optString("litpic")).put("list_code", r.getString(f[1]))
							.put("list_name", r.getString(f[2])).put("enterpris_name", r.optString(f[3]))
							.put("enterpris_is_spread", r.optString("enterpris_is_spread")));
			return HomeCalls.page(rows, p.get("page"), "litpic", "list_code", "list_name", "enterpris_name", "enterpris_is_spread");
		});
		// saving a list (favorite_type 1) or an enterprise (2): S saved, U already saved, E no member
		b.on("user.ashx:AddFavorite", (s, p) -> {
			if (s.row("user", "user_code", p.get("userCode")) == null) return "E";
			if (s.row("favorite", "userCode", p.get("userCode"), "favorite_type", p.get("favorite_type"), "enterprisCode",
					p.get("enterprisCode")) != null) return "U";
			s.insert("favorite", new JSONObject().put("favorite_code", s.newCode("sc")).put("favorite_type", p.get("favorite_type"))
					.put("favorite_name", p.getOrDefault("name", "").trim()).put("url", p.getOrDefault("url", "").trim())
					.put("enterprisCode", p.get("enterprisCode")).put("userCode", p.get("userCode")));
			return "S";
		});
		// whether the member saved it: 1 or 0 (the form's type is the favourite's type)
		b.on("user.ashx:ExitFav", (s, p) -> s.row("favorite", "userCode", p.get("userCode"), "favorite_type", p.get("type"),
				"enterprisCode", p.get("enterprisCode")) == null ? "0" : "1");
		// a vote for an enterprise, one per enterprise from this device: Y counted, N already voted, E no enterprise
		b.on("AddVote.ashx", (s, p) -> {
			JSONObject e = s.row("enterpris", "enterpris_code", p.get("enterprisCode"));
			if (e == null) return "E";
			if (s.row("vote", "enterpris_code", e.getString("enterpris_code")) != null) return "N";
			s.insert("vote", new JSONObject().put("enterpris_code", e.getString("enterpris_code")));
			e.put("enterpris_appraise_count", String.valueOf((int) HomeCalls.num(e, "enterpris_appraise_count", 0) + 1));
			return "Y";
		});
	}

	/** A small picture of one colour. */
	static byte[] png(int colour) throws Exception {
		BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 24; x++)
			for (int y = 0; y < 24; y++) img.setRGB(x, y, new Color(colour & 0xffffff).getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
