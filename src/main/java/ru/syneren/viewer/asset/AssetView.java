/*
 * A frame holding one stretched ImageView that shows a single asset's bitmap. Callers size it with
 * layout, then call load, which decodes or renders the bitmap on the calling thread, keeps it in
 * mBitmap and posts it to the image view through the hosting Activity. unload clears the image and
 * recycles the bitmap, and isLoaded reports whether a bitmap is held.
 */
package ru.syneren.viewer.asset;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdfdemo.PdfManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.utils.NapConstants;
import ru.syneren.utils.debug.BenchmarkInfo;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.debug.ReflectBenchmark;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.thread.ThreadManager;
import ru.syneren.utils.view_group.ViewGroupUtils;

@SuppressWarnings("FieldCanBeLocal")
public class AssetView extends FrameLayout {

    private static final String TAG = "AssetView";
    private final static boolean DEBUG = DebugInfo.DEBUG_AssetView;
    private final static boolean BENCHMARK = BenchmarkInfo.BENCHMARK_AssetView;

    public static final int SOURCE_SIZE = Integer.MAX_VALUE;
    public static final int SECTIONS_HOR_NUM = 10;
    public static final int SECTIONS_VER_NUM = 10;

    private static final int MAX_BITMAP_SIDE = 3379;

    public AssetModel model;

    /**
     * Per-instance id that pairs the benchmark start and end calls in load.
     */
    private final int mBenchmarkId = BenchmarkInfo.generateId();
    private Bitmap mBitmap;
    private ImageView mImageView;

    public AssetView(Context context) {
        this(context, null);
    }

    public AssetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView);
    }

    public void setModel(AssetModel assetModel) {
        model = assetModel;
    }

    public void layout() {
        if (model != null)
            layout(model.w, model.h);
    }

    public void layout(int w, int h) {
        ViewGroup.LayoutParams params = ViewGroupUtils.getParams(w, h, getParent(), -1);
        setLayoutParams(params);
        // The image view gets the same fixed size rather than matching its parent.
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }


    public void load(int w, int h, int flags) {
        if (DEBUG) ALog.i(TAG, "loading " + toString());
        if (BENCHMARK) ReflectBenchmark.start(mBenchmarkId);

        // lowest flag bit requests a half-size rendering
        boolean isSmallFlag = (flags & NapConstants.QUARTER_RESOLUTION_FLAG) != 0;

        // Halving happens before loadFromPdf limits the size to the model's: a 2000×1500 request
        // with the flag asks for 1000×750.
        try {
            if (isSmallFlag)
                loadBitmapFromSource(w / 2, h / 2);
            else
                loadBitmapFromSource(w, h);
        } catch (Throwable throwable) {
            ALog.e(TAG, throwable);
        }

        if (BENCHMARK) ReflectBenchmark.end(mBenchmarkId);
    }


    private void loadBitmapFromSource(int w, int h) throws IOException, ExecutionException, InterruptedException {
        if (model != null) {
            if (model.type.equals("pdf")) {
                mBitmap = loadFromPdf(w, h);
            } else {
                mBitmap = loadBitmapFromStorage();
            }
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImageView.setImageBitmap(mBitmap);
                }
            });
        }
    }

    private Bitmap loadFromPdf(int w, int h) throws IOException, ExecutionException, InterruptedException {
        Bitmap bitmap;

        if (model == null) {
            bitmap = null;
        } else {


            // The requested size never exceeds the model's size, and each side is then capped at
            // MAX_BITMAP_SIDE: asking 1000×750 of an 800×600 page renders 800×600.
            w = Math.min(w, model.w);
            h = Math.min(h, model.h);

            if (w > MAX_BITMAP_SIDE) w = MAX_BITMAP_SIDE;
            if (h > MAX_BITMAP_SIDE) h = MAX_BITMAP_SIDE;

            final int pageNumber = model.getPdfPageNumber();
            final File file = model.getFile();

            if (DEBUG)
                ALog.i(TAG, "drawing pdf %dx%d %s", model.w, model.h, model.path);

            bitmap = PdfManager.drawPdf(file, pageNumber, w, h, 0, 0, w, h);
        }
        return bitmap;
    }


    private Bitmap loadBitmapFromStorage() {
        Bitmap bitmap;
        if (model == null) {
            bitmap = null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            final File file = model.getFile();
            // decodeFile fills outWidth and outHeight with the decoded size, which the check below
            // reads.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            if (options.outWidth > MAX_BITMAP_SIDE || options.outHeight > MAX_BITMAP_SIDE) {
                // Sides are capped independently, so a 4000×3000 image becomes 3379×3000 and loses
                // its proportions.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.min(options.outWidth, MAX_BITMAP_SIDE), Math.min(options.outHeight, MAX_BITMAP_SIDE), false);
            }
        }
        return bitmap;
    }


    public void unload() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageView.setImageDrawable(null);
            }
        }, 0L, true, this);

        // Recycling frees the pixel memory at once. Clearing mBitmap makes isLoaded false, and a
        // later load starts fresh.
        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
        mBitmap = null;
    }

    public boolean isLoaded() {
        return mBitmap != null;
    }

    @Override
    public String toString() {
        // Reads model fields directly, so this must not be called before setModel.
        return "AssetView@" + model.tag + " isLoaded = " + isLoaded() + ", path = " + model.path + " (" + model.w + "x" + model.h + ")";
    }
}
