/*
 * Runs the home screen. It sends the user to Parametrage while no account is stored. Once an
 * account exists, it subscribes once to the messaging topic named after the CE number. It also
 * opens the ticketing site in the browser through go. go asks Jeton for a token, builds the
 * welcome URL from the token and an optional redirect link, and starts a browser view.
 * btnBilletterie is disabled before each go call and re-enabled in both callback branches, so only
 * one token request runs at a time. A tapped notification's "open_url" extra goes through the same
 * go path.
 */
package com.lorretia.lorretia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity.java";

    Preferences         preferences;
    Button              btnBilletterie;
    /**
     * Each go call replaces this object. Its callback reads the token and redirect link back from
     * it.
     */
    Jeton               jetonConnexion;

    private static Intent  browserIntent;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button parametres = findViewById(R.id.parametres);
        parametres.setOnClickListener(this);

        btnBilletterie = findViewById(R.id.billetterie);
        btnBilletterie.setOnClickListener(this);
        btnBilletterie.setEnabled(true);

        preferences = new Preferences(getApplicationContext());

        // Opens the link carried by a tapped notification, if any.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if( extras != null && extras.containsKey("open_url") ){
            // This runs before the account check below, so go is called even when no account is
            // stored. As for a tap on billetterie, the button waits for the answer, so no second
            // request replaces jetonConnexion meanwhile.
            btnBilletterie.setEnabled(false);
            go( intent.getStringExtra("open_url") ) ;
        }

        // An account counts as stored only when one exists and its CE number is not zero.
        if (preferenceExiste() == false) {
            Intent intent2 = new Intent(this, Parametrage.class);
            startActivity(intent2);
        } else {
            // The subscription is attempted at each creation until it succeeds once.
            // preferences.notifier then records the success so the subscription is not repeated.
            if( preferences.estNotification() == false ) {

                // The topic name is the CE number in decimal, so CE 42 subscribes to topic "42".
                String idCE = Integer.toString(preferences.donneRefCE());
                FirebaseMessaging.getInstance().subscribeToTopic( idCE )
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                // A failed subscription only shows a toast. notifier is not
                                // called, so the next start tries again.
                                if (!task.isSuccessful()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                    Toast.makeText( getApplicationContext(), msg , Toast.LENGTH_LONG).show();
                                }else{
                                    Log.d(TAG, msg);
                                    preferences.notifier();
                                }
                            }
                        });
            }
        }
    }

    private boolean preferenceExiste() {
        // A CE number of 0 is treated as no account, the same value Parametrage leaves its field
        // empty for.
        return (preferences.existe() ? (preferences.donneRefCE() != 0) : false);
    }

    @Override
    public void onClick(View view) {
        int id= view.getId();
        // The checks are separate ifs, but the ids differ, so at most one branch runs per click.
        if( id == R.id.parametres ) {
            Intent intent = new Intent(this, Parametrage.class);
            startActivity(intent);
        }

        if( id == R.id.carte ) {
            if (preferenceExiste() == false) {
                Intent intent = new Intent(this, Parametrage.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, Carte.class);
                startActivity(intent);
            }
        }
        if( id == R.id.billetterie ){
            if (preferenceExiste() == false) {
                Intent intent = new Intent(this, Parametrage.class);
                startActivity(intent);
            } else {
                // actualiser le jeton de sécurité
                btnBilletterie.setEnabled(false);
                // An empty redirect link still adds a url_redir parameter, but with an empty
                // value.
                go( "" );
            }
        }
    }

    public void go( String urlRedir ) {
        String  login;
        String  pass;
        int     idCE;

        idCE    = preferences.donneRefCE();
        login   = preferences.donneLogin();
        pass    = preferences.donnePass();

        jetonConnexion = new Jeton( idCE, login, pass, urlRedir, new reponseDemande() {
            public void terminer(int erreur, String msg) {
                switch (erreur) {
                    case 0:
                        Define define = new Define();
                        // The query parameters are encoded by the Uri builder. With token "abc"
                        // and an empty redirect link, the result is the welcome URL followed by
                        // "?j=abc&url_redir=". Any "&" or "=" inside an open_url link is
                        // percent-encoded, so it cannot split the query.
                        String urlRedirection = Uri.parse(define.donneURLBienvenueConnexion()).buildUpon()
                                .appendQueryParameter("j",          jetonConnexion.jeton)
                                .appendQueryParameter("url_redir",  jetonConnexion.urlRedir)
                                .build()
                                .toString();

                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRedirection));
                        startActivity(browserIntent);
                        // The button is re-enabled only after the browser has been started.
                        btnBilletterie.setEnabled(true);
                        break;

                    case 1:
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        // On failure the button is re-enabled so the user can try again.
                        btnBilletterie.setEnabled(true);
                        break;
                }
            }
        });

        // The answer arrives later through the callback above. When offline, that callback runs
        // before this call returns.
        jetonConnexion.donneJeton( this );
    }

}
