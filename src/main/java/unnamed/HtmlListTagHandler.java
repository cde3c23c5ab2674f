/*
 * Renders list tags and a custom bold tag that Html.fromHtml does not handle by itself. handleTag
 * runs once at each opening tag and once at each closing tag. The fields carry state between those
 * calls: which kind of list is open, the ordered-list counter and where a bold run began.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

public class HtmlListTagHandler implements Html.TagHandler {
    /**
     * Flips on every li call, so text is added only at the opening tag; this relies on opening and
     * closing calls alternating.
     */
    boolean first = true;
    String parent = null;
    int index = 1;
    boolean lastEl = true;
    int start;
    public Spanned toSpanned(String html){
        return Html.fromHtml(html, null, this);
    }
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equals("ul"))
            parent="ul";
        else if(tag.equals("ol")) {
            parent="ol";
            // Each ordered list numbers its items from 1.
            index=1;
        }
        if(tag.equals("li"))
        {
            if(parent.equals("ul")){
                if(first){
                    output.append("\n\t\u2022 ");
                    first= false;
                } else{
                    first = true;
                }
            }
            else
            {
                if(first){
                    // For example, the second item of an ol appends a newline, a tab and "2) ".
                    output.append("\n\t"+index+") ");
                    first= false;
                    index++;
                } else{
                    first = true;
                }
            }
        }
        // The first tag of a pair records where the run starts, and the second makes everything
        // appended since then bold.
        if(tag.equals("jirniikaktvoimama"))
            if(lastEl){
                start=output.length();
                lastEl=false;
            }
            else{
                output.setSpan(new StyleSpan(Typeface.BOLD),start, output.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastEl=true;
            }


    }
}
