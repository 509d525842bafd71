package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import event.EventHandler;
import event.UiEvent;

/**
 * The screens' list: DOWN moves the selection, FIRE fires the select action.
 */
public class ListSelectionTest extends CoreFixture {

    @Test
    public void listMovesWithDownAndSelectsOnFire() throws Exception {
        final RadioGroupPanel list = new RadioGroupPanel(null);
        list.add(new NamedItem("one"));
        list.add(new NamedItem("two"));
        list.add(new NamedItem("three"));
        Button select = new Button("Select");
        // A one-slot array lets the anonymous handler hand the event back to the test.
        final UiEvent[] got = new UiEvent[1];
        list.setSelectAction(select);
        list.setListener(new EventHandler() {
            public void handle(UiEvent event) {
                got[0] = event;
            }
        });
        WidgetFixture.show(WidgetFixture.screenWith(list));
        assertEquals(0, list.getSelectedIndex());

        WidgetFixture.key(WidgetFixture.DOWN);
        assertEquals(1, list.getSelectedIndex());
        // Moving the selection alone sends no event.
        assertEquals(null, got[0]);

        WidgetFixture.key(WidgetFixture.FIRE);
        assertNotNull(got[0]);
        // FIRE sends the select action as the event's data, and the selection stays on the row
        // DOWN moved to.
        assertSame(select, got[0].getData());
        assertEquals("two", ((TreeNode) list.getSelectedItem()).getName());
    }
}
