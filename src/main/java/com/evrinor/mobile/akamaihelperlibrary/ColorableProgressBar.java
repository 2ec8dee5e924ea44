/*
 * A ProgressBar whose spinner can be recolored at runtime: setColor applies an SRC_IN color
 * filter, which keeps the indeterminate drawable's shape and paints it in the given color.
 */
package com.evrinor.mobile.akamaihelperlibrary;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ColorableProgressBar extends ProgressBar {


    public ColorableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
