/*
 * Shows one portal page in a WebView, chosen by the "link" code that the hosting activity stores
 * in the "Link" preferences just before it replaces this fragment. onCreateView reads the saved
 * login id and password from the "login" preferences. onActivityCreated runs after the view exists
 * and sets up the WebView: download handoff, file-upload callbacks, page-start tracking, error
 * handling and back-key handling; then it loads the chosen URL. A file upload starts an activity
 * for result and is finished in onActivityResult through one of two pending callbacks, chosen by
 * API level. Connectivity and load errors show a red snackbar anchored to the layout found in
 * onActivityCreated.
 */
package com.symevio.maskinfoundation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

public class Infopage extends Fragment {
    /**
     * Request code for the pre-Lollipop chooser path; onActivityResult completes mUploadMessage
     * only when this code comes back on an older platform.
     */
    private static final int FILECHOOSER_RESULTCODE   = 1;
    /**
     * Pending single-file callback from the openFileChooser overloads; it is set before the
     * chooser starts and cleared once a value is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; only one is held at a time, and it must
     * be answered once, with files or with null, so the page's upload request does not stay open.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * Anchor for every snackbar; it stays null until onActivityCreated, so snckbar and isOnline
     * must not run before then.
     */
    LinearLayout linearLayout;
    /**
     * URL of the page most recently started, written by onPageStarted and read by the back-key
     * listener; empty until the first load begins.
     */
    String currentUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Credentials saved by Login after a successful sign-in; both default to empty strings
        // when no login has been stored, and they are added to the page URL for link code "0".
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        pswd = sharedPreferences.getString("psw", "");
        return inflater.inflate(R.layout.first_layout, container, false);
    }

    String id = "",pswd = "";
    /**
     * Returns true when an active network reports connected or connecting; otherwise it shows the
     * red "No Internet" snackbar and returns false, so callers get the user message as a side
     * effect.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        snckbar();
        return false;
    }

    /**
     * Called only for the snackbar that isOnline shows when offline; the online branch does
     * nothing.
     */
    public void checkConnection() {
        if (isOnline()) {

        }
    }
    /**
     * Back key events counted on a listed top-level page that has no WebView history; reset to 0
     * whenever the WebView goes back.
     */
    int backPressCount =0;
    int extraCount =0;
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be found before checkConnection runs at the end of this method, because the
        // snackbar needs this view as its anchor.
        linearLayout = getView().findViewById(R.id.ll);

        // Code written by MainActivity just before it commits the replacement fragment; it
        // defaults to empty if never written.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Link", Context.MODE_PRIVATE);
        String link = sharedPreferences.getString("link","");
        final WebView webView=getView().findViewById(R.id.first);
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                }
                return false;
            }
        });

        // The WebView does not fetch downloads itself; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        // Upload requests arrive here. onShowFileChooser serves API 21 and later and stores
        // uploadMessage. The openFileChooser overloads store mUploadMessage and limit the picker
        // to images. onActivityResult completes whichever callback matches the returned request
        // code.
        webView.setWebChromeClient(new WebChromeClient()
        {
            // Legacy file chooser callbacks used by older WebView versions
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );

            }

            @Override
            public boolean onShowFileChooser( WebView mWebView,ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // If a new request arrives while one is still pending, the old callback is
                // answered with null first, so the earlier page request is closed before it is
                // replaced.
                if(uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage= filePathCallback;
                Intent intent = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The intent is built from the page's own chooser parameters, such as accepted
                    // types and multiple selection, rather than from a fixed image filter.
                    intent = fileChooserParams.createIntent();
                }

                // If no app can pick files, the callback is dropped and false tells the WebView
                // that no chooser was shown.
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });



        // Each code from "0" to "12", plus "14", selects one page, and "14" loads the same page as
        // "12". Any other value, including the empty default, matches no branch and leaves the
        // WebView blank. Only "0" carries the stored id and password, each passed through
        // Uri.encode so that characters such as & or = do not break the query string.
        if(link.equals("0")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/dashboard.php?spid="+Uri.encode(id)+"&password="+Uri.encode(pswd)+"&app=app");

        }
        if(link.equals("1")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_upgrade.php?app=app");

        }
        if(link.equals("2")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_matrix.php?app=app");

        }
        if(link.equals("3")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_recharge.php?app=app");

        }
        if(link.equals("4")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_reward.php?app=app");

        }
        if(link.equals("5")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_transactions.php?app=app");

        }
        if(link.equals("6")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_shopping.php?app=app");

        }
        if(link.equals("7")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_booking.php?app=app");

        }
        if(link.equals("8")) {
            webView.loadUrl("https://www.org-portal.example/opportunities.php?app=app");

        }
        if(link.equals("9")) {
            webView.loadUrl("https://www.org-portal.example/regional-experts.php?app=app");

        }
        if(link.equals("10")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_services.php?app=app");

        }
        if(link.equals("11")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_profile.php?app=app");

        }
        if(link.equals("12")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_franchise.php?app=app");

        }

        if(link.equals("14")) {
            webView.loadUrl("https://www.org-portal.example/subscriber/app_franchise.php?app=app");

        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded on every page start, including back navigations, so the back-key check
                // compares against the page now loading.
                currentUrl = url;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load hides the whole WebView and shows the "No Internet" snackbar,
                // whatever the error code.
                webView.setVisibility(View.INVISIBLE);
                snckbar();
            }
        });
        // This listener sees keys only while the WebView has focus. With history, back steps back
        // and resets the counter. Without history, each back key event on one of the listed pages
        // adds one to backPressCount, and when it reaches 2 finishAffinity closes every activity
        // in the task. Back is consumed (true) in every branch, including unlisted pages where
        // nothing else happens; other keys pass through.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        backPressCount=0;
                    } else{
                        // On a top-level page, the second back press closes the app
                        if(currentUrl.equals("http://clinic-app.example/index.php?mob_app=mob_app")||currentUrl.equals("http://clinic-app.example/contact.php")||
                                currentUrl.equals("http://clinic-app.example/app_category.php")||
                                currentUrl.equals("http://clinic-app.example/about.php")||currentUrl.equals("http://clinic-app.example/appointment.php")){

                            backPressCount++;
                            if (backPressCount == 2) {
                                ActivityCompat.finishAffinity(getActivity());
                            }
                        } else if(currentUrl.equals("http://clinic-app.example/pt_dashboard.php")||currentUrl.equals("http://clinic-app.example/pt_bookings.php")||currentUrl.equals("http://clinic-app.example/pt_profile.php")||currentUrl.equals("http://clinic-app.example/pt_password.php")){

                            backPressCount++;
                            if (backPressCount == 2) {
                                ActivityCompat.finishAffinity(getActivity());
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Runs last so that linearLayout is already set when an offline result shows its snackbar;
        // the page load has already been requested either way.
        checkConnection();
    }

    /**
     * Builds a new red snackbar on each call; the Ok action only dismisses it early, and otherwise
     * it times out after the long duration.
     */
    private void snckbar() {
        final Snackbar mSnackbar = Snackbar.make(linearLayout, "No Internet",Snackbar.LENGTH_LONG);
        mSnackbar.getView().setBackgroundColor(Color.RED);
        mSnackbar.setActionTextColor(Color.WHITE);
        mSnackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSnackbar.dismiss();
            }
        });
        mSnackbar.show();
    }

    /**
     * Both request codes arrive here from startActivityForResult in the chrome client, and the API
     * check decides which callback is answered. On API 21 and later, parseResult turns the result
     * into a Uri array, or null on cancel. Below 21, only the intent's single data Uri is used,
     * and it is null when the user cancels or no intent comes back. Each path clears its callback,
     * so a later result with nothing pending is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Code for > or = to Android 5.0
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) {
                    return;
                }
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        }
        else
        {
            // Code for < 5.0
            if (requestCode == FILECHOOSER_RESULTCODE)
            {
                if (null == mUploadMessage)
                    return;
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }
    }


}
