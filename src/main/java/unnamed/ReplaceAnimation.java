package unnamed;

import anim.Animation;
import anim.Transition;

import java.util.Vector;

class ReplaceAnimation implements Animation
{
    private Transition image;
    private Bounds leftPart;
    private Bounds rightPart;
    private boolean initialized;
    private PaintListener panel;
    private boolean disposed;
    private Component owner;
    private PaintListener dialogOwner;

    public boolean animate()
    {
        if (!initialized)
        {
            image.init(leftPart, rightPart);

            image.begin();

            initialized = true;

            // The owner's list is created on first use.
            if (PaintListener.getAnimations(dialogOwner) == null)
            {
                PaintListener.setAnimations(dialogOwner, new Vector());
            }

            PaintListener.getAnimations(dialogOwner).addElement(this);
        }

        boolean wasTaken = image.tryShow();

        if (!wasTaken)
        {
            dispose();

            PaintListener.getAnimations(dialogOwner).removeElement(this);
        }

        return wasTaken;
    }

    public void dispose()
    {
        owner.removeAnimation(this);
        // The right part is detached from any parent before replace inserts it into the panel.
        rightPart.setParent(null);
        panel.replace(leftPart, rightPart);
        image.cleanup();
        owner.repaint();

        disposed = true;
    }

    public void paint(Canvas g)
    {
        image.draw(g);
    }
}
