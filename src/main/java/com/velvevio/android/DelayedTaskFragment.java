/*
 * Once started, copies the audio assets on a background thread, waits a set delay, and then tells
 * its listener on the main thread. The fragment is retained across configuration changes. A
 * recreated host can therefore read isStarted and isDelayFinished on the same instance and attach
 * a new listener.
 */
package com.velvevio.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.util.AssetCopier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DelayedTaskFragment extends Fragment {

    public interface DelayListener {
        void onDelayFinished();
    }

    private boolean started = false;
    private boolean finished = false;
    private float delaySeconds = 2.5f;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setRetainInstance(true);
    }
    private DelayListener listener;

    public boolean isDelayFinished() {
        return finished;
    }
    public boolean isStarted() {
        return started;
    }

    public void clearListener() {
        listener = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDelaySeconds(float delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public void setListener(DelayListener listener) {
        this.listener = listener;
    }

    /**
     * setContext must be called before this, because the copy runs with that context. The sleep
     * starts only after the copy ends, so with the default 2.5 seconds the total wait is the copy
     * time plus 2500 ms.
     */
    public void start() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                AssetCopier.copyAudioFiles(context);
                try {
                    Thread.sleep((long)(delaySeconds * 1000.0f));
                } catch (InterruptedException e) {
                    // Ignore;
                }
                // Report back on the main thread
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // The finished flag is written only on the main thread, and the listener
                        // is read at this moment, so a listener cleared earlier is not called and
                        // a replacement set earlier gets the call.
                        finished = true;
                        if (listener != null) {
                            listener.onDelayFinished();
                        }

                    }
                });
            }
        });
        // shutdown only refuses new tasks; the submitted task still runs, and the thread ends
        // after it.
        executor.shutdown();

        started = true;
    }
}
