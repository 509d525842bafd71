package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Keys on the widgets of a shown screen: the combo box and the check box.
 */
public class WidgetKeysTest {

    @Before
    public void setUp() throws Exception {
        // start() sets up the toolkit only once, so it can run before every test.
        WidgetFixture.start();
    }

    @Test
    public void comboOpensPopupAndTakesRow() throws Exception {
        ComboBoxWidget combo = new ComboBoxWidget(new Object[] {"a", "b", "c"});
        WidgetFixture.show(WidgetFixture.screenWith(combo));
        assertEquals("a", combo.getSelectedItem());

        // FIRE opens the popup, two DOWN keys move from "a" to "c", and FIRE takes that row.
        WidgetFixture.key(WidgetFixture.FIRE);
        WidgetFixture.key(WidgetFixture.DOWN);
        WidgetFixture.key(WidgetFixture.DOWN);
        WidgetFixture.key(WidgetFixture.FIRE);

        assertEquals("c", combo.getSelectedItem());
    }

    @Test
    public void checkBoxToggles() throws Exception {
        CheckBoxWidget box = new CheckBoxWidget("Files");
        WidgetFixture.show(WidgetFixture.screenWith(box));
        WidgetFixture.key(WidgetFixture.FIRE);
        assertTrue(box.isSelected());
        WidgetFixture.key(WidgetFixture.FIRE);
        assertFalse(box.isSelected());

        // A disabled box ignores FIRE, so it stays unselected.
        box.setEnabled(false);
        WidgetFixture.key(WidgetFixture.FIRE);
        assertFalse("a disabled box changed", box.isSelected());
    }
}
