package component;

import cn.m4399.operate.AppInfo;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The SDK's components and what they add to every request.
 */
public class ComponentRegistry {
    private static final ComponentRegistry instance = new ComponentRegistry();

    public static ComponentRegistry getInstance() {
        return instance;
    }

    /**
     * The header every request carries: the SDK's version.
     */
    public Map.Entry<String, String> commonHeader() {
        return new AbstractMap.SimpleImmutableEntry<>("SDK-Version", AppInfo.getSdkVersionName());
    }
}
