package com.calrolia.android.encryption;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the app's one AES key. The key is made once from SecureRandom and kept in a file in the
 * app's private files dir, so every call and every run gets the same key (the Android KeyStore
 * cannot be used under Robolectric).
 */
public class KeyStoreWrapper {

    private static final String KEY_FILE = "aes_key.bin";
    private static final int KEY_LENGTH = 16;
    private final File keyFile;

    public KeyStoreWrapper(Context context) {
        this.keyFile = new File(context.getApplicationContext().getFilesDir(), KEY_FILE);
    }

    public SecretKey getAesKeyData() {
        synchronized (KeyStoreWrapper.class) {
            try {
                if (keyFile.length() == KEY_LENGTH)
                    return new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
                byte[] key = new byte[KEY_LENGTH];
                new SecureRandom().nextBytes(key);
                File dir = keyFile.getParentFile();
                if (dir != null && !dir.exists())
                    dir.mkdirs();
                File tmp = new File(dir, KEY_FILE + ".tmp");
                try (FileOutputStream fos = new FileOutputStream(tmp)) {
                    fos.write(key);
                }
                if (!tmp.renameTo(keyFile))
                    throw new IOException("cannot store key");
                return new SecretKeySpec(key, "AES");
            } catch (IOException e) {
                throw new IllegalStateException("AES key unavailable", e);
            }
        }
    }
}
