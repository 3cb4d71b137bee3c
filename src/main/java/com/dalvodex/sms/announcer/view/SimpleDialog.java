package com.dalvodex.sms.announcer.view;

import android.content.Context;

/**
 * The dialog that SimpleDialog.Builder lays out: a message or a content layout with its actions.
 */
public class SimpleDialog extends Dialog {

    public SimpleDialog(Context context, int style) {
        super(context, style);
    }

    public static class Builder extends Dialog.Builder {

        public Builder(int styleId) {
            super(styleId);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        protected Dialog createDialog(Context context) {
            return new SimpleDialog(context, styleId);
        }
    }
}
