/*
 * Robolectric tests of the home screen. They cover where billetterie and carte lead with and
 * without a stored account, and how billetterie fetches a one-use token and opens the browser on
 * the server's welcome page. They also check that a refused account gives back the button, that a
 * notification's open_url is passed on as url_redir, and that the topic subscription is made once.
 * Started activities are read from Robolectric's queue through ServeurDeTest.prochaineActivite.
 * The browser's part is played by ouvrir.
 */
package com.lorretia.lorretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServeurDeTest serveur = new ServeurDeTest();

    /**
     * Requests the URL for real and returns its status without following redirects. Against the
     * server replacement, 200 means the token was accepted with no redirect, 302 means accepted
     * with a redirect to url_redir, and 403 means the token is unknown or already spent.
     */
    private static int ouvrir(Uri adresse) throws Exception {
        HttpURLConnection connexion = (HttpURLConnection) new URL(adresse.toString()).openConnection();
        connexion.setInstanceFollowRedirects(false);
        return connexion.getResponseCode();
    }

    @Test
    public void auPremierLancementLesParametresSOuvrent() throws Exception {
        // With no stored account, a launch alone is enough to start Parametrage.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(Parametrage.class.getName(), ServeurDeTest.prochaineActivite().getComponent().getClassName());
    }

    @Test
    public void sansCompteBilletterieEtCarteOuvrentLesParametres() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the Parametrage start made at launch off the queue, so the loop reads only the
        // starts its clicks cause.
        ServeurDeTest.prochaineActivite();

        for (int bouton : new int[] {R.id.billetterie, R.id.carte}) {
            main.findViewById(bouton).performClick();
            assertEquals(Parametrage.class.getName(), ServeurDeTest.prochaineActivite().getComponent().getClassName());
        }
    }

    @Test
    public void billetterieOuvreLeSiteAvecUnJetonNeuf() throws Exception {
        ServeurDeTest.enregistrer("42", "dupont", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View billetterie = main.findViewById(R.id.billetterie);

        billetterie.performClick();
        // Checked straight after the click, while the token request is still in flight. The button
        // is enabled again once the browser has been started.
        assertFalse(billetterie.isEnabled());

        Intent navigateur = ServeurDeTest.prochaineActivite();
        assertEquals(Intent.ACTION_VIEW, navigateur.getAction());
        assertTrue(navigateur.getData().getPath().endsWith("/bienvenue-billetterie.php"));
        // With no notification link, url_redir is present but empty, and the server then answers
        // 200 rather than redirecting.
        assertEquals("", navigateur.getData().getQueryParameter("url_redir"));
        // The server removes a token when it is used, so opening this URL a second time would give
        // 403.
        assertEquals(200, ouvrir(navigateur.getData()));
        assertTrue(billetterie.isEnabled());
    }

    @Test
    public void unCompteRefuseDonneLeMessageEtRendLeBouton() throws Exception {
        ServeurDeTest.enregistrer("42", "dupont", "secret");
        // Changes the password in the file after the account was stored, so the app's saved
        // password no longer matches and the token request is refused.
        ServeurDeTest.modifierMembres(";secret;", ";nouveau;");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View billetterie = main.findViewById(R.id.billetterie);

        billetterie.performClick();

        // Only the button's return is awaited; the refusal itself is then read from the toast.
        ServeurDeTest.attendre(billetterie::isEnabled);
        assertEquals("Identifiant ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unLienDeNotificationOuvreLeSiteAvecCeLien() throws Exception {
        ServeurDeTest.enregistrer("42", "dupont", "secret");
        // The extra is named open_url, the same name notifications put on the intent that opens
        // MainActivity.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("open_url", "https://www.billetterie-ce.example/spectacle");

        Robolectric.buildActivity(MainActivity.class, notification).setup();

        Intent navigateur = ServeurDeTest.prochaineActivite();
        assertEquals("https://www.billetterie-ce.example/spectacle", navigateur.getData().getQueryParameter("url_redir"));
        // The token is accepted and url_redir is not empty, so the server answers 302 toward that
        // link.
        assertEquals(302, ouvrir(navigateur.getData()));
    }

    @Test
    public void lAbonnementAuSujetDuCeNeSeFaitQuUneFois() throws Exception {
        ServeurDeTest.enregistrer("42", "dupont", "secret");

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the first launch has marked the subscription as done in Preferences. The
        // second launch therefore sees the flag.
        ServeurDeTest.attendre(() -> new Preferences(RuntimeEnvironment.getApplication()).estNotification());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A condition that is true at once idles the main looper a single time, so any
        // subscription by the second launch is logged before the count.
        ServeurDeTest.attendre(() -> true);

        List<ShadowLog.LogItem> abonnements = ShadowLog.getLogsForTag("FirebaseMessaging");
        assertEquals(1, abonnements.size());
        assertEquals("subscribeToTopic 42", abonnements.get(0).msg);
    }
}
