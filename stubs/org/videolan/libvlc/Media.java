// Stand-in for LibVLC's org.videolan.libvlc.Media (a media location for the native player).
// It keeps the URI, the options and the decoder choice it was given.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

public class Media implements IMedia {
    private final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoderEnabled;
    private boolean hwDecoderForced;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
        hwDecoderForced = force;
    }

    public boolean isHWDecoderEnabled() {
        return hwDecoderEnabled;
    }

    public boolean isHWDecoderForced() {
        return hwDecoderForced;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * The player holds its own reference to a media it was given, so releasing the caller's one
     * changes nothing here.
     */
    @Override
    public void release() {
    }
}
