/*
 * Lazily created singleton that resolves resource names with Resources.getIdentifier against the
 * app's own package name. A name with no matching resource yields 0.
 */
package unnamed;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's package.
 */
public class ResourceLoader {
	private static ResourceLoader instance = null;

	private final Context context;

	private ResourceLoader(Context context) {
		// Holds the application context rather than the caller's. The context given to any later
		// getInstance call is ignored once the instance exists.
		this.context = context.getApplicationContext();
	}

	public static synchronized ResourceLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceLoader(context);
		}
		return instance;
	}

	public int getId(String name) {
		return getIdentifier(name, "id");
	}

	public int getLayout(String name) {
		return getIdentifier(name, "layout");
	}

	private int getIdentifier(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
