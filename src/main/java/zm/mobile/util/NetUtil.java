/*
 * One blocking HTTP helper; it opens a network connection, so it must run off the main thread.
 */
package zm.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtil {

	private static final String TAG = "NetUtil";

	/**
	 * POST请求，返回应答内容；失败或非200时返回null
	 */
	public static String post(Map<String, String> params, String url) {
		InputStream is = null;
		OutputStream os = null;
		try {
			// Joins URL-encoded key=value pairs with &, so {a: "x y", b: "1"} becomes a=x+y&b=1 in
			// map order; a null or empty map sends an empty body, and a null value throws, which
			// the catch turns into null.
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Eight seconds for the connect and for each read; a timeout ends as an exception and
			// a null result.
			conn.setConnectTimeout(8 * 1000);
			conn.setReadTimeout(8 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.flush();
			// Any status other than 200, other 2xx codes included, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtil.bufferedInToOutStream(is, out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.e(TAG, e);
			return null;
		} finally {
			// Closes whichever streams were opened, in any outcome.
			StreamUtil.release(is, os);
		}
	}
}
