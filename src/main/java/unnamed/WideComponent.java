/*
 * Raises the label's preferred height to at least 40 when App.getInstance().isLarge() is true.
 */
package unnamed;

import geometry.Dimension;

public class WideComponent extends TextLabel {

  protected Dimension calcPreferredSize() {
    Dimension dim = super.calcPreferredSize();
    if (App.getInstance().isLarge())
      dim.setHeight(Math.max(dim.getHeight(), 40));
    return dim;
  }

}
