/*
 * Shows a rating prompt whose five stars light up one after another, after which star taps are
 * unlocked and a hint animation loops. Choosing one of the first four stars highlights them, and
 * the confirm button then sends a feedback email. Choosing the fifth star or the tap hint opens
 * RateConfirmActivity instead. Close, back and submit each store, via PreferenceStore, a future
 * day of the year for the prompt to return. The fields ratingUnlocked, finishing and
 * animationCount are shared between the click handler and the animation and Handler callbacks, all
 * of which run on the main thread.
 */
package com.dalvodex.sms.announcer.main;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.sms.announcer.R;
import com.dalvodex.sms.announcer.base.BaseActivity;
import com.dalvodex.sms.announcer.base.BaseApplication;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.EventKeys;
import app.util.FontProvider;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;

public class TipsDialogActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout closeButton;
    private FrameLayout remindLaterButton;

    private TextView titleText;
    private TextView countText;
    private TextView subtitleText;
    private TextView laterText;
    private TextView confirmText;

    private ImageView starView1;
    private ImageView starView2;
    private ImageView starView3;
    private ImageView starView4;
    private ImageView starView5;

    /**
     * Both are loaded in startHintAnimation, and each one's listener starts the other, so they
     * take turns on the tap hint.
     */
    Animation tapAnimation;
    Animation fadeAnimation;
    /**
     * Zero-based index of the highest chosen star, so 4 means five stars. It starts at 0 before
     * any star is picked.
     */
    private int selectedStars;
    private ImageView swipeHintView;
    private ImageView tapHintView;
    /**
     * Stays false until the star intro ends. Until then, clicks on the stars and on the tap hint
     * do nothing.
     */
    private boolean ratingUnlocked = false;
    /**
     * Set by selectStars and never cleared. The hint listeners check it to stop the loop and keep
     * both hints hidden.
     */
    private boolean finishing = false;
    /**
     * Filled in onCreate in star order, so index i holds star i+1. selectStars relies on that
     * order.
     */
    private ArrayList<ImageView> starViews = new ArrayList<ImageView>();
    /**
     * Counts starts of the tap and fade animations. The hint loop stops once this reaches 4.
     */
    private int animationCount = 0;

    private void logNotFiveEvent() {
        DebugLog.logMessage(EventKeys.rateWindowClickNotFive);
    }

    private void logSubmitEvent() {
        DebugLog.logMessage(EventKeys.rateWindowClickSubmit);
    }

    /**
     * Shared by the fifth star and the tap hint. Index 4 lights all five stars, and selectStars
     * skips the not-five log for it. overridePendingTransition has to follow startActivity for
     * these animations to apply to that switch.
     */
    private void openRateConfirm() {
        DebugLog.logMessage(EventKeys.rateWindowClickFive);
        selectedStars = 4;
        selectStars(selectedStars);
        Intent intent1 = new Intent(this, RateConfirmActivity.class);
        startActivity(intent1);
        overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_from_bottom);
        finish();
    }

    /**
     * Puts every star back to the plain icon, which clears both the intro animation drawables and
     * any selection.
     */
    private void resetStars() {
        starView1.setImageResource(R.drawable.star_ic);
        starView2.setImageResource(R.drawable.star_ic);
        starView3.setImageResource(R.drawable.star_ic);
        starView4.setImageResource(R.drawable.star_ic);
        starView5.setImageResource(R.drawable.star_ic);
    }

    /**
     * Stores today's day of the year plus three; for example, day 100 stores 103. Only the day
     * number is stored, not the year.
     */
    private void remindInThreeDays() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        PreferenceStore.setRateShowTime(BaseApplication.getInstance(), day + 3);
    }

    /**
     * Same as remindInThreeDays but with an offset of seven; for example, day 100 stores 107.
     */
    private void remindInSevenDays() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        PreferenceStore.setRateShowTime(BaseApplication.getInstance(), day + 7);
    }

    // The swipe hint slides in once, then the tap hint alternates between two animations
    // until a star is picked or four cycles have run.
    private void startHintAnimation() {
        tapAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.rate_dialog_trap_scale_anim);
        fadeAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.rate_dialog_trap_fade_anim);
        // Moves the swipe hint 28dp left and 42dp up while it fades from clear to 70% opacity.
        // Because fill-after is false, the view returns to its resting place when the set ends.
        Animation translateAnimation = new TranslateAnimation(0.0f, -AppUtils.dpToPx(this.getApplicationContext(), 28.0f), 0.0f, -AppUtils.dpToPx(this.getApplicationContext(), 42.0f));
        translateAnimation.setDuration(1000);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 0.7f);
        alphaAnimation.setDuration(1000);
        AnimationSet animations = new AnimationSet(true);
        animations.addAnimation(translateAnimation);
        animations.addAnimation(alphaAnimation);
        animations.setFillAfter(false);
        swipeHintView.setVisibility(View.VISIBLE);
        swipeHintView.startAnimation(animations);

        // Attaching the listener after startAnimation still works, because the animation only
        // begins on a later frame.
        animations.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If a star was picked during the slide, the tap hint stays hidden instead of
                // starting.
                if (!finishing) {
                    swipeHintView.setVisibility(View.INVISIBLE);
                    tapHintView.setVisibility(View.VISIBLE);
                    tapHintView.startAnimation(tapAnimation);
                } else {
                    swipeHintView.setVisibility(View.INVISIBLE);
                    tapHintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // With the count starting at 0, the loop runs tap (count 1), fade (2), tap (3), fade (4).
        // The fade that ends at count 4 stops it.
        tapAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationCount++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While the count is below 4, hand over to the fade unless a star has been picked.
                if (animationCount < 4) {
                    if (!finishing) {
                        tapHintView.startAnimation(fadeAnimation);
                    } else {
                        tapHintView.setVisibility(View.GONE);
                        swipeHintView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The count has reached 4: hide both hints and, half a second later, return
                    // the stars to plain icons.
                    tapHintView.setVisibility(View.GONE);
                    swipeHintView.setVisibility(View.INVISIBLE);
                    tapHintView.clearAnimation();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetStars();
                        }
                    }, 500);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationCount++;

                // If a star was already picked when this fade starts, hide both hints at once.
                if (finishing) {
                    tapHintView.setVisibility(View.GONE);
                    swipeHintView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Below 4, hand back to the tap animation unless a star has been picked.
                if (animationCount < 4) {
                    if (!finishing) {
                        tapHintView.startAnimation(tapAnimation);
                    } else {
                        tapHintView.setVisibility(View.GONE);
                        swipeHintView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tapHintView.setVisibility(View.GONE);
                    swipeHintView.setVisibility(View.INVISIBLE);
                    tapHintView.clearAnimation();

                    // A star chosen meanwhile ended this fade early and stays as chosen.
                    if (!finishing) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetStars();
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Swaps in the animation drawable and starts it. The cast needs star_animation_drawable to be
     * an AnimationDrawable. Each step schedules the next star 500 ms later, so the stars start at
     * 0, 500, 1000, 1500 and 2000 ms. A null drawable ends the chain at that point, and
     * ratingUnlocked then stays false.
     */
    private void animateStarOne() {
        starView1.setImageResource(R.drawable.star_animation_drawable);
        AnimationDrawable animation = (AnimationDrawable) starView1.getDrawable();
        if (animation != null) {
            if (!animation.isRunning()) {
                animation.start();
            }

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    animateStarTwo();
                }
            }, 500);
        }
    }

    /**
     * Second link of the chain started by animateStarOne, using the same pattern for star two.
     */
    private void animateStarTwo() {
        starView2.setImageResource(R.drawable.star_animation_drawable);
        AnimationDrawable animation = (AnimationDrawable) starView2.getDrawable();
        if (animation != null) {
            if (!animation.isRunning()) {
                animation.start();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateStarThree();
                }
            }, 500);
        }
    }

    /**
     * Third link: animates star three, then schedules star four.
     */
    private void animateStarThree() {
        starView3.setImageResource(R.drawable.star_animation_drawable);
        AnimationDrawable animation = (AnimationDrawable) starView3.getDrawable();
        if (animation != null) {
            if (!animation.isRunning()) {
                animation.start();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateStarFour();
                }
            }, 500);
        }
    }

    /**
     * Fourth link: animates star four, then schedules star five.
     */
    private void animateStarFour() {
        starView4.setImageResource(R.drawable.star_animation_drawable);
        AnimationDrawable animation = (AnimationDrawable) starView4.getDrawable();
        if (animation != null) {
            if (!animation.isRunning()) {
                animation.start();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateStarFive();
                }
            }, 500);
        }
    }

    /**
     * Last link. A further 1000 ms later, about 3000 ms after onCreate, it unlocks clicks and
     * starts the hint loop.
     */
    private void animateStarFive() {
        starView5.setImageResource(R.drawable.star_animation_drawable);
        AnimationDrawable animation = (AnimationDrawable) starView5.getDrawable();
        if (animation != null) {
            if (!animation.isRunning()) {
                animation.start();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ratingUnlocked = true;
                    startHintAnimation();
                }
            }, 1000);
        }
    }

    /**
     * Stops the hint loop for good and logs a not-five event unless index 4 is passed. It then
     * fills stars 0 through starIndex inclusive; for example, starIndex 2 lights stars one to
     * three. Calling resetStars first clears any earlier, larger selection.
     */
    private void selectStars(int starIndex) {
        finishing = true;
        tapHintView.clearAnimation();
        swipeHintView.clearAnimation();
        tapHintView.setVisibility(View.GONE);
        swipeHintView.setVisibility(View.INVISIBLE);
        if (starIndex != 4) {
            logNotFiveEvent();
        }

        resetStars();
        for (int i = 0; i <= starIndex; i++) {
            starViews.get(i).setImageResource(R.drawable.star_selected);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing defers the prompt by three days without sending anything.
            case R.id.layout_tips_close_button:
                remindInThreeDays();
                DebugLog.logMessage(EventKeys.rateWindowClickLater);
                finish();
                break;
            // Acts only when the choice is below five stars. Because selectedStars starts at 0,
            // pressing it before any star is picked also goes ahead. The stored submit count sets
            // the delay: a count of 1 waits three days and any other value waits seven. The count
            // is then raised by one, so 1 gives three days and stores 2, and the next submit waits
            // seven days.
            case R.id.layout_tips_remind_later_button:
                if (selectedStars != 4) {
                    logSubmitEvent();
                    int timeValue = PreferenceStore.getSubmitTime(BaseApplication.getInstance());

                    if (timeValue == 1) {
                        remindInThreeDays();
                    } else {
                        remindInSevenDays();
                    }

                    PreferenceStore.setSubmitTime(BaseApplication.getInstance(), timeValue + 1);
                    AppUtils.sendFeedbackEmail(this);
                    finish();
                }
                break;
            // Tapping the hint counts as choosing five stars.
            case R.id.image_hint_tap:
                if (ratingUnlocked) {
                    openRateConfirm();
                }
                break;
            // Each of the first four stars passes its zero-based index, while the fifth star goes
            // straight to openRateConfirm.
            case R.id.image_star_1:
                if (ratingUnlocked) {
                    selectedStars = 0;
                    selectStars(selectedStars);
                }
                break;
            case R.id.image_star_2:
                if (ratingUnlocked) {
                    selectedStars = 1;
                    selectStars(selectedStars);
                }
                break;
            case R.id.image_star_3:
                if (ratingUnlocked) {
                    selectedStars = 2;
                    selectStars(selectedStars);
                }
                break;
            case R.id.image_star_4:
                if (ratingUnlocked) {
                    selectedStars = 3;
                    selectStars(selectedStars);
                }
                break;
            case R.id.image_star_5:
                if (ratingUnlocked) {
                    openRateConfirm();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        DebugLog.logMessage(EventKeys.rateWindowShow);
        // Flips the whole window to right-to-left on Arabic devices before the views are bound.
        if (AppUtils.isArabicDevice(this)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        remindLaterButton = findViewById(R.id.layout_tips_remind_later_button);
        remindLaterButton.setOnClickListener(this);
        closeButton = findViewById(R.id.layout_tips_close_button);
        closeButton.setOnClickListener(this);

        titleText = findViewById(R.id.text_description_title);
        titleText.setTypeface(FontProvider.loadMediumFont());

        countText = findViewById(R.id.text_description_count);

        int cntTime = PreferenceStore.getVoiceTime(BaseApplication.getInstance());

        // The count line is only filled when the stored voice count is positive. For example, 12
        // gives the first part, a space, 12, a space, then the second part. Otherwise the text
        // from the layout stays.
        if (cntTime > 0) {
            countText.setText(this.getString(R.string.read_first_part_text)
                    + " " + cntTime + " " + this.getString(R.string.read_sec_part_text));
        }

        countText.setTypeface(FontProvider.loadRegularFont());

        subtitleText = findViewById(R.id.text_description_sub_title);
        subtitleText.setTypeface(FontProvider.loadRegularFont());

        laterText = findViewById(R.id.text_later_label);
        laterText.setTypeface(FontProvider.loadRegularFont());

        confirmText = findViewById(R.id.text_confirm_label);
        confirmText.setTypeface(FontProvider.loadRegularFont());

        starView1 = findViewById(R.id.image_star_1);
        starView2 = findViewById(R.id.image_star_2);
        starView3 = findViewById(R.id.image_star_3);
        starView4 = findViewById(R.id.image_star_4);
        starView5 = findViewById(R.id.image_star_5);
        swipeHintView = findViewById(R.id.image_hint_swipe);
        tapHintView = findViewById(R.id.image_hint_tap);
        // Both hints start hidden, and the hint loop shows them only after the intro ends.
        swipeHintView.setVisibility(View.INVISIBLE);
        tapHintView.setVisibility(View.GONE);

        starView1.setOnClickListener(this);
        starView2.setOnClickListener(this);
        starView3.setOnClickListener(this);
        starView4.setOnClickListener(this);
        starView5.setOnClickListener(this);
        tapHintView.setOnClickListener(this);

        starViews.add(starView1);
        starViews.add(starView2);
        starViews.add(starView3);
        starViews.add(starView4);
        starViews.add(starView5);

        // Starts the star intro chain. The stars stay locked until the chain completes.
        animateStarOne();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back defers the prompt by three days, then passes the key on so the usual back handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            remindInThreeDays();
            DebugLog.logMessage(EventKeys.rateWindowClickBack);
        }

        return super.onKeyDown(keyCode, event);
    }
}
