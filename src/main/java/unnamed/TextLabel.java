package unnamed;

import anim.Animation;

import geometry.Dimension;
import ui.skin.ScrollPainter;
import skin.DefaultPainter;
import ui.skin.SkinPart;
import ui.skin.Skins;

import java.util.Hashtable;

/**
 * Displays/renders a string of text or an image+string inside a bonds.
 * Controls alignment
 */
public class TextLabel extends Bounds
{
  private String text = "";
  private Image icon;
  private int alignment = 1;
  private int verticalAlignment = 2;
  private int horizontalTextPosition = 3;
  // this is the default for Label
  private String name = "Label";
  private int iconTextGap = 2;
  private int offset = 0;
  private boolean animating = false;
  private boolean enabled = true;
  private long lastTime;
  private long period;
  private boolean reverse;
  private boolean visible = true;

  /**
   * Constructs a Label with empty text.
   */
  public TextLabel()
  {
    this("");
  }

  /**
   * Create a new Label with the given text
   *
   * @param t the text
   */
  public TextLabel(String t)
  {
    text = t;
    // Replaces the text with its theme entry when the theme table has one for it.
    loadText();
    getStyle().setRenderer(TextRenderer.getDefault());
    setFocusable(false);
  }

  TextLabel(String t, String name)
  {
    text = t;
    loadText();
    setFocusable(false);
    this.name = name;

    // Style comes from the skin part named after the label, keeping the current font; alignment is
    // forced to 4.
    SkinPart ss = Skins.getInstance().getPart(name);
    ss.setRenderer(getStyle().getFont());
    setStyle(ss);
    setAlignment(4);
  }

  /**
   * Creates a new label with the given icon
   */
  public TextLabel(Image i)
  {
    this("");
    icon = i;
  }

  /**
   * Set the textual label of the label.
   *
   * @param t the text string
   */
  public void setText(String t)
  {
    text = t;

    loadText();

    setShouldCalcPreferredSize(true);
    repaint();
  }

  /**
   * Load the text looking up for themed changes
   */
  private void loadText()
  {
    Hashtable themeTable = Skins.getInstance().getThemeTable();
    // A null text or missing theme table leaves the text unchanged.
    if (themeTable != null && text != null)
    {
      Object themetext = themeTable.get(text);
      if (themetext != null)
      {
        text = (String) themetext;
      }
    }
  }

  /**
   * When focused, registers this label with the painter
   */
  void attach()
  {
    super.attach();
    // Only a focused label is registered with the default painter.
    if (hasFocus())
    {
      ScrollPainter sp = Skins.getInstance().getPainter();
      if (sp instanceof DefaultPainter)
      {
        ((DefaultPainter) sp).register(this);
      }
    }
  }

  /**
   * Returns the text string representing this label
   *
   * @return the label text string
   */
  public String getText()
  {
    return text;
  }

  /**
   * Set the image icon of this label.
   *
   * @param i the image icon of this label
   */
  public void setIcon(Image i)
  {
    // Same instance: skips the resize, animation registration and repaint.
    if (icon == i)
    {
      return;
    }

    icon = i;
    setShouldCalcPreferredSize(true);
    onIconChanged();
    repaint();
  }

  /**
   * Register as animation callee
   */
  void onIconChanged()
  {
    super.onIconChanged();

    // Animated icons need a root component to drive them; without one nothing is registered.
    if (icon != null && icon.isAnimated())
    {
      Component cnt = getScreen();
      if (cnt != null)
      {
        cnt.registerAnimation(this);
      }
    }
  }

  /**
   * Returns the image icon of this label
   *
   * @return the image icon of this label
   */
  public Image getIcon()
  {
    return icon;
  }

  /**
   * Sets the alignment for the text and icon together inside the preferredSize.
   *
   * @param a the alignment, one of 1, 3 or 4
   */
  public void setAlignment(int a)
  {
    // Any other value is rejected, so alignment stays one of 1, 3 or 4.
    if (a != 4
        && a != 3
        && a != 1)
    {
      throw new IllegalArgumentException("Alignment can't be set to " + a);
    }
    alignment = a;
  }

  public int getVerticalAlignment()
  {
    return verticalAlignment;
  }


  public int getAlignment()
  {
    return alignment;
  }

  public int getHorizontalTextPosition()
  {
    return horizontalTextPosition;
  }

  public int getIconTextGap()
  {
    return iconTextGap;
  }

  /**
   * Retrieve debugging descriptor
   */
  protected String describe()
  {
    return super.describe() +
        ", text = " + getText() + ", gap = " + iconTextGap;
  }

  public void paint(Canvas g)
  {
    Skins.getInstance().getPainter().drawLabel(g, this);
  }

  /**
   * Calculate preferrable size
   *
   * @return preferred size
   */
  protected Dimension calcPreferredSize()
  {
    return Skins.getInstance().getPainter().getLabelSize(this);
  }

  /**
   * Returns the name of the label.
   *
   * @return the name of the label
   */
  protected String getLabelName()
  {
    if (name == null) return "Label";
    return name;
  }

  /**
   * Gets the scrolling offset of the text.
   *
   * @return the offset of the shifting text
   */
  public int getOffset()
  {
    return offset;
  }

  /**
   * Sets the scrolling offset of the text.
   *
   * @param off the offset of the shifting text
   */
  public void setOffset(int off)
  {
    offset = off;
  }


  public void startAnimation(long period, boolean reverse)
  {
    // A disabled label ignores the request and keeps its current animation state.
    if (!enabled) return;
    // Before initialization the label must register itself with its root; with no root yet this
    // fails.
    if (!isInitialized())
    {
      Component cnt = getScreen();
      if (cnt == null)
      {
        throw new IllegalArgumentException
            ("This method cannot be called before the Label is fully initialized");
      }

      cnt.registerAnimation(this);
    }

    lastTime = System.currentTimeMillis();
    this.period = period;
    animating = true;
    this.reverse = reverse;
  }

  /**
   * Stops the animation started by startAnimation()
   * Sets the offset to zero.
   */
  public void stopAnimation()
  {
    animating = false;
    setOffset(0);
  }

  /**
   * Returns if this label is animating or not
   * This will return true, if the user has called startAnimation(...)
   *
   * @return true, if the label is animating
   */
  public boolean isAnimating()
  {
    return animating;
  }

  public void setVisible(boolean boo)
  {
    visible = boo;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public boolean animate()
  {
    boolean doRepaint = false;

    // Steps only after more than period milliseconds have passed, moving two pixels each step,
    // negative when reversed.
    if (animating && (lastTime + period < System.currentTimeMillis()))
    {
      // shift two pixels per step
      lastTime = System.currentTimeMillis();
      if (reverse) offset -= 2;
      else offset += 2;
      doRepaint = true;
    }

    // The icon is advanced on every call, even when the text is not animating.
    boolean iconChanged = icon != null && icon.isAnimated()
        && ((Animation) icon).animate();
    boolean superChanged = super.animate();

    // True when any part changed, so the caller repaints.
    return iconChanged || superChanged || doRepaint;
  }

  protected String getUIID()
  {
    return getLabelName();
  }

  /**
   * Text that does not fit may scroll.
   */
  public boolean isScrollEnabled()
  {
    return true;
  }

}
