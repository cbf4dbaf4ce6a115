/*
 * Package-private callback with one method taking an error code and message.
 */
package com.lorretia.lorretia;

interface reponseInfo {
    void terminer(int erreur, String erreurMessage);
}
