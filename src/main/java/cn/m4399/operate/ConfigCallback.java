package cn.m4399.operate;

/**
 * Marks the class that names a configuration request of the SDK's start.
 */
public interface ConfigCallback {
}
