/*
 * Shows the registration form as a web page inside this activity. A plain WebViewClient keeps
 * followed links in the same WebView instead of handing them to a browser, and JavaScript is
 * turned on for the page's scripts.
 */
package com.symevio.maskinfoundation;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class Regiter extends AppCompatActivity {
    WebView webView;
    LinearLayout linearLayout;
    Button reg;
    String mail;
    EditText etmail;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    String Register_URL = "https://devserver.example/devzone/app_register.php?app=app";

    int check = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        webView = findViewById(R.id.webvReg);
        webView.loadUrl(Register_URL);


        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new WebViewClient());
        webSettings.setJavaScriptEnabled(true);


    }


}
