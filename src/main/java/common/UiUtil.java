/*
 * Shows a short or long toast from the given context and text, and does nothing at all when the
 * context is null.
 */
package common;

import android.content.Context;
import android.widget.Toast;

public class UiUtil {
	
	
	public static void showToastShort(Context context, String toast){
		
		if (context != null) {
			Toast.makeText(context ,toast, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public static void showToastLong(Context context, String toast){
		
		if (context != null) {
			Toast.makeText(context ,toast, Toast.LENGTH_LONG).show();
		}
		
	}

}
