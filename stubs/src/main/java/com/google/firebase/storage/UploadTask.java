// Stand-in for Firebase Storage's UploadTask: writes the data to the file on a background thread, reporting
// progress, success or failure on the main looper.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unlike Firebase's UploadTask, which is a Task with pause, resume and cancel, this offers only
 * the three listener methods.
 */
public class UploadTask {
    private static final int CHUNK = 256 * 1024;
    private final List<OnProgressListener<? super TaskSnapshot>> progress = new ArrayList<>();
    private final List<OnSuccessListener<? super TaskSnapshot>> success = new ArrayList<>();
    private final List<OnFailureListener> failure = new ArrayList<>();
    private long total;
    private TaskSnapshot last;
    private Exception error;
    private boolean done;

    public class TaskSnapshot {
        private final long transferred;

        TaskSnapshot(long transferred) {
            this.transferred = transferred;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    UploadTask(Callable<byte[]> source, File target) {
        Thread t = new Thread(() -> {
            try {
                byte[] data = source.call();
                synchronized (this) {
                    total = data.length;
                }
                File dir = target.getParentFile();
                if (!dir.mkdirs() && !dir.isDirectory()) throw new IOException("Cannot create " + dir);
                try (OutputStream out = new FileOutputStream(target)) {
                    int off = 0;
                    do {
                        int n = Math.min(CHUNK, data.length - off);
                        out.write(data, off, n);
                        off += n;
                        report(off);
                    } while (off < data.length);
                }
                finish(null);
            } catch (Exception e) {
                // Failure listeners get the raw exception here, where Firebase wraps upload
                // failures in a StorageException.
                finish(e);
            }
        }, "storage-upload");
        t.setDaemon(true);
        t.start();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private synchronized void report(long transferred) {
        TaskSnapshot s = last = new TaskSnapshot(transferred);
        for (OnProgressListener<? super TaskSnapshot> l : progress) post(() -> l.onProgress(s));
    }

    private synchronized void finish(Exception e) {
        done = true;
        error = e;
        for (OnSuccessListener<? super TaskSnapshot> l : success) tell(l);
        for (OnFailureListener l : failure) tell(l);
    }

    private void tell(OnSuccessListener<? super TaskSnapshot> l) {
        TaskSnapshot s = last;
        if (error == null) post(() -> l.onSuccess(s));
    }

    private void tell(OnFailureListener l) {
        Exception e = error;
        if (e != null) post(() -> l.onFailure(e));
    }

    public synchronized UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progress.add(listener);
        TaskSnapshot s = last;
        if (s != null) post(() -> listener.onProgress(s));
        return this;
    }

    public synchronized UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (done) tell(listener);
        else success.add(listener);
        return this;
    }

    public synchronized UploadTask addOnFailureListener(OnFailureListener listener) {
        if (done) tell(listener);
        else failure.add(listener);
        return this;
    }
}
