/*
 * Loads typefaces from app assets once and keeps them for the rest of the process. loadTypeface
 * caches each result by asset path in a shared table, under a lock. After their first successful
 * load, the three getters also hold their own static reference. A failed load is logged and
 * returns null without being cached, so a later call tries again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class FontCache {
    private static final Hashtable typefaceCache = new Hashtable();
    private static Typeface regularTypeface = null;
    private static Typeface boldTypeface = null;
    private static Typeface italicTypeface = null;
    public static Typeface getRegularTypeface(Context context) {
        // This check sits outside the lock, so two threads may both call loadTypeface, but the
        // table hands both of them the same instance.
        if (regularTypeface==null)
            regularTypeface = loadTypeface(context,"fonts/futura_m.ttf");
        return regularTypeface;
    }
    public static Typeface loadTypeface(Context context, String name) {
        synchronized (typefaceCache) {
            // The cache keys on the asset path, so different getters asking for the same file
            // share one Typeface.
            if (!typefaceCache.containsKey(name)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), name);
                    typefaceCache.put(name, t);
                } catch (Exception e) {
                    Log.e("TAG", "Could not get typeface '" + name
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return (Typeface) typefaceCache.get(name);
        }
    }
    public static final Typeface getBoldTypeface(Context context) {
        if (boldTypeface==null) {
            boldTypeface = loadTypeface(context,"fonts/futura_bold.ttf");
        }
        return boldTypeface;
    }
    public static final Typeface getItalicTypeface(Context context) {
        if (italicTypeface==null) {
            italicTypeface = loadTypeface(context,"fonts/futura_m_italic.ttf");
        }
        return  italicTypeface;
    }
}
