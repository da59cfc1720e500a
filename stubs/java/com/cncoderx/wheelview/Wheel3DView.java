// Stand-in for cncoderx WheelView (com.cncoderx.wheelview), not served by any registry: only the members this app calls.
package com.cncoderx.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/** The library draws this wheel with a 3D curve; here it is the same list as WheelView. */
public class Wheel3DView extends WheelView {

    public Wheel3DView(Context context) {
        super(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
