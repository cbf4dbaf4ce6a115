// Replacement for the ticket server (billetterie-appli.example), which can't be had here. It checks
// members against a data file, read anew at each request, and issues one-use random tokens.
// Start: java -cp target/classes billetterie.ServeurBilletterie 8080 stubs/billetterie/membres.txt
package billetterie;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServeurBilletterie {

    private static final String REFUS = "{\"erreur\":1,\"message\":\"Identifiant ou mot de passe incorrect\"}";

    private final Path membres;
    private final HttpServer serveur;
    private final SecureRandom hasard = new SecureRandom();
    private final Map<String, String[]> jetons = new ConcurrentHashMap<>();

    public ServeurBilletterie(int port, Path membres) throws IOException {
        this.membres = membres;
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serveur.createContext("/infoSalarie.php", this::infoSalarie);
        serveur.createContext("/demande-connexion.php", this::demandeConnexion);
        serveur.createContext("/bienvenue-billetterie.php", this::bienvenue);
        serveur.start();
    }

    /** The base URL to give the app as its lorretia.serveur setting. */
    public String adresse() {
        return "http://" + serveur.getAddress().getAddress().getHostAddress() + ":" + serveur.getAddress().getPort();
    }

    public void arreter() {
        serveur.stop(0);
    }

    private void infoSalarie(HttpExchange echange) throws IOException {
        String[] m = membre(echange);
        repondre(echange, 200, "application/json", m == null ? REFUS
                : "{\"erreur\":0,\"message\":\"\",\"info\":{\"nom\":" + json(m[3]) + ",\"prenom\":" + json(m[4])
                + ",\"expire\":" + json(m[5]) + ",\"url\":" + json(m[6]) + ",\"nomCE\":" + json(m[7]) + "}}");
    }

    private void demandeConnexion(HttpExchange echange) throws IOException {
        String[] m = membre(echange);
        if (m == null) {
            repondre(echange, 200, "application/json", REFUS);
            return;
        }
        String jeton = new BigInteger(130, hasard).toString(32);
        jetons.put(jeton, m);
        repondre(echange, 200, "application/json", "{\"erreur\":0,\"message\":\"\",\"jeton\":" + json(jeton) + "}");
    }

    private void bienvenue(HttpExchange echange) throws IOException {
        Map<String, String> requete = champs(echange.getRequestURI().getRawQuery());
        String[] m = jetons.remove(requete.getOrDefault("j", ""));
        String redirection = requete.getOrDefault("url_redir", "");
        if (m == null) {
            repondre(echange, 403, "text/plain", "Jeton refusé");
        } else if (!redirection.isEmpty()) {
            echange.getResponseHeaders().set("Location", redirection);
            repondre(echange, 302, "text/plain", redirection);
        } else {
            repondre(echange, 200, "text/html", "<html><body><h1>Bienvenue " + m[4] + " " + m[3] + "</h1></body></html>");
        }
    }

    /** The member whose CE number, login and password are the posted id, l and p; null if none. */
    private String[] membre(HttpExchange echange) throws IOException {
        Map<String, String> champs = champs(new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        for (String ligne : Files.readAllLines(membres, StandardCharsets.UTF_8)) {
            String[] m = ligne.split(";", -1);
            if (!ligne.startsWith("#") && m.length == 8 && m[0].equals(champs.get("id"))
                    && m[1].equals(champs.get("l")) && m[2].equals(champs.get("p"))) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, String> champs(String formulaire) {
        Map<String, String> champs = new HashMap<>();
        for (String paire : formulaire == null ? new String[0] : formulaire.split("&")) {
            String[] cv = paire.split("=", 2);
            champs.put(URLDecoder.decode(cv[0], StandardCharsets.UTF_8),
                    cv.length > 1 ? URLDecoder.decode(cv[1], StandardCharsets.UTF_8) : "");
        }
        return champs;
    }

    private static String json(String texte) {
        return "\"" + texte.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void repondre(HttpExchange echange, int code, String type, String corps) throws IOException {
        byte[] octets = corps.getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        echange.sendResponseHeaders(code, octets.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(octets);
        }
    }

    public static void main(String[] args) throws IOException {
        ServeurBilletterie serveur = new ServeurBilletterie(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Serveur de billetterie : " + serveur.adresse());
    }
}
