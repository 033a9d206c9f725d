/*
 * Hosts one issue full-screen. It reads the issue id from the launching intent and dismisses that
 * issue's notification. It then gives an IssueView an adapter that supplies the surrounding views,
 * the live orientation and the issue model loaded from the database. Lifecycle events are
 * forwarded to the IssueView and to the shared issue builder, which builds after setup and is
 * cleared on pause. Finishing tears the view down, forgets the opened issue and brings the
 * newsstand screen forward.
 */
package ru.syneren.viewer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.activeandroid.query.Select;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.browserview.PublisherActivity;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.purchase.rx.iab_helper_get.GoogleGetIabHelperRxAdapter;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.screen.ScreenSizeManager;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.viewer.builder.IssueBuilderSingleton;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.issue.IssueViewAdapter;
import ru.syneren.viewer.menu.MenuPager;
import ru.syneren.viewer.menu.MenuView;

public class ViewerActivity extends PublisherActivity {

    private static final String TAG = "ViewerActivity";

    private int mIssueId;
    private IssueView mIssueView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenSizeManager.initIfNeeded(this);
        // Defaults to -1 when the intent has no extra; the same value serves as the notification
        // id to cancel and as the key of the database query.
        mIssueId = getIntent().getIntExtra("issue_id_key", -1);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(mIssueId);
        setContentView(R.layout.activity_issue);
        ScreenUtils.hideStatusBar(this);
        findViewById(R.id.vgRoot).setBackgroundColor(AppInfo.interactiveBackground);

        mIssueView = (IssueView) findViewById(R.id.ai_issue_view);
        // The adapter is how IssueView reaches this activity: views are looked up by id on each
        // call rather than cached.
        mIssueView.setAdapter(new IssueViewAdapter() {
            @Override
            public View getDarkView() {
                return findViewById(R.id.ai_dark);
            }
            @Override
            public MenuPager getMenuPager() {
                return (MenuPager) findViewById(R.id.ai_menu_view_zoom_view);
            }

            @Override
            public boolean isLandscape() {
                return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            }

            @Override
            public IssueModel getIssueModel() {
                // Runs a fresh query by issueId on every call, so each caller sees the row as
                // currently stored.
                return new Select().from(IssueModel.class).where("issueId = ?", mIssueId).executeSingle();
            }

            @Override
            public View getHintView() {
                return findViewById(R.id.vh_container);
            }

            @Override
            public void finishActivity() {
                ViewerActivity.this.finish();
            }
        });

        // Called only after setAdapter, so the builder receives a fully wired IssueView.
        IssueBuilderSingleton.updateInstanceIfNeededAndGet(mIssueView).buildIfNeeded();

    }

    public void changeMenuShowed(View btn) {
        mIssueView.changeMenuShowed();
    }

    public void hideMenu(View btn) {
        mIssueView.setMenuSate(MenuView.MENU_HIDDEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is forwarded only once the IssueView reports it is initialised; changes
        // arriving earlier are not delivered.
        if (mIssueView != null && mIssueView.isInit()) {
            boolean isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            mIssueView.onOrientationChanged(isLandscape);
        }
    }

    @Override
    public void onPause() {
        if (mIssueView != null) {
            // The shared builder is cleared before the view; onResume only resumes the view, and
            // building is requested again from onCreate and from ArticleView page changes.
            IssueBuilderSingleton.updateInstanceIfNeededAndGet(mIssueView).clear();
            mIssueView.clear();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mIssueView != null) {
            mIssueView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIssueView != null) {
            mIssueView.resume();
        }
    }

    /**
     * The issue id from the intent, or -1 if none was passed.
     */
    public int getId() {
        return mIssueId;
    }

    public void onHintClick(View view) {
        mIssueView.hideHintIfNeeded();
    }

    @Override
    public void finish() {
        if (mIssueView != null) {
            mIssueView.destroy();
        }

        SavedInfo.remove(FN.OPENED_ISSUE_ID);

        // Any failure launching the newsstand is only logged, so super.finish() still runs;
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        try {
            if (AppInfo.newsstandClass != null) {
                Intent intent = new Intent(this, AppInfo.newsstandClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        } catch (Throwable ex) {
            ALog.e(TAG, ex);
        }

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The billing helper sees the result first; only results it does not claim reach the
            // superclass, and any exception from either path is logged and swallowed.
            if (GoogleGetIabHelperRxAdapter.Companion.handleActivityResult(requestCode, resultCode, data)) {
                ALog.i(TAG, "onActivityResult handled by IABUtil.");
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable ex) {
            ALog.e(TAG, ex);
        }
    }

    @Override
    public String toString() {
        return "ViewerActivity@" + mIssueId;
    }
}
