// Stand-in for androidx.core's ContextCompat (served only as an AAR from Google's repository, not
// here): hands the permission check on to the platform's Context.checkSelfPermission.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
