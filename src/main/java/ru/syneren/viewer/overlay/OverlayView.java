/*
 * Base class for a view laid over an article page: it reads its configuration from an
 * OverlayModel, sizes itself to the bounds for the current orientation, and runs configured action
 * groups when it is tapped or its page is entered. The expected order is setModel, setArticleView
 * and setOverlayContainer, then init, then loadIfNeeded, which lays the view out. Loads and page
 * enters are reference-counted with atomic counters so that nested or repeated calls act only on
 * the first and last. Actions are sent through the ArticleView to overlays looked up by id, which
 * can include this one.
 */
package ru.syneren.viewer.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.binding.MatchModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.data.entity.overlay.binding.OnEventModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.data.entity.overlay.event.EventModel;
import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.builder.memory.MemoryManager;

public abstract class OverlayView extends FrameLayout implements GestureReceiver, OnEventReceiver, MatchReceiver {
    private static final String TAG = "OverlayView";
    private static final boolean DEBUG = DebugInfo.DEBUG_OverlayView;
    private static final boolean DEBUG_Bounds = DebugInfo.DEBUG_OverlayView_Bounds;
    /**
     * Action group types are compared with equals in sendEvents; a group whose type matches
     * neither string runs nothing, yet sendEvents still returns true.
     */
    private static final String PARALLEL_ACTION_GROUP_TYPE = "parallel";
    private static final String SEQUENCE_ACTION_GROUP_TYPE = "sequence";
    /**
     * Only sequence groups treat this selector as a delay; inside a parallel group a sleep action
     * is sent to its target like any other action.
     */
    private static final String SLEEP_SELECTOR = "sleep";

    protected static final String STOP_SELECTOR = "stop";
    protected static final String START_SELECTOR = "start";
    protected static final String PAUSE_SELECTOR = "pause";

    protected static final String ENTER_VIEW_ONEVENT = "enterview";
    protected static final String CLICK_ONEVENT = "click";
    protected static final String DOUBLE_CLICK_ONEVENT = "doubleclick";
    public static final String VERTICAL_SWIPE_EVENT = "verticalSwipe";
    public static final String HORIZONTAL_SWIPE_EVENT = "horizontalSwipe";

    public static final String STATE_ATTR = "state";

    private static final int INFO_TYPE_ENTERS = 0;
    private static final int INFO_TYPE_LOADS = 1;
    private static final int INFO_TYPE_BOUNDS = 2;
    private static final int INFO_TYPE = INFO_TYPE_LOADS;


    private OverlayModel mModel;
    protected List<AssetModel> assetModels;
    protected Map<String, OnEventModel> onEventModels;
    protected Map<String, MatchModel> matchModels;
    protected  Map<String, EventModel> eventModels;

    /**
     * Gesture bits built in init from which onEvent keys exist; receiveMask() exposes them only
     * while the view is loaded and attached.
     */
    protected int receiveMask = 0;

    private OverlayContainer mOverlayContainer;
    private ArticleView mArticleView;


    /**
     * Count of outstanding loadIfNeeded calls not yet matched by unloadIfNeeded: loading happens
     * on the 0 to 1 step and unloading on the 1 to 0 step.
     */
    private AtomicInteger mUsagesCount = new AtomicInteger();
    /**
     * Count of page enters not yet matched by exits; only the first enter and the last exit
     * trigger work.
     */
    private AtomicInteger mEnterCount = new AtomicInteger();


    private volatile boolean mCurrentLandscape = false;
    private volatile boolean mIsOnEnterPageExecuted = false;
    /**
     * While true, isOnEnterPageExecuted reports false, so onEnterPage can run again on each first
     * enter without waiting for onPageChanged.
     */
    private volatile boolean mIsReenterReceiver = false;
    /**
     * Makes onBundleLoad run once per load cycle; unload clears it.
     */
    private volatile boolean mIsBundleLoad = false;

    /**
     * Set only after a layout has run, and required by isLoaded together with a matching
     * orientation.
     */
    private volatile boolean mWasLayout = false;
    private boolean mIsInit = false;
    private boolean mIsInVisibleState = true;


    /**
     * Bound to the main looper, so delayed sequence steps always resume on the main thread
     * whatever thread started the sequence.
     */
    private final Handler mSequenceHandler = new Handler(Looper.getMainLooper());

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayModel getModel() {
        return mModel;
    }

    /**
     * Must be called before init, which reads the onEvent, match and event maps from this model.
     */
    public void setModel(OverlayModel overlayModel) {
        this.mModel = overlayModel;
        this.assetModels = overlayModel.assetModels();
    }

    public void setArticleView(ArticleView articleView) {
        this.mArticleView = articleView;
    }

    public void setOverlayContainer(OverlayContainer overlayContainer) {
        this.mOverlayContainer = overlayContainer;
    }

    private synchronized void setOnEnterPageExecuted(boolean isOnEnterPageExecuted){
        mIsOnEnterPageExecuted = isOnEnterPageExecuted;
    }

    /**
     * A reenter receiver always reads as not executed, whatever the stored flag says.
     */
    private boolean isOnEnterPageExecuted(){
        return mIsOnEnterPageExecuted && !mIsReenterReceiver;
    }

    protected void setReenterReceiver(boolean state){
        mIsReenterReceiver = state;
    }

    protected void debugBounds() {
        setBackgroundColor(DebugInfo.getDebugOverlayColor(getModel().type));
    }

    /**
     * Needs the model and article view already set. Example: onEvent keys {click, enterview} give
     * a mask with only SINGLE_TAP_RECEIVER. Each match model registers this view for its target
     * and attr, and mIsInit is set last so layoutIfNeeded does nothing before this point.
     */
    public void init() {
        if(DEBUG_Bounds) {
            debugBounds();
        }
        getArticleView().registerOverlay(this);

        onEventModels = mModel.onEventModels();
        if(onEventModels.containsKey(CLICK_ONEVENT)) {
            receiveMask |= GestureReceiverConstants.SINGLE_TAP_RECEIVER;
        }
        if(onEventModels.containsKey(DOUBLE_CLICK_ONEVENT)) {
            receiveMask |= GestureReceiverConstants.DOUBLE_TAP_RECEIVER;
        }

        matchModels = mModel.matchModels();

        for(MatchModel matchModel : matchModels.values()) {
            getArticleView().registerMatchReceiver(matchModel.target, matchModel.attr, this);
        }

        eventModels = mModel.eventModels();

        mIsInit = true;
    }

    protected boolean isInit() {
        return mIsInit;
    }

    /**
     * True when exactly one usage remains, meaning the next unloadIfNeeded will unload.
     */
    public boolean needDetach() {
        return mUsagesCount.get() == 1;
    }

    protected boolean isLoaded(boolean landscape){
        return mWasLayout && mCurrentLandscape == landscape && mUsagesCount.get() != 0;
    }


    /**
     * Besides a nonzero enter count, this overlay's article must be the issue's current article
     * view.
     */
    protected boolean isEntered(){
        return mEnterCount.get() != 0 && mArticleView == mArticleView.getIssueView().getCurrentArticleView();
    }



    /**
     * The count rises even when has(landscape) is false. Example: portrait call with no portrait
     * bounds gives count 1 and returns false; a later landscape call makes it 2, not 1, so nothing
     * loads until the count returns to 0. Returns true only when load ran.
     */
    public boolean loadIfNeeded(boolean landscape, int mode) {
        boolean needed = mUsagesCount.incrementAndGet() == 1 && has(landscape);
        if(needed) {
            load(landscape, mode);
        }
        return needed;
    }

    /**
     * Unload runs on the 1 to 0 step even if the matching load was skipped because the orientation
     * had no bounds.
     */
    public boolean unloadIfNeeded() {
        boolean needed = mUsagesCount.decrementAndGet() == 0;
        if(needed) {
            unload();
        }
        return needed;
    }

    protected boolean isHorizontalSwipeEnabled() {
        return eventModels != null && eventModels.containsKey(HORIZONTAL_SWIPE_EVENT);
    }

    protected boolean isVerticalSwipeEnabled() {
        return eventModels != null && eventModels.containsKey(VERTICAL_SWIPE_EVENT);
    }

    /**
     * Example: enter count goes 0 to 1 while laid out in the current orientation and not yet
     * executed, so onEnterPage runs; an overlapping enter taking it to 2 does nothing. If the view
     * was not loaded at that moment, onBundleLoad can run onEnterPage later.
     */
    public void onEnterPageIfNeeded(){
        boolean landscape = getCurrentLandscape();
        boolean loaded = isLoaded(landscape);
        boolean enterPageExecuted = isOnEnterPageExecuted();
        boolean isEnter = mEnterCount.incrementAndGet() == 1 && loaded && !enterPageExecuted;
        if(isEnter) {
            onEnterPage();
        }
        if(DEBUG) ALog.i(TAG, "onEnter ev %s enterCount=%d, isLoaded=%b, isOnEnterPageExecuted=%b", getModel().getTypeAndIdString(), mEnterCount.get(), loaded, enterPageExecuted);
    }

    public void onExitPageIfNeeded(){
        boolean enterPageExecuted = isOnEnterPageExecuted();
        // The counter is decremented unconditionally, so exit calls must mirror enter calls.
        // onExitPage runs only if onEnterPage actually ran; the flag is read as set, since
        // isOnEnterPageExecuted always reports false for a reenter receiver.
        boolean isEnter = mEnterCount.decrementAndGet() == 0 && mIsOnEnterPageExecuted;
        if(isEnter){
            onExitPage();
        }
        if(DEBUG) ALog.i(TAG, "onExit ev %s enterCount=%d, isOnEnterPageExecuted=%b", getModel().getTypeAndIdString(), mEnterCount.get(), enterPageExecuted);
    }

    /**
     * Clearing the flag lets the next first enter fire the enterview actions again.
     */
    public void onPageChanged(){
        setOnEnterPageExecuted(false);
        if(DEBUG) ALog.i(TAG, "onChange ev %s enterCount=%d", getModel().getTypeAndIdString(), mEnterCount.get());
    }

    protected void load(boolean landscape, int mode) {
        if(DEBUG) ALog.i(TAG, "loading " + toString());
        // Subclasses extend loading; this base step only applies the layout.
        layoutIfNeeded(landscape);
    }

    protected void unload() {
        // Clearing the flag lets onBundleLoadIfNeeded run again after the next load.
        setIsBundleLoad(false);
    }

    /**
     * Posts onExitPage to the UI thread when entered, without changing the enter count or the
     * executed flag.
     */
    public void sendExitOnUnload() {
        if(DEBUG) ALog.t(TAG, "onUnloadExit %s", toString());
        if(isEntered()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onExitPage();
                }
            });
        }
    }

    public void layoutIfNeeded(boolean landscape) {
        if (isInit()) {
            layout(landscape);
            // The orientation is recorded only after layout, and isLoaded compares against it.
            mCurrentLandscape = landscape;
            mWasLayout = true;
        }
    }
    /**
     * Assumes bounds exist for this orientation, as load is reached only when has() is true. The
     * view is grown by one pixel on each side: bounds x=100, y=50, w=200, h=80 with offsets 10 and
     * 20 give a 202 by 82 view at left margin 109 and top margin 69.
     */
    protected void layout(boolean landscape) {
        OverlayBoundsModel bounds = getBoundModel(landscape);
        int offsetX = mOverlayContainer.getOffsetX(landscape);
        int offsetY = mOverlayContainer.getOffsetY(landscape);

        LayoutParams params = new LayoutParams(bounds.w + 2, bounds.h + 2);
        params.setMargins((int) bounds.x - 1 + offsetX,
                (int) bounds.y - 1 + offsetY, 0, 0);
        setLayoutParams(params);
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        sendEvents(CLICK_ONEVENT);
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
        sendEvents(DOUBLE_CLICK_ONEVENT);
    }

    @Override
    public boolean onScale(float focusX, float focusY, float p) {
        return false;
    }

    @Override
    public void onScaleEnd() {
    }

    /**
     * Looks up the OnEventModel for the event type and runs its actions as a sequence or in
     * parallel; returns true whenever a model exists for the type, false when none exists or init
     * has not run.
     */
    public boolean sendEvents(String eventType) {
        if(onEventModels != null && onEventModels.containsKey(eventType)) {
            OnEventModel eventModel = onEventModels.get(eventType);

            if(DEBUG) ALog.i(TAG, "send events %s %s", eventType, getModel().getTypeAndIdString());

            if(eventModel.actionGroupType.equals(SEQUENCE_ACTION_GROUP_TYPE)) {
                sequenceStep(eventModel.onEventActionModels.iterator());
            }

            if(eventModel.actionGroupType.equals(PARALLEL_ACTION_GROUP_TYPE)) {
                parallelStep(eventModel.onEventActionModels.iterator());
            }

            return true;
        }

        return false;
    }

    /**
     * Recurses through the shared iterator. A sleep action posts the rest of the sequence after
     * time seconds converted to milliseconds, e.g. 0.5 gives 500 ms; a missing time gives 0, still
     * posted and so asynchronous. Other actions are sent and the next step runs at once on the
     * same thread.
     */
    private void sequenceStep(final Iterator<OnEventActionModel> iterator) {
        if(iterator.hasNext()) {
            OnEventActionModel actionModel = iterator.next();
            if(actionModel.selector.equals(SLEEP_SELECTOR)) {
                int time = (int)(actionModel.params.optDouble("time", 0) * 1000);

                mSequenceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sequenceStep(iterator);
                    }
                }, time);
            } else {
                sendEvent(actionModel);
                sequenceStep(iterator);
            }
        }
    }

    /**
     * Sends every action synchronously in list order; sleep is not treated specially here.
     */
    private void parallelStep(final Iterator<OnEventActionModel> iterator) {
        if(iterator.hasNext()) {
            OnEventActionModel actionModel = iterator.next();
            sendEvent(actionModel);
            parallelStep(iterator);
        }
    }

    /**
     * The target comes from the action's "target" parameter, or defaults to this overlay's own id;
     * ids the article view cannot resolve are ignored.
     */
    private void sendEvent(OnEventActionModel actionModel) {
        String target;

        if(actionModel.params.has("target")) {
            target = actionModel.params.optString("target");
        } else {
            target = mModel.overlayId;
        }

        if(DEBUG) ALog.i(TAG, "send event %s (%s -> %s)", actionModel.selector, getModel().getTypeAndIdString(), target);

        OnEventReceiver eventReceiver = getArticleView().getOverlayById(target);
        if(eventReceiver != null) {
            eventReceiver.receiveOnEvent(actionModel);
        }
    }

    @Override
    public boolean handleEvent(float startX, float startY, float previousX, float previousY, long touchTime, boolean horDirection, MotionEvent e) {
        return false;
    }

    /**
     * Returns 0 unless loaded in the current orientation and attached to a parent, so gesture
     * dispatch skips detached or unlaid overlays.
     */
    @Override
    public int receiveMask() {
        boolean landscape = getCurrentLandscape();
        return (isLoaded(landscape)  && getParent() != null) ? receiveMask : 0;
    }

    @Override
    public void receiveMatch(Pair<String, String> matchShared) { }

    @Override
    public void receiveOnEvent(OnEventActionModel actionModel) {
    }

    /**
     * The enterview actions are sent before the flag is set, so the flag is still false while they
     * run.
     */
    protected void onEnterPage() {
        sendEvents(ENTER_VIEW_ONEVENT);
        setOnEnterPageExecuted(true);
    }

    protected void onExitPage() {
        if(DEBUG) ALog.i(TAG, "onExitPage %s ", getModel().getTypeAndIdString());
        // Reset happens only when the article model has smoothScrolling off; the base reset does
        // nothing.
        if(!mArticleView.getModel().smoothScrolling){
            reset();
        }
    }

    public void reset(){

    }

    public long getMemorySize(boolean landscape, int mode) {
        return mModel.getMemorySize(mode, landscape);
    }

    /**
     * An orientation is supported only when the model has bounds for it.
     */
    public boolean has(boolean landscape){
        return landscape && mModel.landscapeBounds != null || !landscape && mModel.portraitBounds != null;
    }

    private synchronized void setIsBundleLoad(boolean is){
        mIsBundleLoad = is;
    }

    private boolean isBundleLoad(){
        return mIsBundleLoad;
    }

    /**
     * Runs onBundleLoad once per load cycle; unload clears the flag.
     */
    public void onBundleLoadIfNeeded(){
        if (!isBundleLoad()){
            onBundleLoad();
            setIsBundleLoad(true);
        }
    }

    /**
     * Covers a page that was entered before its content finished loading: the enterview actions
     * run now if they have not run yet.
     */
    protected void onBundleLoad(){
        if (isEntered() && !isOnEnterPageExecuted()){
            onEnterPage();
        }
    }

    public boolean getCurrentLandscape() {
        return mCurrentLandscape;
    }

    protected ArticleView getArticleView() {
        return mArticleView;
    }

    protected OverlayBoundsModel getBoundModel(boolean landscape){
        return landscape ? getModel().landscapeBounds : getModel().portraitBounds;
    }

    public void setInVisibleState(boolean isInVisibleState) {
        mIsInVisibleState = isInVisibleState;
    }

    public boolean isInVisibleState() {
        return mIsInVisibleState;
    }

    /**
     * Hidden overlays never contain a point, and a missing bounds model gives false.
     */
    protected boolean isPointInOverlayBounds(int x, int y, boolean currentLandscape) {
        OverlayBoundsModel boundsModel = getBoundModel(currentLandscape);
        return isInVisibleState() && boundsModel != null && boundsModel.isPointInOverlayBounds(x, y);
    }

    public boolean isCenterInBounds(int x, int y, int w, int h, boolean currentLandscape) {
        OverlayBoundsModel boundsModel = getBoundModel(currentLandscape);
        return boundsModel != null && boundsModel.isCenterInBounds(x, y, w, h);
    }

    public boolean isIntersectsWithBounds(int x, int y, int w, int h, boolean currentLandscape) {
        OverlayBoundsModel boundsModel = getBoundModel(currentLandscape);
        return boundsModel != null && boundsModel.isIntersectsWithBounds(x, y, w, h);
    }

    private boolean isReceiver(int mask, MotionEvent event, boolean currentLandscape) {
        // A gesture is claimed only when the mask matches, the touch lies inside the bounds and
        // the overlay is visible.
        return (GestureReceiverConstants.isReceiver(this, mask)) && isPointInOverlayBounds((int)event.getX(), (int)event.getY(), currentLandscape) && isInVisibleState();
    }

    public GestureReceiver getReceiver(int mask, MotionEvent event, boolean currentLandscape) {
        return isReceiver(mask, event, currentLandscape) ? this : null;
    }

    protected void runOnUiThread(Runnable runnable) {
        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity)getContext();
        activity.runOnUiThread(runnable);
    }

    @Override
    public String toString() {
        String s = getModel().getTypeAndIdString();
        boolean landscape = getCurrentLandscape();
        // Memory size is reported for mode 0 in the last recorded orientation.
        s = String.format(Locale.getDefault(), "%s usagesCount=%d, memorySize=%s", s, mUsagesCount.get(), MemoryManager.getMemorySizeString(getMemorySize(landscape, 0)));
        return s;
    }
}
