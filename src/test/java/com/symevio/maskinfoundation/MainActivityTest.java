/*
 * Checks MainActivity after sign-in: which URLs its WebView is asked to load, what the drawer
 * items, buttons and back key start, and how lost connectivity, downloads and file uploads are
 * handled. Before each test the "login" preferences are seeded with an id and password holding a
 * space, slash, ampersand and equals sign, so URL checks also prove percent-encoding. Each test
 * calls launch itself after any extra setup, such as a log flag or no network, and the helpers
 * read the activity from the main field that launch sets.
 */
package com.symevio.maskinfoundation;

import static com.symevio.maskinfoundation.LoginTest.assertStarted;
import static com.symevio.maskinfoundation.LoginTest.prefs;
import static com.symevio.maskinfoundation.Start.snackbar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7-16, with prefs "login" as sign-in leaves them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both values carry URL-reserved characters: in the dashboard query ID becomes MF%2010%2F01
     * (space to %20, slash to %2F) and PASSWORD becomes p%26ss%3D1 (& to %26, = to %3D), so an
     * unencoded value breaks the exact match.
     */
    static final String ID = "MF 10/01", PASSWORD = "p&ss=1";
    static final String PORTAL = "https://www.org-portal.example/subscriber/";
    /**
     * Set only by launch; page, openDrawer and pick read it, so they must run after launch.
     */
    MainActivity main;

    @Before
    public void signedIn() {
        // commit makes the credentials readable as soon as MainActivity starts, in the shape
        // sign-in leaves them.
        prefs("login").edit().putString("id", ID).putString("psw", PASSWORD).commit();
    }

    MainActivity launch() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looked up afresh on each call rather than cached, so it returns whichever WebView with id
     * first sits in the fragment container at that moment.
     */
    WebView page() {
        return main.findViewById(R.id.fragment_container).findViewById(R.id.first);
    }

    DrawerLayout openDrawer() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens without animation, so the drawer is open at once and the test needs
        // no wait.
        drawer.openDrawer(GravityCompat.START, false);
        return drawer;
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms advance one second of looper time; computeScroll after each step moves
        // the drawer's scroller, which in a test would otherwise stay put.
        for (int i = 0; i < 50; i++) {
            shadowOf(drawer.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    void pick(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Fires the item as a tap would, then idles the main looper so work posted by the handler
        // runs before the test checks results.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void homeLoadsDashboardWithTheSignedInAccount() {
        launch();
        assertEquals("Org Portal", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // The whole query is matched exactly, so parameter order and the app=app marker matter as
        // much as the encoding.
        assertEquals(PORTAL + "dashboard.php?spid=MF%2010%2F01&password=p%26ss%3D1&app=app",
                shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void drawerItemsLoadTheirPagesAndCloseTheDrawer() {
        launch();
        DrawerLayout drawer = openDrawer();
        pick(R.id.nav_upgrade);
        assertEquals(PORTAL + "app_upgrade.php?app=app", shadowOf(page()).getLastLoadedUrl());
        // Closing animates, and isDrawerOpen stays true until the slide ends, so the drawer must
        // settle before the check.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        pick(R.id.nav_experts);
        assertEquals("https://www.org-portal.example/regional-experts.php?app=app", shadowOf(page()).getLastLoadedUrl());
        pick(R.id.nav_franchise);
        assertEquals(PORTAL + "app_franchise.php?app=app", shadowOf(page()).getLastLoadedUrl());
        pick(R.id.nav_info);
        // Only the prefix is checked for the info item, so anything after the encoded id is
        // accepted.
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith(PORTAL + "dashboard.php?spid=MF%2010%2F01"));
    }

    @Test
    public void liveChatOpensWhatsAppWithTheId() {
        launch().findViewById(R.id.livechatbttn).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Only the link's start and end are checked, so its middle can change without failing the
        // test.
        assertTrue(chat.getDataString().startsWith("http://api.whatsapp.com/send?"));
        assertTrue(chat.getDataString().endsWith("I want to live support.My Id is " + ID));
    }

    @Test
    public void shareSendsTheReferralLinkToWhatsAppOnlyWhenInstalled() throws Exception {
        launch();
        pick(R.id.nav_share);
        // With no app answering the send intent, the app shows a toast and starts nothing.
        assertEquals("whatsapp not install please install whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        // Registering an activity that takes text/plain ACTION_SEND in that package makes the
        // package manager report it installed, so the second pick takes the sending path.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        pick(R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The referral link carries ID unencoded, unlike the dashboard query.
        assertEquals("http://org-portal.example/register.php?reference_id=" + ID, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutSignsOutAndOpensLogin() {
        // log starts true and is read with a default of true, so the assert passes only if logout
        // stores false, not if it merely removes the key.
        prefs("MyPref").edit().putBoolean("log", true).commit();
        launch();
        pick(R.id.nav_logout);
        assertFalse(prefs("MyPref").getBoolean("log", true));
        assertStarted(Login.class, main);
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        launch();
        DrawerLayout drawer = openDrawer();
        // The first back press only closes the open drawer; the second, with it closed, finishes
        // the activity.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineAndLoadErrorsShowNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app's connectivity check sees at launch, so it shows
        // the offline snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("No Internet", snackbar(main));

        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar's action dismisses it, and one second of looper time lets the dismissal
        // finish and remove the view, so snackbar then returns null.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(snackbar(main));
        WebView page = page();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error path must hide the page and bring the
        // snackbar back.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "x");
        shadowOf(main.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals("No Internet", snackbar(main));
    }

    @Test
    public void downloadOpensTheFileUrl() {
        launch();
        String file = "https://www.org-portal.example/files/statement.pdf";
        // The listener receives the file URL, and the assert below checks it is handed unchanged
        // to an ACTION_VIEW intent.
        shadowOf(page()).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/pdf", 10);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(file), view.getData());
    }

    @Test
    public void uploadHandsThePickedFileToThePage() {
        launch();
        // A one-element array lets the lambda store the callback's result, since locals captured
        // by a lambda must be effectively final.
        Uri[][] picked = new Uri[1][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // true means the app keeps the callback and starts a picker for a result, which the next
        // line fetches.
        assertTrue(shadowOf(page()).getWebChromeClient().onShowFileChooser(page(), uris -> picked[0] = uris, params));
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/7");
        // Robolectric has no WebView provider: this one parses a chooser's result as Android's does
        WebViewFactoryProvider.Statics statics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class}, (proxy, method, args) ->
                        (int) args[0] == Activity.RESULT_OK ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Every method of this provider returns the statics proxy above, so the app's result
        // handling can turn RESULT_OK with data into a one-element Uri array and anything else
        // into null.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        try {
            // receiveResult delivers to onActivityResult with the chooser's request code; the
            // finally clears the provider so later tests never see the proxy.
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        assertArrayEquals(new Uri[] {file}, picked[0]);
    }

    @Test
    public void backKeyGoesBackAPage() {
        launch();
        WebView page = page();
        shadowOf(page).setCanGoBack(true);
        // View has no getter for its key listener, so it is read from the private ListenerInfo;
        // setCanGoBack(true) is what steers the listener into its goBack branch.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Exactly one goBack proves the key was handled once and not passed on to the activity.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }
}
