/*
 * Checks that clicking a ClickableIdSpan is passed on to its accessibility node. The node's
 * performAction is overridden to record the action and arguments it gets.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickableIdSpanTest {

    @Test
    public void aClickIsHandedToTheNodeWithTheSpanId() {
        // One-element arrays let the anonymous node write back what it received, because a lambda
        // or inner class can only capture effectively final locals.
        final Bundle[] performed = new Bundle[1];
        final int[] action = new int[1];
        AccessibilityNodeInfoCompat node = new AccessibilityNodeInfoCompat(AccessibilityNodeInfo.obtain()) {
            @Override
            public boolean performAction(int a, Bundle arguments) {
                action[0] = a;
                performed[0] = arguments;
                return true;
            }
        };
        // With 7, the node and 42, the click must arrive as action 42, and 7 must be carried in
        // the arguments bundle.
        new ClickableIdSpan(7, node, 42).onClick(null);
        assertEquals(42, action[0]);
        assertEquals(7, performed[0].getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }
}
