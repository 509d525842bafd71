/*
 * Wraps a text string into lines that fit the panel's usable width, storing each line as a start
 * and end index into the text. Lines are drawn with optional horizontal alignment and vertical
 * centering. setText and setWidth recompute the ranges through wrapText and splitLines, set the
 * panel height and request a repaint. paint draws only the lines inside the clip and turns a range
 * into a substring the first time that line is drawn. One lock guards the line lists, the text and
 * the longest-line width that these paths share.
 */
package unnamed;

import ui.skin.SkinPart;
import ui.skin.Skins;

import geometry.Rect;

/**
 * Multiline label that wraps its text at line breaks and spaces
 * to fit its width.
 */
public class WrappingTextPanel extends Bounds {

    /**
     * One int[]{start, end} per line, with end exclusive, indexing into text.
     */
    private ObjectList lineRanges = new ObjectList();
    /**
     * Parallel to lineRanges; holds LINE_MARKER until paint caches that line's substring here.
     */
    private ObjectList lineTexts = new ObjectList();
    private static final Object LINE_MARKER = new Object();
    private Object lock = new Object();
    private int longestLine = 0;
    private String text = "";
    private boolean autoWrap = true;
    private int alignment = 0;
    private int margin = 20;

    public WrappingTextPanel() {
        getStyle().setRenderer( TextRenderer.getDefault() );
        setVisible( true );
        setEnabled( true );
        setColor( App.getInstance().getTextColor() );
    }

    public void setAlignment( int alignment ) {
        this.alignment = alignment;
    }

    public void setMargin( int margin ) {
        this.margin = margin;
    }

    /**
     * The smaller of width and maximum width, minus twice the sum of margins 1 and 3 and minus the
     * border width. For example, width 200, maximum 300, margins 4 and 4 and border 2 give 200 -
     * (16 + 2) = 182.
     */
    private int getAvailableWidth() {
        SkinPart skin = getStyle();
        int margins = (skin.getMargin(1) + skin.getMargin(3)) * 2 
            + Skins.getInstance().getBorder().getWidth();
        return Math.min( getMaxWidth(), getWidth() ) - margins;
    }

    public void setText( String text ) {
        synchronized( lock ) {
            lineRanges.clear();
            lineTexts.clear();
            longestLine = 0;
            this.text = text;
            // Empty text leaves no lines and returns before the height is recomputed or a repaint
            // requested.
            if( text.length() == 0 )
                return;
            // One-element out-parameter through which wrapText returns the widest line's pixel
            // width.
            int[] li = new int[1];
            Object[] wraps = wrapText( li );
            for( int i = 0; i < wraps.length; i++ ) {
                lineRanges.add( wraps[i] );
                lineTexts.add( LINE_MARKER );
            }
            longestLine = li[0];
            setHeight( computeTextHeight( lineRanges.size() ) );
            PaintListener listener = getPaintListener();
            if( listener != null ) 
                listener.repaint();
        }
    }

    private Object[] wrapText( final int[] maxDim ) {
        synchronized( lock ) { 
            int width = getAvailableWidth();
            // No usable width yields no lines; splitLines likewise returns none when the width is
            // 10 or less.
            if( text.length() == 0 || width <= 0 )
                return new String[0];
            TextRenderer tr = super.getStyle().getFont();
            final Object[] strings = splitLines( text, width, tr );
            final ObjectList list = new ObjectList();
            // find the longest string to set maximum dimensions.
            maxDim[0] = 0;
            for( int i = 0; i < strings.length; i++ ) {
                list.add( strings[i] );
                int[] range = (int[])strings[i];
                maxDim[0] = Math.max( maxDim[0], 
                        tr.stringWidth( text, range[0], range[1]-range[0] ) );
            }
            return strings;
        }
    }

    public void setWidth( int width ) {
        if( width != getWidth() ) {
            super.setWidth( width );
            // rewrap the text at the new width.
            synchronized( lock ) {
                setText( text );
            }
        }
    }

    /**
     * Each line takes the font's line height plus one pixel, and margins 0 and 2 are added once.
     * For example, line height 12, 3 lines and margins 2 and 2 give 13*3 + 4 = 43.
     */
    private int computeTextHeight( int lineCount ) {
        // top and bottom insets are within the element.
        return ((1+super.getStyle().getFont().getLineHeight()) * lineCount)
            + getStyle().getMargin(0) + getStyle().getMargin(2);
    }

    public void paint( Canvas g ) {
        TextRenderer tr = super.getStyle().getFont();
        super.paint( g );
        synchronized( lock ) {
            int textHeight = tr.getLineHeight();
            int nLines = lineRanges.size();
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setColor( getStyle().getFgColor() );
            g.setPaint( tr );
            // Alignment applies only when the longest line is narrower than the usable width;
            // otherwise lines start at the left margin. Centering with usable width 182 and a
            // longest line of 100 gives an offset of 41.
            int topMargin = 0;
            int leftMargin = 0;
            // horizontal alignment: 1 left, 2 right, otherwise centered.
            if (longestLine < getAvailableWidth()) {
                switch (alignment) {
                    case 1:
                        leftMargin = 0;
                        break;
                    case 2:
                        leftMargin = getAvailableWidth() - longestLine;
                        break;
                    default:
                        leftMargin = (getAvailableWidth() - longestLine) / 2;
                }
            }
            int blockHeight = computeTextHeight( lineRanges.size() );
            // When the panel is taller than the text block, the block is moved down by half the
            // spare height.
            if (getHeight() > blockHeight) {
                topMargin += (getHeight() - blockHeight) / 2;
            }
            for( int i = 0; i < nLines; i++ ) {
                // must account for element translation!
                int tx = getX() + getStyle().getMargin(1) + leftMargin;
                int ty = getY() + getStyle().getMargin(0) + textHeight*i + topMargin;
                // (tx,ty,getWidth(),textHeight) : our (x,y,width,height)
                // (clipX,clipY,clipWidth,clipHeight) : the clipping rectangle
                if( Rect.intersects( 
                            tx,ty,getWidth(),textHeight,
                            clipX,clipY,clipWidth,clipHeight) ) {
                    // The substring is built only for lines that intersect the clip, then cached
                    // so later paints reuse it.
                    int[] linerange = (int[])lineRanges.get(i);
                    if( lineTexts.get(i) == LINE_MARKER ) {
                        lineTexts.set( i, text.substring(linerange[0],linerange[1]) );
                    }
                    g.drawString( (String)lineTexts.get(i), tx, ty );
                }
            }
        }
    }

    /**
     * Take the input string, split it for each  
     * newline found, also split it when part of a 
     * substring (one line) is longer than the width
     * of the label widget.
     */
    private final static ObjectList sharedRanges = new ObjectList(10);

    /**
     * Ranges are collected in a static list shared by every panel and emptied in finally, so each
     * call starts with an empty list. Any exception, including one from measuring, gives an empty
     * result.
     */
    private static Object[] splitLines( String s, int w, TextRenderer t ) {
        try {
            if( s == null || w <= 10 ) 
                return new Object[0];
            int sl = s.length();
            int pos = 0; 
            int lastSpacePos = -1;
            for( int i = 0; i < sl; i++ ) {
                char c = s.charAt( i );
                // both \n and \r end a line; \r\n yields an empty line.
                if( c == '\n' || c == '\r' ) {
                    int[] range = { pos, i };
                    sharedRanges.add( range );
                    pos = i + 1;
                    lastSpacePos = -1;
                } else {
                    if( c == ' ' ) lastSpacePos = i;
                    if( t.stringWidth( s, pos, i-pos ) >= w ) {
                        if( lastSpacePos != -1 ) {
                            // break at the last space and continue after it.
                            int[] range = { pos, lastSpacePos };
                            sharedRanges.add( range );
                            pos = lastSpacePos+1;
                            // Setting i to the space makes the loop's increment resume just after
                            // it. For example, in "ab cd", where "ab c" reaches w at i 4, the
                            // range {0,2} gives "ab" and scanning restarts at 3.
                            i = lastSpacePos; 
                            lastSpacePos = -1;
                        } else {
                            // no space: break in the middle of the word.
                            int[] range = { pos, i };
                            sharedRanges.add( range );
                            // The character at i becomes the first one of the next line.
                            pos = i;
                            lastSpacePos = -1;
                        }
                    }
                }
            }
            // last line
            if( pos < sl ) {
                // Text after the last break forms the final line; text ending in a newline adds no
                // empty line after it.
                int[] range = { pos, s.length() };
                sharedRanges.add( range );
            }
            // copy to our array.
            Object[] ranges = new Object[sharedRanges.size()];
            sharedRanges.toArray( ranges );
            return ranges;
        } catch( Throwable ex ) {
            return new String[0];
        } finally {
            sharedRanges.clear();
        }
    }
}
