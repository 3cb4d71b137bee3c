/*
 * Loads the Roboto regular and medium typefaces from the application's assets, reaching them
 * through the application instance so callers need no Context.
 */
package app.util;

import android.graphics.Typeface;

import com.dalvodex.sms.announcer.base.BaseApplication;

public abstract class FontProvider {

    public static Typeface loadRegularFont() {
        return Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "Roboto-Regular.ttf");
    }

    public static Typeface loadMediumFont() {
        return Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "Roboto-Medium.ttf");
    }
}
