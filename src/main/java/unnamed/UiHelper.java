/*
 * Static UI and date helpers shared across screens. setupHeader configures a common header bar
 * inside a given layout: it stretches the bar's background, and on each side it shows an image
 * button, a text button or nothing, based on a nullable flag. When the activity is a MainActivity,
 * it also lets MainActivity attach its tab info and indicator. The date helpers convert between
 * millisecond times, local midnight and year-month-day strings in the default time zone. The
 * remaining helpers build toasts, an info dialog from HTML, a video thumbnail file and a
 * screen-size check.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivex.antianxiety.MainActivity;
import com.renrivex.antianxiety.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UiHelper {
    /**
     * Rebuilds the calendar from year, month and day only, which drops hours and smaller fields;
     * both steps use the default time zone.
     */
    public static long startOfDay(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)).getTime().getTime();
    }
    public static long parseDate(String dateStr, String format) {
        // Defaults to now, so a string that doesn't parse yields the current time, and the error
        // is only printed.
        Date date = new Date();
        try {
            date = new SimpleDateFormat(format).parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
    /**
     * Calendar months are zero-based, hence the +1, and month and day are padded to two digits.
     * For example, month field 2 and day 5 with separator "-" end in "-03-05".
     */
    public static String formatDate(long date, String separator) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int monthNum = calendar.get(Calendar.MONTH)+1;
        String month = (monthNum>9) ? String.valueOf(monthNum) : "0"+String.valueOf(monthNum);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date_day = (day>9) ? String.valueOf(day) : "0"+String.valueOf(day);
        return calendar.get(Calendar.YEAR)+separator+month+separator+date_day;
    }
    public static String saveVideoThumbnail(String filename) throws IOException {
        // MICRO_KIND asks for the smallest thumbnail size.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, Thumbnails.MICRO_KIND);
        // Replaces only the "mp4" that ends the path. For example, "/v/clip.mp4" becomes
        // "/v/clip.png".
        String newFileName = filename.replaceAll("mp4$","png");
        // The PNG is written next to the video and overwrites any file with the same name.
        File f = new File(newFileName);
        FileOutputStream out=new FileOutputStream(f);
        try {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return newFileName;
    }
    public static void showToast(Context ctx,String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Expects root to contain the header views with these ids. A null side flag hides that side
     * entirely; true shows the image button and false shows the text button. The hidden views get
     * their listeners cleared, so only the visible one responds. index selects which left image
     * view is used.
     */
    public static void setupHeader(FragmentActivity fa,View root,String title, View.OnClickListener leftButtonTap,View.OnClickListener rightButtonTap,Boolean leftImageButton,Boolean rightImageButton,String rightButtonTitle,int index) {
        applyTopBarBackground(root.getContext(),root.findViewById(R.id.header));
        TextView headerTitle = (TextView)root.findViewById(R.id.header_title);
        ImageView headerImageButtonLeft = (ImageView)root.findViewById(R.id.header_button_left);
        ImageView headerImageButtonLeft2 = (ImageView)root.findViewById(R.id.header_button_left2);
        ImageView headerImageButtonRight = (ImageView)root.findViewById(R.id.header_button_right);
        TextView headerButtonLeft = (TextView)root.findViewById(R.id.header_button_left_back);
        TextView headerButtonRight = (TextView)root.findViewById(R.id.header_button_right_button);
        headerTitle.setText(title);
        if (leftImageButton != null) {
            if (leftImageButton) {
                // Index 5 uses the first left image view and alternativeBack 1; every other index
                // uses the second view with 0. showTabInfo always receives the view that is
                // visible.
                int alternativeBack = 0;
                if (index==5) {
                    headerImageButtonLeft2.setVisibility(View.GONE);
                    headerImageButtonLeft.setVisibility(View.VISIBLE);
                }
                else {
                    headerImageButtonLeft2.setVisibility(View.VISIBLE);
                    headerImageButtonLeft.setVisibility(View.GONE);
                }
                headerButtonLeft.setVisibility(View.GONE);
                headerImageButtonLeft.setOnClickListener(leftButtonTap);
                // Both image views get the listener, so whichever one is shown responds.
                headerImageButtonLeft2.setOnClickListener(leftButtonTap);
                headerButtonLeft.setOnClickListener(null);
                if (fa instanceof MainActivity) {
                    if (index==5)
                        alternativeBack = 1;
                    if (alternativeBack==0)
                        ((MainActivity)fa).showTabInfo(headerImageButtonLeft2,index,alternativeBack);
                    else
                    ((MainActivity)fa).showTabInfo(headerImageButtonLeft,index,alternativeBack);
                }
            }
            else {
                headerImageButtonLeft.setVisibility(View.GONE);
                headerImageButtonLeft2.setVisibility(View.GONE);
                headerButtonLeft.setVisibility(View.VISIBLE);
                headerImageButtonLeft.setOnClickListener(null);
                headerImageButtonLeft2.setOnClickListener(null);
                headerButtonLeft.setOnClickListener(leftButtonTap);
            }
        }
        else {
            headerImageButtonLeft.setVisibility(View.GONE);
            headerImageButtonLeft2.setVisibility(View.GONE);
            headerButtonLeft.setVisibility(View.GONE);
            headerImageButtonLeft.setOnClickListener(null);
            headerImageButtonLeft2.setOnClickListener(null);
            headerButtonLeft.setOnClickListener(null);
        }
        if (rightImageButton != null) {
            if (rightImageButton) {
                headerImageButtonRight.setVisibility(View.VISIBLE);
                headerButtonRight.setVisibility(View.GONE);
                headerImageButtonRight.setOnClickListener(rightButtonTap);
                headerButtonRight.setOnClickListener(null);
                if (fa instanceof MainActivity) {
                    ((MainActivity)fa).setIndicatorImage(headerImageButtonRight);
                }
            }
            else {
                headerImageButtonRight.setVisibility(View.GONE);
                headerButtonRight.setVisibility(View.VISIBLE);
                headerImageButtonRight.setOnClickListener(null);
                headerButtonRight.setOnClickListener(rightButtonTap);
                headerButtonRight.setText(rightButtonTitle);
            }
        }
        else {
            headerImageButtonRight.setVisibility(View.GONE);
            headerButtonRight.setVisibility(View.GONE);
            headerImageButtonRight.setOnClickListener(null);
            headerButtonRight.setOnClickListener(null);
        }
    }
    /**
     * Draws the top bar bitmap into a new bitmap as wide as v, repeating it horizontally at the
     * drawable's own height, and sets the result as v's background. Before layout, v's width is 0,
     * so 12 pixels are used instead; a zero height becomes 1, since createBitmap needs positive
     * sizes.
     */
    public static void applyTopBarBackground(Context context, View v) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.top_bar);
        // The cast requires the top_bar resource to be a bitmap.
        BitmapDrawable bdrawable = (BitmapDrawable)drawable;
        int width = v.getWidth();
        int height = drawable.getIntrinsicHeight();
        if (width==0)
            width = 12;
        if (height==0)
            height = 1;
        Rect bounds = new Rect(0,0,width,height);
        bdrawable.setTileModeX(Shader.TileMode.REPEAT);
        bdrawable.setBounds(bounds);
        Bitmap bitmap = Bitmap.createBitmap(
                bounds.width(), bounds.height(),
                bdrawable.getBitmap().getConfig());
        Canvas canvas = new Canvas(bitmap);
        bdrawable.draw(canvas);
        BitmapDrawable styledDrawable = new BitmapDrawable(bitmap);
        v.setBackgroundDrawable(styledDrawable);
        // The view is made visible only after its background is set.
        v.setVisibility(View.VISIBLE);
    }
    public static void showNoInternetToast(Context ctx) {
        UiHelper.showToast(ctx,ctx.getString(R.string.toast_no_internet));
    }

    /**
     * Returns 1 when the longer screen side is at least 1280 raw pixels, otherwise 0. For example,
     * an 800x1280 screen returns 1 in either orientation.
     */
    public static int isTablet(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int max = metrics.widthPixels;
        if (metrics.widthPixels<metrics.heightPixels)
            max = metrics.heightPixels;
        if (max>=1280) {
            return 1;
        }
        else
            return 0;
    }
    /**
     * ctx must be a FragmentActivity because of the inflater cast. The HTML goes through
     * HtmlListTagHandler, so lists and its bold tag render. The caller must show the returned
     * dialog.
     */
    public static Dialog createInfoDialog(Context ctx,String html) {
        HtmlListTagHandler htmlhandler = new HtmlListTagHandler();
        Spanned spanned = htmlhandler.toSpanned(html);

        LayoutInflater inflater = ((FragmentActivity)ctx).getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_info,null);
        // A translucent theme with no title; requestWindowFeature has to come before
        // setContentView.
        final Dialog infoDialog = new Dialog(ctx,android.R.style.Theme_Translucent_NoTitleBar);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(root);
        TextView content = (TextView)root.findViewById(R.id.content);
        content.setText(spanned);
        View.OnClickListener dismiss = new DismissClickListener(infoDialog);
        View quit = root.findViewById(R.id.button_quit);
        quit.setOnClickListener(dismiss);
        return infoDialog;
    }
}
