/*
 * Adds nothing to the platform TextView but the constructor that layout inflation calls with
 * attributes.
 */
package com.dalvodex.sms.announcer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text row of the popups.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
