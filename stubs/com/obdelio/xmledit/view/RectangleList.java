// Stands in for the host editor's API: a growable list of rectangles.
package com.obdelio.xmledit.view;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Collects the rectangles a text gadget gives for a text range (for example the caret).
 */
public class RectangleList {
    private final ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();

    public void appendRectangle(int x, int y, int width, int height) {
        rectangles.add(new Rectangle(x, y, width, height));
    }

    public Rectangle get(int index) {
        return rectangles.get(index);
    }
}
