/*
 * Paints a gray "[empty]" hint centred in the given bounds when the backing radio group has no
 * items, and paints nothing otherwise.
 */
package unnamed;

import geometry.Rect;
import geometry.Dimension;

class EmptyHintPainter implements Painter {
    private final RadioGroupPanel model;

    private EmptyHintPainter(RadioGroupPanel model) {
        this.model = model;
    }

    public void paint(Canvas c, Rect bounds) {
        if (model.getItemCount() > 0) {
            return;
        }

        final String text = "[empty]";

        Dimension size = bounds.getSize();
        int x = bounds.getX();
        int y = bounds.getY();

        int xc = x+size.getWidth()/2;
        int yc = y+size.getHeight()/2;
        TextRenderer font = TextRenderer.getDefault();
        int width = font.stringWidth(text);
        int height = font.getHeight();
        // Centring example: bounds at x=10 with width 100 give xc=60, and a text width of 40 then
        // gives tx=40.
        int tx = xc - width/2;
        int ty = yc - height/2;
        c.setPaint(font);

        // The canvas colour is saved here and restored after drawing, so later painting keeps the
        // caller's colour.
        int color = c.getColor();
        c.setColor(0x555555);
        c.drawString(text, tx, ty);

        c.setColor(color);
    }
}
