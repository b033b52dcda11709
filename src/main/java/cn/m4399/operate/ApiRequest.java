package cn.m4399.operate;

/**
 * Marks the class that names a request to the SDK's server.
 */
public interface ApiRequest {
}
