/*
 * Hashes strings with a chosen MessageDigest algorithm and turns the resulting bytes into
 * lowercase hex text; digest returns null when the algorithm is unavailable.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ハッシュ値取得クラス
 */
public class HashUtil {
    public enum DigestAlgorithm {
        MD2("MD2"),
        MD5("MD5"),
        SHA("SHA"),
        SHA_256("SHA-256"),
        SHA_384("SHA-384"),
        SHA_512("SHA-512");

        private final String value;

        DigestAlgorithm(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * byte配列の文字列化
     *
     * @param data byte配列
     * @return 文字列化したhex 結果
     */
    public static String toHexString(byte[] data) {
        // Each byte becomes exactly two lowercase hex digits, negative bytes included, so {0x0a,
        // -1} gives "0aff" and the output is always twice the array length.
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * ハッシュ計算
     *
     * @param src 元の文字列
     * @param alg アルゴリズム
     * @return ハッシュ値
     */
    public static byte[] digest(String src, DigestAlgorithm alg) {
        try {
            MessageDigest md = MessageDigest.getInstance(alg.getValue());
            if (md != null) {
                // getBytes uses the platform default charset, so the hash of non-ASCII input
                // depends on that charset.
                md.update(src.getBytes());
                return md.digest();
            }
        } catch (NoSuchAlgorithmException e) {
            DisasterLog.logDebugWithTag("StringEditUtil", "NoSuchAlgorithmException " + e);
        }
        return null;
    }
}
