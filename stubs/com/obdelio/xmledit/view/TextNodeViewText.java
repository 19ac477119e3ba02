// Stands in for the host editor's API: a gadget showing the text of a text node.
package com.obdelio.xmledit.view;

import java.awt.Graphics;

/**
 * A gadget showing text. Its container paints it with paint (the background) and then
 * paintText (the characters).
 */
public interface TextNodeViewText {
    void paintText(Graphics g);
}
