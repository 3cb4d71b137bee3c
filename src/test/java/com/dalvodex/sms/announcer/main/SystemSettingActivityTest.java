/*
 * Drives the settings screen in Robolectric by building a fresh SystemSettingActivity per check,
 * clicking a row, then inspecting the popup, dialog or next started intent and the value written
 * through PreferenceStore. Stored preferences last for the whole test, so starting the page a
 * second time is how each test shows that a later visit reads back what was chosen. The voice and
 * region rows depend on text-to-speech engines, so installEngines must run before start(); it
 * registers fake engine services and re-runs the application's onCreate. Region tests also need
 * the engine's init listener fired with SUCCESS before the page is built.
 */
package com.dalvodex.sms.announcer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;

import app.util.PreferenceStore;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
    /**
     * Set in setUp for every test; used both to reach PreferenceStore and to read expected strings
     * from resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // availableLocales is a static list on BaseApplication, so clearing it here keeps locales
        // left by one test from changing the region list count in another.
        BaseApplication.availableLocales.clear();
    }

    private SystemSettingActivity start() {
        // setup() runs create, start and resume, so views are laid out and click listeners
        // attached before a test clicks anything.
        return Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
    }

    /** Installs TTS engines named com.tts.<label> and restarts the application so it reads them. */
    private void installEngines(String... labels) {
        for (String label : labels) {
            // Each label becomes one resolvable service; for example "Beta" gives package
            // com.tts.beta with class Service and shown label Beta, which later tests match
            // against.
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            // Locale.ROOT keeps the lowercasing independent of the device locale, so the package
            // name the voice test expects stays com.tts.beta.
            info.serviceInfo.packageName = "com.tts." + label.toLowerCase(Locale.ROOT);
            info.serviceInfo.name = "Service";
            info.serviceInfo.nonLocalizedLabel = label;
            info.serviceInfo.applicationInfo = new ApplicationInfo();
            // Registering under the TTS_SERVICE action is what makes a query for that action
            // return these fake engines.
            shadowOf(app.getPackageManager())
                    .addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), info);
        }
        // Re-running onCreate makes the application look the engines up again; any activity
        // already started keeps its old view state, so start() must come after this.
        app.onCreate();
    }

    private static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void languageOptionStoresCodeAndShowsItsName() {
        // Each row holds the option's view id in the language popup, the code expected in
        // PreferenceStore and the name expected on the row; Indonesian and Hebrew are expected
        // under the codes in and iw.
        Object[][] options = {
                {R.id.english_option, "en", "English"},
                {R.id.arabic_option, "ar", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"},
                {R.id.spanish_option, "es", "Espanol"},
                {R.id.hindi_option, "hi", "\u0939\u093f\u0928\u094d\u0926\u0940"},
                {R.id.french_option, "fr", "Franc\u0327ais"},
                {R.id.portuguese_option, "pt", "Portugu\u00eas"},
                {R.id.indonesian_option, "in", "Indonesia"},
                {R.id.hebrew_option, "iw", "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea"},
                {R.id.turkish_option, "tr", "T\u00fcrk"}};
        for (Object[] option : options) {
            // A new activity per option is needed because each choice finishes the current page.
            SystemSettingActivity activity = start();
            activity.findViewById(R.id.item_language).performClick();
            // The language row opens a PopupWindow rather than a dialog, so the popup is fetched
            // from the shadow application.
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            popup.findViewById((Integer) option[0]).performClick();

            assertEquals(option[1], PreferenceStore.getSwitchLanguage(app));
            assertEquals(option[2], text(activity, R.id.language_content));
            // The page restarts itself so its texts reload in the new language.
            assertTrue(activity.isFinishing());
            assertEquals(SystemSettingActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // A newly started page must show the same name, proving the label is rebuilt from the
            // stored code and not only set on the clicked instance.
            assertEquals(option[2], text(start(), R.id.language_content));
        }
    }

    @Test
    public void timePickersStoreAndShowQuietHours() {
        SystemSettingActivity activity = start();
        // With no quiet hours stored the time text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.time_content).getVisibility());

        activity.findViewById(R.id.item_time).performClick();
        // Confirming the start picker is what opens the end picker; assertNotSame below proves a
        // second dialog appeared instead of the first being reused.
        TimePickerDialog startPicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        startPicker.updateTime(22, 30);
        startPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog endPicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame(startPicker, endPicker);
        // Midnight checks zero padding: 0 and 0 must show as 00:00 and be stored as the strings
        // "00" and "00".
        endPicker.updateTime(0, 0);
        endPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Expected text is the quiet_friend string, one space, then begin and end joined by a
        // dash, here 22:30-00:00.
        String shown = app.getString(R.string.quiet_friend) + " 22:30-00:00";
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_content).getVisibility());
        assertEquals(shown, text(activity, R.id.time_content));
        // Hours and minutes are stored as zero-padded strings, not numbers.
        assertEquals("22", PreferenceStore.getBeginHour(app));
        assertEquals("30", PreferenceStore.getBeginMin(app));
        assertEquals("00", PreferenceStore.getEndHour(app));
        assertEquals("00", PreferenceStore.getEndMin(app));
        // A later visit shows the stored hours.
        assertEquals(shown, text(start(), R.id.time_content));
    }

    @Test
    public void shareOpensChooserWithShareTexts() {
        SystemSettingActivity activity = start();
        activity.findViewById(R.id.item_share).performClick();

        // The share row starts a chooser that wraps the real send intent, so the intent is
        // unwrapped from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.share_dialog_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_dialog_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutOpensAboutActivity() {
        SystemSettingActivity activity = start();
        activity.findViewById(R.id.item_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backArrowAndBackKeyOpenMainActivity() {
        SystemSettingActivity arrow = start();
        // The arrow and the back key are driven on two separate pages so each page's started
        // intent can be checked on its own.
        arrow.findViewById(R.id.back_btn).performClick();
        SystemSettingActivity key = start();
        // onKeyDown is called directly instead of dispatching the event through the window.
        key.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (SystemSettingActivity activity : new SystemSettingActivity[]{arrow, key}) {
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void voiceAndRegionRowsFollowInstalledEngines() {
        // With no engine registered both voice and region rows are hidden.
        SystemSettingActivity none = start();
        assertEquals(View.GONE, none.findViewById(R.id.item_voice).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.item_region).getVisibility());

        installEngines("Alpha");
        // The page is rebuilt after installEngines because the earlier instance was laid out
        // before the engine existed.
        SystemSettingActivity one = start();
        assertEquals(View.VISIBLE, one.findViewById(R.id.item_voice).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.item_region).getVisibility());
        // A single engine leaves nothing to switch to.
        assertFalse(one.findViewById(R.id.item_voice).isEnabled());
    }

    @Test
    public void voiceDialogListsEnginesAndSwitchesToTheChosenOne() {
        // Two engines enable the voice row, since there is then another engine to choose.
        installEngines("Alpha", "Beta");
        SystemSettingActivity activity = start();
        // Kept so the test can prove that choosing an engine replaces the shared TextToSpeech
        // instance.
        TextToSpeech before = BaseApplication.getTts();
        assertTrue(activity.findViewById(R.id.item_voice).isEnabled());
        activity.findViewById(R.id.item_voice).performClick();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.intelligent_item);
        assertEquals(2, list.getAdapter().getCount());
        // Rows appear in the order the engines were registered, Alpha then Beta.
        assertEquals("Alpha", rowText(list, 0));
        assertEquals("Beta", rowText(list, 1));
        // Position 1 picks Beta; the view argument is null because the handler is expected to work
        // from the position alone.
        list.performItemClick(null, 1, 1);

        // The stored default engine is the label Beta, not the package name.
        assertEquals("Beta", PreferenceStore.getDefaultEngine(app));
        assertEquals("Beta", text(activity, R.id.voice_content));
        assertNotSame(before, BaseApplication.getTts());
        // The new instance is checked by reflection for the package that installEngines derived
        // from Beta.
        assertEquals("com.tts.beta", ReflectionHelpers.getField(BaseApplication.getTts(), "mRequestedEngine"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void regionDialogListsLocalesAndStoresTheChoice() {
        installEngines("Alpha");
        // Firing the init listener with SUCCESS lets the application treat the engine as ready
        // before the page is built.
        shadowOf(BaseApplication.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        SystemSettingActivity activity = start();
        Locale arIq = new Locale("ar", "IQ");

        activity.findViewById(R.id.item_region).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.intelligent_item);
        // The dialog must list exactly the entries of BaseApplication.availableLocales, with ar-IQ
        // first and US second.
        assertEquals(BaseApplication.availableLocales.size(), list.getAdapter().getCount());
        // Rows show getDisplayName, while the row content below shows only getDisplayLanguage, so
        // for Locale.US the two texts differ.
        assertEquals(arIq.getDisplayName(), rowText(list, 0));
        assertEquals(Locale.US.getDisplayName(), rowText(list, 1));
        list.performItemClick(null, 0, 0);
        assertEquals(arIq, storedLocale());
        assertEquals(arIq.getDisplayLanguage(), text(activity, R.id.region_content));
        // The first option also opens the notice about the online Arabic voice.
        ShadowLooper.idleMainLooper();
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SystemSettingActivity");
        assertTrue(notice.getDialog().isShowing());
        assertEquals(app.getString(R.string.alert_message_extra),
                ((TextView) notice.getDialog().findViewById(R.id.txt_panel_message)).getText().toString());

        // Opening the dialog again and taking position 1 shows a second choice overwrites the
        // stored locale.
        activity.findViewById(R.id.item_region).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.intelligent_item);
        list.performItemClick(null, 1, 1);
        assertEquals(Locale.US, storedLocale());
        assertEquals(Locale.US.getDisplayLanguage(), text(activity, R.id.region_content));
    }

    private static String rowText(ListView list, int position) {
        // Builds the row with a null convertView, so the adapter must inflate a fresh view that
        // holds option_text.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.option_text)).getText().toString();
    }

    private static Locale storedLocale() {
        // The chosen locale is stored as a LocaleBean object under the file_key and value_key
        // names, and the cast fails if another type was stored there.
        return ((LocaleBean) PreferenceStore.loadObject("file_key", "value_key")).getLocale();
    }
}
