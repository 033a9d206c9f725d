package ru.syneren.data.entity.article.asset;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.File;

import ru.syneren.data.entity.article.ArticleAssetModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.utils.NapConstants;

/**
 * A picture file of a page (ArticleAssetModel set) or of an overlay (OverlayModel set): a page of
 * a pdf or a raster image.
 */
@Table(name = "AssetModel")
public class AssetModel extends Model {

    /** The longest side the viewer renders a pdf page at (AssetView, AssetUtils). */
    private static final int MAX_BITMAP_SIDE = 3379;

    /** Size in view pixels. */
    @Column public int w;
    @Column public int h;
    /** Absolute path of the file (the scrubbers load "file://" + path). */
    @Column public String path;
    /** The role: "content", "thumbnail", "scrubber" on pages; "play", "normal", "0"... on overlays. */
    @Column public String tag;
    /** "pdf", or any other value for a raster image. */
    @Column public String type;
    /** 1-based page of a pdf asset. */
    @Column public int pdfPage;
    @Column public boolean landscape;
    @Column(name = "ArticleAssetModel") public ArticleAssetModel articleAssetModel;
    @Column(name = "OverlayModel") public OverlayModel overlayModel;

    public AssetModel() {
    }

    public File getFile() {
        return new File(path);
    }

    public int getPdfPageNumber() {
        // A stored 0 (a raster image, or unset) reads as page 1.
        return pdfPage > 0 ? pdfPage : 1;
    }

    /**
     * Bytes of the decoded bitmap. A pdf page is rendered capped at MAX_BITMAP_SIDE a side, at half
     * the sides with the lowest flag bit; an image is decoded whole.
     */
    public long getMemorySize(boolean landscape, int flags) {
        // Long values: uncapped image sides could overflow int. For example, 40000x20000x4 is
        // 3.2e9.
        long width = w;
        long height = h;
        if ("pdf".equals(type)) {
            width = Math.min(width, MAX_BITMAP_SIDE);
            height = Math.min(height, MAX_BITMAP_SIDE);
            if ((flags & NapConstants.QUARTER_RESOLUTION_FLAG) != 0) {
                width /= 2;
                height /= 2;
            }
        }
        // 4 bytes a pixel. Example: a 4000x3000 pdf page gives 3379x3000x4 = 40548000 bytes; with
        // the flag, 1689x1500x4 = 10134000.
        return width * height * 4;
    }

    public IssueModel getIssueModel() {
        // One of the two owners must be set. An overlay asset reaches its article through
        // getArticleModel().
        return articleAssetModel != null
                ? articleAssetModel.articleModel.articleMetaModel.issueModel
                : overlayModel.getArticleModel().articleMetaModel.issueModel;
    }
}
