/*
 * Looks up notification view ids by resource name through ResourceLoader, one lookup per call; the
 * five methods differ only in the name they pass.
 */
package unnamed;

import android.content.Context;

public class NotificationResIds 
{
	public static int progressTextId(Context context) {
		return ResourceLoader.getInstance(context).getId("umeng_common_progress_text");
	}
	
	public static int progressBarId(Context context) {
		return ResourceLoader.getInstance(context).getId("umeng_common_progress_bar");
	}
	
	public static int titleId(Context context) {
		return ResourceLoader.getInstance(context).getId("umeng_common_title");
	}
	
	public static int richContinueId(Context context) {
		return ResourceLoader.getInstance(context).getId("umeng_common_rich_notification_continue");
	}
	
	public static int richCancelId(Context context){
		return ResourceLoader.getInstance(context).getId("umeng_common_rich_notification_cancel");
	}
}
