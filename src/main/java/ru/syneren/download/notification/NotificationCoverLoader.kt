/*
 * Loads one issue cover bitmap at a time for notifications. The first call for an issue starts a
 * background load on the io scheduler and returns null. The result is stored on the main thread,
 * and later calls for the same id return it. Asking for a different issue disposes the pending
 * load and starts a new one.
 */
package ru.syneren.download.notification

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import io.adev.rxwrapper.observer
import io.adev.rxwrapper.safeOnError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.exception.ContextNotAvailableException
import ru.syneren.publog.NapLoggerFabric

internal class NotificationCoverLoader {

    companion object {
        private val log = NapLoggerFabric.create(NotificationCoverLoader::class.java.simpleName)
    }

    /**
     * Issue id paired with its loaded cover. It is returned only to callers asking for that id.
     */
    private var currBitmap: Pair<Int, Bitmap>? = null

    /**
     * Starts as -1 with an empty disposable, so the first dispose call does nothing.
     */
    private var currLoadingDisposable: Pair<Int, Disposable> = -1 to Disposables.empty()

    fun startLoadOrGetIfLoaded(issue: IssueModel, context: Context): Bitmap? {
        var resBitmap: Bitmap? = null

        // Example: the first call for issue 5 finds no bitmap and a pending id of -1, so it starts
        // a load and returns null. A second call before the load ends sees pending id 5, starts
        // nothing and returns null. Once onNext has run, calls for 5 return the bitmap.
        if (currBitmap?.first != issue.issueId) {
            if (currLoadingDisposable.first != issue.issueId) {
                currLoadingDisposable.second.dispose()

                // The context is held weakly. If it has been collected, the load fails with
                // ContextNotAvailableException, which onError logs.
                currLoadingDisposable = issue.issueId to buildLoadingObservable(issue, WeakReference(context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(observer(
                                onNext = {
                                    currBitmap = issue.issueId to it
                                },
                                onError = { log.e(it) }
                        ))
            }
        } else {
            resBitmap = currBitmap?.second
        }


        return resBitmap
    }

    /**
     * Emits a single bitmap and completes, or errors. The Glide get() call blocks, which is why
     * the subscription runs on Schedulers.io().
     */
    private fun buildLoadingObservable(issue: IssueModel, contextWeak: WeakReference<Context>) = Observable.create<Bitmap> { emitter ->
        try {
            val context = contextWeak.get()

            if (context != null) {
                val url = IssueCoverModel.getMorePreferCover(issue, "list", false).url
                val bitmap = Glide.with(context).load(url).asBitmap().into(300, 300).get() // get() - sync call

                // A null or recycled bitmap is reported with the same ContextNotAvailableException
                // as a missing context.
                if (bitmap != null && !bitmap.isRecycled) {
                    emitter.onNext(bitmap)
                    emitter.onComplete()
                } else {
                    emitter.safeOnError(ContextNotAvailableException())
                }
            } else {
                emitter.safeOnError(ContextNotAvailableException())
            }
        } catch (e: Throwable) {
            // Glide or URL failures become an error, which the subscriber logs.
            emitter.safeOnError(e)
        }
    }
}
