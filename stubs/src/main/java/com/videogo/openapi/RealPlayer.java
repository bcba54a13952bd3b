package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.resp.CameraInfo;

/**
 * Stand-in for the EZVIZ SDK's live view of one camera (outside SDK, not served; a player, not rebuilt): it
 * "plays" an online camera of the account by drawing its snapshot into the surface, and reports to the handler:
 * MSG_REALPLAY_PLAY_SUCCESS, MSG_REALPLAY_PLAY_FAIL (arg1 = error code: EzvizAPI.ERROR_DEVICE_OFFLINE,
 * ERROR_CAMERA_NOT_FOUND, ...) and MSG_REALPLAY_STOP_SUCCESS.
 */
public class RealPlayer {
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 100;
    public static final int MSG_REALPLAY_PLAY_FAIL = 101;
    public static final int MSG_REALPLAY_STOP_SUCCESS = 102;

    private final Handler handler;
    private final SurfaceHolder holder;
    private boolean playing;

    /** holder may be null: then nothing is drawn. */
    public RealPlayer(Handler handler, SurfaceHolder holder) {
        this.handler = handler;
        this.holder = holder;
    }

    public void startRealPlay(CameraInfo camera) {
        try {
            String snapshot = EzvizAPI.getInstance().getCameraSnapshot(camera.getCameraId());
            playing = true;
            draw(snapshot);
            handler.obtainMessage(MSG_REALPLAY_PLAY_SUCCESS).sendToTarget();
        } catch (BaseException e) {
            playing = false;
            handler.obtainMessage(MSG_REALPLAY_PLAY_FAIL, e.getErrorCode(), 0).sendToTarget();
        }
    }

    public void stopRealPlay() {
        if (playing) {
            playing = false;
            handler.obtainMessage(MSG_REALPLAY_STOP_SUCCESS).sendToTarget();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void draw(String snapshot) {
        Canvas canvas = holder == null ? null : holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(snapshot);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            bitmap.recycle();
        }
        holder.unlockCanvasAndPost(canvas);
    }
}
