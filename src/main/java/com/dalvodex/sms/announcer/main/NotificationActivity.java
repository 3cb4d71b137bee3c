/*
 * Guides the user through granting notification-listener access and then sends them back to
 * MainActivity. Tapping the enable button checks whether access is already granted. If it is not,
 * the button opens the system listener settings. If it is, the button turns the NLService
 * component off and on again and returns to the main screen. When the user comes back from
 * settings, onRestart returns to the main screen whether or not access was granted.
 */
package com.dalvodex.sms.announcer.main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.service.NLService;

import app.util.DebugLog;
import app.util.EventKeys;
import app.util.AppUtils;
import app.util.FontProvider;

/**
 * Notification guide page.
 */
public class NotificationActivity extends BaseActivity {

    private FrameLayout cancelButton;
    private RelativeLayout container;
    private FrameLayout enableButton;
    /**
     * Loaded in onCreate before initViews runs, because initViews applies it to the four step
     * labels.
     */
    private Typeface typeface;

    /**
     * Return to main screen.
     */
    private void returnToMainActivity() {
        // Starts MainActivity with the fade/stay animation pair, then finishes so this guide does
        // not stay on the back stack beneath it.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.stay);
        finish();
    }

    /**
     * Configure buttons and text.
     */
    private void initViews() {
        cancelButton = findViewById(R.id.guide_cancel);
        container = findViewById(R.id.guide_panel);
        enableButton = findViewById(R.id.button_enable);

        TextView stepOne = findViewById(R.id.step1);
        stepOne.setTypeface(typeface);
        TextView stepTwo = findViewById(R.id.step2);
        stepTwo.setTypeface(typeface);
        TextView stepThree = findViewById(R.id.step3);
        stepThree.setTypeface(typeface);
        TextView stepSummary = findViewById(R.id.step4);
        stepSummary.setTypeface(typeface);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMainActivity();
            }
        });

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.logMessage(EventKeys.guideNotificationClickEnable);
                // Checked on every click rather than cached, because the user may have granted
                // access in settings since the page opened.
                boolean enabled = AppUtils.isNotificationListenerEnabled(NotificationActivity.this);
                if (!enabled) {
                    // Leaving for the settings screen stops this activity, and coming back to it
                    // triggers onRestart.
                    AppUtils.openNotificationListenerSettings(NotificationActivity.this);
                } else {
                    resetNotificationService();
                    returnToMainActivity();
                }
            }
        });
    }

    /**
     * Disable and re-enable the notification listener component.
     */
    private void resetNotificationService() {
        // The disable call must come before the enable call so the component ends up enabled.
        // DONT_KILL_APP keeps the app process alive through both changes. Any exception is printed
        // and swallowed, so the caller still returns to the main screen.
        try {
            PackageManager pm = getPackageManager();
            // With no PackageManager the component is left as it is.
            if (pm != null) {
                pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        DebugLog.logMessage(EventKeys.guideNotificationShow);
        typeface = FontProvider.loadRegularFont();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the stopped activity comes back to the front, for example on return from
        // the listener settings. The event is logged only when access was granted, but the page
        // closes either way.
        if (AppUtils.isNotificationListenerEnabled(this)) {
            DebugLog.logMessage(EventKeys.grantNotificationInSetting);
        }
        returnToMainActivity();
    }
}
