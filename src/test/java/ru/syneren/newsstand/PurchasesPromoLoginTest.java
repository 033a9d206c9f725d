/*
 * Robolectric tests of buying, promo codes and the login dialog, run in NewsstandActivity while
 * the content server rule is active. activate opens the promo dialog from the drawer, types a
 * code, confirms it, and then settles so the database and screen reflect the result. The login
 * test calls LoginDialogManager.show directly with a callback that records the login. This lets it
 * check that each validation message appears while the callback has not yet run.
 */
package ru.syneren.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.syneren.data.source.ContentServerRule;
import ru.syneren.newsstand.view.activity.NewsstandActivity;
import ru.syneren.newsstand.view.dialog.LoginDialogManager;
import ru.syneren.newsstand.view.menu.MenuAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchasesPromoLoginTest {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /**
     * The first issue's action text shows the price before a purchase and the download label once
     * the issue may be downloaded.
     */
    private static TextView firstAction(NewsstandActivity activity) {
        return (TextView) activity.findViewById(R.id.iivFirst).findViewById(R.id.tvAction);
    }

    private static void activate(NewsstandActivity activity, String code) throws InterruptedException {
        android.widget.ListView drawer = (android.widget.ListView) activity.findViewById(R.id.lvDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Clicks the drawer row whose id is PROMOCODE_ID. That opens the dialog read next as
            // the latest dialog.
            if (drawer.getAdapter().getItemId(i) == MenuAdapter.PROMOCODE_ID) drawer.performItemClick(null, i, MenuAdapter.PROMOCODE_ID);
        }
        // Cast to AlertDialog to reach the code field and the positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edPromocode)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartNewsstand.settle(activity);
    }

    @Test
    public void buyingWithTheStoreUnavailableShowsCanNotBuy() throws Exception {
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        assertEquals("$1.99", firstAction(activity).getText().toString());
        firstAction(activity).performClick();
        StartNewsstand.settle(activity);
        // The test expects the can_not_buy toast when the purchase cannot start.
        assertEquals(activity.getString(R.string.can_not_buy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPromoCodeMakesItsIssuesDownloadableAndAnUnknownOneDoesNot() throws Exception {
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        // An unknown code leaves issue 101 not bought. The accepted code then switches the first
        // issue's action to the download label.
        activate(activity, "NOPE");
        assertEquals(false, ru.syneren.data.entity.issue.IssueModel.get(101).isBought);
        activate(activity, "PROMO2024");
        assertEquals(activity.getString(R.string.item_download), firstAction(activity).getText().toString());
    }

    @Test
    public void theLoginDialogRefusesEmptyFields() throws Exception {
        NewsstandActivity activity = StartNewsstand.startNewsstand();
        final String[] sent = new String[1];
        // The lambda writes the login into a one-element array, which the test reads afterwards.
        LoginDialogManager.show(activity, (login, password) -> sent[0] = login);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With both fields empty, the login error shows first; with only the login filled, the
        // password error shows. The callback runs only when both fields are filled.
        dialog.findViewById(R.id.tvLogin).performClick();
        TextView error = (TextView) dialog.findViewById(R.id.tvLoginError);
        assertEquals(activity.getString(R.string.ld_err_enter_log), error.getText().toString());
        ((EditText) dialog.findViewById(R.id.edLogin)).setText("user@example.com");
        dialog.findViewById(R.id.tvLogin).performClick();
        assertEquals(activity.getString(R.string.ld_err_enter_pass), error.getText().toString());
        assertNull(sent[0]);
        ((EditText) dialog.findViewById(R.id.edPassword)).setText("secret");
        dialog.findViewById(R.id.tvLogin).performClick();
        assertEquals("user@example.com", sent[0]);
    }
}
