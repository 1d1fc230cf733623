/*
 * Reports whether any network known to ConnectivityManager is in the CONNECTED detailed state.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	public static boolean isNetAvailable(Context context) {

		boolean isNetAvailable = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] nis = cm.getAllNetworkInfo();
			if (nis != null) {
				// Stops at the first connected entry; a missing service or a null list leaves the
				// result false.
				for (NetworkInfo networkInfo : nis) {
					if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
						isNetAvailable = true;
						break;
					}
				}
			}
		}

		return isNetAvailable;
	}

}
