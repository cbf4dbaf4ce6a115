/*
 * Shows the settings layout and fills its login field from Preferences. It has no click handling
 * of its own, so nothing typed here is validated or saved.
 */
package com.lorretia.lorretia;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class Nouveaute extends AppCompatActivity {

    Info        info;
    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametrage);

        preferences = new Preferences(getApplicationContext());

        preferences.donneRefCE();

        ((EditText)findViewById(R.id.login)).setText( preferences.donneLogin() );
    }

}
