// Stands in for the host editor's API: a value of a style property.
package com.obdelio.xmledit.stylesheet;

import java.awt.Color;

/**
 * A length (number with its unit as type), a percentage (number), a color, a keyword or a string.
 * Values are mutable: the init methods turn the same object into another value.
 */
public final class StyleValue {
    public enum Type {
        LENGTH_PX, LENGTH_PT, LENGTH_PC, LENGTH_IN, LENGTH_CM, LENGTH_MM, LENGTH_EM, LENGTH_EX,
        PERCENTAGE, COLOR, IDENTIFIER, STRING
    }

    public enum Keyword {TRANSPARENT, NORMAL, MEDIUM, SMALL, LARGE, YES, ITALIC, BOLD}

    public Type type;
    public double number;
    public Color color;
    public Keyword keyword;
    public String string;

    private StyleValue() {
    }

    public static StyleValue createLength(double number, Type unit) {
        StyleValue value = new StyleValue();
        value.initLength(number, unit);
        return value;
    }

    public static StyleValue createPercentage(double percent) {
        StyleValue value = new StyleValue();
        value.initPercentage(percent);
        return value;
    }

    public static StyleValue createColor(Color color) {
        StyleValue value = new StyleValue();
        value.type = Type.COLOR;
        value.color = color;
        return value;
    }

    public static StyleValue createIdentifier(Keyword keyword) {
        StyleValue value = new StyleValue();
        value.initIdentifier(keyword);
        return value;
    }

    public static StyleValue createString(String string) {
        StyleValue value = new StyleValue();
        value.initString(string);
        return value;
    }

    public void initLength(double number, Type unit) {
        type = unit;
        this.number = number;
    }

    public void initPercentage(double percent) {
        type = Type.PERCENTAGE;
        number = percent;
    }

    public void initIdentifier(Keyword keyword) {
        type = Type.IDENTIFIER;
        this.keyword = keyword;
    }

    public void initString(String string) {
        type = Type.STRING;
        this.string = string;
    }
}
