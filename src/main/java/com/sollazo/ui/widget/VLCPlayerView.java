/*
 * Wraps a LibVLC player in a FrameLayout: at construction it inflates a layout holding a video
 * surface and a progress bar, and creates one LibVLC instance with its player. setMedia loads a
 * URI, and play attaches the surface and starts playback. Video layout callbacks store the video
 * size and resize the surface to fit inside the view. Player events hide the spinner on playing or
 * error and pass errors to an optional Callbacks object. releasePlayer, reached through
 * onDropViewInstance or a hardware acceleration error, frees the native objects, after which
 * setMedia and setPaused do nothing.
 */
package com.sollazo.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.sollazo.R;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import timber.log.Timber;

public class VLCPlayerView extends FrameLayout implements IVLCVout.Callback, MediaPlayer.EventListener,
        IVLCVout.OnNewVideoLayoutListener {

    private static final String TAG = "VLCPlayerView";

    /**
     * Events properties
     */
    public static final String EVENT_PROP_CURRENT_TIME = "currentTime";
    /**
     * These are keys for the event maps built in onEvent and seek.
     */
    public static final String EVENT_PROP_SEEK_TIME = "seekTime";
    public static final String EVENT_PROP_DURATION = "duration";
    public static final String EVENT_PROP_POSITION = "position";
    public static final String EVENT_PROP_END = "endReached";

    /**
     * Sizing modes switched on in changeMediaPlayerLayout and selected through mCurrentSize.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    private static final int SURFACE_FIT_SCREEN = 7;

    /**
     * Holds the last value passed to setPaused. EndReached resets it to false, so a
     * setPaused(false) after the end does not call play.
     */
    private boolean pausedState;

    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;
    private Media media;

    private SurfaceHolder holder;
    /**
     * The video size reported by onNewVideoLayout. It is zero before the first report and after
     * releasePlayer, which makes updateVideoSurfaces fill the parent instead of scaling.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mCurrentSize = SURFACE_BEST_FIT;
    private SurfaceView mSurface;

    private String mSrcString;
    /**
     * Uses the main looper, so runnables posted from the layout listener run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgressBar;


    /**
     * Optional; only EncounteredError events are passed to it.
     */
    protected Callbacks mCallbacks;

    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;


    public VLCPlayerView(Context context) {
        super(context);
        init();
    }

    public VLCPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VLCPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor goes through here, so the player and surface exist as soon as the view is
     * built. The spinner stays visible until a Playing or EncounteredError event.
     */
    private void init() {
        inflate(getContext(), R.layout.vlc_player, this);
        mProgressBar = findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        initializePlayerIfNeeded();
    }

    public void setCallbacks(Callbacks callback) {
        mCallbacks = callback;
    }

    public interface Callbacks {
        void onError(MediaPlayer.Event event);
    }

    private void initializePlayerIfNeeded() {
        // The null check means repeated calls keep the player that already exists.
        if (mMediaPlayer == null) {

            final ArrayList<String> args = new ArrayList<>();
            // Instance-wide LibVLC options: small caching delays in milliseconds, RTSP over TCP,
            // the avcodec decoder and verbose logging.
            args.add("--file-caching=200");
            args.add("-vvv");
            args.add("--codec=avcodec");
            args.add("--rtsp-tcp");
            args.add("--network-caching=150");
            args.add("--rtsp-caching=0");
            args.add("--tcp-caching=0");
            args.add("--file-caching=200");
            args.add("--clock-jitter=0");
            args.add("--clock-synchro=0");

            libvlc = new LibVLC(getContext(), args);
            mMediaPlayer = new MediaPlayer(libvlc);

            mSurface = findViewById(R.id.vlc_surface);
            holder = mSurface.getHolder();
            // The surface format is set here, before play attaches the surface to the player.
            holder.setFormat(PixelFormat.RGBX_8888);
            // Player events are delivered to onEvent.
            mMediaPlayer.setEventListener(this);
        }

    }

    private void updateVideoSurfaces() {
        updateVideoSurfaces(mSurface.getWidth(), mSurface.getHeight());
    }

    /**
     * Places the video through the player's aspect ratio and scale rather than through view sizes,
     * and is used while the video size is still unknown. A scale of 0 lets the player fit the
     * video to the window.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using the MediaPlayer API */
        if (mMediaPlayer == null) {
            return;
        }
        switch (mCurrentSize) {
            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(1);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                IMedia.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) {
                    return;
                }
                // These two orientations are quarter turns, so the track's width and height trade
                // places.
                boolean videoSwapped = vtrack.orientation == IMedia.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == IMedia.VideoTrack.Orientation.RightTop;
                if (mCurrentSize == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Non-square pixels stretch the width by sarNum/sarDen: for example, 720 wide
                    // with a 4:3 sample aspect ratio becomes 960.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    // Example: a 1280x720 video (ratio 1.78) on a 1080x1920 display (ratio 0.56)
                    // takes the vertical branch, giving a scale of 1920/720 ≈ 2.67. The video then
                    // fills the screen and its sides are cut off.
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    mMediaPlayer.setScale(0);
                    // Fill forces the display's own ratio, for example "1080:1920", with the two
                    // numbers reversed for rotated video.
                    mMediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
        }
    }

    private void updateVideoSurfaces(int width, int height) {
        Timber.d("updateVideoSurfaces: " + width + "x" + height);

        // A zero dimension, as in a view not yet laid out, skips all work; this check also guards
        // the divisions further down.
        if (width * height == 0)
            return;

        if (mMediaPlayer != null) {
            // The player renders into a window the size of the surface view.
            mMediaPlayer.getVLCVout().setWindowSize(width, height);
        }

        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // Until onNewVideoLayout reports a size, the surface fills the parent and the player
        // handles scaling.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurface.setLayoutParams(lp);
            changeMediaPlayerLayout(width, height);
            return;
        } else {
            // Once the size is known, any aspect ratio or scale set on the player is cleared,
            // because the view size now does the fitting.
            if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                /* We handle the placement of the video using Android View LayoutParams */
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
            }
        }

        // Example: a 1080x1920 view with 1280x720 video gives scaleX 0.84 and scaleY 2.67. The
        // smaller scale wins, so the surface becomes 1080x608 and the whole frame stays visible at
        // its own ratio.
        float scaleX = (float) width / (float) mVideoWidth;
        float scaleY = (float) height / (float) mVideoHeight;

        // Resize the surface according to the scaled video dimensions
        if (scaleX > scaleY) {
            lp.width = Math.round(mVideoWidth * scaleY);
            lp.height = Math.round(mVideoHeight * scaleY);

        } else {
            lp.width = Math.round(mVideoWidth * scaleX);
            lp.height = Math.round(mVideoHeight * scaleX);
        }

        Timber.d("layout params: %dx%d", lp.width, lp.height);
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Returns at once when already released. stop runs first to detach the views and callback
     * while the player still exists. The video size is reset so that a new player would start in
     * fill-parent mode.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        if (mMediaPlayer != null) {
            stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        holder = null;
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public void stop() {
        // Acts only while playing, so a paused player keeps its views attached and its layout
        // listener registered.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            if (mOnLayoutChangeListener != null) {
                mSurface.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                mOnLayoutChangeListener = null;
            }

            mMediaPlayer.stop();
            final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.detachViews();
            vlcVout.removeCallback(this);
        }
    }


    public void setMedia(String src) {
        setMedia(src, null);
    }

    public void setMedia(String src, ArrayList<String> options) {
        if (mMediaPlayer == null)
            return;
        // A playing stream is stopped and its views detached before the new media replaces it, so
        // play must be called again afterwards.
        if (mMediaPlayer.isPlaying()) stop();
        mSrcString = src;
        Timber.d("setMedia with filePath: %s", src);
        final Uri uri = Uri.parse(src);
        media = new Media(libvlc, uri);
        // Hardware decoding is enabled but not forced.
        media.setHWDecoderEnabled(true, false);
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                Timber.d("option: %s", options.get(i));
                media.addOption(options.get(i));
            }
        }
        mMediaPlayer.setMedia(media);
        media.release();
    }


    public void play() {
        // The listener is created once and reused. stop removes it and clears the field, so the
        // next play creates a new one.
        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new OnLayoutChangeListener() {
                private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        Timber.d("onLayoutChange");
                        // Removing the runnable before posting it collapses a burst of bound
                        // changes into one post.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.post(mRunnable);
                    }
                }
            };
        }

        mSurface.addOnLayoutChangeListener(mOnLayoutChangeListener);


        // The player is used without a null check, so play must not be called after releasePlayer.
        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        if (!vlcVout.areViewsAttached()) {
            Timber.d("Views arent attached, start attach");
            vlcVout.setVideoView(mSurface);
            vlcVout.addCallback(this);
            // Attaching with this view as the layout listener makes LibVLC report video sizes
            // through onNewVideoLayout.
            vlcVout.attachViews(this);
        }

        mMediaPlayer.play();
    }

    public void refresh() {
        if (mSurface == null) {
            return;
        }

        updateVideoSurfaces();
    }

    public void setPaused(boolean paused) {
        if (mMediaPlayer == null) {
            return;
        }
        Timber.d("setPaused: " + paused + ", isPlaying: " + mMediaPlayer.isPlaying());
        if (paused) {
            if (mMediaPlayer.isPlaying()) {
                Timber.d("paused");
                mMediaPlayer.pause();
            }
        } else {
            // Resumes only when the previous call paused, so a first setPaused(false) does
            // nothing; resuming also re-fits the surface.
            if (this.pausedState) {
                Timber.d("play");
                mMediaPlayer.play();
                updateVideoSurfaces();
            }
        }
        this.pausedState = paused;
    }

    public void onDropViewInstance() {
        releasePlayer();
    }

    public void seek(float time/*normalized*/) {
        final WritableMap event = Arguments.createMap();
        event.putDouble(EVENT_PROP_CURRENT_TIME, mMediaPlayer.getTime());
        event.putDouble(EVENT_PROP_SEEK_TIME, time);

        // time is a fraction of the media length: 0.5 on a 60000 ms media seeks to 30000 ms.
        mMediaPlayer.setTime((long) (mMediaPlayer.getLength() * time));
    }

    public void setVolume(int value) {
        mMediaPlayer.setVolume(value);
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
        Timber.d("onSurfacesCreated");

        // The surface now exists, so its size can be pushed to the player.
        updateVideoSurfaces();
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    /**
     * Frees the player entirely. The view stays in place without a player, and setMedia and
     * setPaused then return early.
     */
    public void onHardwareAccelerationError(IVLCVout ivlcVout) {
        releasePlayer();
        Toast.makeText(getContext(), "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    /**
     * Reads mSrcString, so it needs setMedia to have run first, otherwise the field is null.
     */
    private boolean isStreamingProtocol() {
        if (mSrcString.startsWith("rtsp"))
            return true;
        if (mSrcString.startsWith("rtp"))
            return true;
        if (mSrcString.startsWith("rtmp"))
            return true;
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                                 int sarNum, int sarDen) {
        // Zero sizes are ignored, so any size already stored is kept.
        if (width * height == 0)
            return;

        Timber.d("onNewVideoLayout: videoWidth=" + width + ", videoHeight=" + height +
                ", visibleWidth=" + visibleWidth + ", visibleHeight=" + visibleHeight +
                ", sarNum=" + sarNum + ", sarDen=" + sarDen);
        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        updateVideoSurfaces();
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {

        final WritableMap map = Arguments.createMap();
        switch (event.type) {
            case MediaPlayer.Event.Playing: {
                // The duration is read from the player at the moment playback starts, and the
                // spinner is hidden.
                map.putDouble(EVENT_PROP_DURATION, mMediaPlayer.getLength());
                mProgressBar.setVisibility(GONE);
                break;
            }
            case MediaPlayer.Event.Paused:
                break;
            case MediaPlayer.Event.TimeChanged:
                map.putDouble(EVENT_PROP_CURRENT_TIME, mMediaPlayer.getTime());
                map.putDouble(EVENT_PROP_DURATION, mMediaPlayer.getLength());
                map.putDouble(EVENT_PROP_POSITION, mMediaPlayer.getPosition());
                break;
            case MediaPlayer.Event.EndReached:
                pausedState = false;
                map.putBoolean(EVENT_PROP_END, true);
                break;
            case MediaPlayer.Event.EncounteredError: {
                // Errors also hide the spinner, then go to the callbacks when they are set.
                mProgressBar.setVisibility(GONE);

                if (mCallbacks != null) {
                    mCallbacks.onError(event);
                }
                break;
            }
            case MediaPlayer.Event.Opening:
            case MediaPlayer.Event.Buffering:
            case MediaPlayer.Event.MediaChanged:
            case MediaPlayer.Event.Stopped:
            default:
                break;
        }
    }
}
