/*
 * Sets up app-wide services when the process starts and ties per-user work to the Firebase sign-in
 * state. onCreate starts notifications, switches the Firebase database online or offline as
 * connectivity changes, and resumes the long-lived managers. It then sets up image loading, the
 * database and auth, and registers a process-lifecycle observer and an auth listener. On sign-in
 * that listener starts the per-user managers with the user's uid; on sign-out it stops them and
 * releases their monitors. The flags foreground and contactsUpdated are shared by the lifecycle
 * callbacks, the auth listener and the contacts observer, so that a contact sync runs only while
 * the app is in the foreground.
 */
package com.aldenix.core.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.stetho.Stetho;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.otaliastudios.transcoder.internal.Logger;
import com.aldenix.core.Manager.AlgoliaManager;
import com.aldenix.core.Manager.AuthManagerFirebase;
import com.aldenix.core.Manager.appmanager.AppManager;
import com.aldenix.core.db.CoreDatabase;
import com.aldenix.core.filters.Effects;
import com.aldenix.core.helper.CrashHelper;
import com.aldenix.core.helper.DateUtils;
import com.aldenix.core.helper.FileUtils;
import com.aldenix.core.helper.RxDownloadManager;
import com.aldenix.core.managers.SHAlertManager;
import com.aldenix.core.managers.SHCategoryManager;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHClockManager;
import com.aldenix.core.managers.SHConfigManager;
import com.aldenix.core.managers.SHConnectivityManager;
import com.aldenix.core.managers.SHContactsManager;
import com.aldenix.core.managers.SHDashboardManager;
import com.aldenix.core.managers.SHFeedClaimManager;
import com.aldenix.core.managers.SHLikesManager;
import com.aldenix.core.managers.SHMediaLibraryManager;
import com.aldenix.core.managers.SHMediaManager;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHNotificationManager;
import com.aldenix.core.managers.SHOnlineManager;
import com.aldenix.core.managers.SHPlayManager;
import com.aldenix.core.managers.SHPodcastCategoryManager;
import com.aldenix.core.managers.SHPodcastManager;
import com.aldenix.core.managers.SHProfileManager;
import com.aldenix.core.managers.SHReadsManager;
import com.aldenix.core.managers.SHSeenReaderManager;
import com.aldenix.core.managers.SHSubscriptionManager;
import com.aldenix.core.managers.SHTagManager;
import com.aldenix.core.managers.SHTypingManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.executor.BackgroundExecutor;
import com.aldenix.core.service.RxTaskService;

import io.branch.referral.Branch;
import io.embrace.android.embracesdk.Embrace;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.concurrent.TimeUnit;

import org.conscrypt.Conscrypt;
import org.xmlpull.v1.XmlPullParserException;

public class AldenixBuddyApplication extends Application {

    /**
     * Runs once when the class loads, before any instance exists; inserting Conscrypt at position
     * 1 makes it the first provider consulted by every later security lookup, such as TLS contexts
     * and message digests.
     */
    static
    {
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
    }

    /**
     * Set to true only when initAppComponents returns without throwing; it stays false after any
     * failure.
     */
    private boolean mInitialized = false;
    /**
     * True between the process-level ON_START and ON_STOP events; handleResume can also set it
     * through onAppForeground.
     */
    private boolean foreground = false;
    /**
     * While false, a contact sync is owed, and onAppForeground starts one; only a sign-in while in
     * the foreground sets it true, and a background contact change, a background sign-in or a
     * sign-out sets it false.
     */
    private boolean contactsUpdated = false;
    private ContactsObserver contactsObserver = null;
    private RxDownloadManager rxDownloadManager;
    private Disposable connectionDisposable = null;
    private Disposable contactsDisposable;

    /**
     * Assigned in the constructor, so it is non-null as soon as Android constructs the
     * Application, before attachBaseContext and onCreate run.
     */
    private static AldenixBuddyApplication instance;

    public static AldenixBuddyApplication getInstance() {
        return instance;
    }

    public AldenixBuddyApplication(){
        super();
        instance = this;
    }

    /**
     * Two separate disk caches with downsampling on: up to 250 MB for main images and 150 MB for
     * small images, where ByteConstants.MB is 1024 × 1024 bytes, so the main cap is 262,144,000
     * bytes.
     */
    private void initFresco(){
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(
                        DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryName("main_cache")
                        .setMaxCacheSize(250 * ByteConstants.MB)
                        .build())
                .setSmallImageDiskCacheConfig(
                        DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryName("small_cache")
                        .setMaxCacheSize(150 * ByteConstants.MB)
                        .build())
                .build());
    }

    public RxDownloadManager getRxDownloadManager(){
        return rxDownloadManager;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Undoes two registrations made in onCreate: notifications are stopped and the download
        // manager is unregistered.
        SHNotificationManager.getInstance().stop();
        rxDownloadManager.unregister();
    }

    private boolean isContactPermissionEnabled(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public void updateContacts(){
        // Any earlier sync chain is disposed first, even when the method then returns early for no
        // signed-in user or no permission, so at most one sync runs at a time.
        if(contactsDisposable != null){
            contactsDisposable.dispose();
        }

        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            return;
        }

        // We should prompt a user for permission to read contacts
        if(!isContactPermissionEnabled()){
            return;
        }

        // The sync runs on the background scheduler; retryWhen turns each error into a 5-second
        // timer, so a failed sync is resubscribed after 5 s with no retry limit, and switchMap
        // drops a pending timer if a newer error arrives. The disposable is kept so that the next
        // call or a sign-out can cancel the chain.
        contactsDisposable = SHContactsManager.updateContacts(this.getContentResolver())
                .subscribeOn(BackgroundExecutor.getScheduler())
                .retryWhen(flowable -> flowable.switchMap(e -> Flowable.timer(5, TimeUnit.SECONDS)))
                .observeOn(BackgroundExecutor.getScheduler())
                .subscribe();
    }


    public void registerContactObserver(){
        // We should prompt a user for permission to read contacts
        if(!isContactPermissionEnabled()){
            return;
        }

        // Registers at most once per process; later calls return as soon as an observer object
        // exists.
        if(contactsObserver != null){
            return;
        }

        try {
            contactsObserver = new ContactsObserver();
            // Passing true also delivers changes to descendant URIs, so an edit to any single
            // contact triggers onChange, not only changes to the contacts table URI itself.
            getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DateUtils.updateConfig();
    }



    @Override
    public void onCreate() {
        super.onCreate();

        SHMediaLibraryManager.getInstance().prepare();

        Branch.enableLogging();
        Branch.getAutoInstance(this);
        Logger.setLogLevel(3);

        // Custom RX buffer size
        System.setProperty("rx2.buffer-size", "2048");

        // Notification code
        SHNotificationManager.getInstance().start(this);

        // Each connectivity change is delivered on the main thread: a connected state reconnects
        // the Firebase realtime database, and a disconnected state takes it offline.
        connectionDisposable = SHConnectivityManager.getNetworkStateRx()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(isConnected -> {
                                        if(isConnected){
                                            FirebaseDatabase.getInstance().goOnline();
                                        }
                                        else{
                                            FirebaseDatabase.getInstance().goOffline();
                                        }
                                    });


        // Initialize the monitors
        initMonitors();

        // A cleanup failure is only logged, so startup carries on.
        try{
            FileUtils.cleanUpTempFiles(this);
        }
        catch(Exception e){
            e.printStackTrace();
        }


        // make sure we start listening to contact database changes
        registerContactObserver();

        // getRxDownloadManager returns null until this line has run.
        rxDownloadManager = new RxDownloadManager(this);
        rxDownloadManager.register();

        // For loading of images
        initFresco();

        // Prepare the effects up front
        Effects.prepareEffects(this);

        //Setup core database
        CoreDatabase.getInstance(this);

        AppManager.initializeRx();

        Stetho.initializeWithDefaults(this);

        // Failures inside initialize are swallowed, so startup continues with mInitialized left
        // false.
        initialize();

        RxTaskService.bindContext(getApplicationContext());

        // Initialize Embrace
        Embrace.getInstance().start(this);

        // Initialize Algolia
        AlgoliaManager.getInstance().initialize();

        //Setup lifecycle listener so that we have a good indicator for if the user has moved to the foreground & background
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            // ProcessLifecycleOwner sends ON_START when the first activity starts, and ON_STOP
            // after the last activity stops, with a short delay, so these two methods track the
            // whole app moving to the foreground or background.
            @SuppressWarnings("unused")
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onMoveToForeground() {
                onAppForeground();
            }

            @SuppressWarnings("unused")
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onMoveToBackground() {
                onAppBackground();
            }
        });

        // A user still signed in from an earlier session gets a user watch started straight away;
        // the auth listener below also calls setupUserWatch whenever it sees a signed-in user.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            SHUserManager.getInstance().setupUserWatch(firebaseUser.getUid());
        }

        // Firebase calls this listener once on registration with the current state and again on
        // every sign-in or sign-out. At startup, therefore, one of the two branches below always
        // runs.
        FirebaseAuth.getInstance().addAuthStateListener(auth -> {

            FirebaseUser connectedFirebaseUser = auth.getCurrentUser();
            if (connectedFirebaseUser != null) {
                Branch.getInstance().setIdentity(connectedFirebaseUser.getUid());
                CrashHelper.setUserId(connectedFirebaseUser.getUid());

                SHMediaManager.getInstance().setUserId(connectedFirebaseUser.getUid());
                // Start the alert manager for received alerts
                SHAlertManager.getInstance().start(connectedFirebaseUser.getUid());

                SHProfileManager.getInstance().setup(connectedFirebaseUser.getUid());

                // Setup online status
                SHOnlineManager.getInstance().start(connectedFirebaseUser.getUid());

                // Subscriptions
                SHSubscriptionManager.getInstance().watchForUserSubscriptions(connectedFirebaseUser.getUid());

                // Likes
                SHLikesManager.getInstance().watchForUserLikes(connectedFirebaseUser.getUid());

                // SeenReads
                SHReadsManager.getInstance().watchForUserReads(connectedFirebaseUser.getUid());

                // Watch for this users updates
                SHUserManager.getInstance().setupUserWatch(connectedFirebaseUser.getUid());

                // FeedClaims for userFeeds
                SHFeedClaimManager.getInstance().watchForUserFeedClaims(connectedFirebaseUser.getUid());

                // Category manager
                SHCategoryManager.getInstance().start();

                // Dashboard manager
                SHDashboardManager.getInstance().start(connectedFirebaseUser.getUid());

                // Contacts are synced only while the app is in the foreground; otherwise the flag
                // is left false so that the next onAppForeground runs the sync.
                if(isForeground()){
                    updateContacts();
                    contactsUpdated = true;
                }
                else{
                    contactsUpdated = false;
                }
            }
            else{

                // The sign-out branch reverses the sign-in setup: it stops the per-user managers
                // and releases the monitors each manager holds.
                Branch.getInstance().logout();

                SHMediaManager.getInstance().setUserId(null);

                // Stop the ongoing working plays
                SHPlayManager.getInstance().stop();

                // Stop the alert manager
                SHAlertManager.getInstance().stop();

                SHCategoryManager.getInstance().stop();

                SHPodcastCategoryManager.getInstance().releaseAllMonitors();

                // Release the user subscriptions
                SHSubscriptionManager.getInstance().releaseUserSubscriptions();
                SHSubscriptionManager.getInstance().releaseSubscriptionMonitors();

                // Channels
                SHChannelManager.getInstance().releaseUserChannels();
                SHChannelManager.getInstance().releaseChannels();

                // Likes
                SHLikesManager.getInstance().releaseUserLikes();
                SHLikesManager.getInstance().releaseAllMonitors();

                // SeenReads
                SHReadsManager.getInstance().releaseUserReads();
                SHReadsManager.getInstance().releaseAllMonitors();

                SHSeenReaderManager.getInstance().releaseAllMonitors();

                SHDashboardManager.getInstance().stop();

                SHUserManager.getInstance().stopUserWatch();

                SHMessageManager.getInstance().releaseAllMonitors();

                SHFeedClaimManager.getInstance().releaseUserFeedClaims();
                SHFeedClaimManager.getInstance().releaseAllMonitors();

                SHTypingManager.getInstance().releaseAllMonitors();

                // Online monitors
                SHOnlineManager.getInstance().releaseAllMonitors();

                // Profile monitors
                SHProfileManager.getInstance().releaseAllMonitors();

                SHTagManager.getInstance().releaseAllMonitors();

                // Cancels any contact sync still in flight and drops the handle, and clearing the
                // flag makes the next foreground move sync again for whoever signs in next.
                if(contactsDisposable != null) {
                    contactsDisposable.dispose();
                    contactsDisposable = null;
                }
                contactsUpdated = false;
                CrashHelper.setUserId("");
            }
        });
    }

    /**
     * Only the Firebase auth setup runs here; any exception is caught, so callers never see a
     * failure, and only a normal return sets mInitialized.
     */
    public void initialize(){
        try {
            initAppComponents();
            mInitialized = true;
        } catch (XmlPullParserException e) {
            // TODO: should we just crash here, how to handle this?
        } catch (IOException e) {
            // TODO: should we just crash here, how to handle this?
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * install multidex before any initialisation done
     */
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install has to run here, before onCreate and before any class from a secondary
        // dex file is loaded.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Called once from onCreate before the auth listener is registered, so these managers are
     * running before any per-user start or release call reaches them; the connectivity manager is
     * started first and the config watch last.
     */
    private void initMonitors(){

        // Connectivity manager
        SHConnectivityManager.getInstance().start(this);

        // Podcast category manager
        SHPodcastCategoryManager.getInstance().resume();

        // Clock manager
        SHClockManager.getInstance().start();

        // Resume the play manager
        SHPlayManager.getInstance().resume();

        // Resume the online manager
        SHOnlineManager.getInstance().resume();

        // Start the profile manager
        SHProfileManager.getInstance().resume();

        // Resume the subscription manager
        SHSubscriptionManager.getInstance().resume();

        // Resume the channel manager
        SHChannelManager.getInstance().resume();

        // Resume the message manager
        SHMessageManager.getInstance().resume();

        // Resume the likes manager
        SHLikesManager.getInstance().resume();

        // Resume the seenReads manager
        SHReadsManager.getInstance().resume();

        // Resume the users manager
        SHUserManager.getInstance().resume();

        // Category manager
        SHCategoryManager.getInstance().resume();

        // Seen reader manager
        SHSeenReaderManager.getInstance().resume();

        // FeedClaim Manager
        SHFeedClaimManager.getInstance().resume();

        // Typing manager
        SHTypingManager.getInstance().resume();

        // Tag manager
        SHTagManager.getInstance().resume();

        // Podcasts manager
        SHPodcastManager.getInstance().resume();

        // Alerts manager
        SHAlertManager.getInstance().resume();

        // Config manager
        SHConfigManager.getInstance().watchConfig();
    }

    /**
     * Reconnects the database only if the network is available, then marks the app as foreground
     * and runs any owed contact sync.
     */
    private void onAppForeground() {
        if(SHConnectivityManager.isNetworkAvailable()){
            FirebaseDatabase.getInstance().goOnline();
        }
        foreground = true;
        if(!contactsUpdated){
            updateContacts();
        }
    }

    /**
     * Only the image memory caches are cleared when the app goes to the background; the disk
     * caches are kept.
     */
    private void onAppBackground() {
        Fresco.getImagePipeline().clearMemoryCaches();
        foreground = false;
    }

    private void initAppComponents() throws XmlPullParserException, IOException {
        AuthManagerFirebase.getInstance().setup();
    }

    /**
     * If the flag still says background, for example when an activity resumes before ON_START has
     * been delivered, the foreground path runs here. Otherwise the connectivity manager is
     * restarted whenever the network reports unavailable.
     */
    private void handleResume() {
        if (!foreground) {
            onAppForeground();
        }
        else{
            if(!SHConnectivityManager.isNetworkAvailable()){
                SHConnectivityManager.getInstance().start(this);
            }
        }
    }

    /**
     * Meant to be called by activities from their resume step; the activity argument itself is not
     * used.
     */
    public void activityResumed(Activity activity) {
        handleResume();
    }

    public void fragmentResumed(Fragment fragment) {

    }

    /**
     * Logs the package name and then, for each signing certificate, its SHA-1 digest (the JDK
     * alias "SHA") encoded as Base64.
     */
    public void generateFacebookKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);

            Log.d("Package Name=", getApplicationContext().getPackageName());

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

        }
    }

    public boolean isForeground(){
        return this.foreground;
    }

    /**
     * The null handler means onChange is called directly on the thread delivering the change
     * notification rather than posted to a looper.
     */
    private class ContactsObserver extends ContentObserver{
        public ContactsObserver() {
            super(null);
        }

        /**
         * In the foreground the contacts are synced at once; in the background the sync is marked
         * as owed, so onAppForeground runs it later.
         */
        @Override
        public void onChange(boolean selfChange) {
            // Register a rx chain that'll update their contacts
            if(isForeground()){
                updateContacts();
            }
            else{
                contactsUpdated = false;
            }
        }
    }

}
