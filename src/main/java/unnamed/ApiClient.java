/*
 * Wraps each backend command in a method that builds the request, sends it through HttpTransport
 * and packs the reply into an ApiResult. Every command shares one lazily built HttpContext, whose
 * cookie store carries the session between calls, and a static user id that authenticate sets.
 * Most commands then pass their result to reauthenticate. On a no auth error it logs in again with
 * the stored account, and if that works the command calls itself with the same arguments.
 * authenticate, the two password requests and updatePurchase's empty-input case skip this retry.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
	private ApiClient() {}
	
	/**
	 * Created on the first getInstance call; the rest of the state lives in static fields, so
	 * every instance shares it.
	 */
	private static ApiClient instance = null;
	/**
	 * Built once by getHttpContext and handed to every request, so cookies set by one reply are
	 * sent with the next.
	 */
	private static HttpContext httpContext = null;
	private static CookieStore cookieStore;
	
	/**
	 * Set only by a successful authenticate; until then it is -1, and addDeviceToken sends that
	 * value as user_id.
	 */
	private static long userId = -1;
	
	public static ApiClient getInstance() {
		if (instance == null) instance = new ApiClient();
		return instance;
	}
	
	/**
	 * A null reply reads as an empty string for every field, so its status never matches ok.
	 * optString also gives an empty string for a missing key and the JSON text for an array or
	 * object, which is how lists such as articles arrive as strings.
	 */
	public static String safeString(JSONObject json, String name) {
		return (json == null) ? "" : json.optString(name);
	}
	
	/**
	 * Returns r untouched unless its error is no auth, in any letter case. In that case it logs in
	 * with the stored account and returns either null on success or authenticate's own result on
	 * failure, so the caller then sees the login error rather than no auth.
	 */
	private ApiResult reauthenticate(Context context, ApiResult r) {
		if (r.error != null && r.error.equalsIgnoreCase("no auth")) {
			PreferenceStore pref = new PreferenceStore(context);
			// The first element goes to authenticate as the login and the second as the password.
			String[] creds = pref.getAccount();
			r = authenticate(creds[0],creds[1]);
			// Re-authenticated successfully: null tells the caller to retry.
			if (r.value != null) r = null;
		}
		return r;
	}
	
	/**
	 * Shared by resetPassword and forgotLogin, which differ only in the command sent; on ok the
	 * value is the reply's user_id, and there is no reauthenticate step.
	 */
	private ApiResult sendPasswordRequest(String login, boolean forgotLogin) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		HashMap<String,String> map = new HashMap<String,String>();

		if (forgotLogin) {
			map.put("command", "forgot_login");
		} else {
			map.put("command", "reset_password");
		}
		
		
		map.put("email", login);
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp,"user_id"));
			} else {
				result.setError(status);
			}
			
			// A non-empty error field overrides the status text: a reply with status fail and
			// error no auth ends with error no auth, which is what reauthenticate checks for in
			// the other commands.
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			// Only a transport failure lands here; a reply that could not be parsed comes back as
			// null and is handled above as an empty status.
			result.setError(exceptError);
		}
		
		return result;
	}
	
	/**
	 * Each post uses a fresh client, so this shared context and its cookie store are what carry
	 * the session from authenticate to later commands. It is created only on the first call.
	 */
	private HttpContext getHttpContext() {
		if (httpContext == null) {
			cookieStore = new BasicCookieStore();
			httpContext = new BasicHttpContext();
			httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
		
		return httpContext;
	}
	
	/**
	 * On ok the value is the articles list as JSON text.
	 */
	public ApiResult listArticles(Context context) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "list_articles");
		
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp,"articles"));
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}

		// A null here means the stored login worked, so the command is sent again with the same
		// arguments, and that retry passes through the same check.
		ApiResult r = reauthenticate(context,result);
		if (r == null) r = listArticles(context);
		
		return r;
	}
	/**
	 * On ok the value is the article object as JSON text.
	 */
	public ApiResult getArticle(Context context, long articleId) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "get_article");
		map.put("article_id", String.valueOf(articleId));
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp,"article"));
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}
		
		ApiResult r = reauthenticate(context,result);
		if (r == null) r = getArticle(context,articleId);
		
		return r;
	}
	
	/**
	 * Unlike the list commands, the value on ok is the whole reply as JSON text.
	 */
	public ApiResult syncData(Context context, long last_sync_ts, long rev, JSONArray data) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		// Built as a JSONObject rather than a string map so the data array and the numeric fields
		// keep their JSON types; postMap would turn every value into a string.
		JSONObject map = null;
		try {
			map = new JSONObject();
			map.put("command","sync2");
			map.put("last_sync_timestamp",last_sync_ts);
			// Current time in seconds since the epoch, not milliseconds.
			long ts = System.currentTimeMillis()/1000L;
			map.put("current_timestamp",ts);
			map.put("revision",rev);
			map.put("data",data);
			String token = GCMRegistrar.getRegistrationId(context);
			map.put("update_token",token);
			int updateType = 3;
			map.put("update_type",updateType);
		} catch (JSONException je) {
			// If building the body fails, no request is sent and the result has neither a value
			// nor an error.
			return result;
		}
		
		try {
			JSONObject resp = HttpTransport.postJson(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(resp.toString());
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
			e.printStackTrace();
		}
		
		ApiResult r = reauthenticate(context,result);
		if (r == null) r = syncData(context,last_sync_ts,rev,data);
		
		return r;
		
	}

	/**
	 * Sends the push token together with the user id from the last successful authenticate and
	 * this device's ANDROID_ID.
	 */
	public ApiResult addDeviceToken(Context context, String devToken) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "add_device_token");
		map.put("token", devToken);
		int deviceType = 3;
		map.put("type",""+deviceType);
		map.put("user_id", String.valueOf(userId));
		// String concatenation turns a null ANDROID_ID into the text null, so the map never holds
		// a null value here.
		String deviceId = ""+Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		map.put("device_id",deviceId);
		
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			Log.i("TAG", "GCM reg resp: "+resp);
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(resp.toString());
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}
		
		ApiResult r = reauthenticate(context,result);
		if (r == null) r = addDeviceToken(context,devToken);
		
		return r;
	}
	/**
	 * qualifiers must hold at least five entries, because indexes 0 to 4 are read.
	 */
	public ApiResult saveRecord(Context context, String dateTime, long symptomId, String[] qualifiers, String notes, long recId) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command","save_record");
		map.put("date",dateTime);
		map.put("symp_id",String.valueOf(symptomId));
		String token = GCMRegistrar.getRegistrationId(context);
		if (token != null) {
			map.put("update_token",token);
		}
		// The id is sent only when positive; a recId of 0 or below leaves it out.
		if (recId > 0) {
			map.put("id", String.valueOf(recId));
		}
		
		// Entry i-1 becomes symp_pi and null entries are skipped: for {"a", null, "c", null, null}
		// only symp_p1=a and symp_p3=c are sent.
		for (int i=1;i<6;i++) {
			if (qualifiers[i-1] != null) {
				map.put("symp_p"+i, qualifiers[i-1]);
			}
		}
		if (notes != null) {
			map.put("notes", notes);
		}
		
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(resp.toString());
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}


		ApiResult r = reauthenticate(context,result);
		if (r == null) r = saveRecord(context,dateTime,symptomId,qualifiers,notes,recId);
		
		return r;
	}
	
	/**
	 * The date strings are sent exactly as given; on ok the value is the records list as JSON
	 * text.
	 */
	public ApiResult listRecords(Context context,String startDate, String endDate) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "list_records");
		map.put("date_start", startDate);
		map.put("date_end", endDate);
		
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp,"records"));
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}
		
		ApiResult r = reauthenticate(context,result);
		if (r == null) r = listRecords(context,startDate,endDate);
		
		return r;
	
	}

	/**
	 * A null or empty signature or signed data fails at once with No values, before any request
	 * and without the reauthenticate step.
	 */
	public ApiResult updatePurchase(Context context, String signature, String signedData, String orderId) {
		ApiResult result = new ApiResult(this);

		if (signedData == null || signedData.length() == 0 ||
				signature == null || signature.length() == 0) {
			result.setError("No values");
		} else {
			// Base64.DEFAULT wraps its output with line breaks, and replaceAll strips them so the
			// receipt goes out as one line. Example: a 100-byte input encodes to 136 characters,
			// which DEFAULT splits after 76.
			String b64signedJson = Base64.encodeToString(signedData.getBytes(), Base64.DEFAULT);
			b64signedJson = b64signedJson.replaceAll("\n","");
			String exceptError = "No internet connection";

			HashMap<String,String> map = new HashMap<String,String>();
			map.put("command","update_purchase");
			map.put("receipt",b64signedJson);
			map.put("signature",signature);

			try {
				JSONObject resp = HttpTransport.postMap(map,getHttpContext());

				String status = safeString(resp,"status");
				if (status.equalsIgnoreCase("ok")) {
					result.setValue(resp.toString());
				} else {
					result.setError(status);
				}

				String error = safeString(resp,"error");
				if (error.length()>0) {
					result.setError(error);
				}
			} catch (IOException e) {
				result.setError(exceptError);
			}

			ApiResult r = reauthenticate(context,result);
			if (r == null) r = updatePurchase(context,signature,signedData,orderId);

			return r;
		}
		return result;

	}

	/**
	 * isNew decides whether the symptom's id is sent; for a new symptom the request carries no id.
	 */
	public ApiResult saveCustomSymptom(Context context, Symptom s, boolean isNew) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command","save_custom_symptom");
		map.put("name",s.getName());
		map.put("datatypeid",String.valueOf(s.getType()));
		// An active symptom is sent with disorder 0, an inactive one with 2.
		map.put("disorder",s.isActive() ? "0" : "2");
		String token = GCMRegistrar.getRegistrationId(context);
		if (token != null) {
			map.put("update_token",token);
		}
		if (!isNew) {
			map.put("id",String.valueOf(s.getSymptomId()));
		}

		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());

			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(resp.toString());
			} else {
				result.setError(status);
			}

			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}


		ApiResult r = reauthenticate(context,result);
		if (r == null) r = saveCustomSymptom(context,s,isNew);

		return r;
	}

    public ApiResult resetPassword(String login) {
    	return sendPasswordRequest(login,false);
    }

	/**
	 * Never goes through reauthenticate, since reauthenticate itself calls it. auth is the only
	 * command that postJson gives a 10-second connection timeout.
	 */
	public ApiResult authenticate(String login, String password) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "auth");
		map.put("login", login);
		map.put("password", password);
		
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp,"user_id"));
				// Stored in the static userId that addDeviceToken and getUserId read.
				userId = Long.parseLong(result.getValue());
			} else {
				// A null reply means nothing could be parsed and is reported like a lost
				// connection; otherwise the reply's error text wins over the status.
				if (resp == null) {
					result.setError(exceptError);
				} else if (resp.has("error")) {
					try {
						String err = resp.getString("error");
						result.setError(err);
					} catch (JSONException e) {
						result.setError(status);
					}
				} else {
					result.setError(status);
				}
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
			result.setError(exceptError);
		}
		
		return result;
	}
	
	/**
	 * Returns -1 until authenticate has succeeded once.
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * On ok the value is the reply's count field as a string.
	 */
	public ApiResult countArticles(Context context) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "count_articles");
		
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp,"count"));
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}

		ApiResult r = reauthenticate(context,result);
		if (r == null) r = countArticles(context);
		
		return r;
	}

	/**
	 * Sends the id whatever its value, unlike deleteRecord, which leaves out an id of 0 or below.
	 */
	public ApiResult deleteCustomSymptom(Context context, long symptomId) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command","delete_custom_symptom");
		map.put("id", String.valueOf(symptomId));
		String token = GCMRegistrar.getRegistrationId(context);
		if (token != null) {
			map.put("update_token",token);
		}

		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());

			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(resp.toString());
			} else {
				result.setError(status);
			}

			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}


		ApiResult r = reauthenticate(context,result);
		if (r == null) r = deleteCustomSymptom(context,symptomId);

		return r;
	}

	/**
	 * On success the value is the saved file's absolute path.
	 */
	public ApiResult downloadFile(final Context context,
			String hash, String fileName, String localName) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		HashMap<String,String> map = new HashMap<String,String>();
		// Query parameters for the download URL.
		map.put("hash", hash);
		if (fileName != null) map.put("filename", fileName);
		
		try {
			// downloadToFile catches its own errors and answers null for them, so a failed
			// download ends as No file rather than No internet connection.
			String fName = HttpTransport.fetchFile(map, getHttpContext(), AssetCache.getResourceDir(context), localName);
			if (fName == null) {
				result.setError("No file");
			} else {
				result.setValue(fName);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}
		
		ApiResult r = reauthenticate(context,result);
		if (r == null) r = downloadFile(context,hash, fileName, localName);
		
		return r;
	
	}

	public ApiResult forgotLogin(String email) {
		return sendPasswordRequest(email, true);
	}

	/**
	 * On ok the value is the reply's update field as text.
	 */
	public ApiResult checkForUpdate(Context context) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "update_check");
		
		try {
			JSONObject resp = HttpTransport.postMap(map,getHttpContext());
			
			String status = safeString(resp,"status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp,"update"));
			} else {
				result.setError(status);
			}
			
			String error = safeString(resp,"error");
			if (error.length()>0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}

		ApiResult r = reauthenticate(context,result);
		if (r == null) r = checkForUpdate(context);
		
		return r;
	}

	/**
	 * An id of 0 or below is left out of the request.
	 */
	public ApiResult deleteRecord(Context context, long id) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "delete_record");
		String token = GCMRegistrar.getRegistrationId(context);
		if (token != null) {
			map.put("update_token",token);
		}
		if (id > 0) {
			map.put("id",String.valueOf(id));
		}

		try {
			JSONObject resp = HttpTransport.postMap(map, getHttpContext());

			String status = safeString(resp, "status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(resp.toString());
			} else {
				result.setError(status);
			}

			String error = safeString(resp, "error");
			if (error.length() > 0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}


		ApiResult r = reauthenticate(context,result);
		if (r == null) r = deleteRecord(context,id);

		return r;
	}

	/**
	 * On ok the value is the symptoms list as JSON text.
	 */
	public ApiResult listSymptomsFull(Context context) {
		ApiResult result = new ApiResult(this);
		String exceptError = "No internet connection";

		HashMap<String,String> map = new HashMap<String,String>();
		map.put("command", "list_symptoms_full");

		try {
			JSONObject resp = HttpTransport.postMap(map, getHttpContext());

			String status = safeString(resp, "status");
			if (status.equalsIgnoreCase("ok")) {
				result.setValue(safeString(resp, "symptoms"));
			} else {
				result.setError(status);
			}

			String error = safeString(resp, "error");
			if (error.length() > 0) {
				result.setError(error);
			}
		} catch (IOException e) {
			result.setError(exceptError);
		}


		ApiResult r = reauthenticate(context,result);
		if (r == null) r = listSymptomsFull(context);


		return r;
	}
}
