package unnamed;

import java.util.Vector;

public class SelectionModel {

    private Vector items = new Vector();

    /**
     * -1 means that nothing is selected.
     */
    private int selectedIndex = -1;

    public void add(RadioButton button)
    {
        // Null and already-present buttons are ignored, so each button appears only once.
        if (button == null)
        {
            return;
        }
        if (!items.contains(button))
        {
            items.addElement(button);
            // A button that is already selected when added takes over the selection, clearing the
            // earlier one.
            if (button.isSelected())
            {
                setSelectedIndex(items.indexOf(button));
            }
            button.setListener(this);
        }
    }

    public void clearSelection()
    {
        if (selectedIndex != -1)
        {
            // The bounds check guards the element access, and the index is reset to -1 either way.
            if (selectedIndex < items.size())
            {
                ((RadioButton)items.elementAt(selectedIndex)).setSelected(false);
            }
            selectedIndex = -1;
        }
    }

    public int size()
    {
        return items.size();
    }

    public void select(RadioButton button)
    {
        if (button != null)
        {
            int index = items.indexOf(button);
            if (index < 0)
            {
                // An unknown button is added first, so select also works as add-and-select.
                add(button);
                index = items.indexOf(button);
            }
            setSelectedIndex(index);
        }
        else
        {
            clearSelection();
        }
    }

    public void setSelectedIndex(int index)
    {
        // Example: with three buttons and index 0 selected, setSelectedIndex(2) clears button 0,
        // sets button 2 and stores 2, while 3 or -1 throws.
        if (index >= 0 && index < size())
        {
            if (selectedIndex != -1)
            {
                ((RadioButton)items.elementAt(selectedIndex))
                        .setSelectedInternal(false);
            }
            ((RadioButton)items.elementAt(index)).setSelectedInternal(true);
            selectedIndex = index;
        }
        else
        {
            throw new IllegalArgumentException("Index out of bounds");
        }
    }

}
