// Stands in for the host editor's API: something that has a Style.
package com.obdelio.xmledit.styledgadget;

/**
 * A gadget or view that has a style.
 */
public interface Styled {
    Style getStyle();
}
