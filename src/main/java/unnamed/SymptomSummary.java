/*
 * Serializable result of the Symptom summary builders; valueKind 1 marks an amount read from a
 * number field.
 */
package unnamed;

import android.text.Spannable;

import java.io.Serializable;

public class SymptomSummary implements Serializable {
	public long rowId;
	public long symptomId;
	public double amount;
	public String unit;
	public String answerText;
	public Spannable spannedText;
	public String caption;
	public int valueKind = 0;

	/**
	 * Drops a zero fraction: 3.0 gives "3", while 2.5 stays "2.5".
	 */
	public String formatAmount() {
		if ((long) amount == amount) {
			return "" + (long) amount;
		} else {
			return "" + amount;
		}
	}

}
