/*
 * A function that takes values of types T and V and returns an untyped Object.
 */
package com.zendatra.interfaces;

public interface GenericOperator2<T, V> {
    Object call (T value1, V value2);
}
