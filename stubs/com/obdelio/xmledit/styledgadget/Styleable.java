// Stands in for the host editor's API: a gadget whose Style can be replaced.
package com.obdelio.xmledit.styledgadget;

/**
 * A styled gadget whose style can be changed. The stand-in never changes a style in place (a
 * restyle rebuilds the views), so it calls none of the members the plug-in's gadgets add.
 */
public interface Styleable extends Styled {
}
