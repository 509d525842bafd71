/*
 * Gets notified with a part name and the skin widget tied to it.
 */
package event;

import ui.skin.SkinPart;

public interface ResultListener {

    public void onResult(String part, SkinPart widget);
}
