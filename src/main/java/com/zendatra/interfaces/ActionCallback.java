/*
 * Adapts a GenericOperator into an ActionCallbackInterface, passing each value through and
 * discarding the result.
 */
package com.zendatra.interfaces;

public class ActionCallback<T> implements ActionCallbackInterface<T> {

    private GenericOperator<T> callback_;

    public ActionCallback(GenericOperator<T> callback) {
        callback_ = callback;
    }

    @Override
    public void onCallback(T value) {
        callback_.call(value);
    }
}
