/*
 * Abstract set of fragment-manager operations for subclasses to supply: starting transactions,
 * saving a fragment's state, finding a fragment by tag and running pending transactions.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public abstract class FragmentManagerHelper {
	public abstract FragmentTransaction beginTransaction();

	public abstract Fragment.SavedState saveFragmentState(Fragment f);

	public abstract Fragment findFragmentByTag(String string);

	public abstract boolean executePendingTransactions();
}
