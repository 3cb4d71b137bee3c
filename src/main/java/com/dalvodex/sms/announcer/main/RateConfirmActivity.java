/*
 * Asks the user to confirm rating the app. The confirm button sets a flag with
 * PreferenceStore.setShowRate, opens the app's store page through AppUtils and closes. The cancel
 * button only closes. Each path logs its own DebugLog event: page shown in onCreate, cancel,
 * confirm and the back key. On Arabic devices the window is mirrored right to left before the
 * views are set up.
 */
package com.dalvodex.sms.announcer.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;

import app.util.DebugLog;
import app.util.EventKeys;
import app.util.AppUtils;
import app.util.FontProvider;
import app.util.PreferenceStore;

public class RateConfirmActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout confirmButton;
    private FrameLayout cancelButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private TextView footerView;

    @Override
    public void onClick(View v) {
        // Both buttons share this one listener, so the view id selects the action, and any other
        // id is ignored.
        switch (v.getId()) {
            case R.id.btn_cancel:
                trackCancel();
                finish();
                break;
            case R.id.btn_confirm:
                trackRate();
                // The flag is stored before the store page is opened and this page is finished.
                PreferenceStore.setShowRate(BaseApplication.getInstance(), true);
                AppUtils.openAppInStore(RateConfirmActivity.this, AppUtils.getPackageName(RateConfirmActivity.this));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_confirm);

        boolean rtl = AppUtils.isArabicDevice(RateConfirmActivity.this);
        if (rtl) {
            // Setting the direction on the decor view mirrors the whole window, including both
            // buttons.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        trackPageView();

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        titleView = findViewById(R.id.txt_title);
        titleView.setTypeface(FontProvider.loadMediumFont());
        messageView = findViewById(R.id.txt_message);
        messageView.setTypeface(FontProvider.loadRegularFont());
        subtitleView = findViewById(R.id.txt_subtitle);
        subtitleView.setTypeface(FontProvider.loadRegularFont());
        footerView = findViewById(R.id.txt_footer);
        footerView.setTypeface(FontProvider.loadRegularFont());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only logged here. Returning the super result keeps the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            trackBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void trackCancel() {
        DebugLog.logMessage(EventKeys.rateConfirmClickCancel);
    }

    private void trackRate() {
        DebugLog.logMessage(EventKeys.rateConfirmClickRate);
    }

    private void trackBack() {
        DebugLog.logMessage(EventKeys.rateConfirmClickBack);
    }

    private void trackPageView() {
        DebugLog.logMessage(EventKeys.rateConfirmShow);
    }
}
