/*
 * Adds a value of type T that the controller sets before showing.
 */
package com.zendatra.gui;

public abstract class SnackbarItemFragment<T> extends SnackbarFragment {

    private T value_;

    public void setValue(T value) {
        value_ = value;
    }

    public T getValue() {
        return value_;
    }
}
