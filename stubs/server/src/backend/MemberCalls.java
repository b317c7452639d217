/* Part of the stand-in backend: the member calls of sign in, register, password recovery, the member centre, my profile and my password (LoginActivity, RegActivity, FindPwdActivity, XieyiActivity, UserCenterActivity, MyDialog, MyInfoActivity, MyChangePwdActivity, MainActivity's avatar upload). */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

class MemberCalls {

	/** The fields the sign-in screens parse. */
	static final String[] LOGIN = { "user_name", "diancai", "user_points", "user_code", "enterpris_code",
			"spread_category_code", "user_nick_name", "user_real_name", "user_sex", "user_IDcode", "user_address",
			"user_card_number", "user_qq", "user_url", "user_introduction", "user_post_code", "user_mobile",
			"user_type", "user_is_check" };

	static void register(Backend b) {
		// sign in by name and password: the member as a one-row array, or 0
		Backend.Call login = (s, p) -> {
			JSONObject u = s.row("user", "user_name", p.get("uid"), "user_pwd", p.get("pwd"));
			return u == null ? "0" : new JSONArray().put(Backend.pick(u, LOGIN));
		};
		b.on("user.ashx:elogin", login);
		b.on("user.ashx:login", login);
		// a new member: 1, 2 when the name is taken, 0 without name or password
		b.on("user.ashx:reg", (s, p) -> {
			String name = p.getOrDefault("user", ""), pwd = p.getOrDefault("pass", "");
			if (name.isEmpty() || pwd.isEmpty()) return "0";
			if (s.row("user", "user_name", name) != null) return "2";
			String code;
			do code = s.newCode("yh"); while (s.row("user", "user_code", code) != null);
			JSONObject u = Backend.pick(new JSONObject(), LOGIN).put("user_code", code).put("user_name", name)
					.put("user_pwd", pwd).put("user_nick_name", p.getOrDefault("nick", "")).put("user_points", "0")
					.put("user_type", p.getOrDefault("usertype", "U")).put("email", p.getOrDefault("email", ""))
					.put("city", p.getOrDefault("city_id", "")).put("tjr", p.getOrDefault("tjr", "")).put("touxiang", "");
			s.insert("user", u);
			return "1";
		});
		// the code the phone made is "sent" to a member's mobile: kept in table sms; 404 for an unknown number
		b.on("user.ashx:sendmsg", (s, p) -> {
			if (s.row("user", "user_mobile", p.get("mobile")) == null) return "404";
			s.insert("sms", new JSONObject().put("mobile", p.get("mobile")).put("yzm", p.getOrDefault("yzm", ""))
					.put("types", p.getOrDefault("types", "")));
			return "1";
		});
		// a new password for the member with that mobile, given the code that was sent to it
		b.on("user.ashx:resetpwd", (s, p) -> {
			JSONObject u = s.row("user", "user_mobile", p.get("username"));
			if (u == null || s.row("sms", "mobile", p.get("username"), "yzm", p.get("yzm")) == null || p.getOrDefault("pwd", "").isEmpty())
				return "0";
			u.put("user_pwd", p.get("pwd"));
			return "1";
		});
		b.on("user.ashx:userinfo", (s, p) -> {
			JSONArray out = new JSONArray();
			JSONObject u = s.row("user", "user_code", p.get("userCode"));
			if (u != null)
				out.put(Backend.pick(u, "user_is_check", "user_mobile", "user_real_name", "user_points")
						.put("user_idcard", u.optString("user_IDcode")).put("user_money", u.optString("user_money", "0")));
			return out;
		});
		// counts of the member's saved lists, saved shops and messages
		b.on("user.ashx:user_tj", (s, p) -> {
			String code = p.getOrDefault("userCode", "");
			return new JSONArray().put(new JSONObject()
					.put("list_num", String.valueOf(s.rows("favorite", "userCode", code, "favorite_type", "1").size()))
					.put("ent_num", String.valueOf(s.rows("favorite", "userCode", code, "favorite_type", "2").size()))
					.put("msg_num", String.valueOf(s.rows("msg", "user_code", code).size())));
		});
		// the path of the member's avatar ("" when none)
		b.on("user.ashx:touxiang", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("code"));
			return u == null ? "" : u.optString("touxiang");
		});
		// the profile, and the password when the old one is given: 1, -1 for a wrong old password, 0 for no member
		b.on("user.ashx:upinfo", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("usercode"));
			if (u == null) return "0";
			if (p.containsKey("oldpwd")) {
				if (!p.get("oldpwd").equals(u.optString("user_pwd"))) return "-1";
				u.put("user_pwd", p.get("pwd"));
			}
			String[][] fields = { { "nick", "user_nick_name" }, { "truename", "user_real_name" }, { "idcard", "user_IDcode" },
					{ "address", "user_address" }, { "qq", "user_qq" }, { "introduction", "user_introduction" },
					{ "postCode", "user_post_code" }, { "mobile", "user_mobile" } };
			for (String[] f : fields)
				u.put(f[1], p.getOrDefault(f[0], ""));
			return "1";
		});
		// a new password: 1, -1 for a wrong old password, 0 for no member
		b.on("user.ashx:chpwd", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("user_code"));
			if (u == null || p.getOrDefault("pwd", "").isEmpty()) return "0";
			if (!u.optString("user_pwd").equals(p.get("oldpwd"))) return "-1";
			u.put("user_pwd", p.get("pwd"));
			return "1";
		});
		// the uploaded photo becomes the member's avatar: its path, or 0
		b.on("uploads.ashx:touxiang", (s, p) -> {
			JSONObject u = s.row("user", "user_code", p.get("code"));
			Backend.Part file = null;
			for (Backend.Part part : s.parts.get())
				if (part.name.equals("file")) file = part;
			if (u == null || file == null) return "0";
			String path = "/uploads/touxiang/" + s.newCode(u.getString("user_code") + "-") + ".png";
			s.files.put(path, file.data);
			u.put("touxiang", path);
			return path;
		});
		// a QR code of the text, as a PNG
		b.on("GetQRCode.ashx", (s, p) -> qr(p.getOrDefault("CodeText", "")));
		// the member agreement
		b.on("list.ashx:xieyi", (s, p) -> s.table("xieyi").getJSONObject(0).getString("content"));
	}

	static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
