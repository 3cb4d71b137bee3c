/*
 * Lets the user set how incoming messages are announced. onCreate loads the regular font before
 * initViews, because initViews applies it; initViews copies every stored setting from
 * PreferenceStore into the switches and labels and makes this activity the click listener of each
 * row, and initRepeatPopup builds the count popup that the repeat row opens. The one onClick
 * dispatches by view id to the text dialogs, the popup, the stop-mode list, a sample announcement
 * or the way back, and both the back button and the back key stop any speech before returning to
 * MainActivity.
 */
package com.dalvodex.sms.announcer.sms;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.main.MainActivity;
import com.dalvodex.sms.announcer.view.DialogAction;
import com.dalvodex.sms.announcer.view.LImageButton;

import app.tts.Announcer;
import app.tts.TtsPlayer;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.FontProvider;
import app.util.PreferenceStore;

/**
 * Settings screen for message announcements, the twin of CallSetActivity. Every change is written
 * to PreferenceStore at once and shown on its row.
 */
public class SmsSetActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameSwitchLabel;
    private TextView contentSwitchLabel;
    private TextView namePrefixLabel;
    private TextView contentPrefixLabel;
    private TextView unknownTipLabel;
    private TextView repeatCountLabel;
    private TextView stopModeLabel;
    private FrameLayout repeatRow;
    /**
     * Built once by initRepeatPopup and reused for every tap on the repeat row; onClick and
     * setRepeatCount expect it to exist.
     */
    private PopupWindow repeatPopup;

    /**
     * Loaded in onCreate and applied to the labels here and to the edit dialog's field.
     */
    private Typeface regularFont;

    /**
     * Stops both speech paths before leaving, as CallSetActivity does.
     */
    private void returnToMain() {
        // The engine from BaseApplication may be null, so it is checked before asking whether it
        // is speaking.
        if (BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
            BaseApplication.getTts().stop();
        }
        // The static player for downloaded voice files stays null until something has been played.
        if (TtsPlayer.player != null && TtsPlayer.player.isPlaying()) {
            TtsPlayer.player.stop();
        }
        startActivity(new Intent(SmsSetActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        // Finishing removes this screen, so coming back from MainActivity needs a new start.
        finish();
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.sms_title);
        titleView.setTypeface(FontProvider.loadMediumFont());
        titleView.setText(R.string.sms_text);
        nameSwitchLabel = findViewById(R.id.name_switch_label);
        contentSwitchLabel = findViewById(R.id.content_switch_label);
        namePrefixLabel = findViewById(R.id.name_prefix_label);
        contentPrefixLabel = findViewById(R.id.content_prefix_label);
        unknownTipLabel = findViewById(R.id.unknown_tip_label);
        repeatCountLabel = findViewById(R.id.repeat_label);
        stopModeLabel = findViewById(R.id.stop_mode_label);
        // Value labels and their hint labels alike get the regular font; an id absent from the
        // layout gives null and a NullPointerException here.
        int[] textIds = {R.id.name_switch_label, R.id.content_switch_label, R.id.name_prefix_label,
                R.id.content_prefix_label, R.id.unknown_tip_label, R.id.repeat_label, R.id.stop_mode_label,
                R.id.name_hint_label, R.id.content_hint_label, R.id.name_prefix_hint_label,
                R.id.content_prefix_hint_label, R.id.unknown_tip_hint_label, R.id.times_hint_label,
                R.id.stop_mode_hint_label, R.id.sample_label, R.id.hint_label};
        for (int id : textIds) {
            ((TextView) findViewById(id)).setTypeface(regularFont);
        }

        // These labels also give the edit dialog its starting text, so they must show the stored
        // values.
        namePrefixLabel.setText(PreferenceStore.getSmsNamePrefix(BaseApplication.getInstance()));
        contentPrefixLabel.setText(PreferenceStore.getSmsContentPrefix(BaseApplication.getInstance()));
        unknownTipLabel.setText(PreferenceStore.getSmsUnknownTip(BaseApplication.getInstance()));
        // The count is stored as a string, such as "2".
        showRepeatCount(PreferenceStore.getSmsAnnounceCount(BaseApplication.getInstance()));
        showStopMode(PreferenceStore.getSmsStopMode(BaseApplication.getInstance()));

        repeatRow = findViewById(R.id.repeat_announcement);
        int[] rowIds = {R.id.name_prefix_row, R.id.content_prefix_row, R.id.unknown_tip_row,
                R.id.repeat_announcement, R.id.stop_mode_row, R.id.sample_announcement, R.id.fl_back};
        for (int id : rowIds) {
            findViewById(id).setOnClickListener(this);
        }
        // On Arabic devices the back arrow is swapped for a right-pointing image to match the
        // right-to-left layout set in onCreate.
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            ((LImageButton) findViewById(R.id.fl_back)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_back_right));
        }

        // Each switch is restored before its listener is attached, so restoring it stores nothing.
        Switch nameSwitch = findViewById(R.id.name_switch);
        boolean announceName = PreferenceStore.isSmsAnnounceName(BaseApplication.getInstance());
        nameSwitch.setChecked(announceName);
        showSwitch(nameSwitchLabel, announceName);
        nameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showSwitch(nameSwitchLabel, isChecked);
                PreferenceStore.setSmsAnnounceName(BaseApplication.getInstance(), isChecked);
                if (isChecked) {
                    // Only switching on is logged; switching off is stored without an event.
                    DebugLog.logMessage(EventKeys.openSmsName);
                }
            }
        });
        Switch contentSwitch = findViewById(R.id.content_switch);
        boolean announceContent = PreferenceStore.isSmsAnnounceContent(BaseApplication.getInstance());
        contentSwitch.setChecked(announceContent);
        showSwitch(contentSwitchLabel, announceContent);
        contentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showSwitch(contentSwitchLabel, isChecked);
                PreferenceStore.setSmsAnnounceContent(BaseApplication.getInstance(), isChecked);
                if (isChecked) {
                    DebugLog.logMessage(EventKeys.openSmsContent);
                }
            }
        });
    }

    private void showSwitch(TextView label, boolean isOpen) {
        label.setText(isOpen ? R.string.setreply_open : R.string.setreply_close);
    }

    private void showRepeatCount(String count) {
        // Only the string "1" takes the singular unit: "1" shows as "1 " plus R.string.time, "3"
        // as "3 " plus R.string.times.
        String unit = getString("1".equals(count) ? R.string.time : R.string.times);
        repeatCountLabel.setText(count + " " + unit);
    }

    private void showStopMode(int mode) {
        // The mode is an index into the stop_modes array, so a stored value outside it throws
        // ArrayIndexOutOfBoundsException.
        stopModeLabel.setText(getResources().getStringArray(R.array.stop_modes)[mode]);
    }

    /**
     * Edits the name prefix (type 0), the content prefix (1) or the unknown-sender tip (2). The
     * text is saved exactly as entered, an empty one too.
     */
    private void showEditDialog(final int type) {
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_edit, null);
        final EditText editText = view.findViewById(R.id.edit_text);
        editText.setTypeface(regularFont);
        // The type indexes both parallel arrays, so 0 to 2 are the only values that work; any
        // other throws here.
        TextView[] labels = {namePrefixLabel, contentPrefixLabel, unknownTipLabel};
        int[] titles = {R.string.sms_name_prefix, R.string.sms_content_prefix, R.string.sms_unknown_tip};
        final TextView label = labels[type];
        // The starting text is read from the row's label, not again from PreferenceStore.
        String value = label.getText().toString();
        editText.setText(value);
        // Puts the cursor after the last character.
        editText.setSelection(value.length());

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        alertDialog.setTitle(getResources().getString(titles[type]));
        // The negative button closes without touching the label or the stored value.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.skip), DialogAction.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.update), DialogAction.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                // The label is updated first so the row already matches what is stored next.
                label.setText(text);
                if (type == 0) {
                    PreferenceStore.setSmsNamePrefix(BaseApplication.getInstance(), text);
                    DebugLog.logMessage(EventKeys.changeSmsPrefix);
                } else if (type == 1) {
                    PreferenceStore.setSmsContentPrefix(BaseApplication.getInstance(), text);
                    DebugLog.logMessage(EventKeys.changeSmsContentPrefix);
                } else {
                    // Any type other than 0 or 1 lands here; the unknown-sender tip is stored
                    // without a log event.
                    PreferenceStore.setSmsUnknownTip(BaseApplication.getInstance(), text);
                }
                dialog.dismiss();
            }
        }));
        alertDialog.show();
        // The buttons exist only after show(), so their colours are set afterwards.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_positive_text));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_negative_text));
    }

    /**
     * Mode 0 stops speech by shaking the phone, mode 1 by the volume keys.
     */
    private void showStopModeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.stop_mode)
                .setItems(R.array.stop_modes, DialogAction.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped item's index is both the stored mode and the index
                        // showStopMode looks up; the list dialog closes itself after a tap.
                        PreferenceStore.setSmsStopMode(BaseApplication.getInstance(), which);
                        showStopMode(which);
                    }
                }))
                .show();
    }

    private void initRepeatPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pop_repeat_group, null);
        // All five options go to onClick, which maps each id to a count of 1 to 5.
        int[] optionIds = {R.id.repeat_option_1, R.id.repeat_option_2, R.id.repeat_option_3,
                R.id.repeat_option_4, R.id.repeat_option_5};
        for (int id : optionIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        repeatPopup = new PopupWindow(view);
        // Half the display width, e.g. 540 px on a screen 1080 px wide.
        repeatPopup.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
        repeatPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key and touch events, such as back, ahead of the
        // activity.
        repeatPopup.setFocusable(true);
        repeatPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Stores a count of 1 to 5 and closes the popup.
     */
    private void setRepeatCount(int count) {
        // Stored as a string to match what getSmsAnnounceCount returns and showRepeatCount takes.
        PreferenceStore.setSmsAnnounceCount(BaseApplication.getInstance(), String.valueOf(count));
        showRepeatCount(String.valueOf(count));
        repeatPopup.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_prefix_row:
                showEditDialog(0);
                break;
            case R.id.content_prefix_row:
                showEditDialog(1);
                break;
            case R.id.unknown_tip_row:
                showEditDialog(2);
                break;
            case R.id.repeat_announcement:
                // The popup opens 9 dp from the screen's left edge with its top level with the
                // row's top, read from the row's on-screen position.
                int[] location = new int[2];
                repeatRow.getLocationOnScreen(location);
                repeatPopup.showAtLocation(repeatRow, Gravity.NO_GRAVITY, AppUtils.dpToPx(this, 9.0F), location[1]);
                break;
            case R.id.stop_mode_row:
                showStopModeDialog();
                break;
            case R.id.sample_announcement:
                // The sample passes an empty name and the stored test text to the same announcer
                // that reads real messages.
                Announcer.speak("", PreferenceStore.getTestText(BaseApplication.getInstance()), false, true);
                DebugLog.logMessage(EventKeys.clickSmsTest);
                break;
            case R.id.repeat_option_1:
                setRepeatCount(1);
                break;
            case R.id.repeat_option_2:
                setRepeatCount(2);
                break;
            case R.id.repeat_option_3:
                setRepeatCount(3);
                break;
            case R.id.repeat_option_4:
                setRepeatCount(4);
                break;
            case R.id.repeat_option_5:
                setRepeatCount(5);
                break;
            case R.id.fl_back:
                returnToMain();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_set);
        regularFont = FontProvider.loadRegularFont();
        // Right-to-left layout is forced on the whole window on Arabic devices.
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initViews();
        // Built after the rows exist; it must be ready before the repeat row can be tapped.
        initRepeatPopup();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key takes the same path as the back button, stopping speech and opening
            // MainActivity.
            returnToMain();
        }
        return super.onKeyDown(keyCode, event);
    }
}
