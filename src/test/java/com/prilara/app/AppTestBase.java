package com.prilara.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prilara.stub.StubServer;
import com.prilara.stub.StubStart;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server and points the app's backend setting at it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void pointAppAtStub() {
        server = StubServer.get();
        app = RuntimeEnvironment.getApplication();
        StubStart.pointAppAt(app, server);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Runs a blocking call (network setup of the stand-in's state) off the main thread and waits for it. */
    protected static <T> T bg(Callable<T> c) {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            return ex.submit(c).get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            ex.shutdown();
        }
    }
}
