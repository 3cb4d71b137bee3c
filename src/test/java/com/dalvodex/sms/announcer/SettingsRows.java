/*
 * Shared steps for the call and message settings tests. They click a row, act on the popup or
 * dialog it opens, then check both the stored value and the label shown on screen. The caller
 * passes view ids, expected texts and a supplier that reads the stored setting.
 */
package com.dalvodex.sms.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

/** Steps through the rows that the call and message settings screens share. */
public final class SettingsRows {
    private SettingsRows() {
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    public static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks 5 down to 1 in the repeat popup: each choice is stored, shown and closes the popup. */
    public static void pickEachRepeatCount(Activity activity, Supplier<String> stored) {
        int[] options = {R.id.repeat_option_1, R.id.repeat_option_2, R.id.repeat_option_3,
                R.id.repeat_option_4, R.id.repeat_option_5};
        // Goes from option index 4 down to 0, so every step changes the stored value from the
        // previous one; the last stored value is "1".
        for (int i = options.length - 1; i >= 0; i--) {
            activity.findViewById(R.id.repeat_announcement).performClick();
            // The popup is taken as the latest popup window the application has shown, so each
            // click must open a new one.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(options[i]).performClick();
            // Index i maps to count i + 1, for example options[2] stores "3".
            String count = String.valueOf(i + 1);
            assertEquals(count, stored.get());
            // Only a count of 1 uses the singular, giving "1 time", while all other counts give "N
            // times".
            assertEquals(count + (i == 0 ? " time" : " times"), label(activity, R.id.repeat_label));
            assertFalse(popup.isShowing());
        }
    }

    /** Each row's dialog starts with its label's text; the typed text replaces it on update. */
    public static void editEachRow(Activity activity, int[] rows, int[] labels, String[] before, String[] typed) {
        for (int i = 0; i < rows.length; i++) {
            assertEquals(before[i], label(activity, labels[i]));
            activity.findViewById(rows[i]).performClick();
            // The row's dialog is fetched as the latest dialog shown, so rows must be handled one
            // at a time.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText edit = dialog.findViewById(R.id.edit_text);
            assertEquals(before[i], edit.getText().toString());
            edit.setText(typed[i]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Pending main-looper work runs first, so the label update posted after the positive
            // button has happened before the checks.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            assertEquals(typed[i], label(activity, labels[i]));
        }
    }
}
