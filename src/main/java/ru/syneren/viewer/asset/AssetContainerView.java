/*
 * Keeps a set of AssetViews keyed by role string and decides which of them are attached as
 * children. With the default REMOVE behavior only the current role's view is attached:
 * setCurrentAssetByRole swaps it in and unload detaches it. With DO_NOTHING every view is attached
 * when added and stays. Loading, unloading and layout fan out over every stored view, and
 * mCurrentRole tracks which role was last shown.
 */
package ru.syneren.viewer.asset;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.thread.ThreadManager;
import ru.syneren.utils.view_group.ViewGroupUtils;

public class AssetContainerView extends FrameLayout {

    private static final String TAG = "AssetContainerView";
    private final static boolean DEBUG = DebugInfo.DEBUG_AssetContainerView;

    public enum OnUnload {
        REMOVE,
        DO_NOTHING,
    }


    private Map<String, AssetView> mAssetViewMap;
    private String mCurrentRole;
    private OnUnload mOnUnload;

    public AssetContainerView(Context context) {
        this(context, null);
    }

    public AssetContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAssetViewMap = new HashMap<>();
        mOnUnload = OnUnload.REMOVE;
    }

    /**
     * Call before addAsset, since addAsset attaches views only while the mode is DO_NOTHING; views
     * added under REMOVE stay detached until they become current.
     */
    public void setOnUnloadBehavior(OnUnload onUnload) {
        mOnUnload = onUnload;
    }


    public void addAll(List<AssetModel> models) {
        for (int i = 0; i < models.size(); i++) {
            AssetModel model = models.get(i);
            // Roles here are list positions as strings, so the third model gets role "2".
            addAsset(model, String.valueOf(i));
        }
    }

    public void addAllByRoles(Collection<AssetModel> models) {
        for (AssetModel model : models) {
            // Models sharing a tag map to one role, and the later one replaces the earlier in the
            // map.
            addAsset(model, model.tag);
        }
    }

    public Collection<AssetView> getAll() {
        // Returns the map's live values view, so it reflects assets added later.
        return mAssetViewMap.values();
    }


    public void layout(int w, int h) {
        for (AssetView view : mAssetViewMap.values()) {
            view.layout(w, h);
        }

        ViewGroup.LayoutParams layoutParams = ViewGroupUtils.getParams(w, h, getParent(), -1);
        setLayoutParams(layoutParams);
    }

    public void layoutBy(String byRole) {
        // The named role must be present, because its model's w and h size every view; the
        // container then wraps its content.
        AssetView layoutAssetView = get(byRole);
        for (AssetView view : mAssetViewMap.values()) {
            view.layout(layoutAssetView.model.w, layoutAssetView.model.h);
        }
        ViewGroup.LayoutParams params = ViewGroupUtils.getParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getParent(), -1);
        setLayoutParams(params);
    }


    public void addAsset(AssetModel model, String role) {
        AssetView assetView = new AssetView(getContext());
        assetView.setModel(model);

        if (mOnUnload == OnUnload.DO_NOTHING) {
            // Index 0 puts each new view first in drawing order, so later-added assets sit beneath
            // earlier ones.
            addView(assetView, 0);
        }
        mAssetViewMap.put(role, assetView);
    }

    public void load(int w, int h, int flags) {
        // HashMap keeps no role order, so views load in an unspecified sequence.
        for (String role : mAssetViewMap.keySet()) {
            load(role, w, h, flags);
        }
    }

    public void unload() {
        for (String role : mAssetViewMap.keySet()) {
            unload(role);
        }
    }

    private void load(String byRole, int w, int h, int flags) {
        if (DEBUG) ALog.i(TAG, "loading " + toString());
        if (mAssetViewMap.containsKey(byRole)) {
            final AssetView assetView = mAssetViewMap.get(byRole);
            assetView.load(w, h, flags);
        }
    }

    private void unload(String byRole) {
        if (mAssetViewMap.containsKey(byRole)) {
            final AssetView assetView = mAssetViewMap.get(byRole);

            assetView.unload();

            if (mOnUnload == OnUnload.REMOVE) {
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AssetContainerView.this.removeView(assetView);
                    }
                }, 0L, true, this);
            }
            // Clearing the current role means the next setCurrentAssetByRole call for this role
            // attaches its view again.
            if (byRole.equals(getCurrentRole())) {
                mCurrentRole = null;
            }
        }
    }

    public AssetView get(String byRole) {
        return mAssetViewMap.get(byRole);
    }

    public String getCurrentRole() {
        return mCurrentRole;
    }

    private synchronized void setCurrentRole(String role) {
        mCurrentRole = role;
    }


    /**
     * Switches only when some role is current and it differs from skipIfThisCurrentRole. With
     * current "1" and skip "0", role is shown; with current "0" or no current role, nothing
     * changes.
     */
    public synchronized void setCurrentRoleOrSkip(String role, String skipIfThisCurrentRole) {
        if (getCurrentRole() != null && !getCurrentRole().equals(skipIfThisCurrentRole)) {
            setCurrentAssetByRole(role);
        }
    }

    public void setCurrentAssetByRole(String role) {
        // Asking for the role already current does nothing, and a role missing from the map leaves
        // mCurrentRole as it was. role must not be null.
        if (!role.equals(mCurrentRole)) {

            if (mOnUnload == OnUnload.REMOVE) {
                AssetView currentAsset = get(mCurrentRole);
                if (currentAsset != null) {
                    removeView(currentAsset);
                }
            }

            if (mAssetViewMap.containsKey(role)) {
                AssetView assetView = mAssetViewMap.get(role);

                if (mOnUnload == OnUnload.REMOVE) {
                    addView(assetView);
                }
                setCurrentRole(role);
            }
        }
    }

    public int size() {
        return mAssetViewMap.size();
    }


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{ ");
        final List<Map.Entry<String, AssetView>> entries = new ArrayList<>(mAssetViewMap.entrySet());
        for (int i = 0; i < entries.size(); i++) {
            Map.Entry<String, AssetView> entry = entries.get(i);
            // Produces text such as "{ 0: AssetView@a ..., 1: AssetView@b ... }", with no comma
            // after the last entry.
            stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue().toString()).append(i != entries.size() - 1 ? ", " : "");
        }
        stringBuilder.append(" }");
        return stringBuilder.toString();
    }

}
