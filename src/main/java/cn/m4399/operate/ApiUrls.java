/*
 * Holds the fixed address used for uploading orders to the SDK's server.
 */
package cn.m4399.operate;

public abstract class ApiUrls {
    public static final String ORDER_UPLOAD = "https://m.sdk-api.example/openapiv2/order-upload.html";
}
