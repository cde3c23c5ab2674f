/*
 * Input filter for a decimal field. Digits are accepted, and at most one separator, either '.' or
 * ',', may appear in the whole text. Any insertion that breaks this rule is rejected as a whole.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

class DecimalInputFilter implements InputFilter
{
	final SymptomFragment owner;
	Pattern pattern;
	
	DecimalInputFilter(SymptomFragment owner)
	{
		this.owner = owner;
		pattern = Pattern.compile("[0-9]*");
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		String result = null;
		boolean containsDot = false;
    	// Scans the entire current text, including any range that is about to be replaced. For
    	// example, selecting "3.5" and typing "," is still rejected.
    	for (int j = 0; j < dest.length(); j++)
    	{
			if (dest.charAt(j) == '.' || dest.charAt(j) == ',')
			{
				containsDot = true;
			}
    	}
    	// Tracks separators within the inserted text too, so pasting "1.2.3" fails at the second
    	// '.'.
    	for (int i = start; i < end; i++)
    	{
    		boolean matches = pattern.matcher(String.valueOf(source.charAt(i))).matches();
    		boolean isInputDot = source.charAt(i) == '.' || source.charAt(i) == ',';
    		if (containsDot && isInputDot)
    		{
    			result = "";
    			break;
    		}
    		else if (!matches && !isInputDot)
    		{
    			result = "";
    			break;
    		}
    		else if (isInputDot)
    		{
    			containsDot = true;
    		}
    	}
    	// Returning null keeps the input unchanged, and returning an empty string drops all of it.
    	return result;
	}
}
