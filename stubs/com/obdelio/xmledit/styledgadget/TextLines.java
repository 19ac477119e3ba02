// Stands in for the host editor's API: a gadget made of text lines.
package com.obdelio.xmledit.styledgadget;

/**
 * A gadget made of one or more lines of text. Baselines are measured from its top.
 */
public interface TextLines {
    int getFirstBaseLine();
}
