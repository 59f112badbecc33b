package com.aldenix.core.managers

import android.util.Log

import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.db.dao.UserDao
import com.aldenix.core.db.dataAccess.UserDataAccess
import com.aldenix.core.fpc.getHash
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.model.User
import com.aldenix.core.monitor.Monitor
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.monitor.SingleMonitor
import com.aldenix.core.monitor.executor.MonitorExecutor

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

@Suppress("unused")
object SHProfileManager {
    class ProfileMonitor(val userId: String) : SingleMonitor<String, User>(userId) {
        private var lastHash: String? = null

        override fun resumeStateEvent() = Monitor.StateEvent.WAITING

        private fun setup() {
            val userDao = UserDataAccess.getUserDao()
            val profileRef = FireBaseManager.getProfilesRef().child(userId)
            val cache = Single.just(key)
                    .observeOn(MonitorExecutor.getScheduler())
                    .map {
                        // Seeds lastHash from the stored user so that a first Firebase snapshot
                        // equal to the cached copy emits nothing.
                        lastHash = userDao.getUserById(it)?.hash0
                        Monitor.Event(Monitor.EventType.UPDATED, userDao.getUserById(it))
                    }.toObservable()

            // Retries every 5 seconds after an error; skips snapshots whose hash is unchanged
            val firebase = RxFbUtils.observeValueEvent(profileRef)
                    .retryWhen { it.switchMap { Observable.timer(5L, TimeUnit.SECONDS) } }
                    .observeOn(MonitorExecutor.getScheduler())
                    .flatMap {
                        // READY is pushed for every snapshot, including ones skipped as unchanged.
                        pushStateEvent(Monitor.StateEvent.READY)
                        // Skips a snapshot whose hash matches the last one seen, including the
                        // hash seeded from the local database, so unchanged profiles are not
                        // written again.
                        if (it.exists() && lastHash == it.getHash())
                            return@flatMap Observable.empty<Monitor.Event<User>>()
                        return@flatMap (if (it.exists()) {
                            lastHash = it.getHash()
                            val created = try {
                                it.getValue(User.ProfileInfo::class.java)
                            } catch (e: Exception) {
                                null
                            }
                            // The hash is stored with the info so a later cache load can seed
                            // lastHash again.
                            created?.hash0 = lastHash
                            val updated = if (created != null) {
                                Monitor.Event(Monitor.EventType.UPDATED,
                                        userDao.upsertInfo(it.key, created,
                                                UserDao.ColorFunction(SHProfileManager::genColorIndex)))
                            } else {
                                // A snapshot that exists but cannot be read as ProfileInfo is
                                // reported as REMOVED. Its hash stays remembered, so an identical
                                // snapshot is skipped afterwards.
                                Monitor.Event(Monitor.EventType.REMOVED, null)
                            }
                            Observable.just(updated)
                        } else {
                            // Clearing the hash means a profile that is later re-created is never
                            // skipped as unchanged.
                            lastHash = null
                            Observable.just(Monitor.Event(Monitor.EventType.REMOVED, null))
                        })
                    }

            // Use the cached if available before Firebase, use Firebase after this
            val source = Observable.concat<Monitor.Event<out User>>(cache, firebase)
            @Suppress("LocalVariableName")
            source.doOnNext {
                if (it.value?.isContact() == true) {
                    contactUpdateAction(key)
                }
            }.run {
                // Contact updates posted through postContactUpdate for this user are merged with
                // the cache and Firebase events, so either source can push a new value.
                compositeDisposable.add(Observable.mergeArray(
                        contactsSubject
                                .observeOn(MonitorExecutor.getScheduler())
                                .filter { it.uid == this@ProfileMonitor.key }
                                .map { Monitor.Event(Monitor.EventType.UPDATED, it) },
                        this
                ).subscribe {
                    Log.d("SHManager", "ProfileMonitor $key ${it.type} ${it.value}")
                    push(it)
                })
            }
        }

        override fun resume() {
            super.resume()
            setup()
        }
    }
    class ProfileMonitorWrap(val value: MonitorStore.Reference<String, User, ProfileMonitor>)

    @JvmStatic
    fun getInstance() = this

    private val monitorHolder = MonitorStore<String, User>(1024)
    private val contactsSubject = PublishSubject.create<User>().toSerialized()
    private val preferences by lazy {
        AldenixBuddyApplication.getInstance().applicationContext
                .getSharedPreferences("profileManager", 0)
    }

    fun postContactUpdate(user: User) = contactsSubject.onNext(user)
    fun watchForUser(key: String,
                     resumeOnCreate:Boolean = true) = monitorHolder.get(key, resumeOnCreate) { ProfileMonitor(key) }
    fun checkIfSelf(userId:String):Boolean { return selfId == userId }

    private fun contactUpdateAction(userId:String) {
        // The userId is not used here; any contact update refreshes the whole contact cache.
        SHContactsManager.cacheContacts().subscribe()
    }

    private var selfId: String? = null
    fun setup(userId: String) {
        selfId = userId
        val colorIndex = preferences.getInt("colorIndex", 0)
        // A stored value outside 0 until 0x7FFFFFFF, such as a negative one, restarts the sequence
        // at 0.
        setColorIndex(if (colorIndex in 0 until 0x7FFFFFFF) colorIndex else 0)
    }

    fun pause() = monitorHolder.pause()
    fun resume() = monitorHolder.resume()

    fun releaseAllMonitors() = monitorHolder.clear()

    @Synchronized
    private fun setColorIndex(value: Int) { colorIndex = value }

    private var colorIndex = 0
    @Synchronized
    internal fun genColorIndex(uid:String):Int {
        // Returns the value before the increment. For example, at 0x7FFFFFFE this returns
        // 0x7FFFFFFE; the counter then becomes 0x7FFFFFFF, which is outside the range, so it
        // restarts at 0.
        val tmp = colorIndex++
        if (colorIndex !in 0 until 0x7FFFFFFF) {
            colorIndex = 0
        }
        // Persisted on every call so the sequence continues after a restart instead of reusing
        // indices.
        preferences.edit().putInt("colorIndex", colorIndex).apply()
        return tmp
    }
}
