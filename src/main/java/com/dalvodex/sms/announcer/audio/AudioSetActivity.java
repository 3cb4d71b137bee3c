/*
 * Android settings screen for spoken announcements. It lets the user set speech rate, pitch, app
 * media volume, a silence-mode switch and a test phrase. Each control writes its value to
 * PreferenceStore as soon as it changes. The play area reads those preferences back, applies them
 * to the shared TextToSpeech engine and the music stream, and speaks the test phrase. A help popup
 * doubles as a reset: tapping it sets rate, pitch and volume back to their midpoints. Leaving by
 * the back button or key stops any speech and opens MainActivity.
 */
package com.dalvodex.sms.announcer.audio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.dalvodex.sms.announcer.main.MainActivity;
import com.dalvodex.sms.announcer.view.Dialog;
import com.dalvodex.sms.announcer.view.LImageButton;
import com.dalvodex.sms.announcer.view.SimpleDialog;
import com.dalvodex.sms.announcer.view.SimpleDialogFragment;

import java.util.Locale;

import app.tts.TtsPlayer;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.FontProvider;
import app.util.AppUtils;
import app.util.PreferenceStore;

/**
 * A single onClick, switched on view id, handles back, edit, play, help and the popup's dismiss
 * view.
 */
public class AudioSetActivity extends BaseActivity implements View.OnClickListener {
    private LImageButton backButton,helpButton;
    private FrameLayout  editLayout,playLayout;
    private TextView titleView,speechTextView;
    private SeekBar rateBar, pitchBar, volumeBar;
    /**
     * Last values mapped by the seek-bar listeners; speakText reads the stored preferences instead
     * and shadows speechRate with a local.
     */
    private float speechRate, speechPitch;
    /**
     * Both bars run 0..20, giving 21 steps; the midpoint 10 maps to a factor of 1.0.
     */
    private int volumeLevel,rateMax=20,pitchMax=20;
    private Switch silenceSwitch;
    private PopupWindow helpPopup;
    private Typeface bodyTypeface, titleTypeface;
    /**
     * Assigned in onDialogBuilt so onPositiveClick can close the dialog after saving.
     */
    private Dialog editDialog;


    /**
     * Stops both the engine and TtsPlayer.player before leaving, so a test phrase does not keep
     * sounding after this screen finishes.
     */
    private void returnToMain(){
        if(BaseApplication.getTts() !=null && BaseApplication.getTts().isSpeaking()){
            BaseApplication.getTts().stop();
        }

        if (TtsPlayer.player != null && TtsPlayer.player.isPlaying()) {
            TtsPlayer.player.stop();
        }

        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        overridePendingTransition(R.anim.activity_exit_to_right, R.anim.activity_enter_from_left);
        finish();
    }

    /**
     * Reads bodyTypeface, so onCreate must load the fonts first. Taps on the popup's dismiss view
     * reach onClick, where they reset the audio values.
     */
    private void initHelpPopup(){
        //create the view to provide text for the popup window
        View view = LayoutInflater.from(this).inflate(R.layout.custom_help_popup, null);
        TextView popupText = view.findViewById(R.id.popupTextView);
        View dismissView = view.findViewById(R.id.popupClickView);
        popupText.setTypeface(bodyTypeface);
        dismissView.setOnClickListener(this);

        //create the popup window
        helpPopup = new PopupWindow(view);

        //set the size
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The popup width is half the display width, e.g. 540 px on a 1080 px screen.
        helpPopup.setWidth(width/2);
        helpPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //set behaviour
        helpPopup.setFocusable(true);
        helpPopup.setAnimationStyle(R.style.HelpPopupAnimationStyle);

        // A transparent background, so only the inflated layout draws.
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        helpPopup.setBackgroundDrawable(transparentDrawable);
    }

    private void initViews(){
        titleView = findViewById(R.id.actTitle);
        helpButton = findViewById(R.id.settingsHelp);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(this);
        backButton = findViewById(R.id.settingsBack);
        backButton.setOnClickListener(this);

        // On Arabic devices the back button gets a forward-pointing drawable, to match the RTL
        // layout set in onCreate.
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.app_forword));
        }

        rateBar = findViewById(R.id.rateSeekBar);
        // The max is set before the saved position is restored, so progress is read on the 0..20
        // scale rather than the default 0..100.
        rateBar.setMax(rateMax);
        int defSpeedSeek=PreferenceStore.getCurSpeedSeek(BaseApplication.getInstance());
        // The listener is attached further down, so restoring the saved position here does not
        // write any preferences.
        rateBar.setProgress(defSpeedSeek);
        pitchBar = findViewById(R.id.pitchSeekBar);
        pitchBar.setMax(pitchMax);
        int defPitchSeek=PreferenceStore.getCurPitchSeek(BaseApplication.getInstance());
        pitchBar.setProgress(defPitchSeek);

        volumeBar = findViewById(R.id.volumeSeekBar);
        // The bar's range is the device's STREAM_MUSIC maximum, so its progress is a stream volume
        // index that speakText and onKeyDown pass straight to setStreamVolume.
        int maxVolumeLevel = BaseApplication.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(maxVolumeLevel);
        // This is the app's own saved volume, kept apart from the system volume that speakText
        // records.
        int curVolume = PreferenceStore.getAudioCurVolume(BaseApplication.getInstance());
        volumeBar.setProgress(curVolume);
        titleView.setText(BaseApplication.getInstance().getResources().getText(R.string.audioSettings));
        titleView.setTypeface(titleTypeface);
        silenceSwitch = findViewById(R.id.audioSwitch);
        boolean silentMode=PreferenceStore.isSilenceMode(BaseApplication.getInstance());
        if(silentMode){
           silenceSwitch.setChecked(true);
        }else{
           silenceSwitch.setChecked(false);
        }

        speechTextView = findViewById(R.id.speakText);
        playLayout = findViewById(R.id.playLayout);
        playLayout.setOnClickListener(this);
        editLayout = findViewById(R.id.editLayout);
        editLayout.setOnClickListener(this);
        String customText=PreferenceStore.getTestText(BaseApplication.getInstance());
        speechTextView.setText(customText);

        TextView speedLabel = findViewById(R.id.lblPlaybackSpeed);
        speedLabel.setTypeface(bodyTypeface);
        TextView pitchLabel = findViewById(R.id.lblSpeechPitch);
        pitchLabel.setTypeface(bodyTypeface);
        TextView volumeLabel = findViewById(R.id.lblMediaVolume);
        volumeLabel.setTypeface(bodyTypeface);
        TextView testLabel = findViewById(R.id.AudioTestText);
        testLabel.setTypeface(bodyTypeface);

        // When isArabicSaved is true, rate and pitch are locked and the help button, which holds
        // the reset popup, is hidden.
        if (AppUtils.isArabicSaved()) {
            rateBar.setEnabled(false);
            pitchBar.setEnabled(false);
            helpButton.setVisibility(View.GONE);
        }else{
            rateBar.setEnabled(true);
            pitchBar.setEnabled(true);
            helpButton.setVisibility(View.VISIBLE);
        }

        rateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress below 10 maps to 0.5..0.95, from 10 upwards to 1.0..2.0
                if (progress < 10) {
                    // Worked values: progress 4 gives 0.5 + 0.2 = 0.7, and 9 gives 0.95; progress
                    // 15 gives 1.5 through the other branch.
                    speechRate = (float) (0.5 + (float) progress / 20);
                } else {
                    speechRate = (float) progress / 10;
                }
                // Both the mapped factor and the raw position are stored on every change,
                // including programmatic ones such as the popup reset, because fromUser is
                // ignored.
                PreferenceStore.setCurSpeed(BaseApplication.getInstance(), speechRate);
                PreferenceStore.setCurSpeedSeek(BaseApplication.getInstance(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 10) {
                    // Same mapping as the rate bar: progress 0 gives 0.5, 10 gives 1.0 and 20
                    // gives 2.0.
                    speechPitch = (float) (0.5 + (float) progress / 20);
                } else {
                    speechPitch = (float) progress / 10;
                }

                PreferenceStore.setCurPitch(BaseApplication.getInstance(), speechPitch);
                PreferenceStore.setCurPitchSeek(BaseApplication.getInstance(), progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the preference changes here; the actual stream volume is applied later, in
                // speakText or on a volume key press.
                volumeLevel = seekBar.getProgress();
                PreferenceStore.setAudioCurVolume(BaseApplication.getInstance(), volumeLevel);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        silenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // The switch just mirrors the stored flag, which initViews reads back through
              // isSilenceMode the next time the screen opens.
              if(isChecked){
                  silenceSwitch.setChecked(true);
                  PreferenceStore.setSilenceMode(BaseApplication.getInstance(), Boolean.TRUE);
              }else{
                  silenceSwitch.setChecked(false);
                  PreferenceStore.setSilenceMode(BaseApplication.getInstance(), Boolean.FALSE);
              }

            }
        });
    }

    /**
     * showAtLocation uses helpButton only for its window. The popup sits 68 dp below the top and 5
     * px in from the left edge on Arabic devices, or from the right edge otherwise.
     */
    private void showHelpPopup(){
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            helpPopup.showAtLocation(helpButton, Gravity.TOP|Gravity.LEFT, 5, AppUtils.dpToPx(getApplicationContext(), 68.0F));
        }else{
            helpPopup.showAtLocation(helpButton, Gravity.TOP|Gravity.RIGHT, 5, AppUtils.dpToPx(getApplicationContext(), 68.0F));
        }
    }

    /**
     * The builder subclass supplies the save, cancel and setup callbacks. It is wrapped in a
     * SimpleDialogFragment and added through a transaction tagged with this class's simple name.
     */
    private void showEditDialog(){
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                // If the fragment has no view, nothing is saved and the dialog stays open.
                if (dialogFragment.getView() != null) {
                    EditText message = dialogFragment.getView().findViewById(R.id.editBox);
                    String newText = message.getText().toString();

                    // The shown label and the stored preference are updated together, because
                    // speakText speaks whatever the label shows.
                    speechTextView.setText(newText);
                    PreferenceStore.setTestText(BaseApplication.getInstance(), newText);
                    editDialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                // Cancel just defers to the builder's default handling.
                super.onNegativeClick(dialogFragment);
            }

            @Override
            protected void onDialogBuilt(Dialog dialog) {
                super.onDialogBuilt(dialog);
                // Kept so onPositiveClick can dismiss the dialog after saving.
                editDialog = dialog;
                dialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                int dialogTextColour = getResources().getColor(R.color.dialogTextColour);
                int dialogAccent = getResources().getColor(R.color.dialogAccent);
                dialog.setColors(dialogTextColour, dialogAccent);
                dialog.setTypeface(bodyTypeface);
                EditText editView = dialog.findViewById(R.id.editBox);
                editView.setTypeface(bodyTypeface);

                String editText=PreferenceStore.getTestText(BaseApplication.getInstance());
                editView.setText(editText);
                // The cursor goes to the end of the prefilled text; a 12-character phrase puts the
                // selection at 12.
                editView.setSelection(editText.length());
            }
        };

        builder.setContentLayout(R.layout.audio_edit_dialog).title(getResources().getString(R.string.speechText))
                .setNegativeText(getResources().getString(R.string.cancelButton)).setPositiveText(getResources().getString(R.string.actionSave));

        SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(builder);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * The preferences are applied immediately before each utterance, so changes made on this
     * screen take effect on the next press of play.
     */
    private void speakText(){

        // The system music volume is recorded before it is overwritten with the app's saved
        // volume.
        int sysVolume = BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        PreferenceStore.setSystemCurVolume(BaseApplication.getInstance(), sysVolume);

        float speechRate = PreferenceStore.getCurSpeed(BaseApplication.getInstance());
        BaseApplication.getTts().setSpeechRate(speechRate);
        float pitch = PreferenceStore.getCurPitch(BaseApplication.getInstance());
        BaseApplication.getTts().setPitch(pitch);
        int appVolume = PreferenceStore.getAudioCurVolume(BaseApplication.getInstance());
        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change silent, with no system feedback.
        BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, appVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        // The language is a stored object cast to LocaleBean. If nothing is stored, the engine
        // keeps its current language.
        Object savedLocale = PreferenceStore.loadObject("file_key", "value_key");
        if (savedLocale != null) {
            LocaleBean lb = (LocaleBean) savedLocale;
            Locale language = lb.getLocale();
            BaseApplication.getTts().setLanguage(language);
        }

        String message = speechTextView.getText().toString();
        // Only non-empty text that AppUtils.isDigits accepts is spaced out; ordinary text is
        // spoken unchanged.
        if (message != null && !"".equals(message) && AppUtils.isDigits(message)){
            // put spaces between the characters so they are read one by one
            // The empty pattern matches at every position, including both ends, so "123" becomes "
            // 1 2 3 ".
            message = message.replaceAll("", " ");
        }
        // QUEUE_FLUSH drops anything still queued, so repeated taps restart the phrase instead of
        // stacking it. The utterance is tagged "callend".
        BaseApplication.getTts().speak(message, TextToSpeech.QUEUE_FLUSH, null, "callend");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingsBack:
                returnToMain();
                break;

            case R.id.editLayout:
                showEditDialog();
                break;

            case R.id.playLayout:
                DebugLog.logMessage(EventKeys.clickAudioTest);
                speakText();
                break;

            case R.id.settingsHelp:
                showHelpPopup();
                break;

            case R.id.popupClickView:
                // Progress 10 goes through the rate listener, which maps it to 1.0 and stores it.
                // The explicit setCurSpeed writes the same 1.0.
                rateBar.setProgress(rateMax/2);
                PreferenceStore.setCurSpeed(BaseApplication.getInstance(), 1.0F);
                pitchBar.setProgress(pitchMax/2);
                PreferenceStore.setCurPitch(BaseApplication.getInstance(), 1.0F);
                int maxVolumeLevel = BaseApplication.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Integer midpoint of the stream range: a maximum of 15 gives 7, and that value is
                // also saved as the app volume.
                volumeBar.setProgress(maxVolumeLevel/2);
                PreferenceStore.setAudioCurVolume(BaseApplication.getInstance(), maxVolumeLevel/2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);
        // Fonts load before initViews and initHelpPopup, because both apply these typefaces.
        bodyTypeface = FontProvider.loadRegularFont();
        titleTypeface = FontProvider.loadMediumFont();

        if (AppUtils.isArabicDevice(getApplicationContext())) {
            // The whole window is mirrored right-to-left on Arabic devices, which is why the help
            // popup and the back icon have their own Arabic cases.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        initViews();
        initHelpPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key first forces the stream to the saved app volume, then steps it by one
        // with an audible click. The bar then follows the result, and its listener saves the new
        // level. For example, a saved 7 becomes 8 on volume up, and 8 is stored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                int maxUpVolumeLevel = PreferenceStore.getAudioCurVolume(BaseApplication.getInstance());
                BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxUpVolumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                BaseApplication.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                int curVolume = BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeBar.setProgress(curVolume);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                int maxDownVolumeLevel = PreferenceStore.getAudioCurVolume(BaseApplication.getInstance());
                BaseApplication.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxDownVolumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                BaseApplication.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                int curVol = BaseApplication.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeBar.setProgress(curVol);
                break;
            // Back stops speech and opens MainActivity, then falls through to super.onKeyDown like
            // the other keys.
            case KeyEvent.KEYCODE_BACK:
                returnToMain();
        }
        return super.onKeyDown(keyCode, event);
    }
}
