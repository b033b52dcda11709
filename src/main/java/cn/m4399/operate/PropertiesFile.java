/*
 * Reads and writes java.util.Properties files, logging any IOException through Logger2 instead of
 * throwing it.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public abstract class PropertiesFile {
    /**
     * @return the properties in the file; empty when it cannot be read.
     */
    public static Properties load(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            // A missing or unreadable file lands in the catch below, leaving whatever was loaded
            // before the error, often nothing.
            properties.load(in);
        } catch (IOException e) {
            Logger2.error(e.getMessage());
        }
        return properties;
    }

    public static boolean save(File file, Properties properties) {
        // FileOutputStream empties an existing file first, so a failed store can leave it cut
        // short while save returns false.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            Logger2.error(e.getMessage());
            return false;
        }
    }
}
