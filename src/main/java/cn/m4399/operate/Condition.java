/*
 * A generic predicate that answers true or false for one value.
 */
package cn.m4399.operate;

/**
 * A test on one value.
 */
public interface Condition<T> {
    boolean test(T value);
}
