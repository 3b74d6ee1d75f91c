/*
 * Base class for fragments. It builds a non-cancelable dialog with a transparent-backed
 * ProgressBar in onCreate and offers show and dismiss helpers for it, two toast helpers, and an
 * online check delegated to the host BaseActivity. Subclasses must call super.onCreate before
 * using the progress helpers; otherwise the dialog is null and the helpers do nothing.
 */
package com.brimedor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brimedor.BaseActivity;

public class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    public static String TAG = "HTQ";
    private ProgressBar progressBar;
    private Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(getActivity());
        progressBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        dialog = new Dialog(getActivity());
        dialog.setContentView(progressBar);
        // Back presses and outside taps cannot close the spinner; only dismissProgressDialog can.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog() {
        // This guards against showing the dialog twice or on a finishing activity. getActivity()
        // must be non-null, so the fragment has to be attached.
        if ((dialog != null) && !dialog.isShowing() && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    public void dismissProgressDialog() {
        if ((dialog != null) && dialog.isShowing() && !getActivity().isFinishing()) {
            dialog.dismiss();
        }
    }

    protected void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public boolean isOnline(boolean showMessage) {
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        return ((BaseActivity) getActivity()).isOnline(showMessage);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed for normal handling.
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
