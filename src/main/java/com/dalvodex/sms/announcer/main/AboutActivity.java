/*
 * Shows the about screen: a version label, the shared regular font on every text, a privacy-policy
 * link opened in an external viewer, and a way back that always lands on SystemSettingActivity.
 * onCreate loads the typeface before initViews applies it. On Arabic devices both the back icon
 * and the window's layout direction switch to right-to-left.
 */
package com.dalvodex.sms.announcer.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.view.LImageButton;

import app.util.AppUtils;
import app.util.FontProvider;

public class AboutActivity extends BaseActivity {
    private FrameLayout adFrameBottom, adFrameTop;
    private Typeface typeface;
    private TextView headerText, titleText, versionText, aboutTitleText, aboutButtonText, aboutFooterText;
    private LImageButton backButton;
    private FrameLayout privacyPolicyFrame;



    private void initViews() {
        headerText = findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.settings));
        titleText = findViewById(R.id.title_text);
        versionText = findViewById(R.id.version_text);
        // The label is the localized version word, a colon, then the version name from AppUtils;
        // for example a word of "Version" and a name of "2.1" gives "Version:2.1".
        versionText.setText(getResources().getString(R.string.version) + ":" + AppUtils.getVersionName(this));
        aboutTitleText = findViewById(R.id.about_title_text);
        aboutButtonText = findViewById(R.id.about_button_text);
        aboutFooterText = findViewById(R.id.about_footer_text);
        headerText.setTypeface(typeface);
        titleText.setTypeface(typeface);
        versionText.setTypeface(typeface);
        aboutTitleText.setTypeface(typeface);
        aboutButtonText.setTypeface(typeface);
        aboutFooterText.setTypeface(typeface);
        backButton = findViewById(R.id.back_button);
        adFrameTop = findViewById(R.id.ad_frame_top);
        privacyPolicyFrame = findViewById(R.id.privacy_policy_frame);
        adFrameBottom = findViewById(R.id.ad_frame_bottom);
        // The mirrored back arrow matches the right-to-left layout direction that onCreate sets
        // for Arabic devices.
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_rtl));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rather than just closing, the back button opens SystemSettingActivity with the
                // slide transition and finishes this activity, the same path onKeyDown takes for
                // the back key.
                AboutActivity.this.startActivity(new Intent(AboutActivity.this, SystemSettingActivity.class));
                AboutActivity.this.overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
                finish();
            }
        });
        privacyPolicyFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The policy page opens through an ACTION_VIEW intent, so whichever installed app
                // handles web URIs shows it.
                Uri uri = Uri.parse("https://www.policy-host.example/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                AboutActivity.this.startActivity(intent);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_about);
        // Must be loaded before initViews, which passes this field to every TextView; called
        // earlier, they would all get null and keep the default font.
        typeface = FontProvider.loadRegularFont();
        initViews();
        if (AppUtils.isArabicDevice(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the system does not close this activity
        // on its own; every other key falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AboutActivity.this, SystemSettingActivity.class));
            AboutActivity.this.overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
