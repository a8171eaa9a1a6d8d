package com.wellatro.financing;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubserver.StubServer;

/**
 * Runs each test (and the start command) in Robolectric with a fresh stand-in server already listening
 * before the application is created, since HipuApplication.onCreate sends requests at once. The server's
 * classes are shared with the sandbox, so a test reads the same server that the app talks to.
 */
public class AppTestRunner extends RobolectricTestRunner {
	/**
	 * Replaced before each test. It sits outside the sandbox, so tests and app share it.
	 */
	public static StubServer server;
	/** The app's classes holding process state in statics; the sandbox is reused between tests. */
	private static final String[] STATEFUL = { "unnamed.AppState", "unnamed.DeviceInfo", "unnamed.TaskDispatcher",
			"unnamed.NewsDatabase", "unnamed.ImageLoader", "unnamed.ReportLogger", "unnamed.DownloadExecutor",
			"unnamed.ResourceLoader", "unnamed.WeixinFactory", "unnamed.LocationUtils",
			"com.wellatro.financing.ui.HipuBaseActivity", "com.wellatro.financing.ui.HipuBaseFragmentActivity",
			"com.wellatro.financing.ui.HipuSlideBaseFragementActivity" };

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.").doNotAcquireClass(AppTestRunner.class.getName()).build();
	}

	/** Each test starts as a new process would: the app's singletons empty before the application is created. */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		for (String name : STATEFUL) {
			for (Field f : Class.forName(name, true, sandbox.getRobolectricClassLoader()).getDeclaredFields()) {
				int m = f.getModifiers();
				// Only non-final object fields are nulled; finals and primitives keep their
				// values.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					// Pool threads are stopped before the field is cleared, while the dispatcher
					// is still reachable.
					stopWorkers(f.get(null));
					f.set(null, null);
				}
			}
		}
		// Clearing happens before super.beforeTest, which creates the application.
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	/** Ends the previous test's pool threads, so that their late results cannot reach this test's singletons. */
	private static void stopWorkers(Object singleton) throws Exception {
		if (singleton == null || !singleton.getClass().getName().equals("unnamed.TaskDispatcher")) {
			return;
		}
		Field f = singleton.getClass().getDeclaredField("executor");
		f.setAccessible(true);
		ExecutorService executor = (ExecutorService) f.get(singleton);
		if (executor != null) {
			// Interrupts running tasks, then waits up to 5 s for them to end.
			executor.shutdownNow();
			executor.awaitTermination(5, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		// The previous server stops before the new one starts listening.
		if (server != null) {
			server.stop();
		}
		server = StubServer.start();
		super.runChild(method, notifier);
	}
}
