/*
 * Static helpers the app calls without an instance: they check connectivity, notification-listener
 * access and overlay permission, open settings, the store page or an email client, read the
 * version name, convert dp to pixels, and test the chosen language and the time of day. The only
 * state kept here is a precompiled digit pattern. The saved-language checks read a LocaleBean that
 * PreferenceStore loads under fixed keys. The launchers for email, notification access and the
 * store catch the failure of a first intent and try a second one.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.dalvodex.sms.announcer.base.BaseApplication;
import com.dalvodex.sms.announcer.bean.LocaleBean;
import com.dalvodex.sms.announcer.main.GuideNotifiPerActivity;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class AppUtils {
    /**
     * The page argument is never read; the only effect is storing an empty channel tip through
     * PreferenceStore.
     */
    public static void openPage(Context context, String page) {
        PreferenceStore.setChannelTip(context, "");
    }

    /**
     * Returns false when the connectivity service is missing, no network is active, the active one
     * reports not available, or any exception is thrown while checking.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo;
        boolean available = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            } else {
                activeNetworkInfo = null;
            }
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                available = true;
            }
            return available;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
     * density 2.625 gives 26.25 + 0.5 = 26.75, so 26; 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * From Android 12 (API 31) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
     * added there; older releases get FLAG_UPDATE_CURRENT alone.
     */
    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Returns the versionName of the app's own package, or null when the package manager cannot
     * find it.
     */
    public static String getVersionName(Context context) {
        String packageName = context.getPackageName();
        String versionName = null;
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * First tries an app that handles the mailto URI, passing the feedback subject. If that start
     * throws, it sends a message/rfc822 intent with the feedback address through a chooser titled
     * with the feedback subject. A failure there is only printed.
     */
    public static void sendFeedbackEmail(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(FeedbackInfo.mailtoUri));
            intent.putExtra(Intent.EXTRA_SUBJECT, FeedbackInfo.feedbackTitle);
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                String[] recipients = {FeedbackInfo.feedbackEmail};
                Intent fallbackIntent = new Intent(Intent.ACTION_SEND);
                fallbackIntent.setType("message/rfc822");
                fallbackIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                activity.startActivity(Intent.createChooser(fallbackIntent, FeedbackInfo.feedbackSubject));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns true once a settings screen has been started, not once access is granted. Only
     * ActivityNotFoundException leads to the fallback; other exceptions from the first start
     * propagate. The no-argument Handler binds to the calling thread's Looper, so the caller must
     * be on a thread that has one, such as the main thread.
     */
    public static boolean openNotificationListenerSettings(final Context context) {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The guide activity is posted 500 ms later so it opens on top of the settings screen
            // started just above; a start that throws posts nothing.
            new Handler().postDelayed(new Runnable() {
                @Override 
                public void run() {
                    Intent guideIntent = new Intent(context, GuideNotifiPerActivity.class);
                    guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(guideIntent);
                }
            }, 500);
            return true;
        } catch (ActivityNotFoundException e) {
            // Fallback for devices with no activity for the action: it opens the system Settings
            // component directly, names the fragment to show through the :settings:show_fragment
            // extra, and posts the same delayed guide. Any failure here returns false.
            try {
                Intent fallbackIntent = new Intent();
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fallbackIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                fallbackIntent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(fallbackIntent);
                new Handler().postDelayed(new Runnable() {
                    @Override 
                    public void run() {
                        Intent guideIntent = new Intent(context, GuideNotifiPerActivity.class);
                        guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(guideIntent);
                    }
                }, 500);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }
    }

    public static boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(BaseApplication.getInstance());
    }

    /**
     * True only for the exact locale ar-IQ; plain ar or another Arabic region compares unequal and
     * gives false.
     */
    public static Boolean isArabicLocale(Context context) {
        return Boolean.valueOf(context.getResources().getConfiguration().locale.equals(new Locale("ar", "IQ")));
    }

    /**
     * With no stored LocaleBean, or an empty language, the result is false. Otherwise only the
     * language code is compared with "ar", so the region is ignored.
     */
    public static Boolean isArabicSaved() {
        LocaleBean localeBean = (LocaleBean) PreferenceStore.loadObject("file_key", "value_key");
        String language = localeBean != null ? localeBean.getLocale().getLanguage() : "";
        return (language == null || "".equals(language)) ? Boolean.FALSE : "ar".equals(language);
    }

    /**
     * Compares the value from PreferenceStore.getSwitchLanguage with "ar"; the device
     * configuration is not consulted.
     */
    public static Boolean isArabicDevice(Context context) {
        return Boolean.valueOf("ar".equals(PreferenceStore.getSwitchLanguage(context)));
    }

    /**
     * Start and end are set to today at the given hour and minute and keep the current seconds.
     * Both bounds count as inside the range.
     */
    public static boolean isTimeInRange(int startHour, int startMinute, int endHour, int endMinute) {
        long currentTimeMillis = System.currentTimeMillis();
        Time now = new Time();
        now.set(currentTimeMillis);
        Time start = new Time();
        start.set(currentTimeMillis);
        start.hour = startHour;
        start.minute = startMinute;
        Time end = new Time();
        end.set(currentTimeMillis);
        end.hour = endHour;
        end.minute = endMinute;
        if (!start.before(end)) {
            // The range wraps past midnight
            start.set(start.toMillis(true) - DateUtils.DAY_IN_MILLIS);
            if (!now.before(start) && !now.after(end)) {
                return true;
            }
            // The late part is checked against today's start: at 23:30 now is not before today
            // 22:00, so the result is true, while at 12:00 both checks fail. Equal start and end
            // also reach this branch and match at any time of day.
            Time nextStart = new Time();
            nextStart.set(start.toMillis(true) + DateUtils.DAY_IN_MILLIS);
            return !now.before(nextStart);
        }
        return !now.before(start) && !now.after(end);
    }

    /**
     * Same lookup as isArabicSaved, matching the language code "en".
     */
    public static Boolean isEnglishSaved() {
        LocaleBean localeBean = (LocaleBean) PreferenceStore.loadObject("file_key", "value_key");
        String language = localeBean != null ? localeBean.getLocale().getLanguage() : null;
        if (language == null || "".equals(language)) {
            return Boolean.FALSE;
        }
        return "en".equals(language);
    }

    /**
     * Same lookup, matching the language code "es".
     */
    public static Boolean isSpanishSaved() {
        LocaleBean localeBean = (LocaleBean) PreferenceStore.loadObject("file_key", "value_key");
        String language = localeBean != null ? localeBean.getLocale().getLanguage() : null;
        if (language == null || "".equals(language)) {
            return Boolean.FALSE;
        }
        return "es".equals(language);
    }

    /**
     * The * quantifier allows zero digits, so an empty string matches. Only ASCII 0-9 are
     * accepted, and a null argument throws NullPointerException.
     */
    private static Pattern digitsPattern = Pattern.compile("[0-9]*");

    public static boolean isDigits(String text) {
        return digitsPattern.matcher(text).matches();
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String packageName = context.getPackageName();
        String string = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (string == null) {
            return false;
        }
        // The setting holds the enabled listener component names, separated by ':'; one of them
        // must belong to this package.
        for (String name : string.split(":")) {
            // Malformed entries give null and are skipped.
            ComponentName componentName = ComponentName.unflattenFromString(name);
            if (componentName != null && packageName.equals(componentName.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the store page for packageName by retargeting the Play Store launch intent to its URL
     * handler activity. When the store app is not installed, the launch intent is null and nothing
     * is started. The web URL is used only if building or starting the store intent throws, and a
     * failure of that second start propagates.
     */
    public static void openAppInStore(Context context, String packageName) {
        try {
            String playStorePackage = "com.android.vending";
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(playStorePackage);
            ComponentName componentName = new ComponentName(playStorePackage, "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            if (launchIntentForPackage != null) {
                launchIntentForPackage.setComponent(componentName);
                launchIntentForPackage.setData(Uri.parse("market://details?id=" + packageName));
                // setFlags replaces every flag copied from the launch intent with NEW_TASK alone.
                launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntentForPackage);
            }
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
