/*
 * Robolectric tests of the settings screen Parametrage and of Nouveaute. An accepted account is
 * stored together with the details the server returns. Each empty or malformed field gives its own
 * toast, and the screen stays open with nothing stored. A server refusal and a missing network
 * each show their message. Nouveaute prefills the stored login. Typing and tapping are done
 * through ServeurDeTest.saisir.
 */
package com.lorretia.lorretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParametrageTest {

    Context context = RuntimeEnvironment.getApplication();

    @Rule
    public ServeurDeTest serveur = new ServeurDeTest();

    @Test
    public void unCompteAccepteEstEnregistreAvecLesDetailsDuServeur() throws Exception {
        ServeurDeTest.enregistrer("42", "dupont", "secret");

        Preferences preferences = new Preferences(context);
        // The CE id typed as "42" comes back as an int. The name, expiry and CE name come from the
        // server's info answer, not from anything typed.
        assertEquals(42, preferences.donneRefCE());
        assertEquals("dupont", preferences.donneLogin());
        assertEquals("secret", preferences.donnePass());
        assertEquals("Dupont Marie", preferences.donneNom());
        assertEquals("2099-12-31", preferences.donneDateExpire());
        assertEquals("CE Exemple", preferences.donneNomCE());
    }

    @Test
    public void chaqueChampManquantOuInvalideDonneSonMessage() {
        // Each row holds the CE id, login, password and expected toast, with one bad field per
        // row. "4a" holds a letter, and 12345678901 has eleven digits, which is more than an int
        // can hold (at most 2147483647).
        String[][] saisies = {
                {"", "dupont", "secret", context.getString(R.string.text_erreur_ref_ce_vide)},
                {"4a", "dupont", "secret", context.getString(R.string.text_erreur_ref_ce_invalide)},
                {"12345678901", "dupont", "secret", context.getString(R.string.text_erreur_ref_ce_invalide)},
                {"42", "", "secret", context.getString(R.string.text_erreur_login_vide)},
                {"42", "dupont", "", context.getString(R.string.text_erreur_pass_vide)},
        };
        for (String[] saisie : saisies) {
            Parametrage parametrage = ServeurDeTest.saisir(saisie[0], saisie[1], saisie[2]);
            assertEquals(saisie[3], ShadowToast.getTextOfLatestToast());
            // Unlike an accepted account, where enregistrer waits for isFinishing, a rejected
            // entry leaves the screen open.
            assertFalse(parametrage.isFinishing());
        }
        assertFalse(new Preferences(context).existe());
    }

    @Test
    public void unRefusDuServeurEstAfficheEtRienNestEnregistre() throws Exception {
        ServeurDeTest.saisir("42", "dupont", "faux");

        // The refusal comes back from the server on another thread, so the toast has to be
        // awaited.
        ServeurDeTest.attendre(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Identifiant ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(new Preferences(context).existe());
    }

    @Test
    public void sansReseauLeMessageLeDit() {
        // Clearing the active network makes the connectivity check fail before any request is
        // sent. The toast is therefore there at once, with no wait.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ServeurDeTest.saisir("42", "dupont", "secret");

        assertEquals("Aucune connexion internet !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nouveauteReprendLIdentifiantEnregistre() throws Exception {
        ServeurDeTest.enregistrer("42", "dupont", "secret");

        // Built after the account was saved, so the login field is filled from Preferences.
        Nouveaute nouveaute = Robolectric.buildActivity(Nouveaute.class).setup().get();

        assertEquals("dupont", ((EditText) nouveaute.findViewById(R.id.login)).getText().toString());
    }
}
