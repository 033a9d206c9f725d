/*
 * Obtains a GCM instance-ID token on the IntentService worker thread, stores it, starts device
 * registration with the backend and subscribes the token to each topic in TOPICS. The result is
 * recorded as a boolean default preference under SENT_TOKEN_TO_SERVER. A local
 * REGISTRATION_COMPLETE broadcast follows both success and failure, but not the early exit taken
 * when pushes are unsupported.
 */
package ru.syneren.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import io.adev.rxwrapper.UseCase;
import io.adev.rxwrapper.UseCaseUtilsKt;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import kotlin.Unit;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.service.PushTokenUtils;
import ru.syneren.data.source.rx.data_source.register_device.RegisterDeviceDataSource;
import ru.syneren.utils.log.ALog;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Preference key: true once the token is stored, registration is started and topics are
     * subscribed; false after any exception in that flow.
     */
    public static final String SENT_TOKEN_TO_SERVER = "push_sent_token";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * Each entry becomes a "/topics/" + name subscription for the token.
     */
    private static final String[] TOPICS = {"global"};
    /**
     * Registration results are delivered on the main thread to the observer built below, which
     * only logs errors.
     */
    private UseCase<Integer, Unit> registerDeviceUseCase = UseCaseUtilsKt.useCase(new RegisterDeviceDataSource(), AndroidSchedulers.mainThread());

    public RegistrationIntentService() {
        super(TAG);
    }

    private DisposableObserver<Integer> createRegisterDeviceObserver() {
        return new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer integer) {

            }

            @Override
            public void onError(Throwable e) {
                ALog.e(TAG, e);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // When pushes are unsupported, the service stops here without writing the preference
            // or sending the completion broadcast.
            if (!AppInfo.isPushesSupported()){
                stopSelf();
                return;
            }
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, so it is called here, on the worker thread that runs
            // onHandleIntent.
            String token = instanceID.getToken(AppInfo.pushAppId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // The token is saved before registration, which reads it through
            // PushTokenUtils.
            PushTokenUtils.setPushToken(token);
            Log.e(TAG, "GCM Registration Token received");
            // Errors from device registration arrive through the observer's onError, where they
            // are only logged; they do not reach the catch below or change the saved flag.
            registerDeviceUseCase.execute(createRegisterDeviceObserver(), Unit.INSTANCE);
            subscribeTopics(token);

            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Throwable e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
