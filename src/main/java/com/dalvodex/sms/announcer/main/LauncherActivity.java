/*
 * Serves as the launch screen: it styles the intro texts, makes two link texts clickable, shows
 * the saved language, and lets the user pick a new one from a popup menu built from
 * BaseApplication.availableLocales. The choice is written through PreferenceStore under the same
 * file and value keys that setupListeners reads back after a short delay. Pressing start logs an
 * event, then goes to NotificationActivity when the notification listener is not enabled and to
 * MainActivity otherwise, finishing this screen either way.
 */
package com.dalvodex.sms.announcer.main;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.dalvodex.sms.announcer.view.SimpleDialog;
import com.dalvodex.sms.announcer.view.SimpleDialogFragment;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.FontProvider;
import app.util.PreferenceStore;

import java.util.Locale;

public class LauncherActivity extends BaseActivity {
    private FrameLayout startButtonFrame;
    private TextView languageText;
    private TextView linkTextOne, linkTextTwo;
    private PopupMenu languageMenu;
    private com.dalvodex.sms.announcer.view.Dialog languageDialog;
    private Typeface typeface;


    /**
     * Does nothing when the locale list is null. Menu item ids equal list indexes, so
     * onMenuItemClick can map an id back to its Locale.
     */
    private void showLanguageMenu() {
        if (BaseApplication.availableLocales != null) {
            languageMenu = new PopupMenu(LauncherActivity.this, languageText);
            languageMenu.inflate(R.menu.popup_menu);
            for (int i = 0; i < BaseApplication.availableLocales.size(); i++) {
                languageMenu.getMenu().add(0, i, 0, ((Locale) BaseApplication.availableLocales.get(i)).getDisplayName());
            }
            languageMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    languageText.setText(menuItem.getTitle());
                    LocaleBean localeBean = new LocaleBean();
                    // Item 0 always stores Arabic (Iraq), whatever locale the list holds at index
                    // 0, and is the only choice that shows the restart dialog; any other id stores
                    // the locale at that index. In both cases the label shows the tapped title at
                    // once and the bean is saved afterwards.
                    if (menuItem.getItemId() == 0) {
                        localeBean.setLocale(new Locale("ar", "IQ"));
                        showRestartDialog();
                    } else {
                        localeBean.setLocale((Locale) BaseApplication.availableLocales.get(menuItem.getItemId()));
                    }
                    PreferenceStore.saveObject("file_key", "value_key", localeBean);
                    return false;
                }
            });
            languageMenu.show();
        }
    }


    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(LauncherActivity.this, MainActivity.class);
        startActivity(intent);
        LauncherActivity.this.overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
        finish();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.caller_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.name_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.announcer_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.introduce_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.start_use_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.unlimite_text)).setTypeface(typeface);
        startButtonFrame = findViewById(R.id.start_use_layout);
        languageText = findViewById(R.id.language_text);
        linkTextOne = findViewById(R.id.link_text_one);
        linkTextTwo = findViewById(R.id.link_text_two);
        languageText.setTypeface(typeface);
        linkTextOne.setTypeface(typeface);
        linkTextTwo.setTypeface(typeface);
        // setFlags replaces all of the paint's flags with just the underline flag, which clears
        // anti-aliasing, so the next line turns anti-aliasing back on.
        languageText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        languageText.getPaint().setAntiAlias(true);
    }

    private void setupListeners() {
        // LinkMovementMethod makes link spans in these texts respond to taps; without it the links
        // are drawn but do nothing.
        linkTextOne.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextTwo.setMovementMethod(LinkMovementMethod.getInstance());
        startButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.logMessage(EventKeys.firstClickLaunchButton);
                if (!AppUtils.isNotificationListenerEnabled(LauncherActivity.this)) {
                    Intent intent = new Intent();
                    intent.setClass(LauncherActivity.this, NotificationActivity.class);
                    LauncherActivity.this.startActivity(intent);

                    LauncherActivity.this.overridePendingTransition(R.anim.translate_into, R.anim.translate_out);
                    finish();
                } else {
                    openMainActivity();
                }


            }
        });
        // After 150 ms on the main thread, the label is replaced with the display name of the
        // saved locale. When nothing was saved, or the saved bean holds no locale, the label keeps
        // its layout text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Object localeObject = PreferenceStore.loadObject("file_key", "value_key");
                if (localeObject != null) {
                    // The stored object is cast without a type check, so anything saved under
                    // these keys has to be a LocaleBean.
                    LocaleBean localeBean = (LocaleBean) localeObject;
                    if (localeBean.getLocale() != null) {
                        String displayName = localeBean.getLocale().getDisplayName();
                        languageText.setText(displayName);
                    }
                }
            }
        }, 150);
        languageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageMenu();
            }
        });
    }

    /**
     * Shows a fragment dialog asking for a restart, with only a close button set. onDialogBuilt
     * keeps the built Dialog in languageDialog, and onPositiveClick dismisses that stored
     * instance, not the fragment it receives.
     */
    private void showRestartDialog() {
        SimpleDialog.Builder restartBuilder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                if (dialog.getDialog() != null) {
                    languageDialog.dismiss();
                }
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                super.onNegativeClick(dialog);
            }

            @Override
            protected void onDialogBuilt(com.dalvodex.sms.announcer.view.Dialog dialog) {
                super.onDialogBuilt(dialog);
                // Stored so that onPositiveClick can dismiss it; each newly built restart dialog
                // replaces it.
                languageDialog = dialog;
                dialog.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary));
                dialog.setTypeface(typeface);
                TextView dialogTitleTxt = dialog.findViewById(R.id.title_txt);
                dialogTitleTxt.setText(R.string.restart_app);
                dialogTitleTxt.setTypeface(typeface);
            }
        };
        restartBuilder.setContentLayout(R.layout.restart_dialog_layout).setNegativeText(getResources().getString(R.string.close));
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(restartBuilder);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the activity's simple class name. The fragment is added without a container
        // view, so it appears only as a dialog.
        transaction.add(dialog, getClass().getSimpleName());
        transaction.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_launch_page);
        typeface = FontProvider.loadRegularFont();
        DebugLog.logMessage(EventKeys.firstShowLaunchPage);
        // initViews has to come before setupListeners, which attaches handlers to the views
        // initViews looks up.
        initViews();
        setupListeners();
    }
}
