/*
 * Creates an object by reflection from a class name, through its no-argument constructor, and
 * checks it against the expected type.
 */
package cn.m4399.operate;

/**
 * Makes a fragment from its class name.
 */
public abstract class FragmentFactory {
    /**
     * @return a new instance of the named class, or null when it is not a {@code type} that can be made.
     */
    public static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Logger2.error("cannot create " + className + ": " + e);
            return null;
        }
    }
}
