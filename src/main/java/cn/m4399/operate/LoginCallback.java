/*
 * Single-method callback that receives an operation's result. Http.execute calls it on the main
 * thread.
 */
package cn.m4399.operate;

/**
 * Receives the result of an operation.
 */
public interface LoginCallback {
    void onResult(Results.LoginResult result);
}
