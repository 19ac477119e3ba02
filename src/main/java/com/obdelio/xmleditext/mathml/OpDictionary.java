package com.obdelio.xmleditext.mathml;

import java.util.HashMap;

/**
 * The operator dictionary (after Appendix F of MathML 2): properties of an operator in a given
 * form (0 prefix, 1 infix, 2 postfix).
 */
final class OpDictionary {
    /**
     * Returns the entry of op in that form, or null if there is none.
     */
    public static Entry get(String op, int form) {
        // Keys are the form digit followed by the operator, so prefix ( is "0(". The same operator
        // in another form is a separate entry.
        return ENTRIES.get((char) ('0' + form) + op);
    }

    /**
     * Flag bits: 0x01 fence, 0x02 separator, 0x04 accent, 0x08 stretchX, 0x10 stretchY,
     * 0x20 symmetric, 0x40 largeop, 0x80 movablelimits. Spaces are named-space codes, 0..7.
     */
    static final class Entry {
        final short flags;
        final byte lspace;
        final byte rspace;

        Entry(short flags, byte lspace, byte rspace) {
            this.flags = flags;
            this.lspace = lspace;
            this.rspace = rspace;
        }

        public boolean isFence() { return (flags & 0x01) != 0; }
        public boolean isSeparator() { return (flags & 0x02) != 0; }
        public boolean isAccent() { return (flags & 0x04) != 0; }
        public boolean isStretchX() { return (flags & 0x08) != 0; }
        public boolean isStretchY() { return (flags & 0x10) != 0; }
        public boolean isSymmetric() { return (flags & 0x20) != 0; }
        public boolean isLargeop() { return (flags & 0x40) != 0; }
        public boolean hasMovablelimits() { return (flags & 0x80) != 0; }
    }

    /**
     * One row per group of operators sharing their properties: form digit, lspace digit,
     * rspace digit, flag letters (f fence, s separator, a accent, x stretchX, y stretchY,
     * l largeop, m movablelimits), then the operators. Every entry is symmetric (the MathML
     * default).
     */
    private static final String[] TABLE = {
        // Fences.
        "000fy ( [ { | \u2016 \u2329 \u27E8 \u2308 \u230A \u301A",
        "200fy ) ] } | \u2016 \u232A \u27E9 \u2309 \u230B \u301B",
        "000f \u2018 \u201C",
        "200f \u2019 \u201D",
        // Separators and invisible operators.
        "106s ,",
        "105s ;",
        "200s ;",
        "100s \u2063",
        "100 \u2061 \u2062",
        // Arithmetic and logic.
        "144 + - \u2212 \u00B1 \u2213 \u00D7 \u00F7 \u2227 \u2228 \u222A \u2229",
        "001 + - \u2212 \u00B1 \u2213",
        "133 * \u00B7 \u22C5 \u2295 \u2297 \u2210",
        "133y / \u2216",
        "122 \u2218",
        "005 \u00AC \u2200 \u2203 \u2204 !",
        "002 \u2202 \u2207 \u2145 \u2146",
        "002y \u221A",
        "220 ' ! !! \u2032 \u2033",
        // Relations.
        "155 = < > \u2260 \u2264 \u2265 \u2261 \u2248 \u223C \u2243 \u2245 \u226A \u226B \u221D"
            + " \u2208 \u2209 \u220B \u2282 \u2283 \u2284 \u2285 \u2286 \u2287 \u2223 \u2225"
            + " \u22A2 : := != == <= >= -> ||",
        "155y | \u2016",
        // Large operators.
        "003lm \u2211 \u220F \u2210 \u22C3 \u22C2 \u22C1 \u22C0 \u2A00 \u2A01 \u2A02",
        "003m lim max min",
        "000ly \u222B \u222C \u222D \u222E \u222F",
        // Arrows.
        "155x \u2190 \u2192 \u2194 \u21D0 \u21D2 \u21D4 \u21A6 \u21A4",
        "122x \u27F5 \u27F6 \u27F7 \u27F8 \u27F9 \u27FA",
        "122y \u2191 \u2193 \u2195 \u21D1 \u21D3 \u21D5",
        // Accents.
        "122ax ^ ~",
        "200ax ^ ~ _ \u00AF \u0332 \u203E \u02C6 \u02DC \uFE37 \uFE38 \u23DE \u23DF",
        "200a \u02C7 \u02D9 \u00A8 \u00B4 ` \u02D8",
    };

    private static final HashMap<String, Entry> ENTRIES = new HashMap<String, Entry>();

    static {
        for (String row : TABLE) {
            // Operators are separated by single spaces; two spaces in a row would add an empty
            // operator.
            String[] ops = row.split(" ");
            String spec = ops[0];

            // Every entry starts with 0x20, symmetric.
            short flags = 0x20;
            for (int i = 3; i < spec.length(); ++i) {
                // A letter's index in this string is its bit, so z would be symmetric (0x20) and m
                // is 0x80. An unknown letter gives 1 << -1, whose high bit the short assignment
                // drops, so it adds nothing.
                flags |= 1 << "fsaxyzlm".indexOf(spec.charAt(i));
            }
            // The spaces are the second and third characters of spec, one digit each.
            Entry entry = new Entry(flags, (byte) (spec.charAt(1) - '0'),
                                    (byte) (spec.charAt(2) - '0'));

            for (int i = 1; i < ops.length; ++i) {
                // A later row with the same form and operator replaces the earlier entry.
                ENTRIES.put(spec.charAt(0) + ops[i], entry);
            }
        }
    }
}
