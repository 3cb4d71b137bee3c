/*
 * Settings screen for call announcements. It reads the on/off flag, the repeat count and three
 * texts (prefix, suffix, and the text for numbers with no contact) from PreferenceStore into
 * labels. Every change the user makes is written straight back to PreferenceStore. onCreate loads
 * both fonts before initViews, because initViews applies them and wires every row. It then calls
 * initRepeatPopup, which builds the popup that onClick shows. Leaving by the back key or the back
 * button stops any speech and then returns to MainActivity.
 */
package com.dalvodex.sms.announcer.call;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.main.MainActivity;
import com.dalvodex.sms.announcer.view.LImageButton;
import com.dalvodex.sms.announcer.view.DialogAction;

import app.tts.TtsPlayer;
import app.tts.Announcer;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.FontProvider;
import app.util.PreferenceStore;

/**
 * Acts as the single click listener for the rows, the five repeat options and the back button, so
 * onClick tells them apart by view id.
 */
public class CallSetActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout repeatRow;                                   // 重复数量
    private FrameLayout suffixRow;                                 // 后缀语
    private FrameLayout prefixRow;                              // 前缀语
    private FrameLayout strangeRow;                                 // 奇怪号码播报语
    private FrameLayout sampleRow;                                  // 试听

    private Switch switchView;                                       // 开关
    private TextView titleView;                                         // 标题
    /**
     * Shows the open or closed word beside the switch; initViews and the switch listener keep it
     * matching switchView.
     */
    private TextView switchLabel;

    private TextView hintLabel;
    private TextView repeatCountLabel;                           // 多少遍(末尾)
    private TextView suffixLabel;                                 // 后缀语内容(末尾)
    private TextView prefixLabel;                               // 前缀语内容(末尾)
    private TextView strangeLabel;                                 // 奇怪号码播报语内容(末尾)
    private TextView sampleLabel;

    /**
     * Built once by initRepeatPopup and reused each time the repeat row is tapped; setRepeatCount
     * closes it after a choice.
     */
    private PopupWindow repeatPopup;
    /**
     * Options one to five reach setRepeatCount as indexes 0 to 4, which store the counts "1" to
     * "5".
     */
    private com.dalvodex.sms.announcer.view.TextView repeatOption1;
    private com.dalvodex.sms.announcer.view.TextView repeatOption2;
    private com.dalvodex.sms.announcer.view.TextView repeatOption3;
    private com.dalvodex.sms.announcer.view.TextView repeatOption4;
    private com.dalvodex.sms.announcer.view.TextView repeatOption5;

    /**
     * On Arabic devices its image becomes a right-pointing arrow, to match the right-to-left
     * layout set in onCreate.
     */
    private LImageButton backButton;

    private Typeface regularFont;
    private Typeface mediumFont;

    /**
     * Stops both speech paths, the engine held by BaseApplication and TtsPlayer's player, each
     * only if it exists and is active. Without this, a sample started here could keep playing
     * after the screen is gone.
     */
    private void returnToMain(){
        if (BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
            BaseApplication.getTts().stop();
        }
        if (TtsPlayer.player != null && TtsPlayer.player.isPlaying()) {
            TtsPlayer.player.stop();
        }

        // Starts MainActivity and finishes this one, so this screen does not stay on the back
        // stack.
        Intent intent = new Intent(CallSetActivity.this, MainActivity.class);
        startActivity(intent);
        // Called right after startActivity so the closing animation applies to this transition.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        finish();
    }

    // 初始化view
    private void initViews(){
        titleView = findViewById(R.id.call_title);
        titleView.setTypeface(mediumFont);
        titleView.setText(R.string.call_text);
        switchLabel = findViewById(R.id.switch_label);
        repeatCountLabel = findViewById(R.id.repeat_label);
        suffixLabel = findViewById(R.id.suffix_label);
        prefixLabel = findViewById(R.id.prefix_label);
        strangeLabel = findViewById(R.id.closing_label);
        switchLabel.setTypeface(regularFont);
        repeatCountLabel.setTypeface(regularFont);
        suffixLabel.setTypeface(regularFont);
        prefixLabel.setTypeface(regularFont);
        strangeLabel.setTypeface(regularFont);

        // The count is stored as text, e.g. "3", and shown as "3 " followed by the R.string.times
        // unit, or R.string.time for "1", as setRepeatCount shows it.
        String repeatString = PreferenceStore.getCallAnnounceCount(BaseApplication.getInstance());
        repeatCountLabel.setText(repeatString + " " + getResources().getString("1".equals(repeatString) ? R.string.time : R.string.times));
        // Stored texts are shown exactly as saved; an empty string gives an empty label.
        String prefixString = PreferenceStore.getCallAnnouncePrefix(BaseApplication.getInstance());
        prefixLabel.setText(prefixString);
        String suffixString = PreferenceStore.getCallAnnounceSuffix(BaseApplication.getInstance());
        suffixLabel.setText(suffixString);
        String strangeString = PreferenceStore.getCallAnnounceStrange(BaseApplication.getInstance());
        strangeLabel.setText(strangeString);

        TextView prefixHintLabel = findViewById(R.id.prefix_hint_label);
        prefixHintLabel.setTypeface(regularFont);
        TextView suffixHintLabel = findViewById(R.id.suffix_hint_label);
        suffixHintLabel.setTypeface(regularFont);
        TextView strangeHintLabel = findViewById(R.id.closing_hint_label);
        strangeHintLabel.setTypeface(regularFont);
        TextView repeatHintLabel = findViewById(R.id.times_hint_label);
        repeatHintLabel.setTypeface(regularFont);
        TextView switchHintLabel = findViewById(R.id.announcement_hint_label);
        switchHintLabel.setTypeface(regularFont);

        // The ids do not follow the row roles: suffixRow is incoming_announcement and prefixRow is
        // announcement_time. onClick maps these ids to showEditDialog(1) and showEditDialog(0).
        repeatRow = findViewById(R.id.repeat_announcement);
        suffixRow = findViewById(R.id.incoming_announcement);
        prefixRow = findViewById(R.id.announcement_time);
        strangeRow = findViewById(R.id.strange_announcement);
        repeatRow.setOnClickListener(this);
        suffixRow.setOnClickListener(this);
        prefixRow.setOnClickListener(this);
        strangeRow.setOnClickListener(this);

        backButton = findViewById(R.id.fl_back);
        backButton.setOnClickListener(this);
        // Matches the right-to-left direction that onCreate sets on the same check.
        if(AppUtils.isArabicDevice(getApplicationContext())){
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.arrow_back_right));
        }

        sampleLabel = findViewById(R.id.sample_label);
        sampleLabel.setTypeface(regularFont);
        hintLabel = findViewById(R.id.hint_label);
        sampleRow = findViewById(R.id.sample_announcement);
        sampleRow.setOnClickListener(this);

        switchView = findViewById(R.id.switch_view);

        // The initial state is applied before the listener is attached, so loading the screen
        // neither writes the flag back nor logs openCallSwitch.
        if(PreferenceStore.isCallAnnounceOpen(BaseApplication.getInstance())){
            switchView.setChecked(true);
            switchLabel.setText(getResources().getString(R.string.setreply_open));
        }else {
            switchView.setChecked(false);
            switchLabel.setText(getResources().getString(R.string.setreply_close));
        }

        // Each toggle saves the new flag at once; only turning it on logs an event.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    switchLabel.setText(getResources().getString(R.string.setreply_open));
                    PreferenceStore.setCallAnnounceOpen(BaseApplication.getInstance(), true);
                    DebugLog.logMessage(EventKeys.openCallSwitch);
                }else {
                    switchLabel.setText(getResources().getString(R.string.setreply_close));
                    PreferenceStore.setCallAnnounceOpen(BaseApplication.getInstance(), false);
                }
            }
        });
    }

    /**
     * 显示编辑弹框
     * @param type 编辑对象
     */
    private void showEditDialog(final int type){

        // The inflated view is final so the positive-button listener below can find the same
        // EditText inside it.
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_edit, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);

        // 前缀语、后缀语、奇怪号码播报语：0、1、2
        if(type==0){
            // Type 0 is the prefix and type 1 the suffix; any other value gets the unknown-number
            // title.
            alertDialog.setTitle(getResources().getString(R.string.call_prefix));
        }else if(type==1){
            alertDialog.setTitle(getResources().getString(R.string.call_suffix));
        }else {
            alertDialog.setTitle(getResources().getString(R.string.strange));
        }

        final EditText editText = view.findViewById(R.id.edit_text);
        editText.setTypeface(regularFont);

        // Pre-fills the stored text and puts the cursor at its end. For example, a stored prefix
        // "Call from" has length 9, so the cursor sits after the ninth character.
        if(type==0){
            String prefix = PreferenceStore.getCallAnnouncePrefix(BaseApplication.getInstance());
            editText.setText(prefix);
            editText.setSelection(prefix.length());
        } else if(type==1){
            String suffix = PreferenceStore.getCallAnnounceSuffix(BaseApplication.getInstance());
            editText.setText(suffix);
            editText.setSelection(suffix.length());
        } else if(type==2){
            String strange = PreferenceStore.getCallAnnounceStrange(BaseApplication.getInstance());
            editText.setText(strange);
            editText.setSelection(strange.length());
        }

        // The negative button discards the edit: it only closes the dialog and leaves the label
        // and the store unchanged.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.skip), DialogAction.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }));

        // The text is read only when the positive button is pressed and saved as typed, even if it
        // is empty. The label and the stored value change together, for the type the dialog was
        // opened with. Only prefix and suffix edits are logged.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.update), DialogAction.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks up the same widget as editText above, from the same inflated view.
                EditText editText = view.findViewById(R.id.edit_text);
                if(type==0){
                    String prefix = editText.getText().toString();
                    prefixLabel.setText(prefix);
                    PreferenceStore.setCallAnnouncePrefix(BaseApplication.getInstance(), prefix);
                    DebugLog.logMessage(EventKeys.changeCallPrefix);
                }else if(type==1){
                    String suffix = editText.getText().toString();
                    suffixLabel.setText(suffix);
                    PreferenceStore.setCallAnnounceSuffix(BaseApplication.getInstance(), suffix);
                    DebugLog.logMessage(EventKeys.changeCallSuffix);
                }else if(type==2){
                    String strange = editText.getText().toString();
                    strangeLabel.setText(strange);
                    PreferenceStore.setCallAnnounceStrange(BaseApplication.getInstance(), strange);
                }
                dialog.dismiss();
            }
        }));

        // The colors are set after show() because AlertDialog creates its buttons only when it is
        // shown, and getButton returns null before that.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_positive_text));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_negative_text));
    }

    private void initRepeatPopup(){
        // Inflated without a parent because the PopupWindow becomes its container.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pop_repeat_group, null);
        repeatOption1 = view.findViewById(R.id.repeat_option_1);
        repeatOption2 = view.findViewById(R.id.repeat_option_2);
        repeatOption3 = view.findViewById(R.id.repeat_option_3);
        repeatOption4 = view.findViewById(R.id.repeat_option_4);
        repeatOption5 = view.findViewById(R.id.repeat_option_5);
        repeatOption1.setOnClickListener(this);
        repeatOption2.setOnClickListener(this);
        repeatOption3.setOnClickListener(this);
        repeatOption4.setOnClickListener(this);
        repeatOption5.setOnClickListener(this);

        repeatPopup = new PopupWindow(view);
        // The popup is half the display width; on a 1080 px wide display it is 540 px.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        repeatPopup.setWidth(width / 2);
        repeatPopup.setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touch and key focus while it is open. The transparent
        // background lets the layout's own look show.
        repeatPopup.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        repeatPopup.setBackgroundDrawable(colorDrawable);
    }

    private void playSample(){
        // Same entry point PhoneReceiver uses when a call rings, but with two empty strings and a
        // true last flag instead of the caller's number and false.
        Announcer.speak("", "", true, true);
    }

    /**
     * Maps index 0 to 4 onto the counts 1 to 5. Each count is shown with its unit and stored as
     * text. Index 0 uses the singular unit. For example, index 2 shows "3 " plus R.string.times
     * and stores "3". An index outside 0 to 4 changes nothing, but the popup still closes.
     */
    private void setRepeatCount(int index){
        switch (index){
            case 0:
                repeatCountLabel.setText("1 " + getResources().getString(R.string.time));
                PreferenceStore.setCallAnnounceCount(BaseApplication.getInstance(), "1");
                break;
            case 1:
                repeatCountLabel.setText("2 " + getResources().getString(R.string.times));
                PreferenceStore.setCallAnnounceCount(BaseApplication.getInstance(), "2");
                break;
            case 2:
                repeatCountLabel.setText("3 " + getResources().getString(R.string.times));
                PreferenceStore.setCallAnnounceCount(BaseApplication.getInstance(),"3");
                break;
            case 3:
                repeatCountLabel.setText("4 " + getResources().getString(R.string.times));
                PreferenceStore.setCallAnnounceCount(BaseApplication.getInstance(), "4");
                break;
            case 4:
                repeatCountLabel.setText("5 " + getResources().getString(R.string.times));
                PreferenceStore.setCallAnnounceCount(BaseApplication.getInstance(), "5");
                break;
            default:
                break;
        }
        repeatPopup.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.repeat_announcement:
                // getLocationOnScreen fills in x then y. The popup is placed 9 dp from the left
                // edge at the row's screen y, so its top lines up with the row. For example, a row
                // top at 600 px puts the popup top at 600 px.
                int[] location = new int[2];
                repeatRow.getLocationOnScreen(location);
                repeatPopup.showAtLocation(repeatRow, Gravity.NO_GRAVITY, AppUtils.dpToPx(this, 9.0F), location[1]);
                break;
            case R.id.incoming_announcement:
                // Opens the suffix edit dialog (type 1) for this row.
                showEditDialog(1);
                break;
            case R.id.announcement_time:
                // Opens the prefix edit dialog (type 0) for this row.
                showEditDialog(0);
                break;
            case R.id.strange_announcement:
                // Opens the unknown-number edit dialog (type 2) for this row.
                showEditDialog(2);
                break;
            case R.id.sample_announcement:
                playSample();
                DebugLog.logMessage(EventKeys.clickCallTest);
                break;
            case R.id.repeat_option_1:
                setRepeatCount(0);
                break;
            case R.id.repeat_option_2:
                setRepeatCount(1);
                break;
            case R.id.repeat_option_3:
                setRepeatCount(2);
                break;
            case R.id.repeat_option_4:
                setRepeatCount(3);
                break;
            case R.id.repeat_option_5:
                setRepeatCount(4);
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
        // setContentView must come before initViews, whose findViewById calls need the inflated
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_set);
        // Loaded before initViews, which reads both font fields.
        regularFont = FontProvider.loadRegularFont();
        mediumFont = FontProvider.loadMediumFont();
        if(AppUtils.isArabicDevice(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initViews();
        initRepeatPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key leaves through returnToMain so speech stops and MainActivity is started. Every
     * key, back included, then goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                returnToMain();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
