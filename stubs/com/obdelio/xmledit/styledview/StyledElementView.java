// Stands in for the host editor's API: the styled view of an element.
package com.obdelio.xmledit.styledview;

import com.obdelio.xmledit.styledgadget.Styled;
import com.obdelio.xmledit.view.ElementView;

/**
 * The view of an element made by a StyledViewFactory. Its style is the one its children's styles
 * derive from.
 */
public interface StyledElementView extends ElementView, StyledView, Styled {
    /**
     * Returns the tool tip of the view (shown where its gadgets give none), or null.
     */
    String getViewToolTip();
}
