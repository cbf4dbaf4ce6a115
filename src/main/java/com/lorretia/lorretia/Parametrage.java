/*
 * Runs the account settings form. It checks the CE number, login and password locally in that
 * order and stops at the first problem with a toast. It then checks the credentials with the
 * server through Info. Only a successful answer saves the credentials, together with the server's
 * employee data, through Preferences.enregistre and closes the screen. An error answer leaves the
 * form open with its input intact. On opening, the stored CE number and login are prefilled; the
 * password field is not.
 */
package com.lorretia.lorretia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;

public class Parametrage extends AppCompatActivity implements View.OnClickListener
{
    Info        info;
    Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametrage);

        Button validerParametres = findViewById(R.id.validerParametres);
        validerParametres.setOnClickListener(this);

        preferences = new Preferences(getApplicationContext());
        EditText idCE  = findViewById(R.id.idCE);
        int refCE   = preferences.donneRefCE();
        // A stored CE number of 0 means no account, so the field is left empty.
        if( refCE != 0 )
            idCE.setText( String.valueOf(refCE) );

        idCE.requestFocus();

        ((EditText)findViewById(R.id.login)).setText( preferences.donneLogin() );
    }

    public void onClick(View view) {

            if (view.getId() == R.id.validerParametres) {

                EditText idCE  = findViewById(R.id.idCE);
                String idCEValue  = idCE.getText().toString();
                // An empty CE number shows a toast but does not move the focus, unlike the later
                // checks.
                if( idCEValue.isEmpty() ) {
                    Toast.makeText( this, getString(R.string.text_erreur_ref_ce_vide) , Toast.LENGTH_LONG).show();
                    return;
                }else{
                    // Only decimal digits pass, so "-5", "+5" or " 5" are refused. The empty case
                    // has already returned above.
                    if (!idCEValue.matches("^[0-9]*$")) {
                        Toast.makeText( this, getString(R.string.text_erreur_ref_ce_invalide) , Toast.LENGTH_LONG).show();
                        idCE.requestFocus();
                        return;
                    }
                }

                EditText login  = findViewById(R.id.login);
                String  loginValue  = login.getText().toString();
                if( loginValue.isEmpty() ) {
                    Toast.makeText( this, getString(R.string.text_erreur_login_vide) , Toast.LENGTH_LONG).show();
                    login.requestFocus();
                    return;
                }

                EditText pass  = findViewById(R.id.password);
                String  passValue  = pass.getText().toString();
                if( passValue.isEmpty()  ) {
                    Toast.makeText( this, getString(R.string.text_erreur_pass_vide),  Toast.LENGTH_LONG).show();
                    pass.requestFocus();
                    return;
                }

                // Leading zeros are dropped, e.g. "007" becomes 7; a number too large for an int
                // is refused like any other invalid CE number.
                int idCEInt;
                try {
                    idCEInt = Integer.valueOf(idCEValue);
                } catch (NumberFormatException e) {
                    Toast.makeText( this, getString(R.string.text_erreur_ref_ce_invalide) , Toast.LENGTH_LONG).show();
                    idCE.requestFocus();
                    return;
                }
                // Nothing is saved before the server accepts the credentials. The callback reads
                // the typed values back from the info field.
                info = new Info( idCEInt, loginValue, passValue, new reponseInfo() {
                    @Override
                    public void terminer(int erreur, String msg) {
                        switch (erreur) {
                            case 0:
                                try {
                                    // The saved record combines the typed credentials with the
                                    // employee data returned by the server. finish() closes the
                                    // screen only after saving, so a failed save keeps the form
                                    // open.
                                    preferences.enregistre(info.idCE, info.login, info.pass, info.nom, info.prenom, info.expire, info.url, info.nomCE );
                                    finish();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                // An error answer shows the message and leaves the form open with
                                // its input, so the user can correct it and submit again.
                                Toast.makeText( getApplicationContext(), msg , Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                } );
                info.donneInfo( this );
            }
    }
}
