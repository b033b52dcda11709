/*
 * Keeps one device identifier for the SDK. getUdid caches it in memory and otherwise asks
 * UdidStorageGroup, which reads copies from hidden files on external storage and from shared
 * preferences. The group prefers the file copy and writes the chosen value back to whichever store
 * differs. When neither store holds a value that passes the checksum test, a new one is generated
 * and written to both. A value counts as valid only if it is 62 characters long and its last 14
 * match a salted digest of the first 48.
 */
package cn.m4399.operate.provider;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.m4399.operate.Digest;
import cn.m4399.operate.FileHelper;
import cn.m4399.operate.Logger2;
import cn.m4399.operate.Preferences;
import cn.m4399.operate.SdkConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class UdidStore {
    private final UdidStorageGroup sources = new UdidStorageGroup();
    private String udid = "";

    /**
     * Synchronized so that concurrent first calls do not each generate and store a different
     * identifier.
     */
    synchronized String getUdid() {
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }

        // An empty result means neither store had a valid value, which triggers generation below.
        udid = sources.load();
        if (TextUtils.isEmpty(udid)) {
            udid = UdidUtils.generate();
            sources.save(udid);
        }

        return udid;
    }

    private static class UdidStorageGroup {
        private final FileUdidStore fileStore = new FileUdidStore();
        private final PrefsUdidStore prefsStore = new PrefsUdidStore();

        public void save(final String udid) {
            // Old copies are deleted before the new value is written to both stores.
            clear();
            fileStore.save(udid);
            prefsStore.save(udid);
        }

        public String load() {
            String fromFile = fileStore.load();
            String fromPrefs = prefsStore.load();

            String lastCached;
            if (UdidUtils.isValid(fromFile)) {
                lastCached = fromFile;
            } else if (UdidUtils.isValid(fromPrefs)) {
                lastCached = fromPrefs;
            } else {
                lastCached = "";
            }

            // Example: with an invalid file copy and a valid prefs value X, X is chosen and
            // written to the files, and prefs, which already equals X, is left alone. When both
            // copies are invalid, an empty string is written to each store whose value differs.
            if (!lastCached.equals(fromFile)) {
                fileStore.save(lastCached);
            }
            if (!lastCached.equals(fromPrefs)) {
                prefsStore.save(lastCached);
            }

            return lastCached;
        }

        public void clear() {
            fileStore.clear();
            prefsStore.clear();
        }
    }

    private static abstract class UdidUtils {
        public static boolean isValid(String udid) {
            // 62 is 48 code characters plus 14 checksum characters; null or any other length fails
            // at once.
            if (udid == null || udid.length() != 62) {
                return false;
            }

            String codes = udid.substring(0, 48);
            String validation = udid.substring(48);
            return validation.equals(checksum(codes));
        }

        private static String checksum(String codes) {
            // Takes the first 14 characters of the salted digest, so the digest must be at least
            // 14 characters long.
            return Digest.digest("UDID_SALT_PLACEHOLDER" + codes).substring(0, 14);
        }

        public static String generate() {
            // Date, digest of a random UUID and padding
            String codes = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +
                    Digest.digest(UUID.randomUUID().toString()) + "00";
            // The value passes isValid only when codes is 48 characters long: 14 for the timestamp
            // and 2 of padding, so the digest must supply 32. The timestamp uses the default
            // locale and time zone.
            return codes + checksum(codes);
        }
    }

    private static class PrefsUdidStore {
        public void save(String udid) {
            Preferences.putString("local_udid", udid);
        }

        public String load() {
            String udid = Preferences.getString("local_udid", "");
            // Stored values that fail the checksum are reported as empty, so the group treats them
            // as missing.
            return UdidUtils.isValid(udid) ? udid : "";
        }

        public void clear() {
            Preferences.remove("local_udid");
        }
    }

    private static class FileUdidStore {
        /**
         * Folder names under the external storage root; each one gets a hidden file named
         * .sys_idx0, and reads try the folders in this order.
         */
        private static final String[] searchDirs = {
                ".system_ext",
                ".system_process",
                "Download",
                "Music",
                "Video",
                "Picture"
        };

        private void writeToAll(String udid) {
            File root = externalDir();

            for (String storeDir : searchDirs) {
                try {
                    File storeScope = new File(root, storeDir);

                    if (!storeScope.exists()) {
                        storeScope.mkdir();
                    }

                    FileHelper.write(new File(storeScope, ".sys_idx0"), udid);
                } catch (Exception e) {
                    if (Logger2.isEnabled()) {
                        Logger2.error(e.getMessage());
                    }
                }
            }

            try {
                // An extra copy at the storage root, written even when the folder writes fail.
                FileHelper.write(new File(root, ".cn.m4399.udid.txt"), udid);
            } catch (Exception e) {
                if (Logger2.isEnabled()) {
                    Logger2.error(e.getMessage());
                }
            }
        }

        private boolean hasStoragePermission() {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Checks WRITE_EXTERNAL_STORAGE against the SDK context; save, load and clear all
            // depend on this check.
            int checkResult = ContextCompat.checkSelfPermission(SdkConfig.getContext(), permission);
            return checkResult == PackageManager.PERMISSION_GRANTED;
        }

        private File externalDir() {
            return Environment.getExternalStorageDirectory();
        }

        private String readFromAny() {
            File root = externalDir();

            for (String storeScope : searchDirs) {
                try {
                    File dir = new File(root, storeScope);
                    File file = new File(dir, ".sys_idx0");

                    if (file.exists()) {
                        String udid = FileHelper.read(file);

                        // The first valid copy in searchDirs order wins; invalid or unreadable
                        // files are skipped.
                        if (UdidUtils.isValid(udid)) {
                            return udid;
                        }
                    }
                } catch (Exception e) {
                    if (Logger2.isEnabled()) {
                        Logger2.error(e.getMessage());
                    }
                }
            }

            return "";
        }

        private void deleteAll() {
            File root = externalDir();

            for (String storeScope : searchDirs) {
                try {
                    File dir = new File(root, storeScope);
                    File file = new File(dir, ".sys_idx0");
                    if (file.exists()) {
                        // Only the files are removed; any folders created earlier remain.
                        file.delete();
                    }
                } catch (Exception e) {
                    if (Logger2.isEnabled()) {
                        Logger2.error(e.getMessage());
                    }
                }
            }

            try {
                File file = new File(root, ".cn.m4399.udid.txt");
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                if (Logger2.isEnabled()) {
                    Logger2.error(e.getMessage());
                }
            }
        }

        public void save(String udid) {
            if (hasStoragePermission()) {
                writeToAll(udid);
            }
        }

        public String load() {
            // Without the permission the file store reads as empty, so the group falls back to
            // preferences.
            return hasStoragePermission() ? readFromAny() : "";
        }

        public void clear() {
            if (hasStoragePermission()) {
                deleteAll();
            }
        }
    }
}
