// Stand-in for cncoderx WheelView (com.cncoderx.wheelview), not served by any registry: only the members this app calls.
package com.cncoderx.wheelview;

/** Told when a wheel's selected index changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView view, int oldIndex, int newIndex);
}
