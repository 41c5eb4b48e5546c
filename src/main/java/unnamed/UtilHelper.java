package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilHelper {
    private final Activity activity;

    public UtilHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ads can be served only while the device has a connected network.
     */
    public boolean isEnabled() {
        NetworkInfo network = ((ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
