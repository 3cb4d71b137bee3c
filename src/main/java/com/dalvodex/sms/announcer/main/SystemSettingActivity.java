/*
 * Shows and edits the app's settings: TTS engine (voice), TTS locale (region), app language and
 * quiet hours, plus share, rate and about links. Values are read from and written to
 * PreferenceStore. The engine and locale pickers use the shared lists on BaseApplication: engines,
 * engineLabels and availableLocales. A single onClick serves every settings row, the back button
 * and all nine options in the language popup. Choosing a language stores it and restarts this
 * activity. Quiet hours are picked with two chained TimePickerDialogs, start and then end, whose
 * result is formatted, shown and saved.
 */
package com.dalvodex.sms.announcer.main;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.dalvodex.sms.announcer.view.Dialog;
import com.dalvodex.sms.announcer.view.LImageButton;
import com.dalvodex.sms.announcer.view.SimpleDialog;
import com.dalvodex.sms.announcer.view.SimpleDialogFragment;

import adapter.LocaleListAdapter;
import adapter.VoiceListAdapter;

import app.util.DebugLog;
import app.util.EventKeys;
import app.util.AppUtils;
import app.util.ContactLookup;
import app.util.FontProvider;
import app.util.PreferenceStore;

import java.util.Locale;

/**
 * System settings page.
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout voiceItem;
    private FrameLayout regionItem;
    private FrameLayout languageItem;
    private FrameLayout timeItem;
    private FrameLayout shareItem;
    private FrameLayout feedbackItem;
    private FrameLayout rateItem;
    private FrameLayout aboutItem;
    private LImageButton backButton;
    private TextView titleText;
    private TextView localeText;
    private TextView languageText;
    private TextView quietHoursText;
    private Typeface typeface;
    private TimePickerDialog startTimePicker;
    private TimePickerDialog endTimePicker;
    /**
     * Read once in onCreate. When false, initViews hides the voice and region rows.
     */
    private Boolean hasTtsEngine = false;
    /**
     * Built once in onCreate by initLanguagePopup, shown from the language row and dismissed by
     * changeLanguage.
     */
    private PopupWindow languagePopup;
    private com.dalvodex.sms.announcer.view.TextView englishOption;
    private com.dalvodex.sms.announcer.view.TextView arabicOption;
    private com.dalvodex.sms.announcer.view.TextView spanishOption;
    private com.dalvodex.sms.announcer.view.TextView hindiOption;
    private com.dalvodex.sms.announcer.view.TextView frenchOption;
    private com.dalvodex.sms.announcer.view.TextView portugueseOption;
    private com.dalvodex.sms.announcer.view.TextView indonesianOption;
    private com.dalvodex.sms.announcer.view.TextView hebrewOption;
    private com.dalvodex.sms.announcer.view.TextView turkishOption;
    private TextView voiceText;
    /**
     * Holds whichever dialog was shown last. showOptionDialog sets it, and onDialogBuilt in
     * showRegionDialog replaces it with the notice dialog.
     */
    private Dialog optionDialog;
    private ListView optionList;

    /**
     * Codes shared by changeLanguage and updateLanguageLabel. The Indonesian, Hebrew and Turkish
     * codes are written inline in both methods instead.
     */
    String englishCode = "en";
    String arabicCode = "ar";
    String spanishCode = "es";
    String hindiCode = "hi";
    String frenchCode = "fr";
    String portugueseCode = "pt";

    /**
     * Return to main screen.
     */
    private void returnToMainActivity() {
        // Finishes after starting MainActivity, so this page is removed from the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.stay);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Mirrors the whole window right to left on Arabic devices. initViews also swaps the back
        // arrow for the same case.
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // typeface and hasTtsEngine must be set before initViews, which reads both.
        typeface = FontProvider.loadRegularFont();
        hasTtsEngine = PreferenceStore.hasTtsEngine(BaseApplication.getInstance());
        initViews();
        initLanguagePopup();
    }

    private void initViews() {
        TextView voiceLabel = findViewById(R.id.voice_label);
        voiceLabel.setTypeface(typeface);
        TextView regionLabel = findViewById(R.id.region_label);
        regionLabel.setTypeface(typeface);
        TextView languageLabel = findViewById(R.id.language_label);
        languageLabel.setTypeface(typeface);
        TextView timeLabel = findViewById(R.id.time_label);
        timeLabel.setTypeface(typeface);
        TextView menuLabel = findViewById(R.id.menu_label);
        menuLabel.setTypeface(typeface);
        TextView shareLabel = findViewById(R.id.share_label);
        shareLabel.setTypeface(typeface);
        TextView feedbackLabel = findViewById(R.id.feedback_label);
        feedbackLabel.setTypeface(typeface);
        TextView rateLabel = findViewById(R.id.rate_label);
        rateLabel.setTypeface(typeface);
        TextView aboutLabel = findViewById(R.id.about_label);
        aboutLabel.setTypeface(typeface);
        TextView sectionLabel = findViewById(R.id.section_label);
        sectionLabel.setTypeface(typeface);
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.text_title);
        voiceText = findViewById(R.id.voice_content);
        localeText = findViewById(R.id.region_content);
        languageText = findViewById(R.id.language_content);
        quietHoursText = findViewById(R.id.time_content);

        titleText.setTypeface(FontProvider.loadRegularFont());
        voiceText.setTypeface(typeface);
        localeText.setTypeface(typeface);
        languageText.setTypeface(typeface);
        quietHoursText.setTypeface(typeface);
        titleText.setText(R.string.action_settings);

        // The right-pointing arrow matches the mirrored layout set in onCreate.
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.lmt_arrow_right));
        }

        voiceItem = findViewById(R.id.item_voice);
        regionItem = findViewById(R.id.item_region);
        languageItem = findViewById(R.id.item_language);
        timeItem = findViewById(R.id.item_time);
        shareItem = findViewById(R.id.item_share);
        feedbackItem = findViewById(R.id.item_feedback);
        rateItem = findViewById(R.id.item_rate);
        aboutItem = findViewById(R.id.item_about);
        voiceItem.setOnClickListener(this);
        regionItem.setOnClickListener(this);
        languageItem.setOnClickListener(this);
        timeItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Without a TTS engine both TTS rows are hidden. With exactly one engine the voice row
        // stays visible but is disabled, so tapping it does not open the engine list.
        if (!hasTtsEngine) {
            regionItem.setVisibility(View.GONE);
            voiceItem.setVisibility(View.GONE);
        } else {
            regionItem.setVisibility(View.VISIBLE);
            voiceItem.setVisibility(View.VISIBLE);
            if (BaseApplication.engines.size() == 1) {
                voiceItem.setEnabled(false);
            }
        }
        // Fills the value labels from the stored settings once the views exist.
        refreshSettingsValues();
    }

    /**
     * Restart the current page after changing language.
     */
    private void changeLanguage(int index) {
        // Indices 0 to 8 each map to one language code, in the same order onClick uses for the
        // popup options. Each known index also sets ContactLookup.enabled to true. Any other index
        // skips the locale change but still restarts the page.
        switch (index) {
            case 0:
                setAppLocale(englishCode);
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 1:
                setAppLocale(arabicCode);
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 2:
                setAppLocale(spanishCode);
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 3:
                setAppLocale(hindiCode);
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 4:
                setAppLocale(frenchCode);
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 5:
                setAppLocale(portugueseCode);
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 6:
                setAppLocale("in");
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 7:
                setAppLocale("iw");
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            case 8:
                setAppLocale("tr");
                ContactLookup.enabled = true;
                updateLanguageLabel();
                break;
            default:
                break;
        }
        // Finishing and starting a fresh SystemSettingActivity rebuilds every view after
        // setAppLocale. The popup is dismissed last.
        finish();
        Intent intent = new Intent(SystemSettingActivity.this, SystemSettingActivity.class);
        startActivity(intent);
        languagePopup.dismiss();
    }

    /**
     * Set up the language selection popup.
     */
    private void initLanguagePopup() {
        LayoutInflater inflater = LayoutInflater.from(SystemSettingActivity.this);
        // Inflated with no parent, so the width and height set on the PopupWindow below decide its
        // size.
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        englishOption = popupView.findViewById(R.id.english_option);
        arabicOption = popupView.findViewById(R.id.arabic_option);
        spanishOption = popupView.findViewById(R.id.spanish_option);
        hindiOption = popupView.findViewById(R.id.hindi_option);
        frenchOption = popupView.findViewById(R.id.french_option);
        portugueseOption = popupView.findViewById(R.id.portuguese_option);
        indonesianOption = popupView.findViewById(R.id.indonesian_option);
        hebrewOption = popupView.findViewById(R.id.hebrew_option);
        turkishOption = popupView.findViewById(R.id.turkish_option);

        indonesianOption.setOnClickListener(this);
        hebrewOption.setOnClickListener(this);
        turkishOption.setOnClickListener(this);
        englishOption.setOnClickListener(this);
        arabicOption.setOnClickListener(this);
        spanishOption.setOnClickListener(this);
        hindiOption.setOnClickListener(this);
        frenchOption.setOnClickListener(this);
        portugueseOption.setOnClickListener(this);

        languagePopup = new PopupWindow(popupView);
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Half the display width, for example 540 px on a 1080 px wide screen. The height wraps
        // the option list.
        languagePopup.setWidth(screenWidth / 2);
        languagePopup.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives touches and the back key. The background drawable, even
        // a transparent one, lets a touch outside dismiss it.
        languagePopup.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        languagePopup.setBackgroundDrawable(cd);
    }

    @Override
    public void onClick(View view) {
        // The option cases pass indices 0 to 8. Their order must match the switch in
        // changeLanguage, or a tap would apply a different language.
        switch (view.getId()) {
            case R.id.english_option:
                changeLanguage(0);
                break;
            case R.id.arabic_option:
                changeLanguage(1);
                break;
            case R.id.spanish_option:
                changeLanguage(2);
                break;
            case R.id.hindi_option:
                changeLanguage(3);
                break;
            case R.id.french_option:
                changeLanguage(4);
                break;
            case R.id.portuguese_option:
                changeLanguage(5);
                break;
            case R.id.indonesian_option:
                changeLanguage(6);
                break;
            case R.id.hebrew_option:
                changeLanguage(7);
                break;
            case R.id.turkish_option:
                changeLanguage(8);
                break;
            case R.id.item_share:
                shareApp();
                break;
            case R.id.item_rate:
                rateApp();
                break;
            case R.id.item_feedback:
                rateApp();
                break;
            case R.id.item_about:
                openAbout();
                break;
            case R.id.item_language:
                // getLocationOnScreen fills x then y in screen pixels. The popup opens 10 dp from
                // the left edge at the row's own top, so it covers the language row.
                int[] location = new int[2];
                languageItem.getLocationOnScreen(location);
                languagePopup.showAtLocation(this.languageItem, Gravity.NO_GRAVITY, AppUtils.dpToPx(this, 10.0F), location[1]);
                break;
            case R.id.item_voice:
                // 0 opens the engine list, and any other value opens the locale list.
                showOptionDialog(0);
                break;
            case R.id.item_region:
                showOptionDialog(1);
                break;
            case R.id.item_time:
                // Starts the two-step quiet-hours flow. The start picker's callback opens the end
                // picker.
                showStartTimePicker();
                break;
            case R.id.back_btn:
                returnToMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * A single digit gets a leading zero, and any other value is kept as passed. For example, hour
     * 22 and minute 5 become "22:05". The values are written back to PreferenceStore on every call,
     * including a plain label refresh.
     */
    private void saveQuietHours(String startHour, String startMinute, String endHour, String endMinute) {
        // The special case for "0" gives the same "00" that the length check would.
        String sh = "00";
        if (!"0".equals(startHour)) {
            sh = startHour.length() == 1 ? "0" + startHour : startHour;
        }

        String sm = "00";
        if (!"0".equals(startMinute)) {
            sm = startMinute.length() == 1 ? "0" + startMinute : startMinute;
        }

        String eh = "00";
        if (!"0".equals(endHour)) {
            eh = endHour.length() == 1 ? "0" + endHour : endHour;
        }

        String em = "00";
        if (!"0".equals(endMinute)) {
            em = endMinute.length() == 1 ? "0" + endMinute : endMinute;
        }
        // The label is the quiet_friend string, a space, then start and end joined by a dash, for
        // example the label text followed by "22:05-07:30".
        quietHoursText.setText(getString(R.string.quiet_friend) + " " + sh + ":" + sm + "-" + eh + ":" + em);
        PreferenceStore.setBeginHour(BaseApplication.getInstance(), sh);
        PreferenceStore.setBeginMin(BaseApplication.getInstance(), sm);
        PreferenceStore.setEndHour(BaseApplication.getInstance(), eh);
        PreferenceStore.setEndMin(BaseApplication.getInstance(), em);
    }

    /**
     * Switch the TTS engine.
     */
    private void selectTtsEngine(String engineLabel) {
        // Does nothing when BaseApplication has no TTS instance. Otherwise it scans the engines
        // for a label equal to engineLabel and takes that engine's name. If labels repeat, the
        // last match wins. If nothing matches, the empty name is still passed to initTts.
        if (BaseApplication.getTts() != null) {
            String engineName = "";
            for (int i = 0; i < BaseApplication.engines.size(); i++) {
                TextToSpeech.EngineInfo engine = (TextToSpeech.EngineInfo) BaseApplication.engines.get(i);
                if (engine.label != null && engine.label.equals(engineLabel)) {
                    engineName = engine.name;
                }
            }
            BaseApplication.initTts(BaseApplication.getInstance(), engineName);
        }
    }

    private void openAbout() {
        // Finishes after starting AboutActivity, so this page does not stay on the back stack
        // behind it.
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.stay);
        finish();
    }

    private void rateApp() {
        AppUtils.openAppInStore(this, getPackageName());
    }

    private void shareApp() {
        // Sends a plain-text share intent through a chooser. Any exception thrown while starting
        // it is printed and ignored, so the settings page stays open.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_dialog_title));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_dialog_content));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
            overridePendingTransition(R.anim.fade, R.anim.stay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshSettingsValues() {
        // Reads each stored setting and writes it into its label. If no LocaleBean is stored under
        // file_key/value_key, the region label keeps its layout text.
        String voiceName = PreferenceStore.getDefaultEngine(BaseApplication.getInstance());
        voiceText.setText(voiceName);

        Object object = PreferenceStore.loadObject("file_key", "value_key");
        if (object != null) {
            // The cast relies on showOptionDialog being the place that stores this object, and it
            // always stores a LocaleBean.
            LocaleBean localeBean = (LocaleBean) object;
            String str = localeBean.getLocale().getDisplayLanguage();
            localeText.setText(str);
        }

        updateLanguageLabel();
        updateQuietHoursLabel();
    }

    /**
     * Each code must match one passed to setAppLocale in changeLanguage. An unknown or null code
     * leaves the label unchanged.
     */
    private void updateLanguageLabel() {
        String code = PreferenceStore.getSwitchLanguage(BaseApplication.getInstance());
        if (englishCode.equals(code)) {
            languageText.setText("English");
            return;
        }
        if (arabicCode.equals(code)) {
            languageText.setText("\u0627\u0644\u0639\u0631\u0628\u064a\u0629");
            return;
        }
        if (spanishCode.equals(code)) {
            languageText.setText("Espanol");
            return;
        }
        if (hindiCode.equals(code)) {
            languageText.setText("\u0939\u093f\u0928\u094d\u0926\u0940");
            return;
        }
        if (frenchCode.equals(code)) {
            languageText.setText("Franc\u0327ais");
            return;
        }
        if (portugueseCode.equals(code)) {
            languageText.setText("Portugu\u00eas");
            return;
        }
        // The last three codes use an else-if chain instead of early returns, with the same
        // effect.
        if ("in".equals(code)) {
            languageText.setText("Indonesia");
        } else if ("iw".equals(code)) {
            languageText.setText("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea");
        } else if ("tr".equals(code)) {
            languageText.setText("T\u00fcrk");
        }
    }

    private void updateQuietHoursLabel() {
        String startHour = PreferenceStore.getBeginHour(BaseApplication.getInstance());
        String startMinute = PreferenceStore.getBeginMin(BaseApplication.getInstance());
        String endHour = PreferenceStore.getEndHour(BaseApplication.getInstance());
        String endMinute = PreferenceStore.getEndMin(BaseApplication.getInstance());
        // A stored start hour of "-1" means quiet hours are unset and hides the label. Otherwise
        // the stored values go through showQuietHours, and re-saving them changes nothing because
        // they were already padded, for example "07" stays "07".
        if ("-1".equals(startHour)) {
            quietHoursText.setVisibility(View.GONE);
        } else {
            showQuietHours(startHour, startMinute, endHour, endMinute);
        }
    }

    private void showQuietHours(String startHour, String startMinute, String endHour, String endMinute) {
        // Shows the label again in case updateQuietHoursLabel hid it, then formats, displays and
        // saves the values.
        if (quietHoursText.getVisibility() == View.GONE) {
            quietHoursText.setVisibility(View.VISIBLE);
        }
        saveQuietHours(startHour, startMinute, endHour, endMinute);
    }

    private void showOptionDialog(final int dialogType) {
        // Builds a new Dialog with a list on every call. The list is filled from
        // BaseApplication.engineLabels for type 0 and from BaseApplication.availableLocales
        // otherwise. In the click handler, the item position indexes that same list.
        optionDialog = new Dialog(this, R.style.MaterialDialogSheet);
        optionDialog.setCancelable(true);
        optionDialog.setTypeface(FontProvider.loadRegularFont());
        optionDialog.setContentView(R.layout.listview_option);
        optionDialog.show();
        optionDialog.setLayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        optionDialog.gravity(Gravity.NO_GRAVITY);
        optionList = optionDialog.findViewById(R.id.intelligent_item);
        if (dialogType == 0) {
            VoiceListAdapter voiceListAdapter = new VoiceListAdapter(getApplicationContext(), BaseApplication.engineLabels, optionList);
            optionList.setAdapter(voiceListAdapter);
        } else {
            LocaleListAdapter localeListAdapter = new LocaleListAdapter(getApplicationContext(), BaseApplication.availableLocales, optionList);
            optionList.setAdapter(localeListAdapter);
        }

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parentAdapter, View view, int position, long id) {
                if (dialogType == 0) {
                    // Choosing an engine stores its label as the default and resets the stored
                    // locale to Locale.US. It then reads the locale back to show its display name,
                    // and finally re-initialises TTS with the chosen engine.
                    String str = (String) BaseApplication.engineLabels.get(position);
                    PreferenceStore.setDefaultEngine(BaseApplication.getInstance(), str);
                    voiceText.setText(str);
                    LocaleBean localeBean = new LocaleBean();
                    localeBean.setLocale(Locale.US);
                    PreferenceStore.saveObject("file_key", "value_key", localeBean);
                    Object object = PreferenceStore.loadObject("file_key", "value_key");
                    if (object != null) {
                        LocaleBean bean = (LocaleBean) object;
                        String str1 = bean.getLocale().getDisplayName();
                        localeText.setText(str1);
                    }
                    // Emptied before the engine switch, so a region list opened afterwards shows
                    // only what is added to it again.
                    BaseApplication.availableLocales.clear();
                    selectTtsEngine(str);
                    DebugLog.logMessage(EventKeys.changeTtsEngine);
                } else {
                    Locale locale = (Locale) BaseApplication.availableLocales.get(position);
                    String str2 = locale.getDisplayLanguage();
                    localeText.setText(str2);
                    LocaleBean localeBean = new LocaleBean();
                    // Position 0 is handled separately. Instead of the listed locale it saves
                    // Arabic with country IQ and opens the notice from showRegionDialog. The label
                    // still shows the display language of the listed locale.
                    if (position == 0) {
                        Locale arLocale = new Locale("ar", "IQ");
                        localeBean.setLocale(arLocale);
                        showRegionDialog();
                    } else {
                        localeBean.setLocale(locale);
                    }
                    // Saved for both branches, replacing whatever locale was stored before.
                    PreferenceStore.saveObject("file_key", "value_key", localeBean);
                    DebugLog.logMessage(EventKeys.changeTtsLanguage);
                }
                // Reads optionDialog at this point. onDialogBuilt in showRegionDialog reassigns it
                // when the notice dialog is built.
                optionDialog.dismiss();
            }
        });
    }

    private void showStartTimePicker() {
        // Opens at 00:00 with a 12-hour display, because the last argument is false. The callback
        // still receives hourOfDay from 0 to 23 and hands it, with the minute, to
        // showEndTimePicker.
        startTimePicker = new TimePickerDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                showEndTimePicker(hourOfDay, minute);
            }
        }, 0, 0, false);
        startTimePicker.setTitle(getResources().getString(R.string.pick_starting_time));
        startTimePicker.show();
    }

    /**
     * Show a notice dialog for the first locale option.
     */
    private void showRegionDialog() {
        // The notice is a SimpleDialogFragment added in a fragment transaction tagged with this
        // class's simple name. When built, the dialog is stored in optionDialog, sized to full
        // width, coloured, and given its message and typeface.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.MaterialDialogSheet) {
            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                // Dismisses only while the fragment still holds a dialog. By then optionDialog
                // refers to the notice dialog stored in onDialogBuilt.
                if (dialog.getDialog() != null) {
                    optionDialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                super.onNegativeClick(dialog);
            }

            @Override
            protected void onDialogBuilt(final Dialog dialog) {
                super.onDialogBuilt(dialog);
                optionDialog = dialog;
                dialog.setLayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setColors(getResources().getColor(R.color.scheme_primary), getResources()
                        .getColor(R.color.text_title));
                dialog.setTypeface(typeface);
                TextView alertMessage = dialog.findViewById(R.id.txt_panel_message);
                alertMessage.setText(R.string.alert_message_extra);
                alertMessage.setTypeface(typeface);
            }
        };
        builder.setContentLayout(R.layout.dialog_about_copy).title(
                getResources().getString(R.string.alert_extra));

        SimpleDialogFragment commonAlert = SimpleDialogFragment.newInstance(builder);
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(commonAlert, getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    private void showEndTimePicker(final int start_h, final int start_m) {
        // The start time is captured as finals. Both times are then passed as plain decimal
        // strings such as "7" and "5", which saveQuietHours pads to "07" and "05".
        endTimePicker = new TimePickerDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                showQuietHours(start_h + "", start_m + "", hourOfDay + "", minute + "");
            }
        }, 0, 0, false);
        endTimePicker.setTitle(getString(R.string.pick_ending_time));
        endTimePicker.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the back button and opens MainActivity. The super call then still runs
        // the default key handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            returnToMainActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

}
