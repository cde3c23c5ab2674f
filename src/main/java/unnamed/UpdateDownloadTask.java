/*
 * Downloads an update package for a sku, unzips it into the resource directory and marks its row
 * in updates_table as loaded. Without a hash the download is made with "free" as the URL. With a
 * hash, updatePurchase is called first and the URL is read from its reply. onResult shows a Toast
 * for the outcome and, on success, sets a preference and sends two broadcasts before moving the
 * service's queue on.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.Toast;

import com.renrivex.antianxiety.api.UpdaterService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDownloadTask extends BackgroundTask<Void, Void, Boolean> {
    final UpdaterService service;
    private Context context;
    private String sku;
    private String hash;
    private String token;

    public UpdateDownloadTask(UpdaterService service, Context context, String sku, String hash, String token) {
        this.service = service;
        this.context = context;
        this.sku = sku;
        this.hash = hash;
        this.token = token;
    }

    private Boolean downloadFile(String url, String sku) {
        Boolean result = false;
        ApiResult downloaded = ApiClient.getInstance().downloadFile(this.context, url, sku,
                this.sku);
        if (downloaded.getError() == null) {
            // The downloaded value is used as a local file path to the zip.
            String path = downloaded.getValue();
            try {
                ZipExtractor.extractZip(new FileInputStream(path), AssetCache.getResourceDir(this.context)
                        .getAbsolutePath());

                Database db = Database.getInstance(this.service.getApplicationContext());
                ContentValues values = new ContentValues();
                // Loaded state 2 is written only after extraction succeeds; an IO error leaves the
                // row unchanged and the result false.
                values.put("update_loaded", Integer.valueOf(2));
                db.update("updates_table", "update_sku==" + DatabaseUtils.sqlEscapeString(this.sku), values);
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected Boolean doInBackground(Void[] params) {
        Boolean result = false;
        if (this.hash == null) {
            result = downloadFile("free", this.sku);
        } else {
            ApiResult requested = ApiClient.getInstance().updatePurchase(this.context, this.hash,
                    this.token,
                    this.sku);
            if (requested.getError() == null) {
                try {
                    JSONObject o = new JSONObject(requested.getValue());
                    // The download URL comes from the reply's "hash" field.
                    String url = o.optString("hash");
                    result = downloadFile(url, this.sku);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    protected void onResult(Boolean result) {
        // A null result counts as failure; UpdaterService.continueQueue is called after either outcome.
        if ((result != null) && (result == true)) {
            PreferenceStore ps = new PreferenceStore(this.context);
            ps.putBoolean("last_successful_update", true);
            Toast.makeText(this.context, "Downloaded update successfully", Toast.LENGTH_LONG).show();
            Intent intent = new Intent("com.renrivex.antianxiety.new.downloads");
            this.service.sendBroadcast(intent);
            Intent intent1 = new Intent("com.renrivex.antianxiety.new.updates");
            this.service.sendBroadcast(intent1);
        } else {
            Toast.makeText(this.context, "Download failed", Toast.LENGTH_LONG).show();
        }
        UpdaterService.continueQueue(this.service);
    }
}
