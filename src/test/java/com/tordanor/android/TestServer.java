/*
 * Drives the middleware server class through reflection and lets tests wait for asynchronous
 * results. Every server call goes through call, which invokes a static String-only method on the
 * class; reset starts the server before restoring its data, and await pumps the main looper
 * between polls.
 */
package com.tordanor.android;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in middleware server, started once per test JVM: it is loaded by the system class
 * loader, so every Robolectric sandbox shares the one instance.
 */
public final class TestServer {
    private TestServer() {
    }

    /**
     * Looking the class up by name in the system loader, rather than importing it, keeps one
     * server for all sandboxes. Every argument is a String, so each parameter type is
     * String.class.
     */
    private static Object call(String method, String... args) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("com.tordanor.stubs.server.MiddlewareServer");
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return server.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is also a ReflectiveOperationException, so an exception
            // thrown inside the server method arrives wrapped here too.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the server report another API version, until the next reset.
     */
    public static void setApiVersion(String apiVersion) {
        call("setApiVersion", apiVersion);
    }

    /**
     * Adds that many TV channels to the server's list, until the next reset.
     */
    public static void addChannels(int count) {
        call("addChannels", String.valueOf(count));
    }

    /**
     * Gives the device this hardware serial, and forgets the identity the application's start
     * made before it.
     */
    public static void setSerial(String serial) {
        org.robolectric.shadows.ShadowBuild.setSerial(serial);
        com.tordanor.android.core.utils.UtilsCore.trySerialAlgorithm(org.robolectric.RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Starts the server if needed and brings its data back to the data file's state.
     */
    public static void reset() {
        call("start");
        call("reset");
    }

    /**
     * Lets the network threads and the main looper run until the condition holds, for at most
     * ten seconds.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling runs whatever the network threads posted to the main looper, so view
                // callbacks happen on this thread before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep fails the test at once
            // instead of waiting for the timeout.
            throw new AssertionError(e);
        }
        fail("Timed out waiting");
    }
}
