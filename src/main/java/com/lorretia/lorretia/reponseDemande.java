/*
 * Callback with one method taking an integer error code and message.
 */
package com.lorretia.lorretia;

public interface reponseDemande {
        void terminer(int erreur, String erreurMessage);
}
