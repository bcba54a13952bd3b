package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for Baidu's T5 player view (outside SDK, not served; a player, not rebuilt): a plain view that keeps
 * the stream path, reports prepared (on the main thread) when started, counts its position in milliseconds
 * while playing, and stops. No stream is fetched or decoded; a start without a path reports an error.
 */
public class BVideoView extends View {
    private static String accessKey;
    private static String secretKey;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String path;
    private int decodeMode;
    private boolean showCacheInfo;
    private boolean playing;
    private long startedAt;
    private int startPosition;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    public BVideoView(Context context) {
        super(context);
    }

    public static void setAKSK(String ak, String sk) {
        accessKey = ak;
        secretKey = sk;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * The listener is kept but never called in this stub, since playing never ends; a real player
     * calls onCompletion when the stream reaches its end.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setDecodeMode(int mode) {
        decodeMode = mode;
    }

    public void showCacheInfo(boolean show) {
        showCacheInfo = show;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    /** Where to start (milliseconds); while playing, jumps there. */
    public synchronized void seekTo(int position) {
        startPosition = position;
        startedAt = SystemClock.elapsedRealtime();
    }

    public synchronized int getCurrentPosition() {
        return playing ? startPosition + (int) (SystemClock.elapsedRealtime() - startedAt) : startPosition;
    }

    public void start() {
        final boolean ok = path != null && path.length() > 0;
        synchronized (this) {
            playing = ok;
            startedAt = SystemClock.elapsedRealtime();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok && preparedListener != null) {
                    preparedListener.onPrepared();
                } else if (!ok && errorListener != null) {
                    errorListener.onError(1, 0);
                }
            }
        });
    }

    public synchronized void stopPlayback() {
        playing = false;
        startPosition = 0;
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }
}
