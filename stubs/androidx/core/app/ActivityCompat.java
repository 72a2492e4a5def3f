// Stand-in for androidx.core's ActivityCompat (served only as an AAR from Google's repository, not
// here): hands the permission request on to the platform's Activity.requestPermissions.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
