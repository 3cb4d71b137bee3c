package com.dalvodex.sms.announcer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Back and help buttons of the title bars.
 */
public class LImageButton extends ImageButton {

    public LImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
