/*
 * Leading-margin span that indents the first lineCount lines of a paragraph by a fixed pixel
 * amount and leaves the rest unindented. drawLeadingMargin draws nothing, so the indent is blank
 * space.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2
{
    private int firstLineIndent;
    private int lineCount;

    public IndentSpan(int indentLineCount, int indent)
    {
        this.firstLineIndent = indent;
        lineCount = indentLineCount;
    }


    @Override
    public int getLeadingMargin(boolean first)
    {
        // Layout passes first as true for the lines counted by getLeadingMarginLineCount, and
        // false after them.
        return first ? firstLineIndent : 0;
    }

    @Override
    public int getLeadingMarginLineCount()
    {
        return lineCount;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout)
    {
    }
}
