/*
 * Stand-in for the encryption-at-rest library's file agent (com.zoho.ear), which no registry
 * serves. It encrypts with AES in counter mode, under a key derived from the caller's EAR token
 * and the owner ID; each stream starts with its random IV.
 */
package com.zoho.ear.fileencryptagent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.zoho.ear.common.util.EARException;

public class FileEncryptAgent {

    private static final FileEncryptAgent INSTANCE = new FileEncryptAgent();
    private static final int IV_LENGTH = 16;

    public static FileEncryptAgent getInstance() {
        return INSTANCE;
    }

    private static Cipher cipher(int mode, long ownerId, String earToken, byte[] iv) throws EARException {
        if (earToken == null || earToken.isEmpty()) {
            throw new EARException("No EAR token"); //No I18N
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest((earToken + ":" + ownerId).getBytes(StandardCharsets.UTF_8)); //No I18N
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding"); //No I18N
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv)); //No I18N
            return c;
        } catch (GeneralSecurityException e) {
            throw new EARException(e.getMessage(), e);
        }
    }

    public OutputStream getEncryptOutputStream(long ownerId, OutputStream out, boolean isFile, String earToken) throws EARException, IOException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher c = cipher(Cipher.ENCRYPT_MODE, ownerId, earToken, iv);
        out.write(iv);
        return new CipherOutputStream(out, c);
    }

    public InputStream getDecryptInputStream(long ownerId, InputStream in, boolean isFile, String earToken) throws EARException, IOException {
        byte[] iv = in.readNBytes(IV_LENGTH);
        if (iv.length != IV_LENGTH) {
            throw new EARException("Not an encrypted stream"); //No I18N
        }
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, ownerId, earToken, iv));
    }
}
