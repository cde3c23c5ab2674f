package unnamed;

import com.renrivex.antianxiety.EnterActivity;

/**
 * EnterActivity's purchase result: a download of the bought item or a toast, as for MainActivity.
 */
public class EnterDetailsCallback extends PurchaseFinishedListener {

	public EnterDetailsCallback(EnterActivity activity) {
		super(activity);
	}
}
