/*
 * Serves bundled app assets through a private on-device copy. Each open first looks for a file of
 * the same name in the app's private resource directory, copies the asset there if none is found,
 * and then reads from that copy. The plist openers return a stream on the copy, while getHtmlUrl
 * returns a file URL to it. The copy step and copyStream close their own streams.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCache {
    private Context context;
    public AssetCache(Context ctx) {
        context = ctx;
    }
    /**
     * Static, so other code can reach the same directory without an instance; getDir creates the
     * directory if needed and keeps it private to the app.
     */
    public static File getResourceDir(Context context) {
        return context.getDir(".resources", Context.MODE_PRIVATE);
    }
    private InputStream openCachedAsset(String filename, String asset) throws IOException {
        File cachePath = getResourceDir(context);
        File cachedFile = new File(cachePath.getAbsolutePath() + "/" + filename);
        // The lookup matches by file name only, so a file already present is reused as it is.
        if (!isCached(cachedFile.getName())) {
            copyAsset(asset, cachedFile);
        }
        // The caller owns the returned stream and must close it.
        return new FileInputStream(cachedFile);
    }
    /**
     * A failed copy leaves no cached file behind, so the next call copies again.
     */
    private void copyAsset(String asset, File cachedFile) throws IOException {
        InputStream in = context.getAssets().open(asset);
        FileOutputStream output = new FileOutputStream(cachedFile);
        try {
            copyStream(in, output);
        } catch (IOException e) {
            cachedFile.delete();
            throw e;
        }
    }
    /**
     * Closes both streams after copying, also when it fails, so callers must not use them again.
     */
    public static void copyStream(InputStream in, FileOutputStream fout) throws IOException {
        byte[] buffer =  new byte[1024];
        int n = 0;
        try {
            // Each write covers only the n bytes just read, so a short final read never writes
            // leftover buffer bytes.
            while ((n = in.read(buffer)) > 0) {
                fout.write(buffer, 0, n);
            }
        } finally {
            in.close();
            fout.close();
        }
    }
    private boolean isCached(String filename) {
        // list returns null when the directory can't be listed, which counts as not cached.
        String[] cachePaths = getResourceDir(context).list();
        if (cachePaths!=null)
            for(String cache : cachePaths)
                if (cache.equals(filename))
                    return true;
        return false;
    }
    public InputStream openQuestions() throws IOException {
        return openCachedAsset("Questions.plist","Questions.plist");
    }
    public String getHtmlUrl(final String filepath) throws IOException {
        File cachePath = getResourceDir(context);
        // Both the asset name and the cache name get .html appended, so "help" reads asset
        // help.html and caches it as help.html.
        File cachedFile = new File(cachePath.getAbsolutePath() + "/" + filepath+".html");
        if (!isCached(cachedFile.getName())) {
            copyAsset(filepath+".html", cachedFile);
        }
        return "file://" + cachedFile.getAbsolutePath();
    }
    public InputStream openVideos() throws IOException {
        return openCachedAsset("Videos.plist","Videos.plist");
    }
    public InputStream openWorkBook() throws IOException {
        return openCachedAsset("WorkBook.plist","WorkBook.plist");
    }
    public InputStream openArticles() throws IOException {
        return openCachedAsset("Articles.plist","Articles.plist");
    }
}
