// Stands in for the host editor's API: a mark at a place in a text node.
package com.obdelio.xmledit.edit;

import com.obdelio.xml.doc.TextNode;

/**
 * A text location: the dot (the caret) or the mark "MARK" of a MarkManager. It holds the text
 * node itself, so it stays valid when the node's view is rebuilt.
 */
public final class TextLocation {
    private final TextNode textNode;
    private final int offset;

    public TextLocation(TextNode textNode, int offset) {
        this.textNode = textNode;
        this.offset = offset;
    }

    public TextNode getTextNode() {
        return textNode;
    }

    public int getOffset() {
        return offset;
    }
}
