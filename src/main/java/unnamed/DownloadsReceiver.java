/*
 * Any broadcast it receives restarts the resources loader so the lists reload; ResourcesFragment
 * registers it while resumed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadsReceiver extends BroadcastReceiver {

  final ResourcesFragment fragment;

  DownloadsReceiver(ResourcesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    fragment.restartLoader();
  }
}
