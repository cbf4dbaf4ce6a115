package com.lorretia.lorretia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import billetterie.ServeurBilletterie;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the ticket server replacement on a copy of its members file, with the app pointed at it,
 * for each test, and plays the user's part in the settings screen.
 */
public class ServeurDeTest extends ExternalResource {

    static Path membres;
    static ServeurBilletterie serveur;

    @Override
    protected void before() throws IOException {
        membres = Files.createTempFile("membres", ".txt");
        Files.copy(Paths.get("stubs/billetterie/membres.txt"), membres, StandardCopyOption.REPLACE_EXISTING);
        serveur = new ServeurBilletterie(0, membres);
        System.setProperty("lorretia.serveur", serveur.adresse());
    }

    @Override
    protected void after() {
        System.clearProperty("lorretia.serveur");
        serveur.arreter();
        membres.toFile().delete();
    }

    /** Replaces text in the members file, as the server's keeper would. */
    static void modifierMembres(String avant, String apres) throws IOException {
        Files.writeString(membres, Files.readString(membres).replace(avant, apres));
    }

    /** Runs the main looper until the condition holds, as the server answers on another thread. */
    static void attendre(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("nothing came in time");
    }

    /** Types the account into the settings screen and taps validerParametres. */
    static Parametrage saisir(String idCE, String login, String pass) {
        Parametrage parametrage = Robolectric.buildActivity(Parametrage.class).setup().get();
        ((EditText) parametrage.findViewById(R.id.idCE)).setText(idCE);
        ((EditText) parametrage.findViewById(R.id.login)).setText(login);
        ((EditText) parametrage.findViewById(R.id.password)).setText(pass);
        parametrage.findViewById(R.id.validerParametres).performClick();
        return parametrage;
    }

    /** Stores an account through the settings screen, which closes once the server accepts it. */
    static void enregistrer(String idCE, String login, String pass) throws InterruptedException {
        Parametrage parametrage = saisir(idCE, login, pass);
        attendre(parametrage::isFinishing);
    }

    /** The next activity started by the app, waiting for it if need be. */
    static Intent prochaineActivite() throws InterruptedException {
        attendre(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
