package com.melsavio.ad86;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.PlusServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the server stand-in on this machine for a test class, with helpers for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    static PlusServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = PlusServer.start(PlusServer.PORT, new File("stubs/server/config.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the server answer and the main looper run the callbacks until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Logs in on the login screen with the code the server "sends"; returns what it starts next. */
    static Intent login(String id) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(id);
        login.findViewById(R.id.login_get_token).performClick();
        waitFor(() -> server.codes.containsKey(id));
        ((EditText) login.findViewById(R.id.login_password)).setText(server.codes.get(id));
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }
}
