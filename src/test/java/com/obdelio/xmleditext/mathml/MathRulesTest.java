/*
 * Checks how EmbellishedOp.detect works out embellished operators and their properties, and how
 * Length and the MathUtil parsers read attribute values. The documents are built with
 * RenderingTest.doc and their elements found with byId. Every parser takes a default, and the
 * number parsers also take a range. Null, malformed and out-of-range input must return that
 * default object unchanged, while surrounding spaces are trimmed.
 */
package com.obdelio.xmleditext.mathml;

import static com.obdelio.xmleditext.mathml.RenderingTest.byId;
import static com.obdelio.xmleditext.mathml.RenderingTest.doc;
import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** Embellished operators and the attribute parsers the views rest on. */
class MathRulesTest implements Constants {
    @Test
    void embellishedOperatorIsTheOutermostElementItEmbellishes() throws Exception {
        // The outer mrow holds mrow wrap = [mspace, msub sub = [mo sum, mi i]], then msub s2 = [mi
        // a, mo script], then mi x.
        Document d = doc("<mrow><mrow id='wrap'><mspace/><msub id='sub'><mo id='sum'>&#x2211;</mo>"
                         + "<mi>i</mi></msub></mrow><msub id='s2'><mi>a</mi><mo id='script'>+</mo>"
                         + "</msub><mi>x</mi></mrow>");
        EmbellishedOp op = EmbellishedOp.detect(byId(d, "sum"));
        // The mspace is space-like, so the mrow holding the msub is embellished too.
        assertSame(byId(d, "wrap"), op.opElement);
        assertSame(byId(d, "sum"), op.moElement);
        // Detecting from the msub instead of from the mo finds the same outermost element.
        assertSame(byId(d, "wrap"), EmbellishedOp.detect(byId(d, "sub")).opElement);
        // The summation sign is expected to come out flagged as a large operator.
        assertTrue(op.largeop);

        // An mo in script position embellishes nothing; an msub with a plain base is no operator.
        assertSame(byId(d, "script"), EmbellishedOp.detect(byId(d, "script")).opElement);
        // The base of s2 is an mi, so detect returns null instead of an operator.
        assertNull(EmbellishedOp.detect(byId(d, "s2")));

        // canDetect takes only an element name: msub and mrow qualify, mi, mtable and mtd do not.
        assertTrue(EmbellishedOp.canDetect(MSUB) && EmbellishedOp.canDetect(MROW));
        assertFalse(EmbellishedOp.canDetect(MI) || EmbellishedOp.canDetect(MTABLE)
                    || EmbellishedOp.canDetect(MTD));
    }

    @Test
    void operatorAttributesOverrideTheDictionary() throws Exception {
        // dict is a bare parenthesis, off turns stretching off and sets lspace, on sets stretchy
        // true, and in carries its own rspace inside an mstyle that sets a different one.
        Document d = doc("<mrow><mo id='dict'>(</mo><mo id='off' stretchy='false' lspace='1em'>(</mo>"
                         + "<mo id='on' stretchy='true'>(</mo><mstyle rspace='2em'><mo id='in'"
                         + " rspace='thinmathspace'>+</mo><mi>a</mi></mstyle><mi>b</mi></mrow>");
        EmbellishedOp dict = EmbellishedOp.detect(byId(d, "dict"));
        assertTrue(dict.stretchY && !dict.stretchX && dict.fence);
        // With no attributes, an opening parenthesis gets zero left space from the dictionary.
        assertEquals(0.0, dict.lspace.value);

        EmbellishedOp off = EmbellishedOp.detect(byId(d, "off"));
        assertFalse(off.stretchY);
        assertTrue(off.fence, "what the attributes leave out still comes from the dictionary");
        // "1em" gives the value 1.0 in the unit LENGTH_EM.
        assertEquals(1.0, off.lspace.value);
        assertEquals(StyleValue.Type.LENGTH_EM, off.lspace.unit);

        // stretchy='true' does not make a vertical fence stretch horizontally.
        EmbellishedOp on = EmbellishedOp.detect(byId(d, "on"));
        assertTrue(on.stretchY && !on.stretchX);

        // The mo's own attribute wins over the enclosing mstyle's.
        assertEquals(3 / 18.0, EmbellishedOp.detect(byId(d, "in")).rspace.value, 1e-9);
    }

    @Test
    void lengthParseRejectsBadInput() {
        // An empty string, letters alone, a unit with no number, an uppercase unit and a comma
        // decimal each throw NumberFormatException.
        for (String bad : new String[] {"", "abc", "em", "2EM", "1,5em"}) {
            assertThrows(NumberFormatException.class, () -> Length.parse(bad), bad);
        }
        Length l = Length.parse("2.5em");
        assertEquals(2.5, l.value);
        assertEquals(StyleValue.Type.LENGTH_EM, l.unit);
        // A number with no unit is read as pixels.
        assertEquals(StyleValue.Type.LENGTH_PX, Length.parse("12").unit);
    }

    @Test
    void parsersFallBackToTheDefaultOnNullAndInvalidInput() {
        // assertSame checks that the fallback is this exact object, not an equal copy.
        Length def = new Length();
        // Against the bounds 0 to 2: -1em is below them, and 300% counts as out of range while
        // 150% on a later line does not. NaN and Infinity are rejected as well.
        for (String bad : new String[] {null, "wide", "-1em", "NaN", "Infinity", "300%"}) {
            assertSame(def, MathUtil.parseLength(bad, 0.0, 2.0, def), bad);
        }
        // The spaces around the name are trimmed, and thinmathspace is 3/18 em.
        Length thin = MathUtil.parseLength(" thinmathspace ", 0.0, 2.0, def);
        assertEquals(3 / 18.0, thin.value, 1e-9);
        assertEquals(StyleValue.Type.LENGTH_EM, thin.unit);
        assertEquals(StyleValue.Type.PERCENTAGE, MathUtil.parseLength("150%", 0, 2, def).unit);
        // "2pt" keeps its number: the value is 2.0.
        assertEquals(2.0, MathUtil.parseLength("2pt", 0, 2, def).value);

        // An unknown name, bad hex digits and a 7-digit hex all fall back to the given colour.
        for (String bad : new String[] {null, "#12", "#ggg", "#1234567", "nocolor"}) {
            assertSame(Color.pink, MathUtil.parseColor(bad, Color.pink), bad);
        }
        // Three hex digits are doubled, so #f00 gives FF0000; six digits are read as they stand,
        // and the name Navy gives 000080.
        assertEquals(new Color(0xFF0000), MathUtil.parseColor("#f00", null));
        assertEquals(new Color(0x12AB34), MathUtil.parseColor(" #12ab34 ", null));
        assertEquals(new Color(0x000080), MathUtil.parseColor("Navy", null));

        // null and the capitalised "Infix" give the default of -1; prefix gives 0 and postfix 2,
        // with the spaces around it trimmed.
        assertEquals(-1, MathUtil.parseForm(null, (byte) -1));
        assertEquals(-1, MathUtil.parseForm("Infix", (byte) -1));
        assertEquals(0, MathUtil.parseForm("prefix", (byte) -1));
        assertEquals(2, MathUtil.parseForm(" postfix ", (byte) -1));

        assertTrue(MathUtil.parseBoolean(null, true));
        // "TRUE " with a trailing space and in upper case still reads as true.
        assertTrue(MathUtil.parseBoolean("TRUE ", true));
        assertFalse(MathUtil.parseBoolean(" false", true));

        // With the range 0 to 1, "2" and "-0.5" fall outside it and return the default 0.71, as do
        // text and NaN.
        for (String bad : new String[] {null, "x", "NaN", "2", "-0.5"}) {
            assertEquals(0.71, MathUtil.parseDouble(bad, 0.0, 1.0, 0.71), bad);
        }
        assertEquals(0.5, MathUtil.parseDouble(" 0.5 ", 0.0, 1.0, 0.71));
    }
}
