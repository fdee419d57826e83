/*
 * Copies one stream into another and closes streams quietly; NetUtil uses both around an HTTP
 * request.
 */
package zm.mobile.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	public static void bufferedInToOutStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1, then flushes; neither stream is closed
		// here.
		InputStream bis = new BufferedInputStream(in, 8192);
		byte[] buf = new byte[8192];
		int len;
		while ((len = bis.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.flush();
	}

	/**
	 * 静默关闭每个非空的流
	 */
	public static void release(Closeable... closeables) {
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
