package com.symevio.maskinfoundation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the launcher activity (Login) as Android launches it, under Robolectric,
 * this app's host here, and prints what it shows; given -Did and -Dpassword it signs in through the login stand-in
 * (stubs/serve brings it up) and tells what follows. The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity login = launch();
        LinearLayout screen = login.findViewById(R.id.login);
        for (int i = 0; i < screen.getChildCount(); i++) {
            TextView view = (TextView) screen.getChildAt(i);
            CharSequence label = view.getText().length() > 0 ? view.getText() : view.getHint();
            if (label != null) System.out.println("Login shows " + view.getClass().getSimpleName() + ": " + label);
        }
        String id = System.getProperty("id");
        if (id != null) {
            signIn(login, id, System.getProperty("password", ""));
            Intent next = shadowOf(login).getNextStartedActivity();
            System.out.println(next != null ? "signed in: " + next.getComponent().getShortClassName() + " opens"
                    : "refused: " + snackbar(login));
        }
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, with the intent that Android would give it. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the id and password into Login, presses Login and waits (20 s at most) until the answer is handled. */
    static void signIn(Activity login, String id, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.etmail)).setText(id);
        ((EditText) login.findViewById(R.id.etpswd)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 400 && progress != null && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar that the activity shows, or null. */
    static String snackbar(Activity activity) {
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
