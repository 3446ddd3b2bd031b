/*
 * Presents terms and conditions and reports the user's opt-in choice. Accepting hands true to the
 * manual option helper, returns RESULT_OK with an OPTIN extra of true, and closes. Declining first
 * opens a confirmation dialog. Only that dialog's negative button records false the same way. Its
 * positive button just dismisses the dialog and leaves this screen open.
 */
package com.honeywell.tools.ssclient.opintel.autoconnect.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.honeywell.tools.ssclient.R;
import com.honeywell.tools.ssclient.opintel.autoconnect.IAutoConnectStaticParameters;
import com.honeywell.tools.ssclient.opintel.autoconnect.settings.AutoConnectManualOptionHelper;

/**
 * Terms and Conditions Activity
 */
public final class TandCActivity extends Activity implements IAutoConnectStaticParameters {
    /**
     * Builds the component name from the app's package and this class, for callers that address
     * this activity explicitly.
     */
    public static ComponentName getActivityComponentName(final Context applicationContext) {
        return new ComponentName(applicationContext.getPackageName(), TandCActivity.class.getName());
    }

    /**
     * Shared by both outcomes; each sets OPTIN on it before passing it to setResult.
     */
    Intent mResultAsIntent = new Intent();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tandc);

        final Button positiveButton = findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResultAsIntent.putExtra(OPTIN, true);
                setResult(RESULT_OK, mResultAsIntent);
                // Also hands the choice to the manual option helper, besides the result returned
                // to the caller.
                new AutoConnectManualOptionHelper(getApplicationContext()).uiSetManualOption(true);
                finish();
            }
        });

        // Captured here so the click listener can inflate the dialog view later.
        final LayoutInflater inflater = getLayoutInflater();
        final Button negativeButton = findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TandCActivity.this);
                // The parent is null because the view goes into the dialog rather than into an
                // existing layout.
                builder.setView(inflater.inflate(R.layout.dialog_nag, null))
                        // Add action buttons
                        .setPositiveButton(R.string.autoconnect_nag_button_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Nothing. Dialog will be closed automatically
                            }
                        })
                        .setNegativeButton(R.string.autoconnect_nag_button_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Both outcomes report RESULT_OK, so callers tell accept from
                                // decline only by the OPTIN extra.
                                mResultAsIntent.putExtra(OPTIN, false);
                                setResult(RESULT_OK, mResultAsIntent);
                                new AutoConnectManualOptionHelper(getApplicationContext()).uiSetManualOption(false);
                                finish();
                            }
                        });
                // Create the AlertDialog object and show it
                builder.create().show();
            }
        });
    }
}
