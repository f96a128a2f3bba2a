// Stands in for android-gif-drawable's native GIF decoder (GifInfoHandle) on the JVM host, for the
// tests and the start: javax.imageio reads the frames, and they are composited on a canvas as a GIF
// player does (frame offsets, transparency, disposal) before the pixels go into the Bitmap.
package com.valtavel.holoball.host;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
  private BufferedImage[] frames;
  private int[] left;
  private int[] top;
  private int[] delay;
  private String[] disposal;
  private int width;
  private int height;
  private int loopCount = 1;
  private boolean opaque = true;
  private int[] canvas;
  private int[] saved;
  private int shown = -1;
  private int loop;

  @Implementation
  protected static void __staticInitializer__() {
    // the native library is not loaded
  }

  @Implementation
  protected void __constructor__(String path) throws IOException {
    ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
    try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
      if (in == null) {
        throw new IOException("cannot open " + path);
      }
      reader.setInput(in, false);
      int n = reader.getNumImages(true);
      if (n <= 0) {
        throw new IOException("no frames in " + path);
      }
      // Every frame is decoded and kept in memory here, and the file is closed before the
      // constructor returns; the native handle instead decodes frames from the open source as they
      // are rendered.
      frames = new BufferedImage[n];
      left = new int[n];
      top = new int[n];
      delay = new int[n];
      disposal = new String[n];
      for (int i = 0; i < n; i++) {
        frames[i] = reader.read(i);
        IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i)
            .getAsTree("javax_imageio_gif_image_1.0");
        IIOMetadataNode descriptor = node(meta, "ImageDescriptor");
        left[i] = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
        top[i] = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
        IIOMetadataNode control = node(meta, "GraphicControlExtension");
        int hundredths = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime"));
        // 0 or 10 ms play as 100 ms, as GIF players commonly do
        delay[i] = hundredths > 1 ? hundredths * 10 : 100;
        disposal[i] = control == null ? "none" : control.getAttribute("disposalMethod");
        opaque &= control == null || !"TRUE".equals(control.getAttribute("transparentColorFlag"));
        IIOMetadataNode app = node(meta, "ApplicationExtension");
        byte[] data = app == null ? null : (byte[]) app.getUserObject();
        if (data != null && data.length >= 3 && "NETSCAPE".equals(app.getAttribute("applicationID"))) {
          loopCount = (data[1] & 0xff) | (data[2] & 0xff) << 8;
        }
      }
      IIOMetadataNode screen = node((IIOMetadataNode) reader.getStreamMetadata()
          .getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
      width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
      height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
      if (width <= 0 || height <= 0) {
        width = frames[0].getWidth();
        height = frames[0].getHeight();
      }
    } finally {
      reader.dispose();
    }
  }

  private static IIOMetadataNode node(IIOMetadataNode tree, String name) {
    return (IIOMetadataNode) tree.getElementsByTagName(name).item(0);
  }

  /** Draws the next frame; answers how long it stays (ms), or -1 when the animation is over. */
  @Implementation
  protected long renderFrame(Bitmap bitmap) {
    if (frames == null) {
      return -1;
    }
    int index = (shown + 1) % frames.length;
    draw(index, bitmap);
    if (index == frames.length - 1 && loopCount != 0 && ++loop >= loopCount) {
      return -1;
    }
    return delay[index];
  }

  @Implementation
  protected void seekToFrame(int index, Bitmap bitmap) {
    if (frames != null) {
      draw(Math.min(index, frames.length - 1), bitmap);
    }
  }

  private void draw(int index, Bitmap bitmap) {
    if (index <= shown) {
      canvas = null;
      shown = -1;
    }
    if (canvas == null) {
      canvas = new int[width * height];
      saved = null;
    }
    while (shown < index) {
      if (shown >= 0) {
        dispose(shown);
      }
      compose(++shown);
    }
    bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
  }

  private void dispose(int i) {
    if ("restoreToBackgroundColor".equals(disposal[i])) {
      int right = Math.min(width, left[i] + frames[i].getWidth());
      for (int y = top[i]; y < Math.min(height, top[i] + frames[i].getHeight()); y++) {
        Arrays.fill(canvas, y * width + Math.min(left[i], right), y * width + right, 0);
      }
    } else if ("restoreToPrevious".equals(disposal[i]) && saved != null) {
      canvas = saved;
    }
    saved = null;
  }

  private void compose(int i) {
    if ("restoreToPrevious".equals(disposal[i])) {
      saved = canvas.clone();
    }
    int w = frames[i].getWidth();
    int h = frames[i].getHeight();
    int[] pixels = frames[i].getRGB(0, 0, w, h, null, 0, w);
    for (int y = 0; y < h && top[i] + y < height; y++) {
      for (int x = 0; x < w && left[i] + x < width; x++) {
        int argb = pixels[y * w + x];
        if (argb >>> 24 != 0) {
          canvas[(top[i] + y) * width + left[i] + x] = argb;
        }
      }
    }
  }

  @Implementation
  protected void recycle() {
    frames = null;
    canvas = null;
    saved = null;
  }

  @Implementation
  protected boolean isRecycled() {
    return frames == null;
  }

  @Implementation
  protected int getWidth() {
    return width;
  }

  @Implementation
  protected int getHeight() {
    return height;
  }

  @Implementation
  protected int getNumberOfFrames() {
    return frames == null ? 0 : frames.length;
  }

  @Implementation
  protected boolean isOpaque() {
    return opaque;
  }
}
