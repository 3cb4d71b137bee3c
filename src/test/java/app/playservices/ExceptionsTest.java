/*
 * Checks the exception messages: a StatusException reads as the status code, a colon, a space and
 * the status message, which is empty when the status has none, and a MissingFeatureException as
 * "Missing " plus the feature's string form, even for null.
 */
package app.playservices;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceptionsTest {

    @Test
    public void messagesNameTheStatusAndTheMissingFeature() {
        assertEquals("8: Busy", new StatusException(new Status(8, "Busy")).getMessage());
        assertEquals("13: ", new StatusException(new Status(13)).getMessage());
        Feature feature = new Feature("tts", 2L);
        assertEquals("Missing " + feature, new MissingFeatureException(feature).getMessage());
        assertEquals("Missing null", new MissingFeatureException(null).getMessage());
    }
}
