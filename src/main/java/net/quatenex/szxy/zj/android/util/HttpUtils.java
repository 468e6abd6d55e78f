/*
 * Sends HTTP requests with HttpURLConnection: a blocking form-encoded POST, a blocking GET, and a
 * multipart upload on a new thread whose result is posted to the main thread. All three read the
 * response body through readBody as UTF-8 text and disconnect afterwards. The blocking methods
 * must not run on the main thread, because Android rejects network calls there.
 */
package net.quatenex.szxy.zj.android.util;

import android.os.Handler;
import android.os.Looper;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP请求工具，请求和返回内容都按UTF-8处理
 */
public abstract class HttpUtils {

	private static final String CHARSET = "UTF-8";

	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 30000;

	/**
	 * 以表单方式POST参数，返回服务器返回的内容，失败时返回null
	 * 
	 * @param url
	 * @param params
	 * @param accountId
	 * @return
	 */
	public static String requestURLPost(String url, Map<String, String> params, String accountId) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Builds key=value pairs joined by & in the map's iteration order, URL-encoding both
			// sides. A null value becomes empty, so {a=1, b=null} gives a=1&b=.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append("&");
					}
					body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=");
					body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
				}
			}
			// The body is encoded first so its exact byte count is known for fixed-length
			// streaming, which sends a Content-Length header instead of buffering.
			byte[] bytes = body.toString().getBytes(CHARSET);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			return readBody(conn);
		}
		catch (Exception e) {
			LogUtils.error("请求失败：" + url, e);
			return null;
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET请求，返回服务器返回的内容
	 * 
	 * @param url
	 * @param connectTimeout 连接超时（毫秒）
	 * @param readTimeout 读取超时（毫秒）
	 * @return
	 * @throws IOException
	 */
	public static String requestURL(String url, int connectTimeout, int readTimeout) throws IOException {
		// Unlike the POST helper, I/O errors reach the caller; the connection is still
		// disconnected in finally.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			return readBody(conn);
		}
		finally {
			conn.disconnect();
		}
	}

	/**
	 * 在后台线程中以multipart/form-data上传参数和文件，结果在UI线程中回调
	 * 
	 * @param url
	 * @param params
	 * @param accountId
	 * @param files 表单字段名 -> 文件
	 * @param callBack
	 */
	public static void uploadFile(final String url, final Map<String, String> params, final String accountId,
			final Map<String, File> files, final RequestCallBack<String> callBack) {
		// Bound to the main looper, so onSuccess and onFailure always run on the UI thread,
		// whichever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				int status = 0;
				try {
					// A random hex boundary is very unlikely to appear inside the file data, which
					// multipart encoding requires.
					String boundary = UUID.randomUUID().toString().replace("-", "");
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Chunked mode with the default chunk size streams the body without knowing
					// its total length, so files are not held in memory.
					conn.setChunkedStreamingMode(0);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					if (params != null) {
						for (Map.Entry<String, String> entry : params.entrySet()) {
							// Each text part is a boundary line, a Content-Disposition header, a
							// blank line, the UTF-8 value, then CRLF; a null value is sent as
							// empty.
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
									+ "\"\r\n\r\n").getBytes(CHARSET));
							out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes(CHARSET));
							out.write("\r\n".getBytes(CHARSET));
						}
					}
					if (files != null) {
						for (Map.Entry<String, File> entry : files.entrySet()) {
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
									+ "\"; filename=\"" + entry.getValue().getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
							// Files are copied in 8 KB blocks. A missing or unreadable file throws
							// and fails the whole upload.
							InputStream in = new FileInputStream(entry.getValue());
							try {
								byte[] buffer = new byte[8192];
								int len;
								while ((len = in.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
							}
							finally {
								in.close();
							}
							out.write("\r\n".getBytes(CHARSET));
						}
					}
					// The closing boundary, ending in --, marks the end of the multipart body.
					out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
					out.close();

					// status is kept so onFailure can report it if reading the body throws. It
					// stays 0 when the failure happens before any response.
					status = conn.getResponseCode();
					final String respValue = readBody(conn);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(respValue);
						}
					});
				}
				catch (final Exception e) {
					LogUtils.error("上传失败：" + url, e);
					final int errorNo = status;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
				finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Collects the whole stream before decoding it once, so a multibyte UTF-8 character split
	 * across two buffer reads still decodes correctly.
	 */
	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		}
		finally {
			in.close();
		}
	}
}
