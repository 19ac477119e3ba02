// Stands in for the host editor's API: a view whose look comes from a style.
package com.obdelio.xmledit.styledview;

/**
 * A styled view. An inline view flows in the lines of its container; one that is not gets a
 * line of its own.
 */
public interface StyledView {
    /** How a view is displayed. */
    enum Display {BLOCK, INLINE_BLOCK, INLINE_TABLE, TABLE_ROW}

    boolean isInlineDisplay();
}
