/*
 * Drives ObservableKtKt.preferLastObservable with two PublishSubjects. It checks how an error from
 * the cloud source combines with what the local source produced, and that disposing the combined
 * stream unsubscribes from both sources.
 */
package io.adev.rxwrapper;

import static org.junit.Assert.assertFalse;

import java.io.IOException;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A local source and a cloud source, the cloud last, as the data layer joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferLastObservableTest {

    private final PublishSubject<String> mLocal = PublishSubject.create();
    private final PublishSubject<String> mCloud = PublishSubject.create();
    private final IOException mOffline = new IOException("offline");

    @Test
    public void aFailedCloudEndsTheStreamOnceTheLocalSourceFinishes() {
        // The cloud fails before the local source completes, and the local source emits no value.
        // The observer then ends with that same error and gets no items.
        TestObserver<String> nothingLocal = ObservableKtKt.preferLastObservable(mLocal, mCloud).test();
        mCloud.onError(mOffline);
        mLocal.onComplete();
        nothingLocal.assertNoValues().assertError(mOffline);

        // Fresh subjects are needed because the first pair has already terminated, and a
        // terminated PublishSubject emits nothing more.
        PublishSubject<String> local = PublishSubject.create();
        PublishSubject<String> cloud = PublishSubject.create();
        TestObserver<String> cached = ObservableKtKt.preferLastObservable(local, cloud).test();
        local.onNext("cached");
        local.onComplete();
        cloud.onError(mOffline);
        // Once a local value has arrived, the later cloud error is not passed on, and the stream
        // completes with only the cached value.
        cached.assertValue("cached").assertComplete();
    }

    @Test
    public void disposingTheStreamDisposesTheSources() {
        ObservableKtKt.preferLastObservable(mLocal, mCloud).test().dispose();
        // hasObservers returns false only if the combined stream let go of that subject.
        assertFalse(mLocal.hasObservers());
        assertFalse(mCloud.hasObservers());
    }
}
