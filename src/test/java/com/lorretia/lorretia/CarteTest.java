/*
 * Robolectric tests of the member-card screen Carte. Each test runs against a fresh ticket-server
 * replacement started by the ServeurDeTest rule. The account is stored either through the settings
 * screen or straight into Preferences. The card is then opened by tapping carte on the home
 * screen, or by building the activity directly. The tests check field texts, the expiry colour and
 * toasts, and a renewal through renouvelement after the members file is edited. The server answers
 * on another thread, so every check that follows a request waits with ServeurDeTest.attendre,
 * which idles the main looper between polls.
 */
package com.lorretia.lorretia;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarteTest {

    Context context = RuntimeEnvironment.getApplication();

    @Rule
    public ServeurDeTest serveur = new ServeurDeTest();

    private static String texte(Carte carte, int id) {
        return ((TextView) carte.findViewById(id)).getText().toString();
    }

    /** Taps carte on the home screen and opens the screen it starts. */
    private static Carte ouvrirCarte() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.carte).performClick();
        // Building Carte from the intent MainActivity started gives the screen that same intent,
        // as a real launch would.
        return Robolectric.buildActivity(Carte.class, ServeurDeTest.prochaineActivite()).setup().get();
    }

    @Test
    public void laCarteValideMontreLeMembreEtSonExpirationEnVert() throws Exception {
        // The expected number, name, CE name, url and expiry all come from this account's line in
        // the members file that ServeurDeTest copies for the test.
        ServeurDeTest.enregistrer("42", "dupont", "secret");

        Carte carte = ouvrirCarte();

        assertEquals("N °adhérent 42", texte(carte, R.id.numAdh));
        assertEquals("Dupont Marie", texte(carte, R.id.infoSalarie));
        assertEquals("CE Exemple", texte(carte, R.id.nomCE));
        assertEquals("https://www.billetterie-ce.example/ce42", texte(carte, R.id.url));
        // The stored expiry "2099-12-31" (see the third test) is shown as day/month/year, so it
        // reads 31/12/2099.
        assertEquals("Expire le 31/12/2099", texte(carte, R.id.dateExpire));
        assertEquals(Color.parseColor("#409446"), ((TextView) carte.findViewById(R.id.dateExpire)).getCurrentTextColor());
        assertEquals(View.GONE, carte.findViewById(R.id.renouvelement).getVisibility());
    }

    @Test
    public void laCarteExpireeSeRenouvelleDepuisLeServeur() throws Exception {
        ServeurDeTest.enregistrer("7", "martin", "motdepasse");

        Carte carte = ouvrirCarte();

        assertEquals("EXPIRÉ", texte(carte, R.id.dateExpire));
        assertEquals(Color.RED, ((TextView) carte.findViewById(R.id.dateExpire)).getCurrentTextColor());
        assertEquals(context.getString(R.string.text_expire), ShadowToast.getTextOfLatestToast());

        // The server reads the members file anew at each request, so this edit is what the renewal
        // tap fetches. It replaces every occurrence of 2020-06-30, and 2031-01-15 then shows as
        // 15/01/2031.
        ServeurDeTest.modifierMembres("2020-06-30", "2031-01-15");
        carte.findViewById(R.id.renouvelement).performClick();

        ServeurDeTest.attendre(() -> texte(carte, R.id.dateExpire).equals("Expire le 15/01/2031"));
        assertEquals(View.GONE, carte.findViewById(R.id.renouvelement).getVisibility());
    }

    @Test
    public void sansExpirationLaCarteEstChercheeAuServeur() throws Exception {
        // Only the CE number, login and password are given, and the other fields are left empty.
        // No expiry is stored, so Carte has to fetch the card from the server, and the last
        // assertion checks that the fetched date was saved.
        new Preferences(context).enregistre(42, "dupont", "secret", "", "", "", "", "");

        Carte carte = Robolectric.buildActivity(Carte.class).setup().get();

        ServeurDeTest.attendre(() -> texte(carte, R.id.dateExpire).equals("Expire le 31/12/2099"));
        assertEquals("Dupont Marie", texte(carte, R.id.infoSalarie));
        assertEquals("2099-12-31", new Preferences(context).donneDateExpire());
    }

    @Test
    public void unRefusAuChargementEstAfficheEtLaCarteExpiree() throws Exception {
        // The password "faux" matches no member, so the server sends its refusal. The refusal's
        // message becomes the toast, and the card is shown as expired.
        new Preferences(context).enregistre(42, "dupont", "faux", "", "", "", "", "");

        Carte carte = Robolectric.buildActivity(Carte.class).setup().get();

        ServeurDeTest.attendre(() -> texte(carte, R.id.dateExpire).equals("EXPIRÉ"));
        assertEquals("Identifiant ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
    }
}
