// Stand-in for afinal's AjaxParams: the fields of a FinalHttp request. With only String values it is
// sent as application/x-www-form-urlencoded (UTF-8); once a stream is put it is sent as
// multipart/form-data, each stream a file part whose filename is its key.
package net.tsz.afinal.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	/** A null value is left out. */
	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		if (stream != null) {
			params.put(key, stream);
		}
	}

	/** Used by FinalHttp: sets the Content-Type of conn and writes the body. */
	public void send(HttpURLConnection conn) throws IOException {
		boolean multipart = false;
		for (Object value : params.values()) {
			multipart |= value instanceof InputStream;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (!multipart) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
			}
			body.write(sb.toString().getBytes("UTF-8"));
		} else {
			String boundary = "----afinal" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, Object> e : params.entrySet()) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
				if (e.getValue() instanceof InputStream) {
					head += "; filename=\"" + e.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
					body.write(head.getBytes("UTF-8"));
					InputStream in = (InputStream) e.getValue();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						body.write(buf, 0, n);
					}
					in.close();
				} else {
					body.write((head + "\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
	}
}
