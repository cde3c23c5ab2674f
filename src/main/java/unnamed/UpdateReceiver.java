/*
 * Reloads the updates list of the given InstructionsFragment on every broadcast it receives; the
 * fragment registers it only while resumed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateReceiver extends BroadcastReceiver{

    private final InstructionsFragment fragment;

    UpdateReceiver (InstructionsFragment f){
        super();
        fragment = f;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.reloadUpdates();
    }
}
