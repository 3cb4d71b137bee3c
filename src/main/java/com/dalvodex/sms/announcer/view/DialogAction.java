package com.dalvodex.sms.announcer.view;

import android.content.DialogInterface;

/**
 * Hands each click of a dialog button on to the wrapped listener.
 */
public final class DialogAction implements DialogInterface.OnClickListener {
    private final DialogInterface.OnClickListener listener;

    private DialogAction(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public static DialogAction wrap(DialogInterface.OnClickListener listener) {
        return new DialogAction(listener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(dialog, which);
    }
}
