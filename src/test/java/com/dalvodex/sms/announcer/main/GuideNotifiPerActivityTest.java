/*
 * Checks that clicking the back area of the notification-access guide screen finishes it.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvodex.sms.announcer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideNotifiPerActivityTest {

    @Test
    public void backAreaClosesIt() {
        GuideNotifiPerActivity activity = Robolectric.buildActivity(GuideNotifiPerActivity.class).setup().get();
        // A freshly set-up screen is not finishing, so the later assertion shows that the click
        // caused it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back_layout).performClick();
        assertTrue(activity.isFinishing());
    }
}
