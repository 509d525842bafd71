package unnamed;

import geometry.Rect;

class ProgressBarPainter implements Painter
{
    private final MessagePanel panel;

    private ProgressBarPainter(MessagePanel panel)
    {
        this.panel = panel;
    }

    public void paint(Canvas g, Rect bounds)
    {
        int progress = MessagePanel.getProgressOf(panel);
        // The value from getMaxItemsOf is used as the fill colour of the bar.
        int color = MessagePanel.getMaxItemsOf(panel);

        g.clipRect(bounds.getX(), bounds.getY(),
                    bounds.getSize().getWidth(), bounds.getSize().getHeight());

        // Drawing then uses coordinates relative to the bounds, and the final moveBy undoes the
        // shift so the canvas origin is left as it was.
        g.moveBy(bounds.getX(), bounds.getY());

        if (bounds.getSize().getWidth() > 0
                && bounds.getSize().getHeight() > 0)
        {
            g.setColor(0xdddddd);
            g.fillRect(0, 0, bounds.getSize().getWidth(), bounds.getSize().getHeight());

            // Only values 1 to 100 draw a bar. Example: a width of 200 and progress 25 give a
            // 50-pixel fill, while 0 or anything above 100 leaves only the grey background.
            if (progress > 0 && progress <= 100)
            {
                int width = (MessagePanel.getProgressOf(panel)
                        * bounds.getSize().getWidth()) / 100;
                g.setColor(color);
                g.fillRect(0, 0, width, bounds.getSize().getHeight());
            }
        }

        g.moveBy(-bounds.getX(), -bounds.getY());
    }

    /**
     * Delegates to the private constructor and does not keep the layout argument.
     */
    ProgressBarPainter(MessagePanel panel, WrapLayout captor)
    {
        this(panel);
    }
}
