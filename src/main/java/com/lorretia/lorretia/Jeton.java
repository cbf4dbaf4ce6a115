/*
 * Requests a one-time connection token from the server. donneJeton posts the CE number, login and
 * password to the token endpoint. On erreur 0 it stores the returned "jeton" and calls
 * reponseDemande.terminer(0, ""). Every other outcome calls terminer(1, message). The object also
 * carries urlRedir unchanged so the caller's callback can read it next to the token. Unlike Info,
 * it checks connectivity through a new OnLine instance rather than by inheritance.
 */
package com.lorretia.lorretia;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jeton {

    int             idCE;
    String          login;
    String          pass;
    /**
     * This value is only stored here. The caller reads it back when it builds the welcome URL.
     */
    String          urlRedir;
    String          msg         = null;
    String          jeton;
    reponseDemande  procedureTerminer;

    public Jeton(int idCE, String login, String pass, String urlRedir, reponseDemande procedureTerminer ) {
        this.idCE               = idCE;
        this.login              = login;
        this.pass               = pass;
        this.urlRedir           = urlRedir;

        // The token stays empty until a successful response replaces it.
        this.jeton              = "";
        this.procedureTerminer  = procedureTerminer;
    }

    public void donneJeton( Context context ) {

        // When offline, the callback runs synchronously, before donneJeton returns.
        if( new OnLine().isOnline(context)==false ){
            this.procedureTerminer.terminer(  1, "Aucune connexion internet !" );
        }else{
            RequestParams params = new RequestParams();

            params.put( "id",   this.idCE );
            params.put( "l",    this.login );
            params.put( "p",    this.pass );

            Define define = new Define();

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.post(define.donneJetonConnexion(), params, new JsonHttpResponseHandler() {
                @Override
                //Lorsque l'ensemble des données sont reçues par la requête.
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    int erreur;

                    try {
                        erreur = response.getInt("erreur");
                        msg = response.getString("message");
                        // "message" must be present even on success, otherwise the catch below
                        // reports an error.
                        if(erreur == 0) {
                            // The token is stored before terminer(0), so the callback can read
                            // jetonConnexion.jeton directly.
                            jeton   = response.getString("jeton");
                            procedureTerminer.terminer( 0, "" );
                        }else{
                            Log.d( "donneJeton err ->", String.valueOf( erreur ) );
                            Log.d( "donneJeton msg ->", msg );

                            procedureTerminer.terminer( 1, msg );
                        }
                    } catch (JSONException e) {
                        // A malformed response is reported as an error, so a caller waiting for
                        // it, such as the disabled ticket button, is released.
                        e.printStackTrace();
                        procedureTerminer.terminer( 1,"donne info: erreur" );
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failure that comes with a JSON body is reported with a fixed text.
                    procedureTerminer.terminer( 1,"donne info: erreur" );
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) { }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    Log.e("donneJeton ERR ->", response);
                    // A failure that comes with a plain-text body passes that raw text on as the
                    // message the caller shows.
                    procedureTerminer.terminer( 1, response );
                }
            });
        }
    }

}
