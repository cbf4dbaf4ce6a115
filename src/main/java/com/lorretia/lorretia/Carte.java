/*
 * Shows the member card stored in Preferences (member number, name, CE name, URL and expiry date)
 * and colours the expiry line by comparing the stored date with the current time. An expired or
 * missing date shows the renewal button. When no date is stored at all, onCreate fetches fresh
 * data through Info. The reload saves what the server returns with Preferences.enregistre and then
 * redraws the card from those preferences. afficheInfoCarte must run before rechargeInfoCarte,
 * because only afficheInfoCarte creates the preferences field that the reload reads.
 */
package com.lorretia.lorretia;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Carte extends AppCompatActivity {

    Info            info;
    Preferences     preferences;
    Button          renouvelement;
    TextView        dateExpire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carte);

        renouvelement = findViewById(R.id.renouvelement);
        // The button stays hidden until afficheInfoCarte has checked the expiry date.
        renouvelement.setVisibility(View.GONE);

        dateExpire = findViewById(R.id.dateExpire);
        // afficheInfoCarte returns false only when no expiry date is stored, so a server fetch
        // happens only in that case.
        if( !afficheInfoCarte() ){
            rechargeInfoCarte();
        }
    }

    private boolean afficheInfoCarte()
    {
        // The reload reads this field later, so onCreate must call afficheInfoCarte before
        // rechargeInfoCarte.
        preferences = new Preferences(getApplicationContext());
        TextView  t;

        t = findViewById(R.id.numAdh);
        t.setText( "N °adhérent " + String.valueOf(preferences.donneRefCE()) );

        t = findViewById(R.id.infoSalarie);
        t.setText( preferences.donneNom() );

        t = findViewById(R.id.nomCE);
        t.setText( preferences.donneNomCE() );

        t = findViewById(R.id.url);
        t.setText( preferences.donneURL() );

        String dteExpire = preferences.donneDateExpire();

        // An empty string means that no expiry date was ever saved.
        if( !"".equals(dteExpire) )
        {
            SimpleDateFormat    dteFormat       = new SimpleDateFormat("yyyy-MM-dd");
            Date                dteAujourdHui   = new Date();
            dteAujourdHui = new Date();

            try {
                SimpleDateFormat  dteFormatAffiche = new SimpleDateFormat("dd/MM/yyyy");
                // The stored date is parsed as midnight at the start of that day.
                Date dateExp = dteFormat.parse(dteExpire);
                String dteExpireAffiche = dteFormatAffiche.format(dateExp);

                // The expiry date is taken as midnight, so the card already counts as expired on
                // its expiry day itself. Any later moment compares greater than that midnight.
                if( dteAujourdHui.compareTo(dateExp) > 0 ) {
                    dateExpire.setTextColor(Color.parseColor("#FF0000"));
                    dateExpire.setText( "EXPIRÉ" );
                    renouvelement.setVisibility(View.VISIBLE);

                    Toast.makeText( getApplicationContext(), getString(R.string.text_expire) , Toast.LENGTH_LONG).show();
                }else{
                    dateExpire.setTextColor(Color.parseColor("#409446"));
                    dateExpire.setText( "Expire le " + dteExpireAffiche );
                    renouvelement.setVisibility(View.GONE);
                }

            } catch (ParseException e) {
                // If the stored date cannot be parsed, the expiry line and the button keep
                // whatever state they had before.
                e.printStackTrace();
            }

        }else {
            dateExpire.setTextColor(Color.parseColor("#FF0000"));
            dateExpire.setText("EXPIRÉ");
            renouvelement.setVisibility(View.VISIBLE);
        }

        // Returns true whenever a date is stored, even if it is expired or cannot be parsed, so
        // those cases trigger no automatic reload.
        return !"".equals(dteExpire) ;
    }

    /**
     * Only the renewal button's id leads to a reload. Any other view passed in is ignored.
     */
    public void onClick(View view) {
            if (view.getId() == R.id.renouvelement) {

                rechargeInfoCarte();
            }
    }

    /**
     * Sends the stored CE number, login and password to the server through Info. On code 0 it
     * saves the answer and redraws the card. On code 1 it shows the message and marks the card
     * expired.
     */
    private void rechargeInfoCarte() {
        int     idCE;
        String  login;
        String  pass;

        idCE    = preferences.donneRefCE();
        login   = preferences.donneLogin();
        pass    = preferences.donnePass();

        // This placeholder text stays until the callback redraws the card or writes "EXPIRÉ".
        dateExpire.setText("Chargement en cours...");
        info = new Info( idCE, login, pass, new reponseInfo() {
            @Override
            public void terminer(int erreur, String msg) {
                switch (erreur) {
                    case 0:
                        try {
                            // The values are saved before afficheInfoCarte runs, so the redraw
                            // shows the server's fresh data rather than the old data.
                            preferences.enregistre(info.idCE, info.login, info.pass, info.nom, info.prenom, info.expire, info.url, info.nomCE );
                            afficheInfoCarte();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    // On error the renewal button keeps its current visibility, so the user can
                    // try again.
                    case 1:
                        Toast.makeText( getApplicationContext(), msg , Toast.LENGTH_LONG).show();
                        dateExpire.setTextColor(Color.parseColor("#FF0000"));
                        dateExpire.setText( "EXPIRÉ" );
                        break;
                }
            }
        } );
        info.donneInfo( this );
    }
}
