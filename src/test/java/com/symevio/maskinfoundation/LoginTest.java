/*
 * Drives the launcher activity under Robolectric through the shared Start helpers and judges each
 * outcome by what it leaves behind: the next started activity, snackbar and toast texts, and the
 * flags and credentials in the "MyPref" and "login" preferences. Tests that press Login wait
 * inside Start.signIn for the server's answer, while the others touch only local state.
 */
package com.symevio.maskinfoundation;

import static com.symevio.maskinfoundation.Start.launch;
import static com.symevio.maskinfoundation.Start.signIn;
import static com.symevio.maskinfoundation.Start.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-6. The sign-in tests need the login stand-in up (stubs/serve); its accounts are in stubs/accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Opens the app's own preference files by name, so a test can seed the state Login reads at
     * launch or check what sign-in wrote.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Pops the next recorded activity start and checks its class; getNextStartedActivity consumes
     * the record, and when nothing started, next is null and the following line throws
     * NullPointerException instead of failing the assert.
     */
    static Intent assertStarted(Class<?> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void listedAccountSignsInAndOpensMain() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof Login);
        // The padding around the id is typed on purpose: the asserts below expect the id stored
        // trimmed, while the password, with its & and =, is stored exactly as typed.
        signIn(login, " MF2040 ", "r&d=42");
        assertStarted(MainActivity.class, login);
        assertTrue(prefs("MyPref").getBoolean("log", false));
        assertEquals("MF2040", prefs("login").getString("id", null));
        assertEquals("r&d=42", prefs("login").getString("psw", null));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = launch();
        signIn(login, "MF1001", "secret2");
        // A refusal shows twice, as the snackbar text and as a toast carrying the server's answer
        // word for word, and neither starts an activity nor sets the log flag.
        assertEquals("Incorrect ID or Password!", snackbar(login));
        assertEquals("Invalid ID or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs("MyPref").getBoolean("log", false));
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        Activity login = launch();
        // A password of a single space is treated as empty; the absence of any dialog shows that
        // no progress dialog opened and no request went out.
        signIn(login, "MF1001", " ");
        assertEquals("Fields can't be empty", snackbar(login));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void staysSignedIn() throws Exception {
        // commit writes synchronously, so the flag is already stored when launch reads it and
        // Login forwards straight to MainActivity.
        prefs("MyPref").edit().putBoolean("log", true).commit();
        assertStarted(MainActivity.class, launch());
    }

    @Test
    public void backClosesTheApp() throws Exception {
        Activity login = launch();
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerOpensRegistrationPage() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.register).performClick();
        Intent next = assertStarted(Regiter.class, login);
        // Robolectric's WebView renders nothing, so the registration page is judged by the URL it
        // was last asked to load.
        Activity register = Robolectric.buildActivity(Regiter.class, next).setup().get();
        WebView page = register.findViewById(R.id.webvReg);
        assertEquals("https://devserver.example/devzone/app_register.php?app=app", shadowOf(page).getLastLoadedUrl());
    }
}
