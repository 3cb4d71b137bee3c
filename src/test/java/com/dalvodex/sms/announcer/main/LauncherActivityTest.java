/*
 * Tests the launcher screen: where the start button leads depending on notification-listener
 * access, that each policy link opens the policy page, and that the language menu lists the
 * text-to-speech locales and stores the choice. Access is granted by writing this app's listener
 * component into the enabled_notification_listeners secure setting. The chosen locale is read back
 * from the preference store through storedLocale.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.dalvodex.sms.announcer.view.SimpleDialogFragment;

import app.util.PreferenceStore;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Builds a new launcher, clicks start and returns the activity it started; the launcher must
     * also be finishing after the click.
     */
    private static Intent clickStart() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.findViewById(R.id.start_use_layout).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startButtonFollowsNotificationAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Without listener access, start leads to the notification-access screen.
        assertEquals(NotificationActivity.class.getName(), clickStart().getComponent().getClassName());

        // The value is the package name, a slash and the listener service class; once it names
        // this app's listener, start leads to the main screen.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.dalvodex.sms.announcer.service.NLService");
        assertEquals(MainActivity.class.getName(), clickStart().getComponent().getClassName());
    }

    @Test
    public void tappingEachLinkOpensThePolicyPage() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int id : new int[]{R.id.link_text_one, R.id.link_text_two}) {
            TextView link = activity.findViewById(id);
            // Touches one pixel inside the text's padding, so the touch lands on the first
            // character; the link span must cover that spot for the tap to count.
            float x = link.getTotalPaddingLeft() + 1, y = link.getTotalPaddingTop() + 1;
            // A down and an up at the same point make a tap on the link.
            link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            link.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://www.policy-host.example/privacy.html", page.getDataString());
        }
    }

    @Test
    public void languageMenuListsLocalesAndStoresTheChoice() {
        // Empties the locale list, then replays a successful engine init so the list is filled
        // again in the order the menu must follow.
        BaseApplication.availableLocales.clear();
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView languageText = activity.findViewById(R.id.language_text);
        languageText.performClick();

        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        // The menu must hold one item per available locale, titled with that locale's display
        // name, in list order.
        assertEquals(BaseApplication.availableLocales.size(), menu.size());
        for (int i = 0; i < menu.size(); i++) {
            Locale locale = (Locale) BaseApplication.availableLocales.get(i);
            assertEquals(locale.getDisplayName(), menu.getItem(i).getTitle().toString());
        }
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        // Index 1 (en-US after the first init) stores that locale and shows no dialog.
        PreferenceStore.saveObject("file_key", "value_key", new LocaleBean());
        // Items are looked up by id, and each id equals the item's index in the locale list.
        listener.onMenuItemClick(menu.findItem(1));
        ShadowLooper.idleMainLooper();
        assertEquals(Locale.US, storedLocale());
        assertEquals(menu.findItem(1).getTitle().toString(), languageText.getText().toString());
        // Choosing en-US updates the language label and opens no fragment.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());

        // Index 0 stores ar-IQ and shows the restart dialog.
        listener.onMenuItemClick(menu.findItem(0));
        ShadowLooper.idleMainLooper();
        assertEquals(new Locale("ar", "IQ"), storedLocale());
        // The restart dialog is looked up by the tag LauncherActivity.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("LauncherActivity");
        assertTrue(dialog instanceof SimpleDialogFragment);
        assertTrue(((SimpleDialogFragment) dialog).getDialog().isShowing());
        TextView title = dialog.getView().findViewById(R.id.title_txt);
        assertEquals(activity.getString(R.string.restart_app), title.getText().toString());
    }

    /**
     * Loads the object saved under the same file and value keys and returns its locale; the cast
     * fails if anything other than a LocaleBean is stored there.
     */
    private static Locale storedLocale() {
        return ((LocaleBean) PreferenceStore.loadObject("file_key", "value_key")).getLocale();
    }
}
