// Stand-in for LibVLC's org.videolan.libvlc.interfaces.IMedia (a media of the native player and its
// track description).
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    void release();

    /**
     * What the decoder learned of a video track: size, sample aspect ratio and orientation.
     */
    class VideoTrack {
        public int width;
        public int height;
        public int sarNum;
        public int sarDen;
        public int orientation = Orientation.TopLeft;

        public static final class Orientation {
            /** Normal: the picture is shown as decoded. */
            public static final int TopLeft = 0;
            /** Rotated by 90 degrees one way. */
            public static final int LeftBottom = 5;
            /** Rotated by 90 degrees the other way. */
            public static final int RightTop = 6;
        }
    }
}
