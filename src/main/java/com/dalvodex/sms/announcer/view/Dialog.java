/*
 * Pairs a platform dialog with four optional text views that Dialog.Builder.createView fills in
 * and links to it. SimpleDialogFragment asks the builder for the window through createDialog, for
 * the content through createView and then calls onDialogBuilt; taps on the two action texts go to
 * the builder's onPositiveClick and onNegativeClick. The dialog's setters change the window's size
 * or gravity, or restyle whichever text views exist, skipping the rest.
 */
package com.dalvodex.sms.announcer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.util.AppUtils;

/**
 * A dialog with setters for its window size, text colours, typeface and gravity. The title,
 * message and action texts exist only when a Builder laid the dialog out.
 */
public class Dialog extends android.app.Dialog {
    /**
     * Set only by createView and left null when the builder has no such text, which is why each
     * setter checks for null.
     */
    android.widget.TextView titleView;
    android.widget.TextView messageView;
    android.widget.TextView positiveView;
    android.widget.TextView negativeView;

    public Dialog(Context context, int style) {
        super(context, style);
    }

    public void setLayoutParams(int width, int height) {
        // Width and height go straight to the window, so constants such as MATCH_PARENT work as
        // well as pixel sizes.
        getWindow().setLayout(width, height);
    }

    /**
     * The title and message take the first colour, the action texts the second.
     */
    public void setColors(int textColor, int actionColor) {
        for (android.widget.TextView view : new android.widget.TextView[]{titleView, messageView}) {
            if (view != null) {
                view.setTextColor(textColor);
            }
        }
        for (android.widget.TextView view : new android.widget.TextView[]{positiveView, negativeView}) {
            if (view != null) {
                view.setTextColor(actionColor);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        for (android.widget.TextView view : new android.widget.TextView[]{titleView, messageView, positiveView, negativeView}) {
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }

    public void gravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * Describes a dialog for SimpleDialogFragment: a title, a message, a content layout and up to
     * two actions. Both actions dismiss the fragment unless a subclass overrides them.
     */
    public abstract static class Builder {
        /**
         * Passed by each subclass's createDialog as the dialog's theme.
         */
        protected final int styleId;
        /**
         * Protected so a subclass builder can offer its own setter, as SimpleDialog.Builder does.
         */
        protected CharSequence message;
        private CharSequence title;
        private CharSequence positiveText;
        private CharSequence negativeText;
        /**
         * Zero means no content layout is inflated.
         */
        private int contentLayout;
        private Typeface actionTypeface;

        public Builder(int styleId) {
            this.styleId = styleId;
        }

        public Builder setContentLayout(int layoutId) {
            contentLayout = layoutId;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder setActionTypeface(Typeface typeface) {
            actionTypeface = typeface;
            return this;
        }

        public void onPositiveClick(SimpleDialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeClick(SimpleDialogFragment fragment) {
            fragment.dismiss();
        }

        /**
         * Runs once the dialog holds its content, so views can be looked up in it.
         */
        protected void onDialogBuilt(Dialog dialog) {
        }

        /**
         * Each subclass returns its own dialog type, built with styleId.
         */
        protected abstract Dialog createDialog(Context context);

        /**
         * Stacks, top to bottom, the title at 20 sp, the message at 16 sp, the inflated content
         * layout and an end-aligned row of actions, adding each only when set. The negative action
         * is added before the positive one, so in a left-to-right layout the positive sits at the
         * far end.
         */
        View createView(final SimpleDialogFragment fragment, Dialog dialog) {
            Context context = dialog.getContext();
            // 16 dp around the whole content, with 8 dp more around each text from addText.
            int padding = AppUtils.dpToPx(context, 16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            if (title != null) {
                dialog.titleView = addText(root, title, 20);
            }
            if (message != null) {
                dialog.messageView = addText(root, message, 16);
            }
            if (contentLayout != 0) {
                // attachToRoot is true, so the layout's views land inside root between the message
                // and the actions.
                LayoutInflater.from(context).inflate(contentLayout, root, true);
            }
            LinearLayout actions = new LinearLayout(context);
            actions.setGravity(Gravity.END);
            root.addView(actions);
            if (negativeText != null) {
                dialog.negativeView = addText(actions, negativeText, 16);
                // The listener keeps the fragment and calls the builder's hook, so a subclass
                // override decides what a tap does.
                dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNegativeClick(fragment);
                    }
                });
            }
            if (positiveText != null) {
                dialog.positiveView = addText(actions, positiveText, 16);
                dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPositiveClick(fragment);
                    }
                });
            }
            // Runs after both actions exist; with no typeface set they keep the default.
            for (android.widget.TextView action : new android.widget.TextView[]{dialog.positiveView, dialog.negativeView}) {
                if (action != null && actionTypeface != null) {
                    action.setTypeface(actionTypeface);
                }
            }
            return root;
        }

        /**
         * Sizes are in sp, the unit setTextSize(float) uses.
         */
        private static android.widget.TextView addText(LinearLayout parent, CharSequence text, int sizeSp) {
            android.widget.TextView view = new android.widget.TextView(parent.getContext());
            int padding = AppUtils.dpToPx(parent.getContext(), 8);
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(sizeSp);
            view.setText(text);
            parent.addView(view);
            return view;
        }
    }
}
