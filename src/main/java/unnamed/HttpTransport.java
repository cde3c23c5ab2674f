/*
 * Carries every backend exchange: commands go out as a JSON POST to api.php and come back as a
 * parsed JSONObject, while files come down by GET from get_update.php into a local folder. postMap
 * turns a string map into JSON and hands it to postJson, and fetchFile builds the query URL with
 * buildUrl and hands it to downloadToFile. Each POST builds its own HTTP client, so cookies
 * persist only through the HttpContext the caller passes in.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTransport {
	/**
	 * Base address of the backend; the system property antianxiety.backend points it elsewhere.
	 */
	private static String baseUrl() {
		return System.getProperty("antianxiety.backend", "https://www.app-backend.example/app/");
	}

	/**
	 * Decodes as UTF-8 and joins lines without their line breaks, which leaves JSON meaning
	 * unchanged. A read error returns what was read so far, and the stream is closed in every
	 * case.
	 */
	private static String readStream (InputStream in) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Never.
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the saved file's absolute path. Returns null for an unknown host, any exception, an
	 * answer other than OK, or a download shorter than announced.
	 */
	private static String downloadToFile(String urlStr, HttpContext httpContext, File targetDir, String fileName) {
		// Create target folder if needed.
		if (!targetDir.exists()) targetDir.mkdirs();
		File target = new File(targetDir,fileName);
		
		HttpURLConnection conn = null;
		InputStream inS = null;
		OutputStream outS = null;
		
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			// Any status other than 200 returns null without touching an existing file.
			Integer respCode = conn.getResponseCode();
			switch (respCode) {
			case HttpURLConnection.HTTP_OK:
				// This is -1 when the server sends no length, and then the shortness check below
				// never fails. Example: 5000 announced and 4096 written returns null.
				int remoteSize = conn.getContentLength();
				// Remove future file if it already exists.
				if (target.exists() && target.isFile()) {
					target.delete();
				}
				inS = new BufferedInputStream(conn.getInputStream());
				outS = new FileOutputStream(target);
				int cnt = 0;
				long writeTotal = 0;
				byte data[] = new byte[1024];
				// Copies in 1 KB chunks; read returns -1 only at end of stream.
				while ((cnt = inS.read(data)) != -1) {
					writeTotal += cnt;
					outS.write(data, 0, cnt);
				}
				outS.flush();
				outS.close();
				inS.close();
				
				// Incomplete download.
				if (writeTotal < remoteSize) {
					return null;
				}
				break;
			default:return null;
			}
		} catch (UnknownHostException use) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes again for paths that left early; closing an already closed stream does
			// nothing.
			try {
				if (outS != null) outS.close();
				if (inS != null) inS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
		
		return target.getAbsolutePath();
	}
	
	public static String fetchFile(HashMap<String,String> values, HttpContext context, File targetDir, String fileName) throws IOException {
		return downloadToFile(buildUrl(values), context, targetDir, fileName);
	}
	
	/**
	 * Every map value reaches the server as a JSON string, so numbers arrive quoted.
	 */
	public static JSONObject toJson(HashMap<String,String> values) {
		return new JSONObject(values);
	}
	
	public static JSONObject postMap(HashMap<String,String> values, HttpContext context) throws IOException {
		return postJson(toJson(values),context);
	}
	
	/**
	 * Text that is not a JSON object throws JSONException to postJson, which then returns null; a
	 * stream error is printed and also yields null.
	 */
	private static JSONObject parseEntity(HttpEntity entity) throws JSONException {
		JSONObject jsonResp = null;
		
		try {
			InputStream in = entity.getContent();
			String content = readStream(in);
			jsonResp = new JSONObject(content);
			
			
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return jsonResp;
	}
	
	/**
	 * Returns null when the reply is missing or cannot be parsed. Connection failures from execute
	 * still leave as IOException, and callers report those as No internet connection.
	 */
	public static JSONObject postJson(JSONObject json, HttpContext context) throws IOException {
		JSONObject responseJson = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(baseUrl() + "api.php");
			if (json != null) {
				String cmd = json.optString("command");
				if (cmd.equals("auth")) {
					// Setting connection timeout
		            HttpParams httpParameters = client.getParams();
		            // Only auth gets a 10-second connection timeout; every other command keeps the
		            // client's default.
		            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				}
			}
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");

			HttpResponse response = client.execute(post, context);
			if (response != null) {
				responseJson = parseEntity(response.getEntity());
			}

		} catch (MalformedURLException m) {

		} catch (JSONException j) {

		} finally {
			// Each call has its own client; its connections are released once the reply is read.
			client.getConnectionManager().shutdown();
		}
		
		return responseJson;
	}
	
	/**
	 * Values are appended without URL encoding, so they must already be URL-safe. Example: hash
	 * abc and filename a.png give get_update.php?hash=abc&filename=a.png after the base address;
	 * with no hash the query starts ?&filename=.
	 */
	private static String buildUrl(HashMap<String,String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl()).append("get_update.php?");
		if (params.containsKey("hash")) {
			sb.append("hash=").append(params.get("hash"));
		}
		if (params.containsKey("filename")) {
			sb.append("&filename=").append(params.get("filename"));
		}
		return sb.toString();
	}
}
