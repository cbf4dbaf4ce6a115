/*
 * Fetches an employee's details from the server. donneInfo posts the CE number, login and password
 * to the info endpoint and parses the JSON answer into the nom, prenom, expire, url and nomCE
 * fields. It then reports the outcome through reponseInfo.terminer: 0 with an empty message, or 1
 * with an error text. Callers read the fields only after receiving code 0. The connectivity check
 * comes from the inherited OnLine.isOnline.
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

public class Info extends OnLine {

    int             idCE;
    String          login;
    String          pass;
    /**
     * Holds the server's "message" value from the last JSON object that was parsed.
     */
    String          msg         = null;
    reponseInfo procedureTerminer;

    /**
     * These fields stay as empty strings until a response with erreur 0 fills them.
     */
    String nom      = "";
    String prenom   = "";
    String expire   = "";
    String url      = "";
    String nomCE    = "";

    public Info(int idCE, String login, String pass, reponseInfo procedureTerminer ) {
        this.idCE                       = idCE;
        this.login                      = login;
        this.pass                       = pass;
        this.procedureTerminer          = procedureTerminer;
    }

    public void donneInfo( Context context ) {

        // When offline, the callback runs synchronously, before donneInfo returns.
        if(isOnline(context)==false){
            this.procedureTerminer.terminer(  1, "Aucune connexion internet !" );
        }else{
            RequestParams params = new RequestParams();
            params.put( "id",   this.idCE );
            params.put( "l",    this.login );
            params.put( "p",    this.pass );

            Define define = new Define();

            // The first argument false leaves the library's NoHttpResponseException workaround
            // off. The ports are 80 for HTTP and 443 for HTTPS.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.post(define.donneURLInfoSalarie(), params, new JsonHttpResponseHandler() {
                @Override

                //Lorsque l'ensemble des données sont reçues par la requête.
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    int erreur;

                    try {
                        // Every JSON object answer must carry "erreur" and "message". If either is
                        // missing, the catch below reports an error.
                        erreur = response.getInt("erreur");
                        msg = response.getString("message");
                        if (erreur == 0) {
                            // All five fields are filled before terminer(0) is called, so the
                            // callback sees complete data. If any key is missing, the fields
                            // before it are already set when the catch runs.
                            JSONObject jsonobject = response.getJSONObject( "info" );
                            nom     = jsonobject.getString("nom");
                            prenom  = jsonobject.getString("prenom");
                            expire  = jsonobject.getString("expire");
                            url     = jsonobject.getString("url");
                            nomCE   = jsonobject.getString("nomCE");
                            procedureTerminer.terminer( 0, "" );
                        } else {
                            Log.d("donneInfo err ->", String.valueOf(erreur));
                            Log.d("donneInfo msg ->", msg);
                            procedureTerminer.terminer( 1, msg );
                        }
                    } catch (JSONException e) {
                        // A missing key ends here, and the caller is told of the error.
                        e.printStackTrace();
                        procedureTerminer.terminer( 1,"donne info: erreur" );
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failure that comes with a JSON body is reported with a fixed text, not the
                    // body.
                    procedureTerminer.terminer( 1,"donne info: erreur" );
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) { }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    Log.e("donneInfo ERR ->", response);

                    // A failure that comes with a plain-text body passes that raw text on as the
                    // message the caller shows.
                    procedureTerminer.terminer( 1, response );
                }
            });
        }
    }
}
