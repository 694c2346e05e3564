package com.valnovia.citationcontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Helpers of the tests: the app, and waiting for answers from other threads. */
public final class TestSupport {

    private TestSupport() {
    }

    public static StreamControlApp app() {
        return (StreamControlApp) RuntimeEnvironment.getApplication();
    }

    public static void acceptLicence() {
        app().setLicenseAgreementAccepted(true);
        app().setPrivacyStatementAccepted(true);
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
