/*
 * Gives the PDF viewer a DataProvider over an encrypted file on disk. The first getSize or read
 * call runs data(), which reads the whole file, decrypts it with the given key and caches the
 * plaintext. Later calls only slice that cached array. release drops the cache, so the next access
 * reads and decrypts the file again. data() and release are both synchronized on the instance, so
 * a decryption and a release never interleave.
 */
package com.calrolia.android.encryption;

import com.pspdfkit.document.providers.DataProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** Serves a local AES-encrypted PDF, decrypted into memory on first use; a bad file makes getSize/read throw. */
public class AesDataProvider implements DataProvider {

    private final String path;
    private final SecretKey key;
    /**
     * Decrypted plaintext: null until first needed, and null again after release.
     */
    private byte[] data;

    public AesDataProvider(String path, SecretKey key) {
        this.path = path;
        this.key = key;
    }

    private synchronized byte[] data() {
        if (data == null) {
            try {
                // AES-GCM: the file starts with the 12-byte IV it was encrypted with
                byte[] stored = Files.readAllBytes(new File(path).toPath());
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The 128 is the GCM tag length in bits. doFinal checks that tag, so a wrong key
                // or a changed file fails there and surfaces as the IllegalStateException below.
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, stored, 0, 12));
                // The ciphertext and tag are everything after the 12-byte IV, so the plaintext is
                // the stored length minus 12 minus the 16 tag bytes.
                data = cipher.doFinal(stored, 12, stored.length - 12);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read encrypted document " + path, e);
            }
        }
        return data;
    }

    @Override
    public long getSize() {
        return data().length;
    }

    @Override
    public byte[] read(long size, long offset) {
        byte[] d = data();
        // Out-of-range or empty requests return an empty array instead of throwing. With 100 bytes
        // of plaintext, read(50, 80) returns bytes 80 to 99 (20 bytes, clipped at the end), and
        // read(10, 100) returns none.
        if (offset < 0 || offset >= d.length || size <= 0)
            return new byte[0];
        return Arrays.copyOfRange(d, (int) offset, (int) Math.min(d.length, offset + size));
    }

    @Override
    public String getUid() {
        return new File(path).getName();
    }

    @Override
    public String getTitle() {
        // Only a trailing lowercase .pdf is stripped; for example, issue.pdf gives the title
        // issue.
        return new File(path).getName().replaceFirst("\\.pdf$", "");
    }

    @Override
    public synchronized void release() {
        data = null;
    }
}
