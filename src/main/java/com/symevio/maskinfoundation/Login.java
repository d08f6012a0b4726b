/*
 * Signs the user in against the portal and remembers the session. onCreate goes straight to
 * MainActivity when the "log" flag in the "MyPref" preferences is set; otherwise it waits for the
 * login button. userLogin posts the trimmed id and password as form fields through a Volley queue.
 * A "success" reply sets that flag, saves the id and password to the "login" preferences that
 * Infopage and MainActivity read, and opens MainActivity. Any other reply, or an empty field, sets
 * check and calls snckbar, which turns that code into a message.
 */
package com.symevio.maskinfoundation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

public class Login extends AppCompatActivity {
    EditText etmail, etpsw;
    Button btn;
    Boolean login;
    String name, psw, names, psws;
    LinearLayout linearLayout;
    TextView tvpswd;
    /**
     * Picks the message snckbar shows: 2 for a rejected login, 3 for an empty field; snckbar
     * resets it to 0 after showing.
     */
    int check = 0;

    private ProgressDialog pd;

    String Login_URL = " https://www.org-portal.example/subscriber/login.php";
    /**
     * Form field names the server expects; getParams uses them to build the POST body.
     */
    public static final String Key_USERNAME = "spid";
    public static final String Key_PASSWORD = "password";
    Button register;
    CheckBox checkBox;
    /**
     * Created on the first login attempt and reused afterwards, so repeated taps share one queue.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvtivity_login);

        etmail = findViewById(R.id.etmail);
        etpsw = findViewById(R.id.etpswd);
        btn = findViewById(R.id.btnlogin);
        tvpswd = findViewById(R.id.tvpswd);
        linearLayout = findViewById(R.id.login);
        register = findViewById(R.id.register);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        login = sharedPreferences.getBoolean("log", false);
        // With a stored session the main screen opens at once; this activity is not finished, so
        // the setup below still runs and the activity stays underneath.
        if (login) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogin();
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Regiter.class);
                startActivity(intent);
            }
        });
    }

    private void userLogin() {
        name = etmail.getText().toString().trim();
        psw = etpsw.getText().toString().trim();

        // Both fields must be non-empty after trimming; input made only of whitespace counts as
        // empty and takes the check = 3 path.
        if (name.length() != 0 && psw.length() != 0) {
            pd = new ProgressDialog(Login.this);
            pd.setMessage("Checking user information");

            pd.show();

            SharedPreferences sharedPref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            names = sharedPref.getString("id", "");
            psws = sharedPref.getString("psw", "");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Login_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only a reply that equals "success" after trimming counts as a login;
                            // any other server text is shown as a toast before the generic error
                            // snackbar.
                            if (response.trim().equals("success")) {
                                // This "log" flag is what onCreate checks on the next launch and
                                // what logout in MainActivity clears.
                                SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("log", true);
                                editor.apply();
                                pd.dismiss();

                                SharedPreferences sharedPref = Login.this.getSharedPreferences("login", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                editor2.putString("id", name);
                                editor2.putString("psw", psw);
                                editor2.apply();

                                Intent intent = new Intent(Login.this, MainActivity.class);
                                startActivity(intent);
                            } else {

                                Toast.makeText(Login.this, "" + response, Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                                // Set before snckbar is called, because snckbar reads check to
                                // pick the message and then resets it.
                                check = 2;
                                snckbar();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors only dismiss the progress dialog and show a
                            // toast; check is unchanged, so no snackbar appears.
                            pd.dismiss();
                            Toast.makeText(Login.this, "Could not reach the server, please try again", Toast.LENGTH_SHORT).show();
                        }

                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(Key_USERNAME, name);
                    params.put(Key_PASSWORD, psw);

                    return params;
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);

        } else {
            check = 3;
            snckbar();
        }

    }

    @Override
    public void onBackPressed() {
        // After the default finish, finishAffinity also closes every other activity in the task,
        // so backing out of login leaves no earlier screen behind it.
        super.onBackPressed();
        ActivityCompat.finishAffinity(Login.this);

    }

    /**
     * Each branch shows one red snackbar with an Ok action and then resets check to 0, so the
     * later branches do not also fire; when check is 0 nothing is shown.
     */
    private void snckbar() {
        if (check == 1) {
            final Snackbar mSnackbar = Snackbar.make(linearLayout, "Not a valid email address", Snackbar.LENGTH_LONG);
            mSnackbar.getView().setBackgroundColor(Color.RED);
            mSnackbar.setActionTextColor(Color.WHITE);
            mSnackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSnackbar.dismiss();
                }
            });
            mSnackbar.show();
            check = 0;
        }

        if (check == 2) {
            final Snackbar mSnackbar = Snackbar.make(linearLayout, "Incorrect ID or Password!", Snackbar.LENGTH_LONG);
            mSnackbar.getView().setBackgroundColor(Color.RED);
            mSnackbar.setActionTextColor(Color.WHITE);
            mSnackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSnackbar.dismiss();
                }
            });
            mSnackbar.show();
            check = 0;
        }

        if (check == 3) {
            final Snackbar mSnackbar = Snackbar.make(linearLayout, "Fields can't be empty", Snackbar.LENGTH_LONG);
            mSnackbar.getView().setBackgroundColor(Color.RED);
            mSnackbar.setActionTextColor(Color.WHITE);
            mSnackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSnackbar.dismiss();
                }
            });
            mSnackbar.show();
            check = 0;
        }

    }
}
