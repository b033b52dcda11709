/*
 * Switches service URLs from a failing host to a backup host in the same group, and later brings
 * the first host back. initialize builds one DomainCycle per host group and maps each host to its
 * group and position. onServerError and onNetworkError count failures against the host in use;
 * after three, the cycle moves to the next host and tells the listener, and resolveUrl rewrites a
 * URL's host to the one its cycle currently uses. A switch stores a restore time in a properties
 * file so a later run starts on the backup, and the first host returns either through a delayed
 * check request or, without a check URL, once resolveUrl finds that time has passed.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class provides functions for multiple domains switching on failure, and
 * could automatically restore in specific period.
 */
public class DomainRecovery {
    /**
     * One cycle per host group, indexed as in the groups passed to initialize. It is null until
     * then, which isNotReady treats as not ready.
     */
    DomainCycle[] domains;
    /**
     * Maps each registered host to its group and position. If a host appears in two groups, the
     * later group's entry wins because put overwrites.
     */
    private final Map<String, DomainIndex> domainIndexMap;
    private DomainChangeListener changeListener;
    RecoveryRecord recoveryRecord;
    /**
     * Fair lock around reads and removals on the record's properties. Because it is reentrant,
     * loadValidExpiries can call removeExpired while already holding it.
     */
    private final ReentrantLock domainLock = new ReentrantLock(true);
    /**
     * Restore tasks are posted here, so their scheduling and the reset after a successful check
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared path for both error kinds; the valve decides which codes count. Nothing is counted
     * before initialize, while the device has no network, for a URL without a host, or for a
     * registered host that is not the one in use, so errors on an abandoned host cannot push the
     * cycle further.
     */
    private void reportBrokenDomain(String url, int errorCode, Condition<Integer> valve) {
        if (isNotReady()) {
            log("[DomainRecovery] Domain Recovery not ready\n");
            return;
        }

        if (SysInfo.isNetworkUnavailable()) {
            log("[DomainRecovery] No available net work\n");
            return;
        }

        String host = extractHost(url);
        if (host == null) {
            return;
        }

        if (valve.test(errorCode)) {
            DomainIndex index = findIndex(host);
            if (index == null) {
                return;
            }
            DomainCycle cycle = domains[index.domainIndex];
            if (cycle.usingIndex != index.hostIndex) {
                log("[DomainRecovery] domain '%s' not using now, so ignore " +
                        "reporting\n", url);
                return;
            }
            DomainHost domain = cycle.entryAt(index.hostIndex);
            // Example: the third counted error on a host makes breakCount 3, so isBroken becomes
            // true and the cycle moves on. The first two errors only raise the count.
            domain.markBroken();

            log("[DomainRecovery] report url: %s(%s), %d\n", url, host,
                    errorCode);
            if (domain.isBroken()) {
                // switchToNext clears the old host's count, so if the cycle later wraps back to
                // it, that host again needs three fresh errors.
                DomainHost newDomain = cycle.switchToNext();
                // The listener receives the host parsed from the reported URL and the new host
                // name, on whatever thread reported the error.
                changeListener.onDomainChanged(host, newDomain.domain);
            }
        }
    }

    final void log(String format, Object... args) {
        Logger2.verbose(format, args);
    }

    private boolean isNotReady() {
        return domains == null || recoveryRecord == null;
    }

    /**
     * Call it when the valid server responds an error.
     *
     * @param url       The url that get error.
     * @param errorCode Error code; codes of 400 and above count against the
     *                  domain.
     */
    public void onServerError(String url, int errorCode) {
        // Only HTTP-style codes of 400 or more count; 399 or a success code is ignored.
        reportBrokenDomain(url, errorCode, new Condition<Integer>() {
            @Override
            public boolean test(Integer code) {
                return code >= 400;
            }
        });
    }

    /**
     * Initialize domain recovery before any other call.
     */
    public void initialize(String[][] domainGroups, String[] restoreTestUrls,
                           String recoveryCacheDir,
                           DomainChangeListener changeListener) {
        // Until this method sets domains and recoveryRecord, reports are dropped and resolveUrl
        // returns its input unchanged.
        this.changeListener = changeListener;
        File recordF = new File(recoveryCacheDir, "recovery_record.properties");
        FileHelper.ensureFile(recordF);
        // The record is loaded before the cycles are built so each DomainCycle can start on a
        // backup whose stored restore time has not yet passed. Expired entries are removed from
        // the file while loading.
        recoveryRecord = new RecoveryRecord(recordF.getAbsolutePath());

        int domainGroupCount = domainGroups.length;
        domains = new DomainCycle[domainGroupCount];
        Map<String, Long> expiries = recoveryRecord.loadValidExpiries();
        for (int i = 0; i < domainGroupCount; i++) {
            String[] groups = domainGroups[i];

            String checkApi = null;
            // Check URLs pair with groups by position. A group past the end of restoreTestUrls
            // gets no check URL and is restored only by the restore-time test in resolveUrl.
            if (restoreTestUrls.length > i) {
                checkApi = restoreTestUrls[i];
            }
            domains[i] = new DomainCycle(groups, checkApi, expiries);

            for (int j = 0; j < groups.length; j++) {
                domainIndexMap.put(groups[j], new DomainIndex(i, j));
            }
        }
        log("[DomainRecovery] domain registered: %s\n", domainIndexMap);
    }

    /**
     * Returns the host of an http or https URL. Without such a scheme, it returns the whole string
     * if it contains a dot, so a bare string matches a registered host only when it is exactly
     * that host. Anything else, or a malformed URL, yields null.
     */
    String extractHost(String url) {
        try {
            // The "http" prefix test alone already admits https URLs.
            if (url.startsWith("http") || url.startsWith("https")) {
                URL fullUrl = new URL(url);
                return fullUrl.getHost();
            } else if (url.contains(".")) {
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Call it when a network error occurs.
     *
     * @param url       The url that get error.
     * @param errorCode Net error code; codes below -12 count against the
     *                  domain.
     */
    public void onNetworkError(String url, int errorCode) {
        // Only net error codes below -12 count; -12 itself and anything above it are ignored.
        reportBrokenDomain(url, errorCode, new Condition<Integer>() {
            @Override
            public boolean test(Integer code) {
                return code < -12;
            }
        });
    }

    /**
     * Get a valid url for service.
     *
     * @param url The basic service address.
     * @return The url with its host replaced by the domain currently in use.
     */
    public String resolveUrl(String url) {
        if (isNotReady()) {
            log("[DomainRecovery] Domain Recovery not ready\n");
            return url;
        }
        String host = extractHost(url);
        if (host == null) {
            log("[DomainRecovery] unable to get host in url '%s'\n", url);
            return url;
        }
        // A host not found in the map is passed through untouched.
        DomainIndex index = findIndex(host);
        if (index != null) {
            final DomainCycle cycle = domains[index.domainIndex];
            // The entry is taken before isRestoreDue runs: a due restore resets the cycle to its
            // first host, and the record key to drop belongs to the backup that was in use.
            DomainHost entry = cycle.currentEntry();
            if (cycle.isRestoreDue()) {
                recoveryRecord.removeExpired(entry.domain);
                log("[DomainRecovery] restore domain directly: %s(%s)\n", entry
                        .domain, url);
            }
            String newChoice = cycle.currentEntry().domain;
            if (!newChoice.equals(host)) {
                String newUrl = url.replace(host, newChoice);
                log("[DomainRecovery] lookup url '%s', and get '%s'\n", url,
                        newUrl);
                return newUrl;
            }
        }
        return url;
    }

    DomainIndex findIndex(String host) {
        return domainIndexMap.get(host);
    }

    public interface DomainChangeListener {
        void onDomainChanged(String oldHost, String newHost);
    }

    /**
     * Ring of hosts for one group. usingIndex points at the host in use, restoreAt is the
     * wall-clock millisecond at which the first host is due back (Long.MAX_VALUE when none is
     * pending), and restoreTask is the pending delayed check.
     */
    class DomainCycle {
        private final String checkApi;
        private final DomainHost[] domainEntries;
        int usingIndex = 0;
        long restoreAt = Long.MAX_VALUE;
        boolean restoreDisabled = false;
        private Runnable restoreTask;

        /**
         * Returns to the first host and cancels any pending check. It leaves the stored record
         * alone, so each caller removes that entry itself.
         */
        final void resetToFirst() {
            usingIndex = 0;
            restoreAt = Long.MAX_VALUE;
            if (restoreTask != null) {
                mainHandler.removeCallbacks(restoreTask);
                restoreTask = null;
            }
        }

        /**
         * Schedules a restore task after the given delay, only while a backup
         * domain is in use and a check api is set.
         */
        void scheduleRestore(long since) {
            // A cycle on its first host has nothing to restore. Without a check URL, restoring is
            // left to isRestoreDue.
            if (TextUtils.isEmpty(checkApi) || usingIndex == 0) {
                return;
            }
            log("[DomainCycle] restore domain automatically after %d, " +
                            "checkApi: %s, usingIndex: %d\n", since, checkApi,
                    usingIndex);

            // Only one check is pending per cycle; a newer schedule replaces the older one.
            if (restoreTask != null) {
                mainHandler.removeCallbacks(restoreTask);
            }

            // Asks the check address itself, not the host in use; a good answer brings the first
            // host back and drops the stored expiry, a bad one leaves the backup in use.
            restoreTask = () -> SdkConfig.executor().submit(() -> {
                final boolean good = Http.HttpClient.newRequest().url(checkApi).direct()
                        .fetch(DomainRecovery.class).isSuccess();
                // The answer is applied on the main thread. The usingIndex test skips the reset if
                // the cycle has already returned to its first host in the meantime.
                mainHandler.post(() -> {
                    if (good && usingIndex != 0) {
                        String backup = currentEntry().domain;
                        resetToFirst();
                        recoveryRecord.removeExpired(backup);
                        log("[DomainCycle] restored by check: %s\n", checkApi);
                    }
                });
            });
            // since is a delay in milliseconds from now.
            mainHandler.postDelayed(restoreTask, since);
        }

        /**
         * Moves to the next host and wraps around: with two hosts, index 1 goes back to 0. The
         * restore time is set one hour (3600 * 1000 ms) ahead, and the record entry moves from the
         * old host's key to the new one's. After a wrap to index 0, scheduleRestore does nothing,
         * though restoreAt and the record are still set.
         */
        DomainHost switchToNext() {
            DomainHost currentEntry = domainEntries[usingIndex];
            currentEntry.resetBreakCount();
            usingIndex = (usingIndex + 1) % domainEntries.length;
            // After that specific time, primary domain will be restored.
            restoreAt = System.currentTimeMillis() + 3600 * 1000;
            DomainHost nextEntry = domainEntries[usingIndex];
            recoveryRecord.replaceDomainExpiry(currentEntry.domain,
                    nextEntry.domain, restoreAt);
            scheduleRestore(3600 * 1000);

            log("[DomainRecovery] domain changed '%s' -> '%s'\n",
                    currentEntry.domain, nextEntry.domain);
            return nextEntry;
        }

        DomainHost currentEntry() {
            return domainEntries[usingIndex];
        }

        boolean isRestoreDue() {
            // Reset to start when there is no check api.
            if (restoreAt < System.currentTimeMillis()
                    && TextUtils.isEmpty(checkApi)) {
                resetToFirst();
                return true;
            }
            return false;
        }

        /**
         * Starts on the last host after the first one that has a stored, unexpired restore time,
         * since later matches overwrite usingIndex, and schedules its check for the time still
         * left. A record for the first host is ignored. This runs inside initialize after
         * recoveryRecord is set, which saveDomainExpiry relies on.
         */
        public DomainCycle(String[] domainEntries, String checkApi,
                           Map<String, Long> expiries) {
            int entryCount = domainEntries.length;
            this.domainEntries = new DomainHost[entryCount];
            this.checkApi = checkApi;
            for (int i = 0; i < entryCount; i++) {
                String domain = domainEntries[i];
                this.domainEntries[i] = new DomainHost(domain);

                // NOT the first one.
                if (i != 0 && expiries.containsKey(domain)) {
                    usingIndex = i;
                    Long expiry = expiries.get(domain);
                    if (expiry != null) {
                        restoreAt = expiry;
                        scheduleRestore(
                                expiry - System.currentTimeMillis());
                    } else {
                        restoreAt = System.currentTimeMillis() + 3600 * 1000;
                        scheduleRestore(3600 * 1000);

                        recoveryRecord.saveDomainExpiry(domain, restoreAt);
                    }
                }
            }
        }

        DomainHost entryAt(int index) {
            return domainEntries[index];
        }

        @Override
        public String toString() {
            return "DomainCycle{" + "domains=" +
                    Arrays.toString(domainEntries) +
                    ", usingIndex=" + usingIndex + ", restoreAt=" + restoreAt + '}';
        }
    }

    /**
     * Position of a host: domainIndex selects the cycle in domains, and hostIndex selects the
     * entry inside that cycle.
     */
    static class DomainIndex {
        int domainIndex;
        int hostIndex;

        public DomainIndex(int domainIndex, int hostIndex) {
            this.domainIndex = domainIndex;
            this.hostIndex = hostIndex;
        }

        @Override
        public String toString() {
            return "Index{" + "i=" + domainIndex + ", j=" + hostIndex + '}';
        }
    }

    /**
     * One host with its failure count. It counts as broken at three counted errors, and in this
     * class only switchToNext clears the count.
     */
    static class DomainHost {
        final String domain;
        final int breakThreshold;
        int breakCount;

        DomainHost(String domain) {
            this.domain = domain;
            this.breakThreshold = 3;
            this.breakCount = 0;
        }

        void markBroken() {
            breakCount += 1;
            System.out.printf("Domain broken: %s, %d\n", domain, breakCount);
        }

        boolean isBroken() {
            return breakCount >= breakThreshold;
        }

        void resetBreakCount() {
            breakCount = 0;
        }

        @Override
        public String toString() {
            return "[" + domain + "', bkThreshold=" + breakThreshold + "," +
                    " bkCount=" + breakCount + "]";
        }
    }

    /**
     * Only the host map is created here; everything else waits for initialize.
     */
    public DomainRecovery() {
        this.domainIndexMap = new ConcurrentHashMap<>();
    }

    /**
     * Keeps restore times in a properties file that maps a host name to an expiry in milliseconds,
     * stored as decimal text. If the file did not exist when this was built, properties stays
     * null, every method here does nothing, and loadValidExpiries returns an empty map.
     */
    class RecoveryRecord {
        Properties properties;
        private final String filePath;

        private boolean hasProperties() {
            return properties != null;
        }

        void saveDomainExpiry(String domain, long expiry) {
            if (hasProperties()) {
                properties.put(domain, String.valueOf(expiry));
                PropertiesFile.save(new File(filePath), properties);
            }
        }

        /**
         * Moves the pending restore time from the host just left to the host now in use, so the
         * left host's entry does not linger. The file is rewritten on each call.
         */
        void replaceDomainExpiry(String oldDomain, String newDomain,
                                 long expiry) {
            if (hasProperties()) {
                properties.remove(oldDomain);

                properties.put(newDomain, String.valueOf(expiry));
                PropertiesFile.save(new File(filePath), properties);
            }
        }

        public Map<String, Long> loadValidExpiries() {
            Map<String, Long> expiries = new ConcurrentHashMap<>();

            if (!hasProperties()) {
                return expiries;
            }

            domainLock.lock();
            try {
                // Iterate over a copy, expired keys are removed on the way.
                for (Object o : new ArrayList<Object>(properties.keySet())) {
                    String expiryStr = (String) properties.get(o);
                    if (expiryStr == null) {
                        continue;
                    }
                    try {
                        // Example: a stored value in the past is removed from the file, and a
                        // future one is returned. Text that is not a number is skipped and left in
                        // the file.
                        long expiry = Long.parseLong(expiryStr);
                        if (expiry < System.currentTimeMillis()) {
                            // Remove record of expired domain.
                            removeExpired(o);
                        } else {
                            expiries.put((String) o, expiry);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                domainLock.unlock();
            }
            return expiries;
        }

        public RecoveryRecord(String filePath) {
            this.filePath = filePath;
            File file = new File(filePath);
            if (FileHelper.exists(file)) {
                properties = PropertiesFile.load(file);
            }
        }

        /**
         * Removes one key and rewrites the file under the lock. resolveUrl and the check task also
         * use it to drop a backup's record once the first host is back.
         */
        public void removeExpired(Object key) {
            if (hasProperties()) {
                domainLock.lock();
                try {
                    properties.remove(key);
                    PropertiesFile.save(new File(filePath), properties);
                } finally {
                    domainLock.unlock();
                }
            }
        }
    }
}
