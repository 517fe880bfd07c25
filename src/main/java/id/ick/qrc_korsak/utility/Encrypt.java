package id.ick.qrc_korsak.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password hash sent to and stored by the backend: the SHA-256 digest of the password's UTF-8
 * bytes in Base64 DEFAULT form, which ends with a line break that the callers drop.
 */
public class Encrypt {

    public String passwordhash(String password) throws UnsupportedEncodingException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(digest.digest(password.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
