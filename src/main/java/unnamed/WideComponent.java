package unnamed;

import geom.Skin;

public class WideComponent extends Label {

  /**
   * On large screens the height is at least 40.
   */
  protected Skin getAdjustedSize() {
    Skin dim = super.getAdjustedSize();
    if (App.getInstance().isLarge())
      dim.setHeight(Math.max(dim.getHeight(), 40));
    return dim;
  }

}
