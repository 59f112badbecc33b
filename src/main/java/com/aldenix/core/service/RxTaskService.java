/*
 * Tracks background tasks in a static registry and runs a foreground service that shows one
 * ongoing notification per registered task. A task enters the registry in one of two ways: through
 * a reference from getReferenceForTask, or for the lifetime of an Rx stream composed with
 * stickCompletable or stickSingle. addTask attaches the task (wake lock, then onAttach), emits on
 * the changed subject and starts the service if it is not already running; removeTask undoes this.
 * The service subscribes to changed, re-merges the progress streams of all running tasks on each
 * event, throttles them and redraws the notifications on the main thread. bindContext must run
 * first: without a context, tasks are still registered but never attached, and the service is
 * never started.
 */
package com.aldenix.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.aldenix.core.managers.utils.progress.ProgressBaseControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Keeps the app in the foreground while background tasks run (uploads, downloads, recordings),
 * with one notification per running task showing its title and progress.
 */
public class RxTaskService extends Service {

    private static final String CHANNEL_ID = "RxTaskService";
    /**
     * Notification ids are handed out upward from this value, one per task. Within one service
     * instance they only increase and are never reused.
     */
    private static final int FIRST_NOTIFICATION_ID = 7100;

    /**
     * Application context set by bindContext. While it is null, addTask and removeTask skip attach
     * and detach, and startIfNeeded does nothing.
     */
    private static Context context;
    /**
     * Running tasks keyed by id, guarded by the class lock. Insertion order sets the order in
     * which notifications are posted, and putting an id that is already present replaces its task
     * without moving it.
     */
    private static final LinkedHashMap<String, RxTask> tasks = new LinkedHashMap<>();
    /**
     * Serialized so that tasks on any thread can emit into it. It carries the changed task, or the
     * service itself at creation; the service's own subscriber ignores the value.
     */
    private static final Subject<Object> changed = PublishSubject.create().toSerialized();
    /**
     * True from a start request until the service finds no tasks or is destroyed. It keeps
     * startIfNeeded from sending a second start while one is pending or running.
     */
    private static boolean serviceStarted = false;

    /**
     * A unit of background work. It is attached while a stream composed with one of the stick
     * transformers runs, or while its reference is open.
     */
    public static abstract class RxTask {

        /**
         * What the notification says about the task's current step; subclasses add the details.
         */
        public static abstract class NotificationUpdate {
        }

        private ProgressBaseControl progressControl;
        private volatile NotificationUpdate notificationStatus;
        /**
         * Holds the current progress stream. It starts as a single 0 so that getProgressUpdatesHot
         * emits before any control is set.
         */
        private final BehaviorSubject<Observable<Float>> progressSource = BehaviorSubject.createDefault(Observable.just(0f));
        private PowerManager.WakeLock wakeLock;

        public abstract String getContentTitle(Context context);

        /**
         * Falls back to a system upload icon when the app declares none (icon id 0), because a
         * notification cannot be shown without a small icon.
         */
        public int getSmallIcon(Context context) {
            int icon = context.getApplicationInfo().icon;
            return icon != 0 ? icon : android.R.drawable.stat_sys_upload;
        }

        /**
         * A PowerManager wake lock level to hold while the task runs, or null for none.
         */
        public Integer getWakeLockLevel() {
            return null;
        }

        public void onAttach(Context context) {
        }

        public void onDetach(Context context) {
        }

        public ProgressBaseControl getProgressControl() {
            return progressControl;
        }

        public void setProgressControl(ProgressBaseControl progressControl) {
            this.progressControl = progressControl;
            // Publishing the new control's stream makes the switchMap in getProgressUpdatesHot,
            // and with it the service's merged progress, follow the new control. Setting null
            // drops back to a fixed 0.
            progressSource.onNext(progressControl == null ? Observable.just(0f) : progressControl.getProgressUpdates());
        }

        public float getProgress() {
            // Reads the field once into a local, so a concurrent setProgressControl(null) between
            // the check and the call cannot cause a null dereference.
            ProgressBaseControl control = progressControl;
            return control == null ? 0f : control.getProgress();
        }

        /**
         * Progress of whichever control is set, now and after it is replaced.
         */
        public Observable<Float> getProgressUpdatesHot() {
            // switchMap unsubscribes from the previous control's stream when a new one is
            // published, so only the latest control's values pass through. BehaviorSubject hands
            // the current stream to each new subscriber.
            return progressSource.switchMap(source -> source);
        }

        public NotificationUpdate getNotificationStatus() {
            return notificationStatus;
        }

        public void setNotificationStatus(NotificationUpdate notificationStatus) {
            this.notificationStatus = notificationStatus;
            // Each status change emits on changed, which makes the service rebuild its progress
            // merge and redraw its notifications, at most about once every 300 ms.
            changed.onNext(this);
        }

        public void postNotificationUpdate(NotificationUpdate update) {
            setNotificationStatus(update);
        }

        private void attach(Context context) {
            // The lock is taken only when a subclass returns a level and the power service exists.
            // It is tagged with the class's simple name and acquired with a one-hour timeout, so
            // the system lets it go after an hour even if detach never runs.
            Integer level = getWakeLockLevel();
            if (level != null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(level, "aldenix:" + getClass().getSimpleName());
                    wakeLock.acquire(TimeUnit.HOURS.toMillis(1));
                }
            }
            onAttach(context);
        }

        private void detach(Context context) {
            // isHeld is checked first because releasing a lock whose timeout has already expired
            // throws.
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
            onDetach(context);
        }
    }

    /**
     * Keeps a task attached until closed.
     */
    public static class RxTaskReference {
        private final String id;
        private final RxTask task;

        private RxTaskReference(String id, RxTask task) {
            this.id = id;
            this.task = task;
        }

        /**
         * Removes the task only if this id still maps to this task, so a second close does
         * nothing.
         */
        public void close() {
            removeTask(id, task);
        }
    }

    public static void bindContext(Context ctx) {
        // Keeps the application context rather than ctx, so the static field does not hold on to
        // an activity.
        context = ctx.getApplicationContext();
    }

    public static synchronized RxTask findTask(String id) {
        return tasks.get(id);
    }

    /**
     * Fires whenever a task starts, ends or changes its notification.
     */
    public static Observable<Object> taskChangedEvent() {
        return changed;
    }

    public static RxTaskReference getReferenceForTask(RxTask task) {
        String id = UUID.randomUUID().toString();
        // Registers the task at once, unlike the stick transformers, which wait for a
        // subscription.
        addTask(id, task);
        return new RxTaskReference(id, task);
    }

    public static CompletableTransformer stickCompletable(RxTask task) {
        // The id is chosen once, when the transformer is created, so every subscription to a
        // stream composed with it shares one registry entry.
        return stickCompletable(UUID.randomUUID().toString(), task);
    }

    public static CompletableTransformer stickCompletable(String id, RxTask task) {
        // Registers on subscribe and removes in doFinally, which runs on completion, on error and
        // on disposal.
        return upstream -> upstream
                .doOnSubscribe(d -> addTask(id, task))
                .doFinally(() -> removeTask(id, task));
    }

    public static <T> SingleTransformer<T, T> stickSingle(RxTask task) {
        return stickSingle(UUID.randomUUID().toString(), task);
    }

    public static <T> SingleTransformer<T, T> stickSingle(String id, RxTask task) {
        return upstream -> upstream
                .doOnSubscribe(d -> addTask(id, task))
                .doFinally(() -> removeTask(id, task));
    }

    private static void addTask(String id, RxTask task) {
        RxTask previous;
        synchronized (RxTaskService.class) {
            // Only the map update runs under the lock; attach, detach and the event run outside
            // it, so subclass callbacks never run while the class lock is held.
            previous = tasks.put(id, task);
        }
        if (context != null) {
            // If the id already held a different task, that task is detached before the new one is
            // attached. Re-adding the same task does not detach it.
            if (previous != null && previous != task) previous.detach(context);
            task.attach(context);
        }
        changed.onNext(task);
        // Every add calls this, and startIfNeeded reduces the calls to at most one start request
        // until the service stops.
        startIfNeeded();
    }

    private static void removeTask(String id, RxTask task) {
        synchronized (RxTaskService.class) {
            // Stops when the id now maps to a different task or to none, so a late doFinally from
            // an earlier stream cannot remove the task that replaced it.
            if (tasks.get(id) != task) return;
            tasks.remove(id);
        }
        if (context != null) task.detach(context);
        changed.onNext(task);
    }

    private static synchronized List<RxTask> runningTasks() {
        // Returns a copy, so callers can iterate outside the lock while tasks are added or
        // removed.
        return new ArrayList<>(tasks.values());
    }

    private static void startIfNeeded() {
        synchronized (RxTaskService.class) {
            if (context == null || serviceStarted) return;
            // The flag is set before the start call, so two threads adding tasks at the same
            // moment send only one start request.
            serviceStarted = true;
        }
        try {
            // After startForegroundService, the service must call startForeground soon after it
            // starts. updateNotifications does so on every path, including the path with no tasks.
            ContextCompat.startForegroundService(context, new Intent(context, RxTaskService.class));
        } catch (Exception e) {
            // Not allowed to start now (e.g. from the background); tasks run without notifications.
            synchronized (RxTaskService.class) {
                // Cleared so that the next addTask tries to start the service again.
                serviceStarted = false;
            }
            e.printStackTrace();
        }
    }

    /**
     * Notification id per task, kept across updates so that a task's notification is updated in
     * place. It is touched only from updateNotifications, which runs on the main thread.
     */
    private final Map<RxTask, Integer> notificationIds = new HashMap<>();
    private int nextNotificationId = FIRST_NOTIFICATION_ID;
    /**
     * Id of the notification currently bound to startForeground; 0 means none is bound.
     */
    private int foregroundId = 0;
    private Disposable disposable;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Notification channels exist only from API 26. Low importance shows the
                // notification without sound.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Background tasks", NotificationManager.IMPORTANCE_LOW));
            }
        }
        // startWith(this) makes the pipeline run once at creation. Each changed event switches to
        // a fresh merge of every running task's progress, dropping the previous merge;
        // startWith(0f) makes the merge emit at once, so a removal also causes a redraw.
        // throttleLatest passes at most one value per 300 ms and keeps the last one. The value
        // itself is ignored, because updateNotifications reads each task's current progress.
        disposable = changed.startWith(this)
                .switchMap(e -> {
                    List<Observable<Float>> progress = new ArrayList<>();
                    for (RxTask task : runningTasks()) progress.add(task.getProgressUpdatesHot());
                    return Observable.merge(progress).startWith(0f);
                })
                .throttleLatest(300, TimeUnit.MILLISECONDS, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> updateNotifications(), Throwable::printStackTrace);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateNotifications();
        // If the process is killed, the system does not recreate the service; the static task
        // registry would start empty in a new process anyway.
        return START_NOT_STICKY;
    }

    private Notification buildNotification(RxTask task) {
        // Progress is expected as a fraction, scaled to percent and truncated: 0.376 becomes 37.
        // Any value of 0 or less shows an indeterminate bar.
        int progress = (int) (task.getProgress() * 100);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(task.getContentTitle(this))
                .setSmallIcon(task.getSmallIcon(this))
                .setProgress(100, progress, progress <= 0)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    private void updateNotifications() {
        List<RxTask> running = runningTasks();
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);

        List<RxTask> ended = new ArrayList<>(notificationIds.keySet());
        // Tasks that still hold a notification id but are no longer running lose their id and have
        // their notifications cancelled. The one bound to startForeground is left to be replaced
        // or removed below.
        ended.removeAll(running);
        for (RxTask task : ended) {
            Integer id = notificationIds.remove(task);
            if (id != foregroundId) manager.cancel(id);
        }

        if (running.isEmpty()) {
            // A service started after its tasks were already gone must still call startForeground
            // before stopping, so it posts a blank notification with the next free id and removes
            // it at once.
            if (foregroundId == 0) {
                int icon = getApplicationInfo().icon;
                startForeground(nextNotificationId, new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_upload)
                        .build());
            }
            synchronized (RxTaskService.class) {
                // Cleared before stopSelf, so any task added from now on sends a new start
                // request.
                serviceStarted = false;
            }
            stopForeground(true);
            foregroundId = 0;
            stopSelf();
            return;
        }

        for (RxTask task : running) {
            Integer id = notificationIds.get(task);
            if (id == null) {
                id = nextNotificationId++;
                notificationIds.put(task, id);
            }
            Notification notification = buildNotification(task);
            // A task's notification becomes the foreground one when none is bound yet, or when the
            // bound id belonged to a task that has ended; the old foreground notification is then
            // cancelled. Example: A (7100, foreground) and B (7101) are running and A ends. 7100
            // leaves the map, so B's 7101 is bound and 7100 is cancelled.
            if (foregroundId == 0 || !notificationIds.containsValue(foregroundId)) {
                if (foregroundId != 0) manager.cancel(foregroundId);
                foregroundId = id;
                startForeground(id, notification);
            } else {
                manager.notify(id, notification);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (disposable != null) disposable.dispose();
        // Also cleared here, so that after the system destroys the service the next addTask can
        // start it again.
        synchronized (RxTaskService.class) {
            serviceStarted = false;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only ever started.
        return null;
    }
}
