// Stands in for the host editor's API: parameters a stylesheet gives to a view.
package com.obdelio.xmledit.styledview;

/**
 * Parameters of a view given by a stylesheet. The stand-in has no stylesheets, so there are none.
 */
public final class ViewParameters {
}
