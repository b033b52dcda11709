/*
 * Small file utilities over java.io: existence checks, creating a file with its folders, and
 * reading or writing whole files as UTF-8 text. read loads the whole file into a buffer sized from
 * its length. readText wraps read for callers that want "" on any failure, and write replaces the
 * file's content.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class FileHelper {
    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its folders when missing; false when it cannot.
     */
    public static boolean ensureFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                // The result of ensureDir is not checked here. If the folder is still missing,
                // createNewFile below throws an IOException, and the catch turns that into false.
                ensureDir(parent);
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Logger2.error(e.getMessage());
            return false;
        }
    }

    public static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The length is read once. If the file shrinks meanwhile, the loop stops at end of
            // stream and only the n bytes read are decoded.
            byte[] buffer = new byte[(int) file.length()];
            int n = 0;
            // A single read may return fewer bytes than asked, so this loops until the buffer is
            // full or the stream ends.
            while (n < buffer.length) {
                int r = in.read(buffer, n, buffer.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(buffer, 0, n, StandardCharsets.UTF_8);
        }
    }

    /**
     * @return the text of the file at the path, or "" when it cannot be read.
     */
    public static String readText(String path) {
        try {
            return read(new File(path));
        } catch (IOException e) {
            return "";
        }
    }

    public static void write(File file, String text) throws IOException {
        // FileOutputStream truncates an existing file, so the text replaces the old content rather
        // than being appended.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
