// Stands in for the host editor's API: a gadget that is part of a styled element view.
package com.obdelio.xmledit.styledview;

/**
 * A gadget showing (part of) a styled element view.
 */
public interface StyledElementViewPart {
    /** The part a gadget plays in its view. */
    enum Role {STANDARD_VIEW, CUSTOM_VIEW, START_LABEL, END_LABEL, OTHER_LABEL}

    StyledElementView getStyledElementView();
}
