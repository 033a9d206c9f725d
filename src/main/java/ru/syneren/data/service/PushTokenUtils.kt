@file:JvmName("PushTokenUtils")
@file:JvmMultifileClass

package ru.syneren.data.service

import android.os.ConditionVariable
import ru.syneren.appinfo.AppInfo
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

/**
 * A sentinel meaning no token yet; a real token equal to "1" would be treated as missing.
 */
private const val emptyPushToken = "1"
private val locks = mutableListOf<ConditionVariable>()

private var mPushToken: String = emptyPushToken

val pushToken: String
    get() {
        if (mPushToken == emptyPushToken && AppInfo.isPushesSupported()) {
            val pushToken:String? = SavedInfo.get(FN.PUSH_TOKEN)

            if (pushToken != null) {
                mPushToken = pushToken
            } else {
                // wait until setPushToken delivers a token
                val lock:ConditionVariable = ConditionVariable()
                synchronized(locks) {
                    locks.add(lock)
                    // A token set after the check above but before the lock was added opens it here.
                    if (mPushToken != emptyPushToken) lock.open()
                }
                // Blocks the calling thread until setPushToken runs, possibly forever, so it must
                // never be called on the main thread.
                lock.block()
            }
        }
        return mPushToken
    }

fun setPushToken(value:String) {
    SavedInfo.put(FN.PUSH_TOKEN, value)
    mPushToken = value

    // Locks are never removed; the list is guarded by itself, here and in the getter.
    synchronized(locks) {
        for (lock in locks) {
            lock.open()
        }
    }
}
