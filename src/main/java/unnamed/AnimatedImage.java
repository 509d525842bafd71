package unnamed;

import anim.Animation;

import geometry.Rect;
import geometry.Dimension;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Contains the animated gif image frames, frame sets index free
 * a frame from the beginning, until the current frame
 */
public class AnimatedImage extends IndexedImage implements Animation
{
  private FrameSet[] frames;
  private int frameIndex;
  private long startTime;
  private int duration;
  private boolean loop;

  /** 
   * Create instance
   *
   * @param w width of the image
   * @param h height of the image
   * @param palette the color map
   * @param backup the pixel values as indexes into the color map
   */
  AnimatedImage(int w, int h, int[] palette, byte[] backup)
  {
    super(w, h, palette, backup);
  }

  /**
   * Read the image form the input stream
   *
   * @throws java.io.IOException if it fails to read image data
   */
  public static AnimatedImage readAnimation(DataInputStream in) throws IOException
  {
    // Palette size is one unsigned byte, 0 to 255 entries.
    int[] palette = new int[in.readByte() & 0xFF];

    for (int i = 0; i < palette.length; ++i)
    {
      palette[i] = in.readInt();
    }

    short w = in.readShort();
    short h = in.readShort();
    int frameCount = in.readByte() & 0xFF;
    // Duration is at least 1, so the modulo in animate never divides by zero.
    int duration = Math.max(1, in.readInt());
    boolean repeat = in.readBoolean();
    // The first frame is stored whole, one palette index per pixel.
    byte[] backup = new byte[(w * h)];
    in.readFully(backup);
    AnimatedImage img = new AnimatedImage(w, h, palette, backup);

    // Initialize
    img.frames = new FrameSet[frameCount - 1];
    img.duration = duration;
    img.loop = repeat;

    int time = 0;
    Vector indices = new Vector();
    Vector frames = new Vector();
    byte[] prev = backup;
    // Read all the frames, reading frame set
    for (int i = 1; i < frameCount; ++i)
    {
      // Each frame's id is the running total of delays, its start time in milliseconds.
      time += in.readInt();
      boolean isFull = in.readBoolean();

      if (isFull)
      {
        // Create or change the entire back-surface
        backup = new byte[(w * h)];
        in.readFully(backup);
        img.frames[i - 1] = new FrameSet(time, backup);
        prev = backup;
        // A full frame resets the changed-row lists, so later partial frames build on this one.
        frames.removeAllElements();
        indices.removeAllElements();
      } else
      {
        // Read the changed rows, each keyed by its row number
        boolean disposePrev = in.readBoolean();
        short y = in.readShort();

        // Rows are read until the row number -1; a row seen again replaces its earlier copy but
        // moves to the end.
        for (; y != -1; y = in.readShort())
        {
          byte[] frame = new byte[w];
          in.readFully(frame);
          Integer idx = new Integer(y);
          int pos = indices.indexOf(idx);

          if (pos > -1)
          {
            indices.removeElementAt(pos);
            frames.removeElementAt(pos);
          }

          indices.addElement(idx);
          frames.addElement(frame);
        }

        // Partial frames share the current indices and frames vectors with the reader, which keeps
        // changing them for later frames.
        img.frames[i - 1] = new FrameSet(time, prev, indices, frames, disposePrev);
      }
    }
    return img;
  }

  /**
   * Moves to the frame due at the elapsed time.
   * 
   * @return <code>true</code> if the current frame changed.
   */
  public boolean animate()
  {
    // The first call only records the start time and reports no change.
    if (startTime == 0)
    {
      startTime = System.currentTimeMillis();

      return false;
    } else
    {
      int time = (int) (System.currentTimeMillis() - startTime);

      if (loop)
      {
        // Looping wraps the elapsed time; otherwise nothing changes once the duration has passed.
        time %= duration;
      } else if (time > duration)
      {
        return false;
      }

      // After the last frame, the base frame comes back once the time wraps below the last frame's
      // start.
      if (frameIndex == frames.length)
      {
        if ((time < duration) && (time >= frames[frames.length - 1].getId()))
        {
          return false;
        } else
        {
          frameIndex = 0;

          return true;
        }
      } else
      {
        // Advances at most one frame per call, even if several frames are due.
        if (time >= frames[frameIndex].getId())
        {
          ++frameIndex;

          if (frameIndex > frames.length + 1)
          {
            frameIndex = 0;
          }

          return true;
        }
      }

      return false;
    }
  }

  /**
   * Renders this image onto the <tt>Canvas</tt> object.
   *
   * @param g the Canvas object
   */
  public void paint(Canvas g)
  {
    paintFrame(g, g.getTarget(), 0, 0);
  }

  /**
   * Renders the current frame.
   *
   * @param g the Canvas object
   * @param a the target of the Canvas
   * @param x left position of this image
   * @param y top position of this image
   */
  protected void paintFrame(Canvas g, Object a, int x, int y)
  {
    // Index 0 is the base image, drawn by the parent class.
    if (frameIndex == 0)
    {
      super.paintFrame(g, a, x, y);

      return;
    }

    int wi = getWidth();

    // Initialize the row-buffer if necessary
    if ((lineBuffer == null) || (lineBuffer.length < wi))
    {
      lineBuffer = new int[wi];
    }

    // Loop over the required portion
    int p0 = g.getClipY();
    int p1 = p0 + g.getClipHeight();

    // Initialize the loops
    int i0 = 0;
    int i1 = getHeight();

    // Compute start and end
    if (p0 > y)
    {
      i0 = (p0 - y);
    }

    if (p1 < y + getHeight())
    {
      i1 = (p1 - y);
    }

    // Setup
    FrameSet tmpFrame = frames[frameIndex - 1];
    byte[] frameBuf = FrameSet.dataOf(tmpFrame);
    int[] palette = getPalette();

    // Render all visible lines
    for (int i = i0; i < i1; ++i)
    {
      // Fill the buffer
      byte[] tmp = FrameSet.frameOf(tmpFrame, i);

      // A changed row comes from the frame set; any other row comes from its back-surface.
      if (tmp != null)
      {
        for (int j = 0; j < wi; ++j)
        {
          int k1 = tmp[j] & 0xFF;

          lineBuffer[j] = palette[k1];
        }
      } else
      {
        int idx = i * wi;

        for (int j = 0; j < wi; ++j)
        {
          int k1 = frameBuf[j + idx] & 0xFF;

          lineBuffer[j] = palette[k1];
        }
      }

      // Paint the line
      g.drawPixels(lineBuffer, 0, x, y + i, wi, 1, true);
    }
  }

  /**
   * Resize the animation
   *
   * @param w width to resize to
   * @param h height to resize to
   */
  public void resize(int w, int h)
  {
    // Scales first, so the frames are built from the original size before the parent resizes.
    AnimatedImage tmp = (AnimatedImage) scale(w, h);

    super.resize(w, h);
    frames = tmp.frames;
  }

  /**
   * Scales this image to the specified width and height and returns the new scaled Image.
   *
   * @param width  the width used for the scaling
   * @param height the height used for scaling
   * @return the scaled image
   */
  public Image scale(int width, int height)
  {
    int srcWidth = getWidth();
    int srcHeight = getHeight();

    // Same size returns this object rather than a copy.
    if ((srcWidth == width) && (srcHeight == height))
    {
      return this;
    }

    // Request all the input data
    byte[] src = getImageData();
    AnimatedImage newImage = new AnimatedImage(width, height,
        getPalette(), scaleData(src, width, height));

    // Initialize all other properties
    newImage.loop = loop;
    newImage.duration = duration;
    newImage.startTime = startTime;
    newImage.frameIndex = frameIndex;
    newImage.frames = new FrameSet[frames.length];
    byte[] scaled = newImage.getImageData();

    // 16.16 fixed-point ratios; 100 rows scaled to 50 gives 2 << 16. The Y ratio is taken from
    // widths and the X ratio from heights.
    int iniX = (srcHeight << 16) / height;
    int iniY = (srcWidth << 16) / width;

    // Loop over each frame, scale back-surface, scale frame set
    for (int i = 0; i < frames.length; ++i)
    {
      byte[] tmp = FrameSet.dataOf(frames[i]);

      // Frames that share a back-surface also share one scaled copy, which is rescaled only when
      // the surface changes.
      if (tmp != src)
      {
        src = tmp;
        // Scale the back-surface
        scaled = scaleData(tmp, width, height);
      }

      // Scale the frame set
      newImage.frames[i] = new FrameSet(frames[i].getId(), scaled,
          frames[i], iniY, iniX, width, height);
    }

    return newImage;
  }

  /**
   * Returns <code>true</code> since this is an animated image.
   *
   * @return <code>true</code>
   * @see #getCurrentFrameRegion()
   */
  public boolean isAnimated()
  {
    return true;
  }

  /**
   * Gets the region of pixels in this animated image that has changed
   * from the previous frame.
   *
   * @return a Rectangle for the region of pixels that changed, null
   *         if the current frame is the initial frame of an animation)
   * @see #isAnimated
   */
  Rect getCurrentFrameRegion()
  {
    int index = frameIndex;
    if (index == 0) return null;
    // The frame painted at index is the stored frame index - 1.
    index--;
    int[] indices = frames[index].indices;
    return new Rect(0, frames[index].minIndex, new Dimension(getWidth(), frames[index].maxIndex - frames[index].minIndex));
  }
}
