/*
 * Stores one user's account, profile and notification flag in a private SharedPreferences file and
 * reads them back through per-field getters. enregistre writes every field in one commit. It
 * encrypts the password with a freshly generated AES key and saves both the ciphertext and that
 * key as Arrays.toString text. donnePass parses both strings back to bytes and decrypts. existe
 * reports whether enregistre has run by checking whether KEY_CE is present.
 */
package com.lorretia.lorretia;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Preferences {
    private SharedPreferences sp;

    public static final String USER_PREF = "LORRETIA_PREF";
    public static final String KEY_CE = "KEY_VAR_0";
    public static final String KEY_IDENTIFIANT = "KEY_VAR_1";
    public static final String KEY_PASS = "KEY_VAR_2";
    public static final String KEY_CLE_DECRYPT = "KEY_VAR_3";
    public static final String KEY_NOM = "KEY_VAR_4";
    public static final String KEY_PRENOM = "KEY_VAR_5";
    public static final String KEY_CARTE_EXPIRE = "KEY_VAR_6";
    public static final String KEY_URL = "KEY_VAR_7";
    public static final String KEY_NOM_CE = "KEY_VAR_8";
    public static final String KEY_NOTIF = "KEY_VAR_9";


    public static final int GCM_IV_LENGTH = 12;
    public static final int GCM_TAG_LENGTH = 16;
    public static final int AES_KEY_SIZE = 256; // in bits


    public Preferences(Context context){

        this.sp = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
    }


    public Boolean existe(){
        return sp.contains(KEY_CE);
    }

    public int donneRefCE(){
         // Returns 0 when no reference has been saved.
         return sp.getInt(KEY_CE, 0);
    }

    public String donneLogin(){
        return sp.getString(KEY_IDENTIFIANT, "");
    }

    public String donneNom(){
        // Joins surname and first name with one space, e.g. "Dupont" and "Marie" give "Dupont
        // Marie"; with nothing stored the result is a single space.
        String valeur = sp.getString(KEY_NOM, "") +" ";
        valeur += sp.getString(KEY_PRENOM, "");

        return valeur;


    }

    public String donneDateExpire(){

        return sp.getString(KEY_CARTE_EXPIRE, "");

    }
    public String donneURL(){

        return sp.getString(KEY_URL, "");

    }

    public String donneNomCE(){

        return sp.getString(KEY_NOM_CE, "");

    }

    private byte[] arrayToByte(String chaine){
        // Reverses Arrays.toString by stripping the outer brackets and splitting on comma-space,
        // e.g. "[12, -3]" gives {12, -3}; each piece must parse as a signed byte from -128 to 127.
        String[] nombres = chaine.substring(1, chaine.length() - 1).split(", ");   //byte[] Arrays.toString
        byte[] bytes = new byte[nombres.length];

        for (int i = 0; i < nombres.length; i++) {

            bytes[i] = Byte.parseByte(nombres[i]);
        }

        return bytes;
    }

    public String donnePass(){
        String mot = "";
        String pass = sp.getString(KEY_PASS, "");
        // Both strings are parsed before the try, so a parsing exception here reaches the caller
        // instead of producing an empty result.
        byte [] key = arrayToByte(sp.getString(KEY_CLE_DECRYPT, "")); // clé de chiffrage
        byte[] crypt = arrayToByte(pass);
        try {

            byte[] plaintext = decrypt(key, crypt);
            mot = new String(plaintext, Charset.forName("UTF-8"));

        } catch (Exception e) {
            // Any decryption failure is printed and the initial empty string is returned.
            e.printStackTrace();
        }
        return mot;
    }


    public boolean  estNotification(){
        return sp.getBoolean(KEY_NOTIF, false);

    }


    public void notifier(){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_NOTIF, true);
        // commit writes synchronously, so the flag is persisted before this method returns.
        editor.commit();
    }



    public void enregistre(int ce, String login, String password, String nom, String prenom, String dateExpire, String url, String nomCE) throws UnsupportedEncodingException {

        byte[] plaintext = new byte[0];
        try {
            plaintext = password.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        SecureRandom secureRandom = new SecureRandom();
        // A new 128-bit (16-byte) key is made on every save, so older ciphertext cannot be read
        // with it; key and ciphertext are always replaced together below.
        keyGenerator.init(128, secureRandom);
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] key = secretKey.getEncoded();
        byte[] ciphertext = new byte[0];
        try {
            ciphertext = encrypt(key, plaintext);

        } catch (Exception e) {
            // If encryption fails, ciphertext stays empty and is stored as "[]".
            e.printStackTrace();
        }


        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_CE, ce);
        editor.putString(KEY_IDENTIFIANT, login);
        // Bytes are saved as Arrays.toString text, the form arrayToByte parses back.
        editor.putString(KEY_PASS, Arrays.toString(ciphertext));
        editor.putString(KEY_CLE_DECRYPT, Arrays.toString(key));
        editor.putString(KEY_NOM, nom);
        editor.putString(KEY_PRENOM, prenom);
        editor.putString(KEY_CARTE_EXPIRE, dateExpire);
        editor.putString(KEY_URL, url);
        editor.putString(KEY_NOM_CE, nomCE);

        editor.commit();






    }


    private static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
        SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
        // encrypt and decrypt request the same "AES" transformation with only the key, so they
        // must stay matched for stored values to round-trip.
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    // Decryption de byte array
    private static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
        SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeyspec);
        byte[] decrypted = cipher.doFinal(encrypted);

        return decrypted;
    }





}
