/*
 * Holds one login AlertDialog together with its error label, so LoginDialogManager can show or
 * hide messages and toggle cancelling without reaching into the dialog's views.
 */
package ru.syneren.newsstand.view.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class LoginDialogContainer {

    private final TextView mErrorView;
    private final AlertDialog mDialog;

    public LoginDialogContainer(TextView errorView, AlertDialog dialog) {
        mErrorView = errorView;
        mDialog = dialog;
    }

    public void cancel() {
        mDialog.cancel();
    }

    public void showError(String error) {
        mErrorView.setText(error);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden label takes no room in the dialog layout.
     */
    public void hideError() {
        mErrorView.setVisibility(View.GONE);
    }

    public void setCancelable(boolean isCancelable) {
        mDialog.setCancelable(isCancelable);
    }
}
