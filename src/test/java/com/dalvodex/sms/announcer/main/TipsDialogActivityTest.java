/*
 * Exercises the rating prompt page: close, the back key, the later button and the fifth star each
 * either put off the next prompt or open another screen. The next prompt is stored as a day of the
 * year, so the helper compares against today's day number plus the expected delay. The later
 * button also counts submits; that count is expected to start at 1 and decides whether the delay
 * is three or seven days.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalvodex.sms.announcer.R;

import app.util.FeedbackInfo;
import app.util.PreferenceStore;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static TipsDialogActivity start() {
        return Robolectric.buildActivity(TipsDialogActivity.class).setup().get();
    }

    private static int today() {
        // Day of the year from the default calendar, 1 to 366.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** The next prompt is stored as a day of the year; dayBefore guards against passing midnight. */
    private void assertPromptDaysAhead(int days, int dayBefore) {
        int stored = PreferenceStore.getRateShowTime(app);
        // Either sum passes, so a test that starts on day 100 and crosses midnight accepts 103 or
        // 104 for a three-day delay.
        assertTrue("stored " + stored, stored == dayBefore + days || stored == today() + days);
    }

    @Test
    public void closeAndBackPutNextPromptThreeDaysAhead() {
        int day = today();
        TipsDialogActivity closed = start();
        closed.findViewById(R.id.layout_tips_close_button).performClick();
        assertPromptDaysAhead(3, day);
        assertTrue(closed.isFinishing());

        // Reset to -1 so the next check proves the back key wrote the day itself rather than
        // finding the value left by the close button.
        PreferenceStore.setRateShowTime(app, -1);
        start().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertPromptDaysAhead(3, day);
    }

    @Test
    public void laterCountsSubmitsPostponesAndOpensFeedbackMail() {
        int day = today();
        TipsDialogActivity first = start();
        first.findViewById(R.id.layout_tips_remind_later_button).performClick();
        // The first later raises the submit count from 1 to 2 and delays three days; the second
        // raises it to 3 and delays seven.
        assertEquals(2, PreferenceStore.getSubmitTime(app));
        assertPromptDaysAhead(3, day);
        // Later also opens the mail app through ACTION_SENDTO with the feedback address and
        // subject.
        Intent mail = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(FeedbackInfo.mailtoUri, mail.getDataString());
        assertEquals(FeedbackInfo.feedbackTitle, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(first.isFinishing());

        start().findViewById(R.id.layout_tips_remind_later_button).performClick();
        assertEquals(3, PreferenceStore.getSubmitTime(app));
        assertPromptDaysAhead(7, day);
    }

    @Test
    public void fifthStarOpensRateConfirmOnceStarsHaveRunIn() {
        TipsDialogActivity activity = start();
        activity.findViewById(R.id.image_star_5).performClick();
        // Clicking the fifth star straight away starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Running the main looper 3.1 seconds ahead lets the work posted on start finish, after
        // which the fifth star opens RateConfirmActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        activity.findViewById(R.id.image_star_5).performClick();
        assertEquals(RateConfirmActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With five stars chosen, "later" neither counts a submit nor opens the mail.
        activity.findViewById(R.id.layout_tips_remind_later_button).performClick();
        assertEquals(1, PreferenceStore.getSubmitTime(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceStore.getRateShowTime(app) > 0);
    }
}
