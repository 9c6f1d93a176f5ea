// Stand-in for LibVLC's org.videolan.libvlc.MediaPlayer (the native video player, which can't run
// here). Nothing is decoded: play() reports Opening, then Playing for a media it can open (an rtsp,
// http, https or file URI) or EncounteredError for any other; stop() reports Stopped. Events reach
// the listener at once, on the calling thread. State (playing, volume, media, time, scale, aspect
// ratio, the video output) is kept for a run to read.
package org.videolan.libvlc;

import android.net.Uri;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaPlayer {
    private static final List<String> OPENABLE_SCHEMES = Arrays.asList("rtsp", "http", "https", "file");

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final Vout vout = new Vout();
    private EventListener listener;
    private IMedia media;
    private boolean playing;
    private boolean released;
    private int volume = 100;
    private long time;
    private float scale;
    private String aspectRatio;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(IMedia media) {
        this.media = media;
    }

    public IMedia getMedia() {
        return media;
    }

    /**
     * Without a media there is nothing to open and nothing is reported.
     */
    public void play() {
        if (media == null) {
            return;
        }
        send(Event.Opening);
        Uri uri = media.getUri();
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme != null && OPENABLE_SCHEMES.contains(scheme.toLowerCase())) {
            playing = true;
            send(Event.Playing);
        } else {
            playing = false;
            send(Event.EncounteredError);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            send(Event.Paused);
        }
    }

    public void stop() {
        playing = false;
        time = 0;
        send(Event.Stopped);
    }

    public void release() {
        playing = false;
        listener = null;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Nothing is decoded, so the length is unknown (-1), as for a live stream.
     */
    public long getLength() {
        return -1;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The position is a fraction of the length; with the length unknown it stays 0.
     */
    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) time / length : 0f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Track details come from the decoder; with none, no track is known.
     */
    public IMedia.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    private void send(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }

    /**
     * The video output: the view it draws on, the window size and the surface callbacks. Attaching
     * tells the callbacks the surfaces exist; detaching tells them they are gone. No video size is
     * ever learned, so the layout listener given to attachViews is never called.
     */
    public static class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private SurfaceView videoView;
        private boolean attached;
        private int width;
        private int height;

        public SurfaceView getVideoView() {
            return videoView;
        }

        public int getWindowWidth() {
            return width;
        }

        public int getWindowHeight() {
            return height;
        }

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            attached = true;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            if (!attached) {
                return;
            }
            attached = false;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
