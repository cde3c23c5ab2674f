/*
 * Downloads one resource's video over HTTP into a hidden folder on external storage and keeps its
 * row in resources_video_table up to date. onStart marks the row as status 1. doInBackground
 * streams the file and publishes percentages, which updateProgress forwards only when they grow.
 * handleResult then records status 2 with the path and thumbnail, or status 0 with a toast for
 * coded failures, and always tells DownloaderService the download has finished. markCancelled sets
 * a flag that the copy loop checks on each block.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Environment;
import android.util.Log;

import com.renrivex.antianxiety.api.DownloaderService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class VideoDownloadTask extends BackgroundTask {
    private String url;
    private File outputFile;
    /**
     * Set by markCancelled and read by the copy loop together with isCancelled.
     */
    private boolean cancelled = false;
    private ResourceVideo resource;
    private int resourceId;
    final DownloaderService downloaderService;
    /**
     * Highest percentage sent so far, so repeated or smaller values are not published again.
     */
    private int lastProgress = 0;
    private int responseCode;
    /**
     * Thumbnail result from saveVideoThumbnail, stored as resource_video_thumb only on success.
     */
    private String resultPath;
    public VideoDownloadTask(DownloaderService downloaderService, ResourceVideo resource){
        this.downloaderService=downloaderService;
         this.resource = resource;
         this.resourceId = resource.getId();
        // A value of 1 takes the URL from getTitle, and any other value takes it from getLink.
        switch(UiHelper.isTablet(downloaderService))
        {
            case 1:
                url=resource.getTitle();
                break;
            default:
                url=resource.getLink();
                break;
        }
        // The folder is created if absent, and resource 7 writes to video7.mp4, so a later
        // download of the same resource reuses that name.
        File outputFolder = new File(Environment.getExternalStorageDirectory(), ".anxietyres");
         if(!outputFolder.exists()){ outputFolder.mkdirs();}
         outputFile = new File(outputFolder, "video" + resourceId + ".mp4");

     }
    /**
     * Status 1 marks a download in progress, 0 a failure and 2 a finished download. A non-empty
     * path reports 100 percent, a failure the reset value -1, and a start 0.
     */
    private void updateVideoStatus(int status, String path, String thumb){
        ContentValues values = new ContentValues();
        values.put("resource_video_status", status);
        values.put("resource_video_path", path);
        if(thumb != null){values.put("resource_video_thumb", thumb);}
        // Rows are matched by resource_id.
        Database.getInstance(downloaderService.getApplicationContext())
                .update("resources_video_table", "resource_id==" + resourceId, values);
        if(path!=null&&path.length()>0)
        DownloaderService.publishResourceProgress(downloaderService, resourceId, 100);
        else
        DownloaderService.publishResourceProgress(downloaderService, resourceId, status == 0 ? -1 : 0);
    }
    protected Boolean downloadVideo(Void... vars){
        // responseCode also carries failure reasons for handleResult: -1 means the host was
        // unknown, 0 that the body was shorter than announced, and any other code but OK an
        // answer without the file.
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
		long startTime = System.currentTimeMillis();
            URL uri = new URL(url);
            connection = (HttpURLConnection)uri.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                int fileLength = connection.getContentLength();
                // Any earlier file under this name is deleted before writing.
                if(outputFile.exists() && outputFile.isFile()){ outputFile.delete();}
                input = new BufferedInputStream(connection.getInputStream());
                output = new FileOutputStream(outputFile);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                int progress;
            while((count = input.read(data)) != -1){
                if(cancelled || isCancelled()){ break;}
                    total+=count;
                    // For example, 512000 of 1024000 bytes gives 50.
                    progress = (int) (total * 100 / fileLength);
                // The loop never publishes 100. That value comes from updateVideoStatus once a
                // path is recorded.
                if(progress < 100){ publishProgress(new Integer[]{progress});}
                    output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
	    	long endTime = System.currentTimeMillis();
	    	Log.i("TAG", "download time: " + (endTime - startTime) + " at speed: " + (fileLength / (endTime - startTime)));
            if(cancelled){ return false;}
            // A body shorter than the announced length is coded 0, so handleResult shows the
            // connection-error toast.
            if(total < fileLength){
                responseCode = 0;
                return false;
            }
            resultPath = UiHelper.saveVideoThumbnail(outputFile.getAbsolutePath());
            }
            }catch (UnknownHostException uhe){ responseCode = -1; return false;
            }catch(Exception e){
                e.printStackTrace();
                return false;
            }finally{
                try{
                    if(output != null){ output.close();}
                    if(input != null){ input.close();}
                }catch(IOException e){ e.printStackTrace();}
                if(connection != null){ connection.disconnect();}
            }
        // A non-OK response skips the body and returns false with its code kept for handleResult.
        return responseCode == HttpURLConnection.HTTP_OK;
    }
    @Override
    protected void onStart() {
        updateVideoStatus(1, "", null);
    }
    protected void handleResult(Boolean result) {
        if(result == false){
            // Only the coded reasons show a toast. Other exceptions after an OK answer fail
            // without one.
            if (responseCode < 0) {
                UiHelper.showNoInternetToast(downloaderService);
            } else if (responseCode != HttpURLConnection.HTTP_OK) {
                UiHelper.showToast(downloaderService, "Connection error, please restart download later");
             }
            // An empty path with status 0 also publishes -1 as the progress.
            updateVideoStatus(0, "", null);
         } else {
            // The absolute file path and thumbnail are stored, and the non-empty path publishes
            // 100.
            updateVideoStatus(2, outputFile.getAbsolutePath(), resultPath);
        }
              // Runs after both success and failure.
              DownloaderService.finishDownload(downloaderService, resource);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return downloadVideo((Void[]) params);
    }

    @Override
    protected void onCancelled(Object result) {
        markCancelled((Boolean) result);
    }

    protected void markCancelled(Boolean result) {
        cancelled = true;
    }

    @Override
    protected void onResult(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {

        updateProgress((Integer[]) values);
    }
    protected void updateProgress(Integer... values) {
        // Only strictly larger values pass, so 3, 3, 4 publishes 3 and then 4.
        if (lastProgress<values[0]) {
            DownloaderService.publishResourceProgress(downloaderService, resourceId, values[0]);
            lastProgress=values[0];
        }
    }
}
