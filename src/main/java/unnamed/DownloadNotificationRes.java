/*
 * Resolves the download notification layout id by resource name at runtime through ResourceLoader.
 */
package unnamed;

import android.content.Context;

public class DownloadNotificationRes 
{
	public static int downloadNotificationLayoutId(Context context) {
		return ResourceLoader.getInstance(context).getLayout("umeng_common_download_notification");
	}
}
