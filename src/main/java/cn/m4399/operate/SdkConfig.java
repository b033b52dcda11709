/*
 * Keeps the SDK's settings in one static SdkConfig built from a Builder, plus static state any
 * code can reach: the context, a shared cached thread pool and an optional user info provider. The
 * Builder's constructor already records the context, so preferences and resources work while the
 * builder is filled; apply then builds the config, starts domain recovery when groups were given
 * and only after that assigns it. Names and build types from prepare fill in whatever the builder
 * leaves null. Before apply, getInstance and getUiConfig return null and getTheme returns 0.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's settings, built once by {@link Builder} and put in force by {@link #apply(Builder)}.
 */
public class SdkConfig {
    /**
     * Cached pool: threads are made as tasks need them and idle ones reused, so there is no cap on
     * how many run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Fallbacks read by the constructor; prepare must run before apply for them to take effect.
     */
    private static String preparedName;
    private static String preparedBuildType;
    private static Context context;
    private static SdkConfig instance;
    private static UserInfoProvider userInfoProvider;

    private final String gameKey;
    private final String sdkName;
    private final String displayName;
    private final String version;
    private final String buildType;
    private final String module;
    private final List<Map.Entry<String, String>> headers;
    private final int theme;
    private final int animStyle;
    private final UiConfig uiConfig;
    private final boolean debuggable;
    private final boolean enabled;
    private final DomainRecovery domainRecovery = new DomainRecovery();

    /**
     * Names the SDK before any config is applied.
     */
    public static void prepare(String sdkName, String buildType) {
        preparedName = sdkName;
        preparedBuildType = buildType;
    }

    /**
     * Puts the builder's settings in force and sets up its domain recovery, with its record in the
     * context's cache folder.
     */
    public static void apply(Builder builder) {
        // Set from this builder so the context matches it even if another Builder was made since.
        context = builder.context;
        SdkConfig config = new SdkConfig(builder);
        // Without groups the config's DomainRecovery stays uninitialised, and the check addresses
        // and listener are not used.
        if (builder.domainGroups != null) {
            config.domainRecovery.initialize(builder.domainGroups, builder.restoreCheckUrls,
                    context.getCacheDir().getAbsolutePath(), builder.domainChangeListener);
        }
        // Assigned last, so getInstance keeps returning the previous config, or null, until domain
        // recovery is set up.
        instance = config;
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static int getTheme() {
        return instance == null ? 0 : instance.theme;
    }

    public static UiConfig getUiConfig() {
        return instance == null ? null : instance.uiConfig;
    }

    public static ExecutorService executor() {
        return EXECUTOR;
    }

    public static void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return headers;
    }

    public DomainRecovery getDomainRecovery() {
        return domainRecovery;
    }

    /**
     * @return the value of the User-Agent header, or "" without one.
     */
    public String getUserAgent() {
        for (Map.Entry<String, String> header : headers) {
            // Case-insensitive and the first match wins, e.g. a header "user-agent" added before
            // "User-Agent" is the one returned; a null key never matches.
            if ("User-Agent".equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return "";
    }

    private SdkConfig(Builder b) {
        gameKey = b.gameKey;
        // A null builder value falls back to the name given to prepare, which is itself null if
        // prepare never ran.
        sdkName = b.sdkName != null ? b.sdkName : preparedName;
        displayName = b.displayName;
        version = b.version;
        buildType = b.buildType != null ? b.buildType : preparedBuildType;
        module = b.module;
        // Copied, so headers added to the builder after apply do not reach this config; the
        // entries themselves are shared.
        headers = new ArrayList<>(b.headers);
        theme = b.theme;
        animStyle = b.animStyle;
        // immersive is always false for configs built here.
        uiConfig = new UiConfig(b.enterAnim, b.exitAnim, b.popEnterAnim, b.popExitAnim, false);
        debuggable = b.debuggable;
        enabled = b.enabled;
    }

    @Override
    public String toString() {
        // gameKey, headers and theme are left out of the text.
        return "SdkConfig{sdkName='" + sdkName + "', displayName='" + displayName + "', version='" + version
                + "', buildType='" + buildType + "', module='" + module + "', enabled=" + enabled + '}';
    }

    /**
     * Set apart from apply and kept across configs, so it is null until setUserInfoProvider runs.
     */
    public interface UserInfoProvider {
        String getState();

        String getUid();

        String name();
    }

    /**
     * The animations of the SDK's screens.
     */
    public static class UiConfig {
        public final int enterAnim;
        public final int exitAnim;
        public final int popEnterAnim;
        public final int popExitAnim;
        public final boolean immersive;

        UiConfig(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, boolean immersive) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.popEnterAnim = popEnterAnim;
            this.popExitAnim = popExitAnim;
            this.immersive = immersive;
        }
    }

    public static class Builder {
        private final Context context;
        private final List<Map.Entry<String, String>> headers = new ArrayList<>();
        private String gameKey;
        private String sdkName;
        private String displayName;
        private String version;
        private String buildType;
        private String module;
        private int theme;
        private int enterAnim;
        private int exitAnim;
        private int popEnterAnim;
        private int popExitAnim;
        private int animStyle;
        private boolean debuggable;
        /**
         * Defaults to false, like debuggable, unless the setter is called.
         */
        private boolean enabled;
        private String[][] domainGroups;
        private String[] restoreCheckUrls;
        private DomainRecovery.DomainChangeListener domainChangeListener;

        /**
         * The SDK's context is known from here on, so settings can be read while building.
         */
        public Builder(Context context) {
            this.context = context;
            // Writes the static context at once, so the last Builder made decides what getContext
            // returns until apply.
            SdkConfig.context = context;
        }

        public Builder gameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder sdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder buildType(String buildType) {
            this.buildType = buildType;
            return this;
        }

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        /**
         * Duplicate names are kept in order; getUserAgent uses the first matching one.
         */
        public Builder addHeader(Map.Entry<String, String> header) {
            headers.add(header);
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder enterAnim(int anim) {
            this.enterAnim = anim;
            return this;
        }

        public Builder exitAnim(int anim) {
            this.exitAnim = anim;
            return this;
        }

        public Builder popEnterAnim(int anim) {
            this.popEnterAnim = anim;
            return this;
        }

        public Builder popExitAnim(int anim) {
            this.popExitAnim = anim;
            return this;
        }

        public Builder animStyle(int style) {
            this.animStyle = style;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Hosts of a group stand in for each other; the check address of a group tells when its
         * first host is back.
         */
        public Builder domainRecovery(String[][] groups, String[] restoreCheckUrls,
                                      DomainRecovery.DomainChangeListener listener) {
            // Only stored; nothing is checked until apply passes them to
            // DomainRecovery.initialize.
            this.domainGroups = groups;
            this.restoreCheckUrls = restoreCheckUrls;
            this.domainChangeListener = listener;
            return this;
        }
    }
}
