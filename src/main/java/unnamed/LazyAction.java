package unnamed;

import animations.Animation;
import animations.Image;

import java.util.Vector;

class LazyAction implements Animation
{
    private Image image;
    private Bounds leftPart;
    private Bounds rightPart;
    private boolean initialized;
    private Container panel;
    private boolean disposed;
    private Component owner;
    private Container dialogOwner;

    /**
     * On the first call, sets up the image and registers this animation with the dialog owner's
     * list, creating that list if needed.
     */
    public boolean tryShow()
    {
        if (!initialized)
        {
            image.init(leftPart, rightPart);

            image.begin();

            initialized = true;

            if (Container.getAnimations(dialogOwner) == null)
            {
                Container.setAnimations(dialogOwner, new Vector());
            }

            Container.getAnimations(dialogOwner).addElement(this);
        }

        // Once the image reports it is finished, the animation disposes itself and removes itself
        // from the owner's list.
        boolean wasTaken = image.tryShow();

        if (!wasTaken)
        {
            dispose();

            Container.getAnimations(dialogOwner).removeElement(this);
        }

        return wasTaken;
    }

    /**
     * Puts rightPart where leftPart was, after detaching rightPart from its old parent, then
     * repaints the owner.
     */
    public void dispose()
    {
        owner.removeAnimation(this);
        rightPart.setParent((Container) null);
        panel.replace(leftPart, rightPart);
        image.cleanup();
        owner.repaint();

        disposed = true;
    }

    public void draw(Canvas g)
    {
        image.draw(g);
    }
}
