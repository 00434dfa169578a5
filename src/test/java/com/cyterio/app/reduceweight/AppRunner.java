/*
 * Starts the Backend server once, in a static initializer, and publishes its address as the
 * reduceweight.url system property before any test builds the app. Each test waits past midnight
 * if under a minute of the day is left. The backend package stays out of Robolectric's
 * instrumented class loader.
 */
package com.cyterio.app.reduceweight;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

/**
 * Robolectric with the backend stand-in: the server starts once, outside the sandbox, before the app's classes load,
 * and the app's base URL points at it.
 */
public class AppRunner extends RobolectricTestRunner {
    static {
        System.setProperty("reduceweight.url", backend.Backend.start());
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The app and the stand-in both read today's date: no test starts in the last minute of a day. */
    @Override
    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        // Truncated milliseconds to 23:59:59.999999999. For example, at 23:59:30 this gives 29999,
        // so the test sleeps 30099 ms and starts just after midnight.
        long left = ChronoUnit.MILLIS.between(LocalTime.now(), LocalTime.MAX);
        if (left < 60000) {
            try {
                Thread.sleep(left + 100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.runChild(method, notifier);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The backend classes then load outside the sandbox, so tests see the same Backend
        // instance that the static initializer started.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend").build();
    }
}
