/*
 * Holds the Android app configuration stored at the "android" child of the Firebase config
 * reference. Config is kept in three places: the in-memory cachedConfig, Gson JSON under "json" in
 * the "configStore" preferences, and a BehaviorSubject for subscribers. watchConfig() first loads
 * and emits the persisted copy, then listens remotely. Each snapshot replaces the cache, is
 * persisted and then emitted. The build numbers in a config are compared with the constant 122 to
 * derive RECENT, UPDATE or LEGACY.
 */
package com.aldenix.core.managers

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.net.Uri
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Exclude
import com.google.gson.Gson
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.managers.utils.RxFbUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

object SHConfigManager {

    /**
     * The BehaviorSubject replays the latest config to each new subscriber, and toSerialized lets
     * onNext be called from more than one thread.
     */
    internal val subject: Subject<Config> = BehaviorSubject
        .create<Config>()
        .toSerialized()

    private var disposable: Disposable? = null

    /**
     * Null until watchConfig() or a snapshot sets it; getCachedConfig() then reads preferences on
     * every call.
     */
    internal var cachedConfig: Config? = null

    @JvmStatic fun getInstance() = this

    internal val preference: SharedPreferences get() = AldenixBuddyApplication
        .getInstance()
        .applicationContext
        .getSharedPreferences("configStore", MODE_PRIVATE)

    /**
     * A new subscriber can get two items at once: the cached config from startWith and the
     * subject's replayed latest value.
     */
    fun getSubject(): Observable<Config> = subject
        .startWith(getCachedConfig())
        .observeOn(AndroidSchedulers.mainThread())

    fun getCachedConfig(): Config = cachedConfig
        ?: storedConfig

    /**
     * A parse failure gives null here, which falls back to a default Config whose build numbers
     * are both 122.
     */
    val storedConfig get() = Config
        .createFrom(preference)
        ?: Config()

    val cachedState get() = getCachedConfig()
        .run(::configToState)

    /**
     * Any exception thrown while parsing the stored page string yields null instead of
     * propagating.
     */
    val cachedAppPage get() = try {
        Uri.parse(getCachedConfig().appPage)
    } catch (cast: Exception) {
        null
    }

    /**
     * LEGACY is tested first, so min 130 with target 140 is LEGACY; min 100 with target 125 is
     * UPDATE; both at or below 122 is RECENT.
     */
    internal fun configToState(config: Config) =
        when {
            122 < config.minBuildNumber -> UpdateState.LEGACY
            122 < config.targetBuildNumber -> UpdateState.UPDATE
            else -> UpdateState.RECENT
        }

    /**
     * distinctUntilChanged merges the leading cachedState with the identical mapped cached item,
     * so observers see each state only when it changes.
     */
    val updateStateSubject get() = getSubject()
        .map(ConfigToUpdateStateMapper)
        .startWith(cachedState)
        .distinctUntilChanged()

    /**
     * The persisted config is emitted before the remote listener starts, so subscribers get a
     * value even while offline; earlier subscriptions are disposed to avoid duplicate writers.
     */
    fun watchConfig() {
        disposable?.dispose()

        cachedConfig = storedConfig

        getCachedConfig()
            .also(subject::onNext)

        disposable = FireBaseManager
            .getConfigRef()
            .child("android")
            .run(RxFbUtils::observeValueEvent)
            .retryWhen(ConfigRetryWhen)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConfigSnapshotConsumer)
    }

    /**
     * Only the listener is stopped; cachedConfig and the subject's last value remain.
     */
    fun stopWatch() {
        disposable?.dispose()
        disposable = null
    }

    class Config {

        var minBuildNumber = 122

        var targetBuildNumber = 122

        var appPage = ""

        /**
         * Serializes the whole object with Gson and writes it asynchronously through apply().
         */
        @Exclude
        fun storeSelf(preferences: SharedPreferences) = preferences
            .edit()
            .putString("json", Gson().toJson(this))
            .apply()

        companion object {

            // A missing key parses the empty JSON object "{}"; exceptions are printed and turned
            // into null.
            fun createFrom(prefs: SharedPreferences) = prefs
                .getString("json", "{}")
                .run {
                    try {
                        Gson().fromJson<Config>(this, Config::class.java)
                    } catch (cast: Exception) {
                        cast.printStackTrace()
                        null
                    }
                }
        }
    }

    enum class UpdateState {
        RECENT, UPDATE, LEGACY
    }
}

private object ConfigRetryDelay : Function<Throwable, ObservableSource<out Long>> {

    override fun apply(it: Throwable) = Observable
        .timer(5, TimeUnit.SECONDS)
}

private object ConfigRetryWhen : Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(it: Observable<Throwable>) = it
        .switchMap(ConfigRetryDelay)
}

private object ConfigSnapshotConsumer : Consumer<DataSnapshot> {

    /**
     * A snapshot that cannot be mapped, or has no value, becomes a default Config. That default is
     * cached, persisted and emitted like any other, so an absent node resets the stored config.
     * The cache is set before emitting, so subscribers calling getCachedConfig() see the new
     * value.
     */
    override fun accept(snapshot: DataSnapshot) {
        (snapshot
            .let {
                try {
                    snapshot.getValue(SHConfigManager.Config::class.java)
                } catch (cast: Exception) {
                    null
                }
            }
            ?: SHConfigManager.Config())
            .also { SHConfigManager.cachedConfig = it }
            .also { it.storeSelf(SHConfigManager.getInstance().preference) }
            .also(SHConfigManager.getInstance().subject::onNext)
    }
}

private object ConfigToUpdateStateMapper : Function<SHConfigManager.Config, SHConfigManager.UpdateState> {

    override fun apply(it: SHConfigManager.Config) = it
        .run(SHConfigManager.getInstance()::configToState)
}
