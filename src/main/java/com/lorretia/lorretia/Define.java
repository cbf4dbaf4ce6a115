/*
 * Supplies the server endpoint URLs. Each getter passes its constant through adresse, which
 * replaces the server prefix when the lorretia.serveur system property is set. Without that
 * property every URL is returned unchanged.
 */
package com.lorretia.lorretia;

public class Define {

    private static final String SERVEUR                     = "https://billetterie-appli.example";

    private static final String URL_CONNEXION               = "https://billetterie-appli.example/bienvenue.php";
    private static final String URL_JETON_CONNECT           = "https://billetterie-appli.example/demande-connexion.php";
    private static final String URL_INFO_SALARIE            = "https://billetterie-appli.example/infoSalarie.php";
    private static final String URL_BIENVENUE_CONNEXION     = "https://billetterie-appli.example/bienvenue-billetterie.php";

    public String donneURLConnexion() {
        return adresse(URL_CONNEXION);
    }
    public String donneJetonConnexion() {
        return adresse(URL_JETON_CONNECT);
    }
    public String donneURLInfoSalarie() {
        return adresse(URL_INFO_SALARIE);
    }

    public String donneURLBienvenueConnexion() {
        return adresse(URL_BIENVENUE_CONNEXION);
    }

    /**
     * The system property lorretia.serveur, when set, replaces the server in each URL, e.g.
     * "http://127.0.0.1:8080" for the replacement in stubs/ on this machine.
     */
    private static String adresse(String url) {
        // With the property set to some value S, URL_INFO_SALARIE becomes S followed by
        // "/infoSalarie.php". If the property is absent, the default argument is SERVEUR itself,
        // so replace changes nothing.
        return url.replace(SERVEUR, System.getProperty("lorretia.serveur", SERVEUR));
    }

}
