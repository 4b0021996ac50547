/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7Padding, using keys held in the Android keystore
 * under the aliases of KeyAlias. encrypt creates the key for an alias on first use and returns
 * Base64 text, or null on any failure. decrypt and decryptStream read that text back with the same
 * alias, transformation and IV. They report every failure to Analytics and the log, then rethrow
 * it. All three public methods are static synchronized, so they serialize on the class lock.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import app.analytics.Analytics;

public class KeystoreCipher {

    /**
     * Each constant names a separate keystore entry. Its value is the alias string and also the
     * certificate subject CN. A text encrypted under one alias only decrypts under the same alias.
     */
    public enum KeyAlias {
        OtherCompany("OTHER_COMPANY"),
        MyPagePassword("MY_PAGE_PASSWORD"),
        LastLoginDate("LAST_LOGIN_DATE"),
        AesKey("AES_KEY"),
        Default("DEFAULT");

        private final String value;

        private KeyAlias(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    //暗号化に必要なIV
    public enum CipherIv {
        /**
         * The IV bytes come from getBytes() on the value string in the platform default charset.
         * AES/CBC requires the result to be exactly 16 bytes, or cipher.init fails.
         */
        KZ5APk("KZ5APkRYeOSYHIHA"),
        KZ5IPk("KZ5IPkMQeASYHAKI");

        private final String value;

        private CipherIv(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void createKey(KeyAlias keyAlias) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // Turning off randomized encryption is what lets encrypt pass its own IvParameterSpec
            // in ENCRYPT_MODE; otherwise the keystore rejects a caller-provided IV.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias.getValue(),
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN=" + keyAlias.getValue()))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setRandomizedEncryptionRequired(false)
                    .build());

            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            // Generation failures are only printed here. encrypt then goes on to getKey, and its
            // own catch blocks handle what follows.
            e.printStackTrace();
        }
    }

    /**
     * Streams the decryption through CipherInputStream instead of a single doFinal. key and
     * base64Decoded do not affect decryption; they only go into the Analytics message. A null
     * value returns null before the keystore is touched.
     */
    @Nullable
    @TargetApi(Build.VERSION_CODES.M)
    public static synchronized String decryptStream(KeyAlias keyAlias, String value, String key, String base64Decoded) throws
            IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            CertificateException,
            NoSuchPaddingException {

        if (value == null) {
            return null;
        }

        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before getKey. It takes null because there is no
            // stream or password.
            keyStore.load(null);
            final SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias.getValue(), null);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(CipherIv.KZ5APk.getValue().getBytes()));
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP));
            final CipherInputStream cipherInputStream = new CipherInputStream(byteArrayInputStream, cipher);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int nextByte;
            // Reads one byte at a time until -1. The last plaintext bytes appear only after the
            // stream has seen the final block and removed its padding.
            while ((nextByte = cipherInputStream.read()) != -1) {
                outputStream.write(nextByte);
            }
            outputStream.close();
            return outputStream.toString("UTF-8");
        } catch (final NoSuchPaddingException e) {
            String errorMsg = "decryption_failure_no_such_padding key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final NoSuchAlgorithmException e) {
            String errorMsg = "decryption_failure_no_such_algorithm key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final CertificateException e) {
            String errorMsg = "decryption_failure_certificate key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final KeyStoreException e) {
            String errorMsg = "decryption_failure_key_store key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final InvalidKeyException e) {
            String errorMsg = "decryption_failure_invalid_key key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final InvalidAlgorithmParameterException e) {
            String errorMsg = "decryption_failure_invalid_algorithm_parameter key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final UnrecoverableKeyException e) {
            String errorMsg = "decryption_failure_unrecoverable_key key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final UnsupportedEncodingException e) {
            String errorMsg = "decryption_failure_unsupported_encoding key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final IOException e) {
            String errorMsg = "decryption_failure_io key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final Exception e) {
            String errorMsg = "decryption_failure key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        }
    }

    /**
     * Same key, transformation and IV as decryptStream, but decrypts the whole buffer with one
     * doFinal. The Analytics labels carry a "base64" marker and only the key, never the value. It
     * also declares BadPaddingException and IllegalBlockSizeException, which doFinal raises
     * itself.
     */
    @Nullable
    @TargetApi(Build.VERSION_CODES.M)
    public static synchronized String decrypt(KeyAlias keyAlias, String value, String key) throws
            IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            CertificateException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        if (value == null) {
            return null;
        }

        try {
            Cipher cipher;
            SecretKey secretKey;
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            secretKey = (SecretKey) keyStore.getKey(keyAlias.getValue(), null);
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(CipherIv.KZ5APk.getValue().getBytes()));
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            // doFinal checks and strips the PKCS7 padding. A wrong key or altered ciphertext
            // usually ends in BadPaddingException; input whose length is not a multiple of 16 ends
            // in IllegalBlockSizeException.
            byte[] decodedData = cipher.doFinal(data);
            return new String(decodedData, StandardCharsets.UTF_8);
        } catch (final InvalidKeyException e) {
            String errorMsg = "decryption_failure_base64_invalid_key key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final InvalidAlgorithmParameterException e) {
            String errorMsg = "decryption_failure_base64_invalid_algorithm_parameter key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final KeyStoreException e) {
            String errorMsg = "decryption_failure_base64_key_store key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final NoSuchAlgorithmException e) {
            String errorMsg = "decryption_failure_base64_no_such_algorithm key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final CertificateException e) {
            String errorMsg = "decryption_failure_base64_certificate key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final UnrecoverableKeyException e) {
            String errorMsg = "decryption_failure_base64_unrecoverable_key key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final IllegalBlockSizeException e) {
            String errorMsg = "decryption_failure_base64_illegal_block_size key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final BadPaddingException e) {
            String errorMsg = "decryption_failure_base64_bad_padding key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final NoSuchPaddingException e) {
            String errorMsg = "decryption_failure_base64_no_such_padding key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final IOException e) {
            String errorMsg = "decryption_failure_base64_io key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        } catch (final Exception e) {
            String errorMsg = "decryption_failure_base64 key:" + key;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "decryption", errorMsg);
            DisasterLog.logException(e);
            throw e;
        }
    }

    /**
     * Returns null in two cases: when value is null, and when any step fails. Unlike the decrypt
     * methods, nothing is thrown. Each failure is only reported to Analytics and the log, so
     * callers cannot tell the two null cases apart.
     */
    @Nullable
    @TargetApi(Build.VERSION_CODES.M)
    public static synchronized String encrypt(KeyAlias keyAlias, String value, String key, String base64Decoded) {

        if (value == null) {
            return null;
        }

        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The key is created lazily, so the first encrypt under an alias creates it. The
            // decrypt methods never create keys.
            if (!keyStore.containsAlias(keyAlias.getValue())) {
                createKey(keyAlias);
            }

            final SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias.getValue(), null);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(CipherIv.KZ5APk.getValue().getBytes()));
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(value.getBytes("UTF-8"));
            // close() runs doFinal and writes the final padded block into outputStream. Reading
            // toByteArray before this would leave the last block out.
            cipherOutputStream.close();
            // PKCS7 always adds 1 to 16 bytes of padding. A 5-byte UTF-8 value becomes 16 bytes of
            // ciphertext and 24 Base64 characters; a 16-byte value becomes 32 bytes and 44
            // characters. NO_WRAP keeps the output on one line with no trailing newline.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (final NoSuchPaddingException e) {
            String errorMsg = "encryption_failure_keystore_no_such_padding key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final NoSuchAlgorithmException e) {
            String errorMsg = "encryption_failure_keystore_no_such_algorithm key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final CertificateException e) {
            String errorMsg = "encryption_failure_keystore_certificate key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final KeyStoreException e) {
            String errorMsg = "encryption_failure_keystore_key_store key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final InvalidKeyException e) {
            String errorMsg = "encryption_failure_keystore_invalid_key key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final InvalidAlgorithmParameterException e) {
            String errorMsg = "encryption_failure_keystore_invalid_algorithm_parameter key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final UnrecoverableKeyException e) {
            String errorMsg = "encryption_failure_keystore_unrecoverable_key key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final UnsupportedEncodingException e) {
            String errorMsg = "encryption_failure_keystore_unsupported_encoding key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final IOException e) {
            String errorMsg = "encryption_failure_keystore_io key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        } catch (final Exception e) {
            String errorMsg = "encryption_failure_keystore key:" + key + " value:" + base64Decoded;
            Analytics.sendEvent(NavigationIntents.getAppContext(), "encryption", errorMsg);
            DisasterLog.logException(e);
        }
        // Reached only after one of the catch blocks above has handled a failure.
        return null;
    }
}
