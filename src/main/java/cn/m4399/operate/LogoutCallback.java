package cn.m4399.operate;

/**
 * Handed to the session listener with each login or logout notice.
 */
public class LogoutCallback {
}
