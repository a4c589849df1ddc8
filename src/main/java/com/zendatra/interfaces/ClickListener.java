/*
 * A callback for taps and long presses on an item, given its view, position and item.
 */
package com.zendatra.interfaces;

import android.view.View;

public interface ClickListener<Type> {
    public void itemClicked (View view, int position, Type item);
    public void itemLongClicked (View view, int position, Type item);
}
