/*
 * Records microphone audio to a file, one recording at a time, through a single shared instance.
 * start() first calls stop(), so a new recording always ends the previous one. It then opens a
 * MediaRecorder and registers a RecordTask with RxTaskService for as long as recording runs.
 * stop() ends the recorder and closes that task. It returns the RecordingItem for the finished
 * file, stamped with its length.
 */
package com.aldenix.core.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.service.RxTaskService;

import java.io.File;

/**
 * Singleton helper class.
 */
public class SHAudioManager {
    /**
     * Created lazily by getInstance(). Recorder, item and task reference below belong to this one
     * object.
     */
    private static SHAudioManager instance = null;

    private MediaRecorder mRecorder;

    /**
     * Uses SystemClock.elapsedRealtime(), which keeps counting through deep sleep, so the length
     * includes time the device was asleep.
     */
    private long mStartingTimeMillis = 0;

    /**
     * Handle to the background task registered while recording. It is closed and nulled in stop().
     */
    private RxTaskService.RxTaskReference rxTaskReference = null;

    /**
     * Non-null only between a successful start() and the next stop().
     */
    private RecordingItem recordingItem;

    public static synchronized SHAudioManager getInstance(){
        if (instance == null) {
            instance = new SHAudioManager();
        }
        return instance;
    }

    public SHAudioManager start(File audioFile){
        stop();

        // MediaRecorder needs its audio source set before the output format, and the encoder set
        // after it. The calls below follow that order.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The setOutputFile(File) overload exists from API 26; older devices get the path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mRecorder.setOutputFile(audioFile);
        } else {
            mRecorder.setOutputFile(audioFile.getAbsolutePath());
        }
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Mono AAC at 44100 Hz and 96000 bit/s.
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(96000);

        try {
            mRecorder.prepare();
            recordingItem = new RecordingItem();
            recordingItem.setFilePath(audioFile.getAbsolutePath());

            mRecorder.start();
            mStartingTimeMillis = SystemClock.elapsedRealtime();

            if(rxTaskReference!=null){
                rxTaskReference.close();
            }

            // The reference is stored so stop() can close the task, and with it the screen-on
            // flag, when recording ends.
            rxTaskReference = RxTaskService.getReferenceForTask(new RecordTask());
        } catch (Exception e) {
            // On failure the recorder is released, the item dropped and the failure passed on, so
            // the caller does not take the recording as started.
            mRecorder.release();
            mRecorder = null;
            recordingItem = null;
            throw new RuntimeException(e);
        }

        return this;
    }

    public RecordingItem stop(){
        // The item is taken and the field cleared first, so a second stop() returns null.
        RecordingItem item = recordingItem;
        recordingItem = null;

        if(rxTaskReference!=null){
            rxTaskReference.close();
        }
        rxTaskReference = null;

        if(mRecorder!=null){
            try{
                // MediaRecorder.stop() throws if no audio was captured, for example when stopped
                // right after start. The error is only printed so release() still runs.
                mRecorder.stop();
            }catch (Exception e){
                e.printStackTrace();
            }

            mRecorder.release();
            // Example: started at 10000 ms and stopped at 25500 ms gives a length of 15500 ms.
            long timeElapsedMillis = SystemClock.elapsedRealtime() - mStartingTimeMillis;

            mRecorder = null;

            if(item!=null){
                item.setLength(timeElapsedMillis);
            }
        }
        return item;
    }

    /**
     * Runs under a partial wake lock, which keeps the CPU awake with the screen off. It shows a
     * titled entry with a microphone icon. While attached it keeps the home activity's screen on,
     * if that activity and its window exist.
     */
    static class RecordTask extends RxTaskService.RxTask {
        @Override
        public Integer getWakeLockLevel() {
            return PowerManager.PARTIAL_WAKE_LOCK;
        }

        @Override
        public String getContentTitle(Context context) {
            return context.getString(R.string.recording);
        }

        @Override
        public void onAttach(Context context) {

            Activity activity = HomePageActivity.getInstance();
            if(activity==null) return;

            Window window = activity.getWindow();
            if(window==null) return;

            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onDetach(Context context) {
            Activity activity = HomePageActivity.getInstance();
            if(activity==null) return;

            Window window = activity.getWindow();
            if(window==null) return;

            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public int getSmallIcon(Context context) {
            return R.drawable.ic_microphone;
        }
    }
}
