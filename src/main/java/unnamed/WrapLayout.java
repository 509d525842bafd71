/*
 * Computes a preferred size for flowing components. Height grows by a row when the next
 * component's width plus margins 1 and 3 would pass the panel's max width. Width is always that
 * max width plus padding.
 */
package unnamed;

import app.layout.standard.FlowLayout;

import geometry.Dimension;

class WrapLayout extends FlowLayout {
  private final MessagePanel owner;

  WrapLayout(MessagePanel owner, int hgap) {
    super(hgap);
    this.owner = owner;
  }

  public Dimension preferredLayoutSize(PaintListener p) {
    int prefWidth = 0;
    int prefHeight = 0;

    int n = p.getComponentCount();
    for (int i = 0; i < n; i++) {
      Bounds c = p.getComponent(i);
      if (prefHeight == 0)
        prefHeight = c.getPreferredHeight() + c.getStyle().getMargin(0) + c.getStyle().getMargin(2);

      int compWidth = c.getPreferredWidth() + c.getStyle().getMargin(3) + c.getStyle().getMargin(1);
      if (prefWidth + compWidth > p.getMaxWidth()) {
        // The new row takes the wrapping component's height; prefWidth then restarts from that
        // component's width.
        prefHeight += c.getPreferredHeight() + c.getStyle().getMargin(0) + c.getStyle().getMargin(2);
        prefWidth = 0;
      }
      prefWidth += compWidth;
    }
    // Measured row widths are discarded here.
    prefWidth = p.getMaxWidth() + p.getStyle().getPadding(1) + p.getStyle().getPadding(3);
    prefHeight += p.getStyle().getPadding(0) + p.getStyle().getPadding(2);
    return new Dimension(prefWidth, prefHeight);
  }

}
