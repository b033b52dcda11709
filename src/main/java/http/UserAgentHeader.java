/*
 * Fixes the header name to User-Agent so callers give only the value, and yields an immutable
 * name-value pair.
 */
package http;

import java.util.AbstractMap;

/**
 * The User-Agent header that every request of the SDK carries.
 */
public class UserAgentHeader extends AbstractMap.SimpleImmutableEntry<String, String> {
    public UserAgentHeader(String userAgent) {
        super("User-Agent", userAgent);
    }
}
