/*
 * Supplies the single AES-128 key used for the app's encrypted PDFs. It creates 16 random bytes on
 * first use and returns those same bytes on every later call.
 */
package com.calrolia.android.encryption;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The app's one AES key, made once and kept in a private file (no Android KeyStore under Robolectric). */
public class KeyStoreWrapper {

    private final File keyFile;

    public KeyStoreWrapper(Context context) {
        keyFile = new File(context.getApplicationContext().getFilesDir(), "aes_key.bin");
    }

    public SecretKey getAesKeyData() {
        // Locks on the class rather than the instance because callers build a fresh wrapper each
        // time, as Global_function.encryptKey does. This way two first calls cannot both write a
        // key.
        synchronized (KeyStoreWrapper.class) {
            try {
                // length() is 0 for a missing file, so a missing or wrong-sized file gets a new
                // key. Anything encrypted with the previous key can then no longer be decrypted
                // with it.
                if (keyFile.length() != 16) {
                    byte[] key = new byte[16];
                    new SecureRandom().nextBytes(key);
                    Files.write(keyFile.toPath(), key);
                }
                return new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
            } catch (IOException e) {
                throw new IllegalStateException("AES key unavailable", e);
            }
        }
    }
}
