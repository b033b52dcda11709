/*
 * Holds the names of the AES key and IV entries and a fixed string array of config pairs.
 */
package cn.m4399.operate;

public abstract class SdkConfigConstants {
    public abstract static class CryptoKeyNames {
        public static String aesKeyName = "aes_key";
        public static String aesIvName = "aes_iv";
    }

    public static String[] configPairs = { "120", "0", "196", "1", "213", "2", "2" };
}
