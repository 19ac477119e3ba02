/*
 * Maps each of the 14 MathML font slots, such as bold or double-struck, to a concrete AWT font.
 * Slot specs come from the mathml.fonts preference, a semicolon-separated list of key;spec pairs
 * merged over the defaults in FONT_LIST, and applyPreferences aliases each MathML family and style
 * in FontSpec to the family of the loaded font. loadFont tries the standard logical names, then
 * all installed fonts by font name, then the spec as a URI to a TrueType font, caching each
 * success. FONT_LIST, FONT_FAMILY and FONT_STYLE are parallel: slot k uses entries 2k and 2k+1, k
 * and k.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.util.Preferences;
import com.obdelio.util.StringUtil;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xmledit.styledgadget.FontSpec;
import com.obdelio.xmleditapp.kit.AppPartBase;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public final class MathMLOptionsPart extends AppPartBase
{
    public void applyPreferences()
    {
        // Alias each MathML font family to the family of the configured font.

        String[] fontList =
            MathMLOptionsPart.getFontList(app.getPreferences());

        // A slot whose spec cannot be loaded falls back to plain Serif instead of being skipped,
        // so every family and style gets an alias. For example slot 1 aliases MathML normal bold
        // to the family of the font loaded from Serif.bold, keeping the bold style.
        for (int i = 0; i < fontList.length; i += 2) {
            Font font = loadFont(fontList[i + 1]);
            if (font == null) {
                font = STANDARD_FONTS[0];
            }

            int k = i / 2;
            int style = FONT_STYLE[k];
            FontSpec.alias(FONT_FAMILY[k], style, font.getFamily(), style);
        }
    }

    /**
     * With nothing stored, the shared FONT_LIST array itself is returned, so callers must not
     * write into the result. Otherwise stored pairs override matching keys in a copy; an odd
     * trailing item is dropped and unknown keys are ignored, so fraktur;a.ttf;script changes only
     * fraktur. If a key appears twice, the first pair wins.
     */
    static String[] getFontList(Preferences preferences)
    {
        String fontList = preferences.getString("mathml.fonts", null);

        if (fontList == null) {
            return FONT_LIST;
        }

        String[] parts = StringUtil.split(fontList, ';');
        int n = 2 * (parts.length / 2);
        if (n == 0) {
            return FONT_LIST;
        }

        String[] fonts = FONT_LIST.clone();

        for (int i = 0; i < fonts.length; i += 2) {
            String key = fonts[i];
            String fontSpec = null;

            for (int k = 0; k < n; k += 2) {
                if (parts[k].equals(key)) {
                    fontSpec = parts[k + 1];
                    break;
                }
            }

            if (fontSpec != null) {
                fonts[i + 1] = fontSpec;
            }
        }

        return fonts;
    }

    /**
     * Stores only slots whose spec differs from the default, as key;spec;key;spec. Keys must come
     * in FONT_LIST order because each is compared with the default at the same index; with all
     * defaults an empty string is stored.
     */
    static void setFontList(Preferences preferences, String[] fonts)
    {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < fonts.length; i += 2) {
            if (fonts[i].equals(FONT_LIST[i]) &&
                !fonts[i + 1].equals(FONT_LIST[i + 1])) {
                if (buf.length() > 0) {
                    buf.append(';');
                }
                buf.append(fonts[i]);
                buf.append(';');
                buf.append(fonts[i + 1]);
            }
        }

        preferences.putString("mathml.fonts", buf.toString());
    }

    Font loadFont(String fontSpec)
    {
        // The cache is built on first use and seeded with the 12 standard logical names.
        if (specToFont == null) {
            specToFont = new HashMap<String, Font>();

            for (int i = 0; i < STANDARD_FONTS.length; ++i) {
                specToFont.put(STANDARD_FONT_NAMES[i], STANDARD_FONTS[i]);
            }

            registerAllFonts = true;
        }

        Font font = specToFont.get(fontSpec);

        // On the first miss all installed fonts are added under their font names; the flag is
        // cleared first, so this happens once per part.
        if (font == null) {
            if (registerAllFonts) {
                registerAllFonts = false;

                Font[] fonts = getAllFonts();
                for(int i = 0; i < fonts.length; ++i) {
                    font = fonts[i];
                    specToFont.put(font.getFontName(), font);
                }

                font = specToFont.get(fontSpec);
            }

            // Last resort: resolve the spec as a URI through the XML catalogs and read a font from
            // it; any exception on the way leaves font null.
            if (font == null) {
                URL url = null;

                try {
                    url = XMLCatalogs.resolveURI(fontSpec, null);
                } catch (MalformedURLException ex) {
                    // ignore
                }

                try {
                    font = loadFont(url);
                } catch (Exception ex) {
                    // ignore
                }
            }

            // Only successes are cached, so a failing spec is tried again on every call.
            if (font != null) {
                specToFont.put(fontSpec, font);
            }
        }

        return font;
    }

    /**
     * Computed once and shared: all installed fonts sorted by font name, or the 12 standard fonts
     * if querying the environment throws.
     */
    static Font[] getAllFonts()
    {
        if (allFonts == null) {
            try {
                allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getAllFonts();
                Arrays.sort(allFonts, new Comparator<Font>() {
                    public int compare(Font f1, Font f2)
                    {
                        return f1.getFontName().compareTo(f2.getFontName());
                    }
                });
            } catch (Exception ex) {
                allFonts = STANDARD_FONTS;
            }
        }

        return allFonts;
    }

    /**
     * Reads a TrueType font from the URL and registers it with the local graphics environment, so
     * its family name can then be used like an installed one; the stream is closed even when
     * creation fails.
     */
    private static final Font loadFont(URL url)
        throws FontFormatException, IOException
    {
        Font font;
        InputStream istream = url.openStream();

        try {
            font = Font.createFont(Font.TRUETYPE_FONT, istream);
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        } finally {
            istream.close();
        }

        return font;
    }

    private HashMap<String, Font> specToFont;
    private boolean registerAllFonts;

    private static Font[] allFonts;

    /**
     * Key and default spec pairs, one per slot; keys are the names stored in the preference and
     * shown as row labels.
     */
    static final String[] FONT_LIST = {
        "normal", "Serif.plain",
        "bold", "Serif.bold",
        "italic", "Serif.italic",
        "bold-italic", "Serif.bolditalic",

        "sans-serif", "SansSerif.plain",
        "bold-sans-serif", "SansSerif.bold",
        "sans-serif-italic", "SansSerif.italic",
        "sans-serif-bold-italic", "SansSerif.bolditalic",

        "monospace", "Monospaced.plain",
        "fraktur", "Serif.plain",
        "bold-fraktur", "Serif.bold",
        "script", "SansSerif.plain",
        "bold-script", "SansSerif.bold",
        "double-struck", "Serif.plain"
    };

    static final String[] FONT_FAMILY = {
        "MathML normal", "MathML normal", "MathML normal", "MathML normal",

        "MathML sans-serif", "MathML sans-serif", "MathML sans-serif",
        "MathML sans-serif",

        "MathML monospace",
        "MathML fraktur", "MathML fraktur",
        "MathML script", "MathML script",
        "MathML double-struck"
    };

    private static final int[] FONT_STYLE = {
        Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD|Font.ITALIC,

        Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD|Font.ITALIC,

        Font.PLAIN,
        Font.PLAIN, Font.BOLD,
        Font.PLAIN, Font.BOLD,
        Font.PLAIN
    };

    /**
     * Fonts of size 1, paired by index with STANDARD_FONT_NAMES; index 0, plain Serif, is the
     * fallback in applyPreferences.
     */
    private static final Font[] STANDARD_FONTS = {
        new Font("Serif",     Font.PLAIN,       1),
        new Font("Serif",     Font.BOLD,        1),
        new Font("Serif",     Font.ITALIC,      1),
        new Font("Serif",     Font.BOLD|Font.ITALIC,  1),

        new Font("SansSerif", Font.PLAIN,       1),
        new Font("SansSerif", Font.BOLD,        1),
        new Font("SansSerif", Font.ITALIC,      1),
        new Font("SansSerif", Font.BOLD|Font.ITALIC,  1),

        new Font("Monospaced", Font.PLAIN, 1),
        new Font("Monospaced", Font.BOLD, 1),
        new Font("Monospaced", Font.ITALIC, 1),
        new Font("Monospaced", Font.BOLD|Font.ITALIC, 1),
    };

    private static final String[] STANDARD_FONT_NAMES = {
        "Serif.plain",
        "Serif.bold",
        "Serif.italic",
        "Serif.bolditalic",

        "SansSerif.plain",
        "SansSerif.bold",
        "SansSerif.italic",
        "SansSerif.bolditalic",

        "Monospaced.plain",
        "Monospaced.bold",
        "Monospaced.italic",
        "Monospaced.bolditalic"
    };
}
