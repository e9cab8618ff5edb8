/*
 * Base fragment for the app's sections. It holds an AppFragmentController, given by the
 * constructor or the setter, and gives subclasses a progress dialog and an information dialog that
 * reports its dismissal. showProgressDialog creates at most one progress dialog until
 * hideProgressDialog clears it, so repeated shows are ignored and the two calls work as a pair.
 */
package com.ixvatro.MdvCompanion.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.ixvatro.common.i18n.I18n;

/**
 * Base of the app's sections.
 */
public class MdvFragment extends Fragment {

    /**
     * Shows the sections; the running Companion4Activity is one.
     */
    public interface AppFragmentController {
    }

    public interface InformationDialogListener {
        void onInformationDialogDismissed();
    }

    protected String sectionTag;
    private AppFragmentController appFragmentController;
    private ProgressDialog progressDialog;

    /**
     * The system uses the no-argument constructor when it recreates a fragment after a restore, so
     * the controller is null until setAppFragmentController is called.
     */
    public MdvFragment() {
    }

    public MdvFragment(AppFragmentController appFragmentController) {
        this.appFragmentController = appFragmentController;
    }

    public AppFragmentController getAppFragmentController() {
        return appFragmentController;
    }

    public void setAppFragmentController(AppFragmentController appFragmentController) {
        this.appFragmentController = appFragmentController;
    }

    /**
     * Empty hook that subclasses override to build their views.
     */
    protected void initLayout() {
    }

    protected void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(getActivity(), null, null);
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that the next showProgressDialog creates a new dialog rather than being
            // skipped.
            progressDialog = null;
        }
    }

    /**
     * The listener runs on every dismissal, whether by the OK button or by back, and it is called
     * without a null check, so it must not be null.
     */
    protected void showInformationDialog(String message, final InformationDialogListener listener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(I18n.get("Ok"), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onInformationDialogDismissed();
                    }
                })
                .show();
    }
}
