// Stands in for the host editor's API: the marks of a document view.
package com.obdelio.xmledit.edit;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.TextNode;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The marks of a document view by name: "SELECTED" and "SELECTED2" are node marks, the dot
 * (named "DOT") and "MARK" are text locations. Each change tells the change listeners at once,
 * except between beginMark and endMark, where they are told once, at the outermost endMark.
 */
public class MarkManager {
    private static final String DOT = "DOT";

    private final HashMap<String, Object> marks = new HashMap<String, Object>();
    private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private int batchDepth;
    private boolean changed;

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void beginMark() {
        ++batchDepth;
    }

    public void endMark() {
        if (--batchDepth == 0 && changed) {
            fireChange();
        }
    }

    /**
     * Sets the node mark name to element.
     */
    public void set(String name, Element element) {
        put(name, new NodeMark(element));
    }

    public void remove(String name) {
        if (marks.containsKey(name)) {
            put(name, null);
        }
    }

    public void setDot(TextNode textNode, int offset) {
        put(DOT, new TextLocation(textNode, offset));
    }

    public void setMark(TextNode textNode, int offset) {
        put("MARK", new TextLocation(textNode, offset));
    }

    public NodeMark getSelected() {
        return (NodeMark) marks.get("SELECTED");
    }

    public NodeMark getSelected2() {
        return (NodeMark) marks.get("SELECTED2");
    }

    public TextLocation getDot() {
        return (TextLocation) marks.get(DOT);
    }

    public TextLocation getMark() {
        return (TextLocation) marks.get("MARK");
    }

    private void put(String name, Object mark) {
        if (mark == null) {
            marks.remove(name);
        } else {
            marks.put(name, mark);
        }
        changed = true;
        if (batchDepth == 0) {
            fireChange();
        }
    }

    private void fireChange() {
        changed = false;
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners.toArray(new ChangeListener[0])) {
            listener.stateChanged(event);
        }
    }
}
