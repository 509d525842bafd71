/*
 * A dialog showing a title text, an input line, a scrollable text area, a progress footer and a
 * row of buttons. Buttons passed to `addItem` become `MenuItem`s that share the panel's current
 * listener, and `setListener` updates items already shown. `setTitle` and `loadItems` repost
 * themselves to the dispatch thread when called from elsewhere. The panel paints its own
 * background plus a rounded rectangle behind the content pane.
 */
package unnamed;

import app.layout.standard.BorderLayout;
import app.layout.standard.GridLayout;
import event.EventHandler;
import geometry.Rect;
import geometry.Dimension;
import ui.skin.Border;
import ui.skin.SkinPart;

public class MessagePanel extends AuthDialog implements SessionState, Painter {
  private TextLabel titleLabel;
  private TextFieldItem inputField = new TextFieldItem();
  private TextFieldItem footer = new TextFieldItem();
  private int maxItems = 102120;
  /**
   * Starts at -1. `setProgress` updates it, and `getProgressOf` exposes it.
   */
  private int progress = -1;
  private PaintListener contentPanel = new PaintListener(new BorderLayout());
  protected PaintListener textArea = new PaintListener(new BorderLayout());
  private SyncApplication context;
  /**
   * Time of the last intermediate progress repaint, used to throttle repaints.
   */
  private long lastUpdate = 0;
  protected PaintListener bottomPanel;
  protected PaintListener buttonPanel;
  private ObjectList items = new ObjectList();
  /**
   * Kept so items added later get the same listener.
   */
  private EventHandler listener;
  private boolean autoClose;
  private boolean showCloseButton;

  /**
   * `textArea` holds the title label. `contentPanel` stacks the input field, text area and footer.
   * The button row uses `WrapLayout` inside a one-cell grid at the bottom.
   */
  public MessagePanel(SyncApplication context) {
    super(context);
    super.setLayout(new BorderLayout());
    this.context = context;
    int width = App.getInstance().getScreenWidth() - 10;
    this.footer.getStyle().setPainter(new ProgressBarPainter(this, null));
    // The footer is the screen width minus 10 wide and half the font ascent high.
    this.footer.setPreferredSize(new Dimension(width, this.getStyle().getFont().getAscent() / 2));
    this.footer.setFocusable(false);
    this.titleLabel = new TextLabel();
    this.titleLabel.getStyle().setBorder((Border) null);
    this.titleLabel.setFocusable(false);
    this.textArea.setFocusable(true);
    this.textArea.setScrollableX(false);
    this.textArea.setScrollableY(true);
    this.textArea.setScrollVisible(true);
    this.textArea.getStyle().setSelectedBgColor(102120);
    this.setScrollableY(false);
    this.inputField.setFocusable(false);
    this.inputField.getStyle().setRenderer(TextRenderer.getDefault());
    this.applyColors(this.titleLabel.getStyle());
    this.titleLabel.getStyle().setRenderer(TextRenderer.getDefault());
    this.applyColors(this.contentPanel.getStyle());
    this.applyColors(this.footer.getStyle());
    this.applyColors(this.inputField.getStyle());
    int margin = this.getStyle().getFont().getAscent() / 2;
    int marginEnd = margin;
    // The panel paints its own background through `paint`.
    this.getStyle().setPainter((Painter) this);
    this.getContentPane().getStyle().setMargin(margin, margin, marginEnd, marginEnd);
    this.getContentPane().getStyle().setPadding(5, 5, 5, 5);
    this.textArea.add("Center", this.titleLabel);
    this.contentPanel.add("North", this.inputField);
    this.contentPanel.add("Center", this.textArea);
    this.contentPanel.add("South", this.footer);
    this.contentPanel.setFocusable(false);
    this.contentPanel.setScrollableY(false);
    super.add("Center", this.contentPanel);
    this.bottomPanel = new PaintListener(new GridLayout(1, 1));
    this.buttonPanel = new PaintListener(new WrapLayout(this, 4));
    this.bottomPanel.add(this.buttonPanel);
    this.add("South", this.bottomPanel);
  }

  public void resetTheme() {
    this.titleLabel.getStyle().setRenderer(TextRenderer.getDefault());
  }

  /**
   * Fills the whole panel, then draws the rounded rectangle only when the content pane's x, y,
   * width and height are all positive. A pane at x 0 gets none.
   */
  public void paint(Canvas canvas, Rect clip) {
    canvas.setColor(this.getStyle().getBgColor());
    canvas.fillRect(0, 0, this.getWidth(), this.getHeight());
    int x = this.getContentPane().getX();
    int y = this.getContentPane().getY();
    int width = this.getContentPane().getWidth();
    int height = this.getContentPane().getHeight();
    if (x > 0 && y > 0 && width > 0 && height > 0) {
      canvas.setColor(14540253);
      canvas.fillRoundRect(x, y, width, height, 10, 10);
    }

  }

  protected void detach() {
    super.detach();
  }

  public TextLabel getTitleLabel() {
    return this.titleLabel;
  }

  public PaintListener getContentPanel() {
    return this.contentPanel;
  }

  public SyncApplication getContext() {
    return this.context;
  }

  protected void applyColors(SkinPart style) {
    style.setBgColor(14540253);
    style.setFgColor(5592405);
    style.setSelectedBgColor(14540253);
    style.setSelectedFgColor(5592405);
  }

  public void setMaxItems(int maxItems) {
    this.maxItems = maxItems;
    this.footer.repaint();
  }

  /**
   * 0, 100 and out-of-range values always repaint. For example, 10 then 50 within 300 ms stores 50
   * but skips the second repaint.
   */
  public void setProgress(int progress) {
    this.progress = progress;
    // intermediate values repaint at most once per second
    if (progress > 0 && progress < 100) {
      long now = System.currentTimeMillis();
      if (now - this.lastUpdate < 1000) {
        return;
      }

      this.lastUpdate = now;
    }

    this.footer.repaint();
  }

  /**
   * A null input is treated as empty. Layout is redone only when the field was empty before, so
   * going from empty to text resizes the panel.
   */
  public void setInput(String text) {
    if (text == null) {
      text = "";
    }

    boolean wasEmpty = false;
    if (this.inputField.getText().length() == 0) {
      wasEmpty = true;
    }

    this.inputField.setText(text);
    if (wasEmpty) {
      this.revalidate();
    }

  }

  /**
   * Existing `MenuItem`s get the new listener too, so they do not keep the old one.
   */
  public void setListener(EventHandler listener) {
    super.setListener(listener);
    this.listener = listener;
    int count = this.buttonPanel.getComponentCount();

    for (int i = 0; i < count; ++i) {
      Bounds component = this.buttonPanel.getComponent(i);
      if (component instanceof MenuItem) {
        ((MenuItem) component).listener = listener;
      }
    }

  }

  /**
   * Off the dispatch thread it reposts itself through `LoadItemsTask`. On it, the listener is set
   * before the items are re-added so each new `MenuItem` receives it.
   */
  public void loadItems(Button[] widgets, EventHandler listener) {
    if (!App.getInstance().isDispatchThread()) {
      App.getInstance().invokeLater(new LoadItemsTask(this, widgets, listener));
    } else {
      this.setListener(listener);
      this.clearItems();
      this.setBackCommand((Button) null);
      this.setDefaultCommand((Button) null);

      for (int i = 0; i < widgets.length; ++i) {
        this.addItem(widgets[i]);
      }

    }
  }

  /**
   * A back or close button also becomes the back command. Focus moves to the first button after
   * every addition.
   */
  public void addItem(Button widget) {
    if (this.items != null) {
      Button button = (Button) widget;
      if (button.isBack() || button.isClose()) {
        this.setBackCommand(button);
      }

      MenuItem item = new MenuItem(this.getContext().getFolderImage(), button.getLabel(), button, this.listener);
      this.buttonPanel.add(item);
      this.items.add(item);
      this.setFocused(this.buttonPanel.getComponent(0));
    }
  }

  public void clearItems() {
    super.clearItems();
    this.setBackCommand((Button) null);
    if (this.items != null) {
      this.buttonPanel.removeAll();
      this.items.clear();
      this.revalidate();
    }
  }

  /**
   * Items are matched by label text, and only the first match is removed. Nothing is re-laid out
   * when no label matches.
   */
  public void removeItem(Button widget) {
    super.removeItem(widget);
    if (this.getBackItem() == widget) {
      this.setBackCommand((Button) null);
    }

    if (this.items != null) {
      int count = this.items.size();

      for (int i = 0; i < count; ++i) {
        MenuItem item = (MenuItem) this.items.get(i);
        if (widget instanceof Button && item.getText().equals(((Button) widget).getLabel())) {
          this.items.removeAt(i);
          this.buttonPanel.removeComponent(item);
          this.revalidate();
          return;
        }
      }

    }
  }

  /**
   * Anything that is not a button is no item, so nothing is removed.
   */
  public void removeItem(Object item) {
    if (item instanceof Button) {
      removeItem((Button) item);
    }
  }

  public void clearTitle() {
    this.setTitle("");
  }

  /**
   * From another thread the change is posted through `StatusUpdater`. The text area is revalidated
   * so a longer title gets room.
   */
  public void setTitle(String text) {
    if (!App.getInstance().isDispatchThread()) {
      App.getInstance().invokeLater(new StatusUpdater(this, text));
    } else {
      this.titleLabel.setText(text);
      this.textArea.revalidate();
    }
  }

  public Component getView() {
    return this;
  }

  /**
   * Shows or hides the progress footer.
   */
  public void setProgressVisible(boolean visible) {
    this.footer.setVisible(visible);
    this.revalidate();
  }

  /**
   * The panel never closes itself: its listener decides what a button does.
   */
  public void setAutoClose(boolean autoClose) {
    this.autoClose = autoClose;
  }

  /**
   * The panel has no close button of its own; the buttons are those added as items.
   */
  public void setShowCloseButton(boolean show) {
    this.showCloseButton = show;
  }

  static TextLabel peekTitleLabel(MessagePanel o) {
    return o.titleLabel;
  }

  static int getProgressOf(MessagePanel o) {
    return o.progress;
  }

  static int getMaxItemsOf(MessagePanel o) {
    return o.maxItems;
  }
}
