package com.lorretia.lorretia;

/**
 * Holds the server endpoints; every request and the browser redirect take their URL from here.
 */
public class Define {

    private static final String URL_CONNEXION               = "https://billetterie-appli.example/bienvenue.php";
    private static final String URL_JETON_CONNECT           = "https://billetterie-appli.example/demande-connexion.php";
    private static final String URL_INFO_SALARIE            = "https://billetterie-appli.example/infoSalarie.php";
    private static final String URL_BIENVENUE_CONNEXION     = "https://billetterie-appli.example/bienvenue-billetterie.php";

    public String donneURLConnexion() {
        return URL_CONNEXION;
    }
    public String donneJetonConnexion() {
        return URL_JETON_CONNECT;
    }
    public String donneURLInfoSalarie() {
        return URL_INFO_SALARIE;
    }

    /**
     * Opened in the browser with the token added as "j" and the target link as "url_redir".
     */
    public String donneURLBienvenueConnexion() {
        return URL_BIENVENUE_CONNEXION;
    }

}
