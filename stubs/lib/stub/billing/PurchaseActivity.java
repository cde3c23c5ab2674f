/*
 * Stand-in for the app store's purchase screen (part of the billing service stand-in, see
 * StoreBilling): it asks the stand-in store to buy the item and hands the store's answer back to
 * the caller at once, with no user interface.
 */
package stub.billing;

import android.app.Activity;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, StoreBilling.buy(getIntent().getStringExtra(StoreBilling.EXTRA_PACKAGE),
                getIntent().getStringExtra(StoreBilling.EXTRA_SKU)));
        finish();
    }
}
