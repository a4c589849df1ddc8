/*
 * A single-method callback that receives one value of the given type.
 */
package com.zendatra.interfaces;

public interface ActionCallbackInterface<Type> {
    public void onCallback (Type value);
}
