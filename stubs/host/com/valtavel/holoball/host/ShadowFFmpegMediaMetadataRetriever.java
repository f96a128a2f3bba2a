// Stands in for FFmpegMediaMetadataRetriever's native FFmpeg code on the JVM host, for the tests and
// the start: jcodec opens the mp4, answers its duration and rotation and decodes its frames.
package com.valtavel.holoball.host;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import wseemann.media.FFmpegMediaMetadataRetriever;

@Implements(className = "wseemann.media.FFmpegMediaMetadataRetriever", isInAndroidSdk = false)
public class ShadowFFmpegMediaMetadataRetriever {
  private SeekableByteChannel channel;
  private FrameGrab grab;
  private DemuxerTrackMeta meta;

  @Implementation
  protected static void __staticInitializer__() {
    // the native libraries are not loaded
  }

  @Implementation
  protected void setDataSource(String path) {
    release();
    try {
      channel = NIOUtils.readableChannel(new File(path));
      grab = FrameGrab.createFrameGrab(channel);
      meta = grab.getVideoTrack().getMeta();
    } catch (IOException | JCodecException | RuntimeException e) {
      release();
      throw new IllegalArgumentException("cannot read " + path, e);
    }
  }

  @Implementation
  protected String extractMetadata(String key) {
    if (meta == null) {
      return null;
    }
    switch (key) {
      case FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION:
        return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
      case FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
        // D_90, D_180, D_270; like FFmpeg, an unrotated clip has no rotation entry
        return meta.getOrientation() == null || meta.getOrientation() == DemuxerTrackMeta.Orientation.D_0
            ? null : meta.getOrientation().name().substring(2);
      // Only duration and rotation are answered here, and every other key gives null, whereas the
      // real retriever reports many more keys read from the file.
      default:
        return null;
    }
  }

  /** The frame nearest timeUs (frames are taken as evenly spaced over the track). */
  @Implementation
  protected Bitmap getFrameAtTime(long timeUs, int option) {
    if (grab == null) {
      return null;
    }
    int frames = meta.getTotalFrames();
    // The option argument is never read, so every call decodes the exact nearest frame; the real
    // retriever uses option to choose between nearby sync frames and the closest frame.
    long nearest = Math.round(timeUs / 1e6 * frames / meta.getTotalDuration());
    try {
      Picture picture = grab.seekToFramePrecise((int) Math.max(0, Math.min(frames - 1, nearest)))
          .getNativeFrame();
      if (picture == null) {
        return null;
      }
      BufferedImage image = AWTUtil.toBufferedImage(picture);
      int w = image.getWidth();
      int h = image.getHeight();
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
      return bitmap;
    } catch (IOException | JCodecException e) {
      return null;
    }
  }

  @Implementation
  protected void release() {
    NIOUtils.closeQuietly(channel);
    channel = null;
    grab = null;
    meta = null;
  }
}
