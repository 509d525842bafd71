/*
 * Describes and paints widget borders, picked by a numeric kind that the static factories set: 1
 * nested rectangles, 2 and 3 rounded slots (3 inset by a pixel), 4 and 5 two-colour frames, 6 and
 * 7 four-colour edges, and 8 a nine-image tile set. Most kinds come in a tinted form, whose
 * colours are derived from the canvas colour or the widget style, and a plain form with fixed
 * colours. paint fills kinds 2, 3 and 8, paintOverlay draws the outlines of kinds 1 to 7, and both
 * put back the canvas colour they found. resolve gives the paired variant of a border, or the
 * border linked by setNext when one is set.
 */
package ui.skin;

import unnamed.Bounds;
import unnamed.Canvas;
import unnamed.Image;

public class Border {
    /**
     * Shared plain frame returned by getEmpty, built at class load; its two colours become
     * lightColor and darkColor.
     */
    private static Border EMPTY = Border.ofFramePlain(0x020202, 0xBBBBBB);
    /**
     * Selects the branch taken in paint, paintOverlay and resolve; kind 0, left by the bare
     * constructor, draws nothing in either.
     */
    int kind;
    /**
     * Nine images for kind 8 in the order the tile factories build them; a null centre at index 8
     * skips the fill and makes isComplex false.
     */
    Image []tiles;
    /**
     * When true, colours come from the caller's canvas colour or the widget style and are stepped
     * brighter or darker; when false, the stored colour fields are used as they are.
     */
    boolean tinted;
    /**
     * Fixed colours of plain borders; lightColor is also the first colour paintOverlay sets for
     * any untinted kind.
     */
    int lightColor;
    int darkColor;
    int midColor;
    int edgeColor;
    /**
     * Ring count for kind 1, returned by getWidth; every other factory leaves it 0.
     */
    int width;
    int offsetX;
    int offsetY;
    /**
     * When set, resolve returns it instead of deriving a variant.
     */
    Border next;
    /**
     * When set, getOuter returns it in place of this border.
     */
    Border prev;
    static private Border instance;
    /**
     * Lazily creates one shared border of kind 0, which paints nothing.
     */
    public static Border instance(){
        if(instance==null){
            instance= new Border();
        }
        return instance;
    }
    /**
     * Each of the eight edge and corner images must be non-null, because paint reads the size of
     * every one of them; only center may be null.
     */
    public static Border fromTiles(Image top,Image bottom,Image left,Image right,Image topLeft,Image topRight,Image bottomLeft,Image bottomRight,Image center) {
        Border border = new Border();
        border.kind = 8;
        border.tiles = new Image[]{top, bottom, left, right,
                topLeft, topRight, bottomLeft, bottomRight,  center};
        return border;
    }
    /**
     * Builds the nine tiles from one edge, one corner and a centre: s1 is the top edge and its
     * rotations by 180, 270 and 90 give bottom, left and right; s2 is the top-left corner and its
     * rotations by 90, 270 and 180 give top-right, bottom-left and bottom-right. s1 and s2 must be
     * non-null since rotate is called on them.
     */
    public static Border fromThree(Image s1,Image s2,Image s3) {
        Border border = new Border();
        border.kind = 8;
        border.tiles = new Image[]{s1, s1.rotate(180),s1.rotate(270),s1.rotate(90),
                s2,s2.rotate(90),s2.rotate(270),s2.rotate(180), s3};
        return border;
    }
    public static Border ofLineSolid(int width) {
        Border border = new Border();
        border.kind = 1;
        // No colour is stored; paintOverlay keeps the canvas colour set by the caller and draws
        // width nested rectangles.
        border.tinted = true;
        border.width = width;
        return border;
    }

    /**
     * Plain counterpart of ofLineSolid: size rings, all drawn in colour c.
     */
    public static Border ofStrip(int size, int c) {
        Border border = new Border();
        border.kind = 1;
        border.tinted = false;
        border.width = size;
        border.lightColor = c;
        return border;
    }
    public static Border ofSlot(int arcWidth, int arcHeight) {
        Border border = new Border();
        border.kind = 2;
        border.tinted = true;
        // The arc sizes are kept in offsetX and offsetY, which are also passed as the arc
        // arguments to fillRoundRect and drawRoundRect.
        border.offsetY = arcHeight;
        border.offsetX = arcWidth;
        return border;
    }

    public static Border ofSlotPlain(int arcWidth, int arcHeight, int c) {
        Border border = new Border();
        border.kind = 2;
        border.tinted = false;
        border.lightColor = c;
        border.offsetY = arcHeight;
        border.offsetX = arcWidth;
        return border;
    }
    /**
     * Tinted kind 4: the rectangle is drawn in the caller's colour and the four lines in that
     * colour brightened by 40.
     */
    public static Border ofBevel() {
        Border border = new Border();
        border.kind = 4;
        border.tinted = true;
        return border;
    }

    /**
     * highc becomes darkColor, used for the four lines, and c becomes lightColor, used for the
     * rectangle.
     */
    public static Border ofBevelPlain(int highc, int c) {
        Border border = new Border();
        border.kind = 4;
        border.tinted = false;
        border.lightColor = c;
        border.darkColor = highc;
        return border;
    }
    /**
     * Tinted kind 5: like ofBevel, but the lines are darkened by 40 instead of brightened.
     */
    public static Border ofFrame() {
        Border border = new Border();
        border.kind = 5;
        border.tinted = true;
        return border;
    }

    /**
     * c becomes the rectangle colour and highc the colour of the four lines.
     */
    public static Border ofFramePlain( int c, int highc) {
        Border border = new Border();
        border.kind = 5;
        border.tinted = false;
        border.lightColor = c;
        border.darkColor = highc;
        return border;
    }
    /**
     * True for the kinds whose paint fills an area: the rounded slots, or a tile set with a centre
     * image. A kind 8 border without a centre still paints its edges in paint but reports false
     * here.
     */
    public boolean isComplex(){
        return kind==2
                ||kind==3
                ||kind==8&&tiles[8]!=null;
    }
    /**
     * Tinted kind 7: starts from the style background darkened by 50 on the outer left and top,
     * then steps brighter toward the inner and lower edges.
     */
    public static Border ofRaised() {
        Border border = new Border();
        border.kind = 7;
        border.tinted = true;
        return border;
    }

    /**
     * For kind 7, edgec goes on the outer left and top, outerc on the inner left and top, darkc on
     * the outer bottom and right, and lightc on the inner bottom and right.
     */
    public static Border ofRaisedPlain(int lightc, int darkc,
                                       int outerc, int edgec) {
        Border border = new Border();
        border.kind = 7;
        border.tinted = false;
        border.lightColor = lightc;
        border.darkColor = darkc;
        border.midColor = outerc;
        border.edgeColor = edgec;
        return border;
    }

    /**
     * Tinted kind 6: starts from the style background brightened by 50 on the outer left and top,
     * then steps darker.
     */
    public static Border ofSunken() {
        Border border = new Border();
        border.kind = 6;
        border.tinted = true;
        return border;
    }

    /**
     * For kind 6, lightc goes on the outer left and top, darkc just inside them, outerc on the
     * outer bottom and right, and edgec just inside those.
     */
    public static Border ofSunkenPlain(int lightc, int darkc,
                                       int outerc, int edgec) {
        Border border = new Border();
        border.kind = 6;
        border.tinted = false;
        border.lightColor = lightc;
        border.darkColor = darkc;
        border.midColor = outerc;
        border.edgeColor = edgec;
        return border;
    }

    public void setNext(Border next) {
        this.next = next;
    }
    /**
     * Sets the border that getOuter returns.
     */
    public void setPrev(Border next) {
        this.prev = next;
    }
    public Border getOuter(){
        if(prev!=null){
            return prev;
        }
        return this;
    }
    /**
     * Returns next if it is set; otherwise builds a new border paired with this one and keeps its
     * tinted flag: a strip one ring wider for kind 1, and the other member of the pairs 2/3, 4/5
     * and 6/7. Kind 8 and any other kind return this border itself. Each call without next creates
     * a fresh object.
     */
    public Border resolve() {
        if (next != null) {
            return next;
        }
        switch (this.kind) {
            case 1: {
                // A border of 2 rings resolves to one of 3 rings in the same colour.
                Border border = Border.ofStrip(width + 1, this.lightColor);
                border.tinted = this.tinted;
                return border;
            }
            case 2: {
                Border border = Border.ofSlotPlain(offsetX, offsetY, this.lightColor);
                border.tinted = this.tinted;
                border.kind = 3;
                return border;
            }
            case 3: {
                Border border = Border.ofSlotPlain(offsetX, offsetY, this.lightColor);
                border.tinted = this.tinted;
                return border;
            }
            case 4: {
                // ofFramePlain takes the light colour first, so both colours stay in the same
                // fields.
                Border border = Border.ofFramePlain( this.lightColor, this.darkColor);
                border.tinted = this.tinted;
                return border;
            }
            case 5: {
                // ofBevelPlain takes the dark colour first, so lightColor and darkColor trade
                // places in the result.
                Border border = Border.ofBevelPlain(this.lightColor, this.darkColor);
                border.tinted = this.tinted;
                return border;
            }
            case 6: {
                // The four colours pass through in the same positions; only the kind changes, from
                // 6 to 7.
                Border border = Border.ofRaisedPlain(this.lightColor, this.darkColor, this.midColor, this.edgeColor);
                border.tinted = this.tinted;
                return border;
            }
            case 7: {
                Border border = Border.ofSunkenPlain( this.lightColor, this.darkColor, this.midColor, this.edgeColor);
                border.tinted = this.tinted;
                return border;
            }
            default:
                return this;
        }
    }

    /**
     * Fills the rounded kinds 2 and 3 and draws the nine tiles of kind 8; other kinds do nothing
     * here. A rounded shape shows the style's image cut to that shape when the style has one;
     * otherwise it is filled with the style's background colour, or the selected background colour
     * when pressed, using the style mask's alpha.
     */
    public void paint(Canvas g, Bounds r) {
        int initColor = g.getColor();
        int x = r.getX();
        int y = r.getY();
        int width = r.getWidth();
        int height = r.getHeight();
        switch (kind) {
            // Kind 3 is inset by one pixel on each side and then falls through to the kind 2 code.
            case 3: {
                x++;
                y++;
                width -= 2;
                height -= 2;
            }
            case 2: {
                // The one-pixel reduction matches the one paintOverlay makes, so the fill lines up
                // with the outline drawn there.
                width -= 1;
                height -= 1;
                SkinPart sp = r.getStyle();
                if (sp.getImage() != null) {
                    Image t = Image.create(width, height);
                    Canvas ig = t.getCanvas();
                    ig.setColor(0);
                    ig.fillRoundRect(0, 0, width, height, offsetX, offsetY);
                    int tm[] = t.getPixels();
                    // The top-left pixel is read as the colour outside the rounded shape; every
                    // pixel of the scaled image at a position holding that colour is cleared to 0,
                    // so the image is cut to the rounded shape.
                    int color = tm[0];
                    Image imp = sp.getImage().scale( width, height);
                    int buff[] = imp.getPixels();
                    // tm and buff both hold width times height pixels, so one index addresses the
                    // same point in each.
                    for (int i = 0; i < tm.length; i++) {
                        if (tm[i] == color) {
                            buff[i] = 0;
                        }

                    }
                    g.drawImage(Image.fromPixels( buff, width, height), x, y);
                } else {
                    int img;
                    int prevColor = g.getColor();
                    if (r.isPressed()) {
                        g.setColor(sp.getSelectedBgColor());
                    } else {
                        g.setColor(sp.getBgColor());
                    }
                    // A mask of -1 means the shape is filled opaque. Otherwise the low byte of
                    // the mask is used as the alpha.
                    if (sp.getMask() == -1) {
                        g.fillRoundRect(x, y, width, height, offsetX, offsetY);
                    } else {
                        int buff[];

                        // A canvas with alpha applies it directly and then restores the previous
                        // alpha. Otherwise the shape is rendered into a buffer and alpha is
                        // applied per pixel. A mask of 0 draws nothing.
                        if (g.isAlphaSupported()) {
                            img = g.getAlpha();
                            g.setAlpha(sp.getMask() & 0xff);
                            g.fillRoundRect(x, y, width, height, offsetX, offsetY);
                            g.setAlpha(img);
                        } else if (sp.getMask() != 0) {

                            Image t = Image.create(width, height);
                            // When the colour is white, a black rectangle is filled first, so the
                            // buffer's first pixel still differs from the shape's colour.
                            if (g.getColor() != 0xffffff) {
                                Canvas ig = t.getCanvas();
                                ig.setColor(g.getColor());
                                ig.fillRoundRect(0, 0, width, height, offsetX, offsetY);
                                buff = t.getPixels();
                            } else {
                                Canvas ig = t.getCanvas();
                                ig.setColor(0);
                                ig.fillRect(0, 0, width, height);
                                ig.setColor(g.getColor());
                                ig.fillRoundRect(0, 0, width, height, offsetX, offsetY);
                                buff = t.getPixels();
                            }
                            // The mask's low byte is moved into the alpha byte; for a mask of 0x80
                            // the alpha becomes 0x80000000.
                            int alpha = sp.getMask() & 0xff;
                            int color = buff[0];
                            int count = width * height;
                            alpha = (alpha) << 24;
                            alpha = alpha & 0xff000000;
                            for (int i = 0; i < count; i++) {
                                // Pixels equal to the top-left one are taken as outside the shape
                                // and cleared; others with a nonzero alpha keep their RGB and take
                                // the mask's alpha, so 0xFF336699 becomes 0x80336699.
                                if (color == buff[i]) {
                                    buff[i] = 0;
                                } else if ((buff[i] & 0xff000000) != 0) {
                                    buff[i] = buff[i] & 0x00ffffff | (alpha);
                                }
                            }
                            g.drawImage( Image.fromPixels( buff,
                                    width, height), x, y);
                        }

                    }
                    // Puts back the colour in use before the background was chosen.
                    g.setColor(prevColor);
                }
                break;
            }
            case 8: {
                int clipx = g.getClipX();
                int clipy = g.getClipY();
                int clipwidth = g.getClipWidth();
                // The four clip values are read once and reapplied with setClip before every
                // border pass below, so no pass inherits a region set by the previous one.
                int clipheight = g.getClipHeight();

                Image corner = tiles[4];
                //0-3 edges (top, bottom, left, right), 4-7 corners (top left, top right, bottom left, bottom right)
                Image fill = tiles[8];
                // tx, ty, tw and th bound the centre between the corners: a 100 by 60 area with
                // 8-pixel corners gives a fill area of 84 by 44 starting 8 pixels in.
                int tx = x + corner.getWidth();
                int ty = y + corner.getHeight();
                int th = height - (corner.getHeight() + tiles[6].getHeight());
                int tw = width - (corner.getWidth() + tiles[5].getWidth());
                // The clip keeps the tiled fill inside the centre; without it the last row and
                // column of fill tiles would overrun onto the edges.
                g.clipRect(tx, ty, tw, th);
                if (fill != null) {
                    int image = fill.getWidth();
                    int equal = fill.getHeight();
                    for (int imp = tx; imp < tx + tw; imp += image) {
                        for (int buff = ty; buff < ty + th; buff += equal) {
                            g.drawWith( fill, imp, buff);
                        }
                    }
                }
                //paint borders now
                Image top = tiles[0];
                Image bottom = tiles[1];
                Image left = tiles[2];
                Image right = tiles[3];
                Image topRight = tiles[5];
                Image bottomLeft = tiles[6];
                Image bottomRight = tiles[7];
                g.setClip( clipx, clipy, clipwidth, clipheight);
                //draw the corners
                x = r.getX();
                y = r.getY();
                width = r.getWidth();
                height = r.getHeight();
                // Each corner is placed by its own size, so corners of different sizes still touch
                // the outer edges.
                g.drawWith( corner, x, y);
                g.drawWith( bottomLeft, x, y + height - bottomLeft.getHeight());
                g.drawWith( topRight, x + width - topRight.getWidth(), y);
                g.drawWith( bottomRight, x + width - bottomRight.getWidth(),
                        y + height - bottomRight.getHeight());
                g.setClip( clipx, clipy, clipwidth, clipheight);
                //top
                tileHorizontal(g, corner, topRight, top, x, y, width);
                //bottom
                g.setClip( clipx, clipy, clipwidth, clipheight);
                tileHorizontal(g, bottomLeft, bottomRight, bottom, x, y + height - bottom.getHeight(), width);
                //left
                g.setClip( clipx, clipy, clipwidth, clipheight);
                tileVertical(g, corner, bottomLeft, left, x, y, height);
                //right
                g.setClip( clipx, clipy, clipwidth, clipheight);
                tileVertical(g, topRight, bottomRight, right, x + width - right.getWidth(), y, height);
                // Leaves the clip as it was found on entry.
                g.setClip( clipx, clipy, clipwidth, clipheight);
                break;
            }
        }
        // Puts back the caller's colour, so painting a border never changes the canvas colour.
        g.setColor(initColor);
    }

    /**
     * Draws the outline of kinds 1 to 7; kind 8 has none. Untinted borders start from lightColor,
     * while tinted ones start from the caller's colour (kinds 1 to 5) or the style background
     * (kinds 6 and 7) and then step it brighter or darker.
     */
    public void paintOverlay(Canvas g, Bounds r) {
        int initColor = g.getColor();
        int x = r.getX();
        int y = r.getY();
        int width = r.getWidth();
        int height = r.getHeight();
        if (!tinted) {
            g.setColor(lightColor);
        }

        switch (kind) {
            case 1: {
                width -= 1;
                height -= 1;
                // this.width is the number of rings. Each ring moves in one pixel and shrinks two,
                // so a width of 3 on 20 by 20 draws rectangles of 19, 17 and 15.
                for (int i = 0; i < this.width; i++) {
                    g.drawRect( x + i, y + i,
                            width, height);
                    width -= 2;
                    height -= 2;
                }
                break;
            }
            // As in paint, kind 3 is inset by one pixel and falls through to kind 2.
            case 3: {
                x++;
                y++;
                width -= 2;
                height -= 2;
            }
            case 2: {
                width -= 1;
                height -= 1;
                g.drawRoundRect( x, y, width, height, offsetX, offsetY);
                break;
            }
            case 4:
            case 5: {

                // drawRect is passed width-2 and height-2, while the right and bottom lines below
                // sit on the outermost column and row, at x+width-1 and y+height-1.
                g.drawRect( x, y,
                        width - 2,//inset
                        height - 2);
                // The second colour is derived from the current one for tinted borders, or is
                // darkColor for plain ones.
                if (tinted) {
                    if (4 == kind) {
                        g.brighten(40);
                    } else {
                        g.darken(40);
                    }
                } else {
                    g.setColor(darkColor);
                }
                //draw left border
                g.drawLine(x + 1, y + height - 3,
                        x + 1, y + 1);
                //draw top
                g.drawLine(x + 1, y + 1,
                        x + width - 3, y + 1);
                //bottom edge
                g.drawLine(x,
                        y + height - 1, x + width - 1, y + height - 1);
                //right edge
                g.drawLine(x + width - 1, y + height - 1,
                        x + width - 1, y);
                break;
            }
            case 6: {
                //mids
                if (tinted) {
                    // Tinted steps act on the current canvas colour, so each band depends on the
                    // one before: brighten by 50, then darken by 25, 50 and 25; reordering them
                    // changes every later band.
                    int color = pickColor(r);
                    g.setColor(color);
                    g.brighten(50);
                } else {
                    g.setColor(lightColor);
                }
                g.drawLine(x, y, x, y + height - 2);
                g.drawLine(x + 1, y,
                        x + width - 2, y);
                //lights
                if (tinted) {
                    g.darken(25);
                } else {
                    g.setColor(darkColor);
                }
                g.drawLine(x + 1, y + 1, x + 1, y + height - 3);
                g.drawLine(x + 2, y + 1, x + width - 3, y + 1);
                //shadows
                if (tinted) {
                    g.darken(50);
                } else {
                    g.setColor(midColor);
                }
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
                g.drawLine(x + width - 1, y, x + width - 1, y + height - 2);
                //surrounding shadow
                if (tinted) {
                    g.darken(25);
                } else {
                    g.setColor(edgeColor);
                }
                g.drawLine(x + 1, y + height - 2,
                        x + width - 2, y + height - 2);
                g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 3);
                break;
            }
            case 7: {
                //surrounding shadow
                if (tinted) {
                    // Tinted steps run darken by 50, then brighten by 25, 50 and 25, each relative
                    // to the band before it.
                    int color = pickColor(r);
                    g.setColor(color);
                    g.darken(50);
                } else {
                    g.setColor(edgeColor);
                }
                g.drawLine(x, y, x, y + height - 1);
                g.drawLine(x + 1, y,
                        x + width - 1, y);
                //shadows
                if (tinted) {
                    g.brighten(25);
                } else {
                    g.setColor(midColor);
                }
                g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
                g.drawLine(x + 2, y + 1, x + width - 2, y + 1);

                //lights
                if (tinted) {
                    g.brighten(50);
                } else {
                    g.setColor(darkColor);
                }
                g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
                g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
                //mids
                if (tinted) {
                    g.brighten(25);
                } else {
                    g.setColor(lightColor);
                }
                g.drawLine(x + 2, y + height - 2, x + width - 2, y + height - 2);
                g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 3);
                break;

            }
        }
        g.setColor(initColor);
    }

    /**
     * Style colour for the tinted kinds 6 and 7: the selected background when pressed, else the
     * normal background.
     */
    private int pickColor(Bounds r) {
        SkinPart sect = r.getStyle();
        if (r.isPressed()) {
            return sect.getSelectedBgColor();
        } else {
            return sect.getBgColor();
        }
    }

    /**
     * Tiles fill between the start and end images, clipped to that span. With width 100 and start
     * and end 10 wide, x moves 10 in, the clip covers the 80 pixels from 10 to 90, and tiles are
     * drawn up to 100 but cut off at 90. The clip is left narrowed, so the caller resets it
     * afterwards.
     */
    private void tileHorizontal(Canvas g,
                                Image start, Image end,
                                Image fill, int x, int y, int width) {
        width = width - end.getWidth();
        if (width > 0) {
            x += start.getWidth();
            int endX = x + width;
            g.clipRect(x, y, width - start.getWidth(), fill.getHeight());
            int tile = fill.getWidth();
            while (x < endX) {
                g.drawWith( fill, x, y);
                x += tile;
            }
        }
    }

    /**
     * Vertical counterpart of tileHorizontal: the clip runs from below top to above bottom, and it
     * is also left narrowed for the caller to reset.
     */
    private void tileVertical(Canvas g,
                              Image top, Image bottom,
                              Image fill, int x, int y, int height) {
        height = height - bottom.getHeight();
        if (height > 0) {
            y += top.getHeight();
            int endY = y + height;
            g.clipRect(x, y, fill.getWidth(), height - top.getHeight());
            int tile = fill.getHeight();
            while (y < endY) {
                g.drawWith( fill, x, y);
                y += tile;
            }
        }
    }

    /**
     * Ring count of a kind 1 border; 0 for the other kinds.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the same shared object on every call.
     */
    public static Border getEmpty() {
        return EMPTY;
    }
}
