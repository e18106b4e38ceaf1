/*
 * Wraps a ProgressDialog in a DialogFragment whose message comes from a string resource id that
 * newInstance stores in the arguments. Because the id lives in the arguments, onCreateDialog can
 * build the same message again when the fragment is recreated.
 */
package com.alderen.proshop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int msgId) {
        ProgressDialogFragment frag = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putInt("msgId", msgId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int msgId = getArguments().getInt("msgId");
        ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setMessage(getActivity().getResources().getString(msgId));
        return dialog;
    }
}
