package ru.syneren.data.entity.overlay;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.overlay.binding.MatchModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.data.entity.overlay.binding.OnEventModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.data.entity.overlay.event.EventModel;
import ru.syneren.data.entity.overlay.state.StateModel;

/**
 * An interactive element on an article's pages. A top-level overlay has articleModel set; a child
 * of a "container" has its container in overlayModel instead.
 */
@Table(name = "OverlayModel")
public class OverlayModel extends Model {

    /** Unique within the article; the target of onEvent actions and matches. */
    @Column public String overlayId;
    /** audio, button, container, hyperlink, image, imagepan, 360, panorama, video, webview (OverlayFabric). */
    @Column public String type;
    /** Bounds in the article's content, in view pixels; null where the overlay is not shown. */
    @Column public OverlayBoundsModel landscapeBounds;
    @Column public OverlayBoundsModel portraitBounds;

    @Column public String videoUrl;
    @Column public String audioUrl;
    @Column public String webViewUrl;
    @Column public String hyperlinkUrl;
    @Column public boolean openInApp;
    @Column public boolean userInteractionEnabled;
    @Column public boolean useTransparentBackground;
    @Column public boolean autoStart;
    /** Milliseconds. */
    @Column public int autoStartDelay;
    @Column public boolean playInContext;
    @Column public boolean showControlsByDefault;
    @Column public boolean allowPause;
    @Column public boolean hideWhenFinishedPlaying;
    @Column public boolean tapEnabled;
    @Column public int loopCount;
    @Column public boolean autoPlayStopAtLast;
    @Column public int framesPerSecond;
    @Column public String defaultStateId;
    /** Milliseconds. */
    @Column public int stateTransitionDuration;
    @Column public boolean allowCircularSwiping;
    @Column public boolean hiddenUntilTriggered;

    @Column(name = "ArticleModel") public ArticleModel articleModel;
    /** The container this overlay is a child of. */
    @Column(name = "OverlayModel") public OverlayModel overlayModel;

    public OverlayModel() {
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /** The article of this overlay or of its nearest container that has one. */
    public ArticleModel getArticleModel() {
        if (articleModel != null) return articleModel;
        return overlayModel != null ? overlayModel.getArticleModel() : null;
    }

    /** In order: the frames of a "360" overlay are picked by their index. */
    public List<AssetModel> assetModels() {
        return new Select().from(AssetModel.class).where("OverlayModel = ?", getId()).orderBy("Id").execute();
    }

    /** The overlays of a container, bottom first. */
    public List<OverlayModel> children() {
        return new Select().from(OverlayModel.class).where("OverlayModel = ?", getId()).orderBy("Id").execute();
    }

    public List<StateModel> stateModels() {
        return new Select().from(StateModel.class).where("OverlayModel = ?", getId()).orderBy("Id").execute();
    }

    /** By event ("click", "doubleclick", "enterview"), each with its actions and their params. */
    public Map<String, OnEventModel> onEventModels() {
        List<OnEventModel> models = new Select().from(OnEventModel.class).where("OverlayModel = ?", getId()).orderBy("Id").execute();
        Map<String, OnEventModel> map = new LinkedHashMap<>();
        for (OnEventModel model : models) {
            model.onEventActionModels = new Select().from(OnEventActionModel.class)
                    .where("OnEventModel = ?", model.getId()).orderBy("Id").execute();
            for (OnEventActionModel action : model.onEventActionModels) {
                action.params = toJson(action.paramsJson);
            }
            map.put(model.event, model);
        }
        return map;
    }

    /** By the matched attribute ("state"). */
    public Map<String, MatchModel> matchModels() {
        List<MatchModel> models = new Select().from(MatchModel.class).where("OverlayModel = ?", getId()).orderBy("Id").execute();
        Map<String, MatchModel> map = new LinkedHashMap<>();
        for (MatchModel model : models) {
            map.put(model.attr, model);
        }
        return map;
    }

    /** By event ("horizontalSwipe", "verticalSwipe"), with their params. */
    public Map<String, EventModel> eventModels() {
        List<EventModel> models = new Select().from(EventModel.class).where("OverlayModel = ?", getId()).orderBy("Id").execute();
        Map<String, EventModel> map = new LinkedHashMap<>();
        for (EventModel model : models) {
            model.params = toJson(model.paramsJson);
            map.put(model.event, model);
        }
        return map;
    }

    /**
     * Bytes of the bitmaps of the overlay's assets in this orientation (none where it is not
     * shown); mode is the flags the assets are loaded with.
     */
    public long getMemorySize(int mode, boolean landscape) {
        if ((landscape ? landscapeBounds : portraitBounds) == null) return 0;
        long size = 0;
        for (AssetModel asset : assetModels()) {
            size += asset.getMemorySize(landscape, mode);
        }
        return size;
    }

    public String getTypeAndIdString() {
        return type + "#" + overlayId;
    }

    private static JSONObject toJson(String json) {
        if (json == null || json.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
