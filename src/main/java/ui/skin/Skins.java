package ui.skin;

import java.util.Hashtable;

import unnamed.Image;
import unnamed.TextRenderer;

/**
 * Holds the named SkinParts, the theme table (which also carries translations) and the one look
 * and feel that widgets call to paint and size themselves. A theme maps "Name.key" to a value:
 * fgColor, bgColor, selFgColor, selBgColor (hex strings or Integers), font (TextRenderer),
 * bgImage (Image), transparency (Integer or decimal string), border (Border), margin and padding
 * ("top,bottom,left,right").
 */
public class Skins {

    /**
     * One shared instance; all widgets read their parts and painter from it.
     */
    private static Skins instance = new Skins();

    private final Hashtable parts = new Hashtable();
    private Hashtable theme;
    private ScrollPainter lookAndFeel;
    private Border border;

    public static Skins getInstance() {
        return instance;
    }

    /**
     * Returns a fresh copy of the part for the name, so callers may change it freely.
     */
    public SkinPart getPart(String name) {
        SkinPart part = null;
        if (name != null) {
            part = (SkinPart) parts.get(name);
            if (part == null) {
                part = createPart(name);
                parts.put(name, part);
            }
        }
        // Callers always get a copy, so their changes never reach the cached part. A null name
        // gets an uncached part with only the built-in defaults.
        return new SkinPart(part != null ? part : createPart(null));
    }

    public void setTheme(Hashtable theme) {
        this.theme = theme;
        // Cached parts were built from the old theme; clearing them makes the next getPart rebuild
        // each one from the new theme.
        parts.clear();
    }

    public Hashtable getThemeTable() {
        return theme;
    }

    public Border getBorder() {
        if (border == null) {
            border = Border.getEmpty();
        }
        return border;
    }

    public ScrollPainter getPainter() {
        if (lookAndFeel == null) {
            lookAndFeel = new skin.DefaultPainter();
        }
        return lookAndFeel;
    }

    private SkinPart createPart(String name) {
        SkinPart part = new SkinPart();
        if ("Scroll".equals(name)) {
            part.setColors(0x000000, 0xDDDDDD, 0x000000, 0xDDDDDD);
        } else if ("ScrollThumb".equals(name)) {
            part.setColors(0x000000, 0x666666, 0x000000, 0x666666);
        } else if ("List".equals(name)) {
            // a focused list keeps its background; its rows show the selection
            part.setColors(0x000000, 0xFFFFFF, 0x000000, 0xFFFFFF);
        } else if ("DialogTitle".equals(name) || "Title".equals(name)) {
            part.setColors(0xFFFFFF, 0x333366, 0xFFFFFF, 0x333366);
        }
        // Without a theme or a name, only the built-in colours apply.
        if (theme == null || name == null) {
            return part;
        }
        Object v;
        if ((v = theme.get(name + ".fgColor")) != null) {
            // Colour strings are plain hex: "FF0000" gives 0xFF0000. A "#" or "0x" prefix makes
            // parseInt throw NumberFormatException.
            part.setFgColor(toInt(v, 16));
        }
        if ((v = theme.get(name + ".bgColor")) != null) {
            part.setBgColor(toInt(v, 16));
        }
        if ((v = theme.get(name + ".selFgColor")) != null) {
            part.setSelectedFgColor(toInt(v, 16));
        }
        if ((v = theme.get(name + ".selBgColor")) != null) {
            part.setSelectedBgColor(toInt(v, 16));
        }
        if ((v = theme.get(name + ".transparency")) != null) {
            // Transparency is decimal and goes through setOpacity: "128" gives mask -128.
            part.setOpacity(toInt(v, 10));
        }
        // A value of another type is ignored without error.
        if ((v = theme.get(name + ".font")) instanceof TextRenderer) {
            part.setRenderer((TextRenderer) v);
        }
        if ((v = theme.get(name + ".bgImage")) instanceof Image) {
            part.setImage((Image) v, false);
        }
        if ((v = theme.get(name + ".border")) instanceof Border) {
            part.setBorder((Border) v);
        }
        int[] sides;
        // "2,3" gives {2, 3, 0, 0}: missing sides become 0, values past the fourth are ignored,
        // and a non-number throws NumberFormatException.
        if ((sides = toSides(theme.get(name + ".margin"))) != null) {
            part.setMargin(sides[0], sides[1], sides[2], sides[3]);
        }
        if ((sides = toSides(theme.get(name + ".padding"))) != null) {
            part.setPadding(sides[0], sides[1], sides[2], sides[3]);
        }
        return part;
    }

    private static int toInt(Object v, int radix) {
        if (v instanceof Integer) {
            return ((Integer) v).intValue();
        }
        // Surrounding spaces are allowed; Integer values skip parsing and ignore the radix.
        return Integer.parseInt(v.toString().trim(), radix);
    }

    private static int[] toSides(Object v) {
        if (!(v instanceof String)) {
            return null;
        }
        int[] sides = new int[4];
        String s = (String) v;
        for (int i = 0; i < 4; i++) {
            int comma = s.indexOf(',');
            String part = comma < 0 ? s : s.substring(0, comma);
            sides[i] = Integer.parseInt(part.trim());
            s = comma < 0 ? "0" : s.substring(comma + 1);
        }
        return sides;
    }
}
