// Stand-in for com.yqritc:android-scalablevideoview (not served): a TextureView that plays a video with Android's
// MediaPlayer and scales it to fill the view (CENTER_CROP keeps the aspect ratio and crops what overflows).
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private final MediaPlayer player = new MediaPlayer();
    private ScalableType scalableType;
    private boolean prepared;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        player.setOnVideoSizeChangedListener((mp, width, height) -> scaleVideo(width, height));
    }

    public void setRawData(int rawResourceId) throws IOException {
        AssetFileDescriptor descriptor = getResources().openRawResourceFd(rawResourceId);
        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        descriptor.close();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setScalableType(ScalableType type) {
        scalableType = type;
        scaleVideo(player.getVideoWidth(), player.getVideoHeight());
    }

    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            listener.onPrepared(mp);
        });
        player.prepareAsync();
    }

    // Like a device's player, one that was never prepared (no video) ignores start, pause and stop
    public void start() {
        if (prepared) player.start();
    }

    public void pause() {
        if (prepared) player.pause();
    }

    public void stop() {
        if (prepared) player.stop();
    }

    public void release() {
        player.release();
    }

    private void scaleVideo(int videoWidth, int videoHeight) {
        // Only CENTER_CROP scales here; other types leave the video unscaled, unlike the library,
        // which handles each type.
        if (scalableType != ScalableType.CENTER_CROP || videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.max(getWidth() / (float) videoWidth, getHeight() / (float) videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        scaleVideo(player.getVideoWidth(), player.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
