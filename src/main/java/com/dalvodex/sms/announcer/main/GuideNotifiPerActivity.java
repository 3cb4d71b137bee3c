/*
 * Shows a notification-permission guide in the regular font and closes it either from the
 * back_layout view or the back key; only the back key also plays the slide transition.
 */
package com.dalvodex.sms.announcer.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalvodex.sms.announcer.R;

import app.util.FontProvider;

public class GuideNotifiPerActivity extends FragmentActivity {
    private Typeface typeface;

    private void initViews() {
        ((TextView) findViewById(R.id.guide_title_text)).setTypeface(typeface);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideNotifiPerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_notifi_per_layout);
        typeface = FontProvider.loadRegularFont();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Set after finish so that closing this screen uses the slide animation pair.
            overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
