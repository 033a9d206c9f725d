/*
 * Builds the issue menu: a horizontally paged strip of scrubber thumbnails with a seek bar, a
 * title and a description, plus a footer with a home button and page number when AppInfo enables
 * it. addScrubbers creates scrubber views for each orientation an article has and registers their
 * strip indices in MenuIndexAdapter. layout then places the current orientation's list between two
 * spacer views, so strip page N shows scrubber N-1. Taps, swipes and seek-bar drags select a
 * scrubber through onSelected. update shows the article text and keeps only the scrubbers near the
 * current index loaded, and updateFromViewer moves the strip to follow the reader.
 */
package ru.syneren.viewer.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.article.ArticleAssetModel;
import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.utils.custom_views.zoom_view.ZoomView;
import ru.syneren.utils.custom_views.zoom_view.ZoomViewController;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.screen.ScreenSizeManager;
import ru.syneren.viewer.R;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.menu.dep_scrubber.DepScrubberView;

public class MenuView extends LinearLayout {

    private static final String TAG = MenuView.class.getSimpleName();

    // Без футера состояние MENU_FOOTER_SHOWED совпадает с MENU_BODY_SHOWED
    public final static int MENU_BODY_SHOWED   = 0;
    public final static int MENU_FOOTER_SHOWED = AppInfo.returnInNewsstandInIssueMenuEnabled ? 1 : 0;
    /**
     * In both configurations MENU_HIDDEN is the value right after MENU_FOOTER_SHOWED, so it is
     * always the last state.
     */
    public final static int MENU_HIDDEN        = AppInfo.returnInNewsstandInIssueMenuEnabled ? 2 : 1;

    /**
     * Filled by addAndRegister and read by updateFromViewer to turn a reader position into a strip
     * index.
     */
    private MenuIndexAdapter mMenuIndexAdapter = new MenuIndexAdapter();
    private IssueView        mIssueView;
    private View             mBody;
    private View             mFooter;

    // Быстрые ссылки на часто используемые элементы
    private ZoomViewController mZoomView;
    private LinearLayout  mLayout;
    private ImageView     mSelection;
    private TextView      mTitle;
    private TextView      mDescription;
    private SeekBar       mSeek;
    private View          mCross;
    private View          mHome;
    private TextView      mPageNumber;

    private int         mOffscreenOffset;  // Поддерживаем в загруженном состоянии сколько-то за пределами экрана
    /**
     * Index last shown by update; lets repeated scroll events skip the work for an unchanged
     * index.
     */
    private int         mMenuIndex = MenuIndexAdapter.INVALID_INDEX;
    /**
     * Orientation of the last layout; every listener uses it to choose the scrubber list, so it
     * must match what the strip shows.
     */
    private boolean     mLandscape;
    /**
     * Scrubber lists keyed by orientation. Both keys are filled in the constructor, so get never
     * returns null.
     */
    private Map<Boolean, List<DepScrubberView>> mScrubberViews = new HashMap<Boolean, List<DepScrubberView>>();

    public MenuView(IssueView issueView, Context context) {
        this(issueView, context, null);
    }

    public MenuView(IssueView issueView, Context context, AttributeSet _attrs) {
        super(context, _attrs);

        mScrubberViews.put(true, new ArrayList<DepScrubberView>());
        mScrubberViews.put(false, new ArrayList<DepScrubberView>());

        mIssueView = issueView;
        setOrientation(LinearLayout.VERTICAL);

        // The context must be an Activity: it is cast here for the inflater and again by the home
        // button and by unload.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        mBody = inflater.inflate(R.layout.view_menu_body, this, false);
        addView(mBody);

        if (AppInfo.returnInNewsstandInIssueMenuEnabled) {
            mFooter = inflater.inflate(R.layout.view_menu_footer, this, false);
            addView(mFooter);
        }

        mZoomView = (ZoomViewController)mBody.findViewById(R.id.vim_zoom_view);
        mZoomView.setPagingEnabled(true);
        mZoomView.setVerticalScrollingEnabled(false);
        mZoomView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The strip moves to the tapped page before the matching scrubber is selected and
                // the menu is hidden.
                mZoomView.setPage(position, true, true, true, false, false);
                List<DepScrubberView> scrubberViews = mScrubberViews.get(mLandscape);
                // Page 0 is the leading spacer, so position 1 maps to scrubber 0; the clamp keeps
                // a tap on either spacer on the nearest real scrubber. An empty list selects
                // nothing.
                int menuIndex = Math.max(0, Math.min(position - 1, scrubberViews.size() - 1));

                if (menuIndex < scrubberViews.size()) {
                    DepScrubberView scrubbeView = scrubberViews.get(menuIndex);
                    scrubbeView.onSelected();
                }

                // Any tap hides the menu, even when the list was empty and nothing was selected.
                mIssueView.setMenuSate(MENU_HIDDEN);
            }
        });
        mZoomView.setOnPageChangeListener(new ZoomView.OnPageChangeListener() {
            @Override
            public void pageChanged(int page, boolean fromswipe) {
                if (fromswipe) {
                    List<DepScrubberView> scrubberViews = mScrubberViews.get(mLandscape);
                    // Same page-to-index shift as for taps. The leading spacer is clamped to
                    // scrubber 0, and the trailing spacer falls past the list end and selects
                    // nothing. Example: with 5 scrubbers, page 6 gives subpos 5, which is skipped.
                    int subpos = Math.max(0, page - 1);
                    if (subpos >= 0 && subpos < scrubberViews.size()) {
                        DepScrubberView scrubbeView = scrubberViews.get(subpos);
                        scrubbeView.onSelected();
                    }
                }

                // Progress is page minus one. For page 0 this is -1, which ProgressBar clamps to
                // its minimum.
                mSeek.setProgress(page - 1);
            }
        });
        mZoomView.setOnScrollListener(new ZoomView.OnScrollListener() {
            @Override
            public void scrolled(int x, int y, int minX, int minY, int maxX, int maxY) {
                // Runs continuously while scrolling, so it does not force a reload; update returns
                // early while the index stays the same.
                int page = mZoomView.getPage();
                update(page - 1, false);
            }
        });

        mLayout = (LinearLayout)mBody.findViewById(R.id.vim_layout);
        mSelection = (ImageView)mBody.findViewById(R.id.vim_selection);
        mTitle = (TextView)mBody.findViewById(R.id.vim_title);
        mDescription = (TextView)mBody.findViewById(R.id.vim_description);
        mSeek = (SeekBar)mBody.findViewById(R.id.vim_seek);
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                if (fromUser) {
                    // During a drag the strip and the text follow the thumb, but no scrubber is
                    // selected until the thumb is released.
                    mZoomView.setPage(progress + 1, true, true, true, false, false);
                    update(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // On release the strip moves to the final position with the shorter setPage form,
                // and that scrubber is selected.
                mZoomView.setPage(progress+ 1, true, true);
                List<DepScrubberView> scrubberViews = mScrubberViews.get(mLandscape);
                // The seek max set in layout() keeps progress inside the scrubber list, except for
                // an empty list, where the max is clamped to 0 and nothing is selected.
                if (progress < scrubberViews.size()) {
                    DepScrubberView scrubbeView = scrubberViews.get(progress);
                    scrubbeView.onSelected();
                }
            }
        });
        mCross = mBody.findViewById(R.id.vim_cross);
        mCross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIssueView.setMenuSate(MENU_HIDDEN);
            }
        });

        if (mFooter != null) {
            // The home button finishes the hosting Activity.
            mHome = mFooter.findViewById(R.id.vim_home);
            mHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).finish();
                }
            });

            mPageNumber = (TextView) mFooter.findViewById(R.id.vim_page_number);
        }

        // A blank child as tall as the body and footer together is appended after both of them.
        View view = new View(getContext());
        int bodyHeight = getResources().getDimensionPixelSize(R.dimen.menu_body_h);
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.menu_footer_h);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bodyHeight + footerHeight));
        addView(view);
    }

    public void updateFromViewer(int aPos, int aSubPos) {
        // Reads the orientation from the issue view rather than mLandscape, so the lookup matches
        // the screen even before layout runs again.
        boolean isLandscape = mIssueView.isLandscape();
        int menuIndex = mMenuIndexAdapter.get(aPos, aSubPos, isLandscape);
        if (menuIndex != MenuIndexAdapter.INVALID_INDEX) {
            // Strip page is index plus one for the leading spacer. A position with no scrubber
            // leaves the menu unchanged. Example: article 2 page 0 registered at index 4 moves to
            // page 5.
            mZoomView.setPage(menuIndex + 1, true, false, true);
            update(menuIndex, true);
        }
    }

    private void update(int menuIndex, boolean forceReload) {
        // Skips a repeated index unless forced; updateFromViewer forces a reload so the text
        // refreshes after the view's data changes.
        if (menuIndex == mMenuIndex && !forceReload) {
            return;
        }

        List<DepScrubberView> scrubberViews = mScrubberViews.get(mLandscape);

        // Out-of-range indices are ignored, including the -1 that scrolling onto the leading
        // spacer produces.
        if (menuIndex < 0 || menuIndex >= scrubberViews.size()) {
            return;
        }

        int aPos = scrubberViews.get(menuIndex).getArticleIndex();
        // The title and description come only from an article view that is already downloaded;
        // otherwise placeholders are shown.
        ArticleView view = mIssueView.getArticleViewIfDownloaded(aPos);
        if (view != null) {
            if (mTitle != null) {
                mTitle.setText(view.getModel().title);
            }
            if (mDescription != null) {
                mDescription.setText(view.getModel().description);
            }
        } else {
            if (mTitle != null) {
                mTitle.setText("???");
            }
            if (mDescription != null) {
                mDescription.setText("???");
            }
        }

        String pattern = getResources().getString(R.string.menu_page_number_format);
        if (mPageNumber != null) {
            // One-based page text: index 4 of 10 scrubbers passes 5 and 10 to the format string.
            String text = String.format(pattern, menuIndex + 1, scrubberViews.size());
            mPageNumber.setText(text);
        }

        // Load nearby scrubbers, unload offscreen ones
        for (int i = 0; i < scrubberViews.size(); i++) {
            DepScrubberView scrubberView = scrubberViews.get(i);

            try {
                // Keeps a window of mOffscreenOffset on each side loaded. Example: offset 9 and
                // index 20 load scrubbers 11 to 29 and unload all others. A failure is logged per
                // scrubber so the loop goes on.
                if (i <= menuIndex + mOffscreenOffset && i >= menuIndex - mOffscreenOffset) {
                    scrubberView.load();
                } else {
                    scrubberView.unload();
                }
            } catch (Throwable t) {
                ALog.e(TAG, t);
            }
        }

        // Recorded only after a full update, so early returns keep the previous index.
        mMenuIndex = menuIndex;
    }

    public void setPage(int page, boolean smoothScroll) {
        // Converts a scrubber index to a strip page by skipping the leading spacer.
        mZoomView.setPage(page + 1, true, smoothScroll, true);
    }

    /**
     * Чтобы не инициализировать каждый раз, когда показывается меню, уже
     * созданные скрабберы, для каждой issueOrientacion хранятся в hashmap.
     */
    public void layout() {
        boolean isLandscape = mIssueView.isLandscape();
        layout(isLandscape, true);
    }

    public void layout(boolean isLandscape, boolean force) {
        // The two-argument form skips relayout for an unchanged orientation; layout() always
        // forces it.
        if (mLandscape == isLandscape && !force) {
            return;
        }

        // Detaches the previous orientation's scrubbers from the strip, while their list in
        // mScrubberViews still holds them for later reuse.
        mLayout.removeAllViews();

        IssueBoundsModel boundsModel = mIssueView.getModel().getBoundsModel(isLandscape);

        int length = ScreenSizeManager.getScreenWidth(isLandscape, true);
        int scrubberHeight = getResources().getDimensionPixelSize(R.dimen.menu_scrubber_h);
        // Width follows the issue page aspect ratio plus 10 px. Example: height 100 with viewW 768
        // and viewH 1024 gives 75 + 10 = 85.
        int scrubberWidth  = (int)((float)scrubberHeight * boundsModel.viewW / boundsModel.viewH) + 10;
        int visibleCount = length / scrubberWidth;

        // Example: screen length 1280 and width 85 give 15 visible scrubbers, so update keeps 15 /
        // 2 + 2 = 9 loaded on each side.
        mOffscreenOffset = visibleCount / 2 + 2;

        mZoomView.setLayoutParams(new FrameLayout.LayoutParams(length, scrubberHeight));
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Следующие 3 абзаца для того, чтобы при свайпе вперед-назад первый и последний скрабберы были по центру
        int space = (length - scrubberWidth) / 2;
        ImageView first = new ImageView(getContext());
        first.setLayoutParams(new LayoutParams(space, scrubberHeight));
        mLayout.addView(first);

        List<DepScrubberView> scrubberViews = mScrubberViews.get(isLandscape);
        for (DepScrubberView scrubbeView : scrubberViews) {
            mLayout.addView(scrubbeView);
        }

        ImageView last = new ImageView(getContext());
        last.setLayoutParams(new LayoutParams(space, scrubberHeight));
        mLayout.addView(last);

        // Подстраиваем выделитель под ширину и положение скраббера
        MarginLayoutParams params = (MarginLayoutParams)mSelection.getLayoutParams();
        // The marker starts at the spacer width, 5 px to the left, and matches the scrubber width,
        // so it frames the scrubber at the current page.
        params.leftMargin = space - 5;
        params.width = scrubberWidth;
        mSelection.requestLayout();

        // Runs after every child is added, so the strip pages over the new contents starting from
        // the spacer offset.
        mZoomView.init();
        mZoomView.setZeroDot(space);
        // With one page per child, the two spacers and one more are subtracted to get the last
        // scrubber index. Example: 10 scrubbers give 12 pages and a max of 9.
        mSeek.setMax(mZoomView.getPagesCount() - 3);

        // Set last, after the strip is rebuilt, so listeners switch lists only once the new
        // scrubbers are in place.
        mLandscape = isLandscape;
    }

    public void addScrubbers(int articlePos, ArticleModel articleModel) {
        // Menu indices follow call order, so articles must be added in reading order for the strip
        // to match the issue.
        List<AssetModel> scrubbers = getScrubberAssetModels(articleModel);

        // An article missing one orientation adds nothing to that orientation's list.
        if (articleModel.hasLandscape()) {
            List<DepScrubberView> views = getScrubbers(articlePos, articleModel, scrubbers, true);
            addAndRegister(views, true);
        }

        if (articleModel.hasPortrait()) {
            List<DepScrubberView> views = getScrubbers(articlePos, articleModel, scrubbers, false);
            addAndRegister(views, false);
        }
    }

    private void addAndRegister(List<DepScrubberView> views, boolean landscape) {
        List<DepScrubberView> scrubberViews = mScrubberViews.get(landscape);
        for (DepScrubberView scrubbeView : views) {
            // The list size before each add is the new index, so indices run 0, 1, 2 without gaps
            // in each orientation.
            int menuIndex = scrubberViews.size();
            mMenuIndexAdapter.register(scrubbeView, menuIndex, landscape);
            scrubberViews.add(scrubbeView);
        }
    }

    private List<DepScrubberView> getScrubbers(int aPos, ArticleModel articleModel, List<AssetModel> articleScrubberModels, boolean isLandscape) {
        IssueBoundsModel boundsModel = mIssueView.getModel().getBoundsModel(isLandscape);

        int scrubberHeight = getResources().getDimensionPixelSize(R.dimen.menu_scrubber_h);
        // Same width formula as in layout, so the views match the slots and the selection marker.
        int scrubberWidth  = (int)((float)scrubberHeight * boundsModel.viewW / boundsModel.viewH) + 10;

        List<DepScrubberView> views;
        // Horizontal articles get one scrubber per matching asset with sub positions 0, 1, 2 and
        // so on; vertical articles get only the first matching asset, at sub position 0.
        if (articleModel.isHorizontalLayout) {
            views = getScrubbersHorizontal(scrubberWidth, scrubberHeight, aPos, articleScrubberModels, isLandscape);
        } else {
            views = getScrubbersVertical(scrubberWidth, scrubberHeight, aPos, articleScrubberModels, isLandscape);
        }
        return views;
    }


    private List<DepScrubberView> getScrubbersVertical(int scrubberWidth, int scrubberHeight, int aPos, List<AssetModel> articleScrubberModels, boolean isLandscape) {
        AssetModel model = null;
        for (AssetModel scrubberModel : articleScrubberModels) {
            if (scrubberModel.landscape == isLandscape) {
                model = scrubberModel;
                break;
            }
        }

        List<DepScrubberView> views;

        if (model == null) {
            // The empty list is only read by addAndRegister.
            views = Collections.emptyList();
        } else {
            views = new ArrayList<>();
            DepScrubberView scrubberView = new DepScrubberView(scrubberWidth, scrubberHeight, model.path, aPos, 0, mIssueView, getContext());
            views.add(scrubberView);
        }
        return views;
    }

    private List<DepScrubberView> getScrubbersHorizontal(int scrubberWidth, int scrubberHeight, int aPos, List<AssetModel> articleScrubberModels, boolean isLandscape) {
        List<DepScrubberView> views = new ArrayList<>();
        int aSubPos = 0;
        for (AssetModel scrubberModel : articleScrubberModels) {
            if (scrubberModel.landscape == isLandscape) {
                DepScrubberView scrubberView = new DepScrubberView(scrubberWidth, scrubberHeight, scrubberModel.path, aPos, aSubPos, mIssueView, getContext());
                views.add(scrubberView);
                aSubPos++;
            }
        }
        return views;
    }

    private List<AssetModel> getScrubberAssetModels(ArticleModel articleModel) {
        // Loads assets tagged scrubber that are linked to this article; grouping by asset id keeps
        // one row per asset when the joins repeat rows. Sub positions follow the order the query
        // returns them in.
        List<AssetModel> articleScrubberModels  =  new Select()
                .from(AssetModel.class)
                .innerJoin(ArticleAssetModel.class)
                .on("AssetModel.ArticleAssetModel = ArticleAssetModel.Id")
                .innerJoin(ArticleModel.class)
                .on("ArticleAssetModel.ArticleModel = ?", articleModel.getId())
                .where("tag = ?", "scrubber")
                .groupBy("AssetModel.Id")
                .execute();
        return articleScrubberModels;
    }

    /**
     * Выгружает все скрабберы обеих ориентаций
     */
    public void unload() {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                List<DepScrubberView> scrubberViews = new ArrayList<DepScrubberView>();
                scrubberViews.addAll(mScrubberViews.get(true));
                scrubberViews.addAll(mScrubberViews.get(false));

                for (DepScrubberView scrubbeView : scrubberViews) {
                    scrubbeView.unload();
                }
            }
        });
    }
}
