/*
 * Main activity: it shows the app version and makes sure SSClientService is started each time the
 * activity is created. Its action bar's settings item opens SettingsActivity.
 */
package com.honeywell.tools.ssclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.honeywell.tools.ssclient.settings.SettingsActivity;

public class SSClient extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssclient);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Utils gets the context first, ahead of the version lookup and service start that follow.
        Utils.SetContext(getBaseContext());
        String versionName = Utils.getVersion(this);
        TextView txt = findViewById(R.id.Version);
        txt.setText(versionName);

        // Make sure our main service is running
        Utils.StartService(getBaseContext(), "SSClientService", "");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ssclient, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here by opening SettingsActivity.
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        // Items other than settings go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
