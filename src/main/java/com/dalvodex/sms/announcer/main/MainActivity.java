/*
 * Hosts the home screen. onCreate initializes Mobile Ads and wires the views, then posts a task
 * that starts MyService, plays the first-launch diffuse animation once, builds the settings popup,
 * requests permissions and loads a native ad. Each onResume checks state again: it may show a tip
 * when PreferenceStore reports no TTS engine, ask for the draw-over-apps permission, toggle the
 * notification-listener banner and open a stored channel page. One onClick switch routes the
 * feature frames and popup items, and onKeyDown handles the volume and back keys itself.
 */
package com.dalvodex.sms.announcer.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.audio.AudioSetActivity;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.call.CallSetActivity;
import com.dalvodex.sms.announcer.service.MyService;
import com.dalvodex.sms.announcer.sms.SmsSetActivity;
import com.dalvodex.sms.announcer.view.Dialog;
import com.dalvodex.sms.announcer.view.DiffuseView;
import com.dalvodex.sms.announcer.view.LImageButton;
import com.dalvodex.sms.announcer.view.SimpleDialog;
import com.dalvodex.sms.announcer.view.SimpleDialogFragment;
import com.dalvodex.sms.announcer.view.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import app.tts.TtsPlayer;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.FontProvider;
import app.util.PermissionRequester;
import app.util.PreferenceStore;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout audioFrame, callFrame, smsFrame;
    private FrameLayout adContainer;
    private ImageView settingsIcon;
    /**
     * Created only inside the runnable posted by startServiceAndAnimation, so it is null until
     * that runnable has run.
     */
    private PopupWindow settingsPopup;
    private TextView popupItemOne, popupItemTwo;
    private Typeface iconTypeface, typeface;
    private FrameLayout permissionFrame;
    private LImageButton menuButton;
    /**
     * Holds the Dialog of the latest TTS-engine tip; onDialogBuilt sets it and either button
     * dismisses it.
     */
    private Dialog permissionDialog;
    View popupView;
    /**
     * Looked up in initViews, animated only on a first launch, and stopped in onDestroy.
     */
    DiffuseView diffuseView;
    /**
     * Acts only on Android 13 (TIRAMISU) and later, where posting notifications needs a runtime
     * grant, and only while it is not granted. Both the granted and the denied callbacks pass the
     * result list to empty onResult methods, so the outcome changes nothing here.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                AndPermission.with(this)
                        .runtime()
                        .permission(Manifest.permission.POST_NOTIFICATIONS)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(Object data) {
                                onResult((List) data);
                            }

                            public void onResult(List list) {
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(Object data) {
                                onResult((List) data);
                            }

                            public void onResult(List list) {
                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Shows the banner and logs the show event whenever the notification listener is not enabled.
     * It runs on every onResume, so granting access in settings hides the banner on return.
     */
    private void updatePermissionFrame() {
        if (!AppUtils.isNotificationListenerEnabled(this)) {
            permissionFrame.setVisibility(View.VISIBLE);
            DebugLog.logMessage(EventKeys.homeNotificationShow);
        } else {
            permissionFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every onResume. When PreferenceStore.hasTtsEngine returns false it adds a new tip
     * dialog fragment, so each resume without an engine shows the tip again. Both buttons dismiss
     * the Dialog stored in permissionDialog.
     */
    private void showOverlayDialog() {
        if (!PreferenceStore.hasTtsEngine(BaseApplication.getInstance())) {
            Dialog.Builder tipBuilder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onPositiveClick(SimpleDialogFragment dialog) {
                    if (dialog.getDialog() != null) {
                        permissionDialog.dismiss();
                    }
                }

                @Override
                public void onNegativeClick(SimpleDialogFragment dialog) {
                    if (dialog.getDialog() != null) {
                        permissionDialog.dismiss();
                    }
                }

                @Override
                protected void onDialogBuilt(Dialog dialog) {
                    super.onDialogBuilt(dialog);
                    permissionDialog = dialog;
                    dialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary));
                    dialog.setTypeface(typeface);
                    // The full name android.widget.TextView is needed because this file imports
                    // the app's own TextView class under the same simple name.
                    android.widget.TextView dialogTitleTxt = dialog.findViewById(R.id.title_txt);
                    dialogTitleTxt.setText(R.string.overlay_permission_content);
                    dialogTitleTxt.setTypeface(typeface);
                }
            };
            tipBuilder.setContentLayout(R.layout.restart_dialog_layout).setNegativeText(getResources().getString(R.string.close));
            SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(tipBuilder);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, getClass().getSimpleName());
            transaction.commit();
        }
    }

    /**
     * The task runs on the UI thread only when the decor view's queue reaches it, which is after
     * onCreate returns and after initViews has set diffuseView and adContainer.
     */
    private void startServiceAndAnimation() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // N_MR1 is API 25, so Android 8.0 (API 26) and later start the service through
                // startForegroundService; older versions use startService.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    startForegroundService(new Intent(getApplicationContext(), MyService.class));
                } else {
                    startService(new Intent(getApplicationContext(), MyService.class));
                }
                // The first-enter flag is cleared only when diffuseView exists, so the animation
                // plays on the first launch that finds the view. Later launches hide the view.
                if (PreferenceStore.isFirstEnter(BaseApplication.getInstance())) {
                    if (diffuseView != null) {
                        diffuseView.startDiffuse();
                        diffuseView.setVisibility(View.VISIBLE);
                        PreferenceStore.setFirstEnter(BaseApplication.getInstance(), Boolean.FALSE);
                    }
                } else {
                    if (diffuseView != null) {
                        diffuseView.setVisibility(View.GONE);
                    }
                }
                initSettingsPopup();
                PermissionRequester.requestPermissions(MainActivity.this);
                loadNativeAd(getApplicationContext());
            }
        });
    }

    private void initViews() {
        // The fonts are loaded here so that later code in onCreate and in the posted runnable can
        // use typeface; iconTypeface, the medium weight, is applied only to settings_icon_text.
        typeface = FontProvider.loadRegularFont();
        iconTypeface = FontProvider.loadMediumFont();
        settingsIcon = findViewById(R.id.settings_icon);
        callFrame = findViewById(R.id.call_frame);
        smsFrame = findViewById(R.id.sms_frame);
        audioFrame = findViewById(R.id.audio_frame);
        adContainer = findViewById(R.id.ad_container);
        diffuseView = findViewById(R.id.ddm_mainview);
        settingsIcon.setOnClickListener(this);
        callFrame.setOnClickListener(this);
        smsFrame.setOnClickListener(this);
        audioFrame.setOnClickListener(this);
        permissionFrame = findViewById(R.id.permission_frame);
        menuButton = findViewById(R.id.menu_button);
        // On Arabic devices the three row arrows and the menu button get the RTL arrow, to match
        // the layout direction that onCreate sets right after initViews.
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            ((ImageView) findViewById(R.id.audio_arrow_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_rtl));
            ((ImageView) findViewById(R.id.sms_arrow_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_rtl));
            ((ImageView) findViewById(R.id.call_arrow_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_rtl));
            menuButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_rtl));
        }
        permissionFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logMessage(EventKeys.homeNotificationClick);
                AppUtils.openNotificationListenerSettings(MainActivity.this);
            }
        });
        // The menu button does exactly what the permission banner does: it logs the same click
        // event and opens the notification-listener settings.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logMessage(EventKeys.homeNotificationClick);
                AppUtils.openNotificationListenerSettings(MainActivity.this);
            }
        });
        ((android.widget.TextView) findViewById(R.id.settings_icon_text)).setTypeface(iconTypeface);
        ((android.widget.TextView) findViewById(R.id.read_audio_text)).setTypeface(typeface);
        ((android.widget.TextView) findViewById(R.id.read_sms_text)).setTypeface(typeface);
        ((android.widget.TextView) findViewById(R.id.read_call_text)).setTypeface(typeface);
        ((android.widget.TextView) findViewById(R.id.audio_read_text)).setTypeface(typeface);
        ((android.widget.TextView) findViewById(R.id.enable_read_text)).setTypeface(typeface);
    }

    /**
     * Builds an AdLoader for the given unit id. A loaded native ad is inflated into
     * native_ad_layout, replaces whatever adContainer held, and the container is then shown. A
     * failed load is only logged, and an exception while inflating is printed and leaves the
     * container as it was.
     */
    private void loadNativeAd(Context context) {
        AdLoader.Builder builder = new AdLoader.Builder(context, "CY6a4Xr");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                Log.e("AdLoaded", "onAdLoaded");
                try {
                    NativeAdView adLayout = (NativeAdView) LayoutInflater.from(MainActivity.this).inflate(R.layout.native_ad_layout, null);
                    adLayout.setNativeAd(nativeAd);
                    adContainer.removeAllViews();
                    adContainer.addView(adLayout);
                    adContainer.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Video in native ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e("AdLoaded", "onAdFailedToLoad:" + adError.toString());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("AdLoaded", "onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing an ad starts a fresh load with the same context, so the next
                // onNativeAdLoaded fills the container again.
                loadNativeAd(context);
            }
        }).build().loadAd(new AdRequest.Builder().addNetworkExtrasBundle(MediationNativeAdapter.class, new Bundle()).build());
    }

    private void initSettingsPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.home_settings_layout, null);
        popupItemOne = popupView.findViewById(R.id.popup_item_1);
        popupItemTwo = popupView.findViewById(R.id.popup_item_2);
        popupItemOne.setOnClickListener(MainActivity.this);
        popupItemTwo.setOnClickListener(MainActivity.this);
        popupItemOne.setTypeface(FontProvider.loadRegularFont());
        popupItemTwo.setTypeface(FontProvider.loadRegularFont());
        settingsPopup = new PopupWindow(popupView);
        // The popup is half the display width in pixels, for example 540 on a display 1080 pixels
        // wide, and as tall as its content.
        final int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
        settingsPopup.setWidth(deviceWidth / 2);
        settingsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events while it is open. The transparent background
        // leaves the layout's own appearance unchanged.
        settingsPopup.setFocusable(true);
        settingsPopup.setAnimationStyle(R.style.menu_popup_animstyle);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        settingsPopup.setBackgroundDrawable(cd);
    }


    /**
     * Shows a prompt only when Settings.canDrawOverlays returns false; onResume also checks
     * AppUtils.hasOverlayPermission before calling this. Confirm opens the system
     * overlay-permission screen, printing any exception, and cancel only closes the prompt.
     */
    private void showDrawOverlayDialog(Context context) {
        /**
         * 判断是否开启 在其他应用上层显示的权限
         */
        if (!Settings.canDrawOverlays(context)) {
            SimpleDialog.Builder callLogBuilder = new SimpleDialog.Builder(R.style.SimpleDialog) {

                @Override
                public void onPositiveClick(SimpleDialogFragment dialog) {
                    super.onPositiveClick(dialog);
                    try {
                        // The "package:" URI points the settings screen at this app's own entry,
                        // and FLAG_ACTIVITY_NEW_TASK lets it start from the given context.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNegativeClick(SimpleDialogFragment dialog) {
                    super.onNegativeClick(dialog);
                }

                @Override
                protected void onDialogBuilt(Dialog dialog) {
                    dialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary));
                    dialog.setTypeface(FontProvider.loadRegularFont());
                }
            };
            callLogBuilder.setMessage(getString(R.string.backgroud_popup_permission)).setNegativeText(getString(R.string.cancel));
            callLogBuilder.setPositiveText(getString(R.string.confirm));
            callLogBuilder.setActionTypeface(FontProvider.loadRegularFont());
            SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(callLogBuilder);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, getClass().getSimpleName());
            transaction.commit();

        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: the settings icon, the three feature frames and the two popup
        // items all share this one listener.
        switch (v.getId()) {
            case R.id.settings_icon:
                // The popup opens at the top-start corner on Arabic devices and at the top-end
                // corner otherwise, 5 px in from the side and 66 dp (converted by AppUtils.dpToPx)
                // down from the top.
                if (AppUtils.isArabicDevice(getApplicationContext())) {
                    settingsPopup.showAtLocation(settingsIcon, Gravity.START | Gravity.TOP, 5, AppUtils.dpToPx(getApplicationContext(), 66.0f));
                } else {
                    settingsPopup.showAtLocation(settingsIcon, Gravity.END | Gravity.TOP, 5, AppUtils.dpToPx(getApplicationContext(), 66.0f));
                }
                break;
            case R.id.audio_frame:
                startActivity(new Intent(MainActivity.this, AudioSetActivity.class));
                overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
                break;
            case R.id.call_frame:
                startActivity(new Intent(MainActivity.this, CallSetActivity.class));
                overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
                break;
            case R.id.sms_frame:
                startActivity(new Intent(MainActivity.this, SmsSetActivity.class));
                overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
                break;

            case R.id.popup_item_1:
                AppUtils.sendFeedbackEmail(MainActivity.this);
                break;
            // Unlike the feature screens, opening SystemSettingActivity from the popup also
            // finishes this activity.
            case R.id.popup_item_2:
                MainActivity.this.startActivity(new Intent(MainActivity.this, SystemSettingActivity.class));
                MainActivity.this.overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // A failure while initializing Mobile Ads is printed and otherwise ignored, so the screen
        // still opens; the completion callback does nothing.
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // initViews has to run before startServiceAndAnimation, whose posted task uses diffuseView
        // and adContainer.
        initViews();

        if (AppUtils.isArabicDevice(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        startServiceAndAnimation();
        requestNotificationPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the diffuse animation when the screen is destroyed; the null check covers a layout
        // without that view.
        if (diffuseView != null) {
            diffuseView.stopDiffuse();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change STREAM_MUSIC by hand because this method returns true for every key,
        // so the system never handles them. With stop mode 1 a press also stops any speech and
        // TtsPlayer playback and restores the ring volume.
        int smsStopType = PreferenceStore.getSmsStopMode(BaseApplication.getInstance());
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            BaseApplication.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            if (smsStopType == 1) {
                if (BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
                    BaseApplication.getTts().stop();
                }
                if (TtsPlayer.player != null && TtsPlayer.player.isPlaying()) {
                    TtsPlayer.player.stop();
                }
                BaseApplication.restoreRingVolume();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            BaseApplication.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            if (smsStopType == 1) {
                if (BaseApplication.getTts() != null && BaseApplication.getTts().isSpeaking()) {
                    BaseApplication.getTts().stop();
                }
                if (TtsPlayer.player != null && TtsPlayer.player.isPlaying()) {
                    TtsPlayer.player.stop();
                }
                BaseApplication.restoreRingVolume();
            }
        }
        // Back sends the user to the home screen through an ACTION_MAIN and CATEGORY_HOME intent
        // instead of finishing, so this activity stays in its task. Only the first event of a held
        // key (repeat count 0) does this.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These checks run on every resume, so coming back from a settings screen checks them
        // again.
        showOverlayDialog();
        if (!AppUtils.hasOverlayPermission()) {
            showDrawOverlayDialog(MainActivity.this);
        }
        updatePermissionFrame();
        // When PreferenceStore holds a non-empty channel tip, AppUtils.openPage is called with it
        // on every resume.
        if (!"".equals(PreferenceStore.getChannelTip(getApplicationContext()))) {
            AppUtils.openPage(getApplicationContext(), PreferenceStore.getChannelTip(getApplicationContext()));
        }
    }
}
