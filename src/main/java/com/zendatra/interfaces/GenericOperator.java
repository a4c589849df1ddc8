/*
 * A function that takes a value of type T and returns an untyped Object.
 */
package com.zendatra.interfaces;

public interface GenericOperator<T> {
    Object call (T value);
}
