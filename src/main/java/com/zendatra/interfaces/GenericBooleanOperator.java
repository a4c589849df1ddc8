/*
 * A function that takes a value of type T and returns a boolean.
 */
package com.zendatra.interfaces;

public interface GenericBooleanOperator<T> {
    boolean call (T value);
}
