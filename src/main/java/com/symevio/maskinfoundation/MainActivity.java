/*
 * Hosts the navigation drawer and a fragment container that always holds an Infopage. Each page
 * item in the drawer writes a numeric code string under "link" in the "Link" preferences, then
 * replaces the container with a new Infopage, which reads that code while setting up its view to
 * pick the page to load. The share item and the live-chat button build intents from the user id
 * that Login stored in the "login" preferences. Logout clears the "log" flag that Login checks on
 * start. onCreate writes code "0", so the first page shown is the one for that code.
 */
package com.symevio.maskinfoundation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Button sharebttn, livechatbttn;
    /**
     * Read from the "login" preferences each time chat or share is used, so they hold the id saved
     * by the latest successful login.
     */
    String userId, shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Org Portal");


        // Opens a chat link with a fixed phone number and a message ending in the stored id; an
        // empty id gives the message with nothing after "Id is". Any exception, such as no app
        // handling the link, is caught and only printed, so the tap then does nothing visible.
        livechatbttn = findViewById(R.id.livechatbttn);

        livechatbttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
                    userId = sharedPreferences.getString("id", "");
                    String message = "I want to live support.My Id is " + userId;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=+910000000000&text=" + message));
                    MainActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle links the toolbar's home button to the drawer; syncState sets the indicator
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Written before the fragment is created so that Infopage finds code "0" when it reads the
        // preferences; apply updates the in-memory values at once, so that read sees the new code
        // even before the disk write finishes.
        SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("link", "0");
        editor.apply();


        // replace drops any Infopage already in the container, and the transaction is not added to
        // the back stack, so back does not return to the previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();
    }

    /**
     * Back first closes an open drawer; only when the drawer is shut does it fall through to the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every page item follows one pattern: store the code, then replace the fragment with a
        // fresh Infopage so its setup runs again. Codes follow drawer order from "0" (nav_info) to
        // "12" (nav_franchise) and must match a branch in Infopage, or the new page stays blank. A
        // new fragment is needed because Infopage reads the code only once, in onActivityCreated.
        if (id == R.id.nav_info) {
            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "0");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();

        } else if (id == R.id.nav_upgrade) {
            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "1");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();



        } else if (id == R.id.nav_matrix) {
            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "2");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_recharge) {
            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "3");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_reward) {
            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "4");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_transactions) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "5");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_shopping) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "6");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_booking) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "7");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_opportunities) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "8");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_experts) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "9");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_services) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "10");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_profile) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "11");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        }else if (id == R.id.nav_franchise) {

            SharedPreferences sharedPreferences = getSharedPreferences("Link", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("link", "12");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Infopage()).commit();


        } else if (id == R.id.nav_share) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("login", Context.MODE_PRIVATE);
            userId = sharedPreferences.getString("id", "");
            shareUrl = "http://org-portal.example/register.php?reference_id=" + userId;
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT,shareUrl );
            if (whatsappIntent.resolveActivity(getPackageManager()) != null) {

                startActivity(whatsappIntent);
            } else {
                Toast.makeText(getBaseContext(), "whatsapp not install please install whatsapp", Toast.LENGTH_LONG).show();
            }

        }else if (id == R.id.nav_logout) {
            SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("log", false);
            editor.apply();

            Intent intent = new Intent(getApplicationContext(), Login.class);
            startActivity(intent);
        }

        // Runs for every item, including share and logout; returning true marks the tapped item as
        // selected in the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
