// Stands in for the host editor's API: a shared font specification.
package com.obdelio.xmledit.styledgadget;

import java.awt.Font;
import java.util.HashMap;

/**
 * A font as asked for (family, style bits, size in points, 1pt being 1px) with the AWT font it
 * resolves to. Instances are shared, so they compare by identity. A family may be an alias set with
 * {@link #alias}; the generic names "serif", "sans-serif" and "monospace" give the logical fonts.
 */
public final class FontSpec {
    public final String family;
    public final int style;
    public final int size;
    public final Font font;

    private record Key(String family, int style, int size) {}

    private static final HashMap<Key, FontSpec> cache = new HashMap<Key, FontSpec>();
    private static final HashMap<Key, Key> aliases = new HashMap<Key, Key>();

    private FontSpec(String family, int style, int size, Font font) {
        this.family = family;
        this.style = style;
        this.size = size;
        this.font = font;
    }

    public static synchronized FontSpec get(String family, int style, int size) {
        Key key = new Key(family, style, size);
        FontSpec spec = cache.get(key);
        if (spec == null) {
            spec = new FontSpec(family, style, size, resolve(family, style, size));
            cache.put(key, spec);
        }
        return spec;
    }

    /**
     * Makes (aliasFamily, aliasStyle) resolve to (family, style). FontSpecs got afterwards use the
     * new font; existing ones keep theirs.
     */
    public static synchronized void alias(String aliasFamily, int aliasStyle,
                                          String family, int style) {
        aliases.put(new Key(aliasFamily, aliasStyle, 0), new Key(family, style, 0));
        cache.clear();
    }

    /**
     * A style with no alias of its own uses the alias of a lesser style of the same family (bold
     * for bold italic, then plain) and adds the missing style bits to its target.
     */
    private static Font resolve(String family, int style, int size) {
        for (int s : new int[] {style, style & Font.BOLD, Font.PLAIN}) {
            Key target = aliases.get(new Key(family, s, 0));
            if (target != null) {
                family = target.family();
                style = target.style() | (style & ~s);
                break;
            }
        }

        switch (family.toLowerCase()) {
        case "serif": family = Font.SERIF; break;
        case "sans-serif": family = Font.SANS_SERIF; break;
        case "monospace": family = Font.MONOSPACED; break;
        default: break;
        }

        return new Font(family, style, size);
    }
}
