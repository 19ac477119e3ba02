// Stands in for the host editor's API: a mark selecting a node.
package com.obdelio.xmledit.edit;

import com.obdelio.xml.doc.Node;

/**
 * A node selection: the marks "SELECTED" and "SELECTED2" of a MarkManager.
 */
public final class NodeMark {
    private final Node node;

    public NodeMark(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
