package base;

/**
 * Marker of the SDK's functional interfaces.
 */
public interface FunctionBase {
}
