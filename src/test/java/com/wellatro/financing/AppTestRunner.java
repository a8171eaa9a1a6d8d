package com.wellatro.financing;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Runs each test (and the start command) in Robolectric with a fresh stand-in server already listening
 * before the application is created, since HipuApplication.onCreate sends requests at once. The server's
 * classes are shared with the sandbox, so a test reads the same server that the app talks to.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public static StubServer server;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.").doNotAcquireClass(AppTestRunner.class.getName()).build();
	}

	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		if (server != null) {
			server.stop();
		}
		server = StubServer.start();
		super.runChild(method, notifier);
	}
}
