package com.dalvodex.sms.announcer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the dialog that its builder describes. getView() holds the dialog's content, so callers
 * can read what was typed into it.
 */
public class SimpleDialogFragment extends DialogFragment {
    private Dialog.Builder builder;

    public static SimpleDialogFragment newInstance(Dialog.Builder builder) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.builder = builder;
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder.createDialog(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return builder.createView(this, (Dialog) getDialog());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The dialog takes the view from onCreateView in super.
        super.onActivityCreated(savedInstanceState);
        builder.onDialogBuilt((Dialog) getDialog());
    }
}
