/*
 * Encrypts and decrypts strings with AES through the CkCrypt2 component, building a freshly
 * configured instance on every call, and exchanges ciphertext as base64 text. The token methods
 * add a date to the key, so both sides must use the same day string.
 */
package ru.syneren.utils.security;

import android.text.format.DateFormat;
import android.util.Base64;

import com.chilkatsoft.CkCrypt2;

import java.util.Date;

public class SecurityUtils {
    private static final String TAG = "SecurityUtils";

    public static String encryptPurchaseToken(String what, String key) {
        Date now = new Date();
        String s = DateFormat.format("yyyy-MM-dd", now).toString();
        // The day comes from the device clock and default time zone, so a token made near midnight
        // only decrypts with that same local day string.
        CkCrypt2 crypt = getCrypt(key + s);
        String enc = crypt.encryptStringENC(what);
        return enc;
    }

    public static String decryptServerToken(String token, String date, String key){
        CkCrypt2 crypt = getCrypt(key + date);
        String dec = crypt.decryptStringENC(token);
        return dec;
    }

    private static CkCrypt2 getCrypt(String key) {
        CkCrypt2 crypt = new CkCrypt2();
        crypt.UnlockComponent("anything for 30-day trial");
        crypt.put_CryptAlgorithm("aes");
        crypt.put_Charset("utf8");

        // Base64-encoding the key and then declaring it as base64 hands the cipher the raw UTF-8
        // bytes of the key string.
        String dKey = base64Encode(key);
        crypt.SetEncodedKey(dKey, "base64");
        crypt.put_CipherMode("ecb");
        crypt.put_KeyLength(256);
        crypt.put_PaddingScheme(3);
        crypt.put_EncodingMode("base64");
        return crypt;
    }

    public static String base64Encode(String what) {
        String enc = null;
        try {
            // Any failure here, including a null argument, leaves the result null.
            enc = Base64.encodeToString(what.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Throwable e) {

        }
        return enc;
    }

    public static String encrypt(String src, String key){
        return getCrypt(key).encryptStringENC(src);
    }

    public static String decrypt(String message, String key){
        return getCrypt(key).decryptStringENC(message);
    }
}
