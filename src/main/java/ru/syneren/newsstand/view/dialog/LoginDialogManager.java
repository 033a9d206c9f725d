/*
 * Shows a login dialog and keeps only the latest one reachable through a static container, so
 * failures reported later can write into it or reopen it. A click checks the two fields, shows a
 * message in the error label, and passes non-empty input to the listener. Cancelling the dialog
 * clears the static reference, and handleException opens a new dialog when none is held.
 */
package ru.syneren.newsstand.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.newsstand.R;

public class LoginDialogManager {

    public interface OnLoginListener {
        void onLoginClick(String login, String pass);
    }

    @SuppressWarnings("unused")
    private static final String TAG = "LoginDialogManager";
    private static LoginDialogContainer sInstance;

    public static void show(final Activity activity, final OnLoginListener loginListener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_login, null);

        // The click handler below uses sInstance, which is assigned further down in this method,
        // before any later click can run it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).show();

        View btnView = dialogView.findViewById(R.id.tvLogin);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideError();
                // Cancelling is blocked while input is checked; a validation message then
                // re-enables it through showError.
                sInstance.setCancelable(false);
                EditText edLogin = (EditText) dialogView.findViewById(R.id.edLogin);
                EditText edPassword = (EditText) dialogView.findViewById(R.id.edPassword);
                String login = edLogin.getText().toString();
                String password = edPassword.getText().toString();
                // The login is checked first, so with both fields empty only the login message is
                // shown.
                if (login.equals("")) {
                    LoginDialogManager.showError(activity.getString(R.string.ld_err_enter_log));
                } else if (password.equals("")) {
                    LoginDialogManager.showError(activity.getString(R.string.ld_err_enter_pass));
                } else {
                    // The loading text goes through the error label, which makes the dialog
                    // cancellable again, so cancelling is blocked once more while the request runs.
                    LoginDialogManager.showError(activity.getString(R.string.loading));
                    sInstance.setCancelable(false);
                    loginListener.onLoginClick(login, password);
                }
            }
        });

        TextView tvError = (TextView) dialogView.findViewById(R.id.tvLoginError);

        // Replaces any earlier container, so only the most recently shown dialog is reachable
        // through the static methods.
        sInstance = new LoginDialogContainer(tvError, dialog);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface iDialog) {
                // Clearing the reference lets handleException open a fresh dialog next time.
                sInstance = null;
            }
        });
    }

    /**
     * cancel fires the cancel listener set in show, which also clears sInstance.
     */
    public static void cancelIfNeeded() {
        if (sInstance != null) {
            sInstance.cancel();
        }
    }

    /**
     * Every message written here leaves the dialog cancellable.
     */
    private static void showError(String description) {
        if (sInstance != null) {
            sInstance.showError(description);
            sInstance.setCancelable(true);
        }
    }

    private static void hideError() {
        if (sInstance != null) {
            sInstance.hideError();
        }
    }

    public static void handleException(String description, Activity activity, OnLoginListener loginListener) {
        // Does nothing unless AppInfo.isViewer is set; otherwise it makes sure a dialog is open
        // and shows the description in its label.
        if (AppInfo.isViewer) {
            if (sInstance == null) {
                show(activity, loginListener);
            }
            showError(description);
        }
    }
}
