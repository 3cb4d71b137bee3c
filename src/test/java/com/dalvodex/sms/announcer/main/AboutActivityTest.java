/*
 * Builds the about screen and checks two things: the version row shows the manifest's version name
 * after the version label, and the privacy row opens the policy page with a view intent.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvodex.sms.announcer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionNameFromManifest() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // android:versionName="1.0" in the manifest.
        assertEquals(activity.getString(R.string.version) + ":1.0",
                ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
    }

    @Test
    public void privacyRowOpensPolicyPage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Clicking the privacy row should start an ACTION_VIEW intent whose data is the policy
        // page address.
        activity.findViewById(R.id.privacy_policy_frame).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.policy-host.example/privacy.html", intent.getDataString());
    }
}
