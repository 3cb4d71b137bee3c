/*
 * A ClickableSpan that, when tapped, asks the given accessibility node to perform the stored
 * action, passing this span's id in a Bundle under the ACCESSIBILITY_CLICKABLE_SPAN_ID key.
 */
package app.ui;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class ClickableIdSpan extends ClickableSpan {
    private final int spanId;
    private final AccessibilityNodeInfoCompat host;
    private final int action;

    public ClickableIdSpan(int id, AccessibilityNodeInfoCompat host, int action) {
        spanId = id;
        this.host = host;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        this.host.performAction(action, args);
    }
}
