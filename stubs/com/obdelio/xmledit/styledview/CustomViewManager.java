// Stands in for the host editor's API: the observers of the elements having custom views.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.DocumentEvent;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;

import java.util.ArrayList;

/**
 * Holds the observers that want to know of the changes made to the elements they show with
 * custom views, each with the pattern of the element names it observes.
 */
public class CustomViewManager {
    /**
     * Told of the changes made to an observed element (its children, attributes or text).
     */
    public interface SimpleElementObserver {
        void elementChanged(DocumentEvent[] events);
    }

    /**
     * Matches the names in a namespace having a local part (null matches any).
     */
    public static final class NamePattern {
        private final Namespace namespace;
        private final String localPart;

        public NamePattern(Namespace namespace, String localPart) {
            this.namespace = namespace;
            this.localPart = localPart;
        }

        public boolean matches(Name name) {
            return name.namespace == namespace
                && (localPart == null || localPart.equals(name.localPart));
        }
    }

    private final ArrayList<SimpleElementObserver> observers =
        new ArrayList<SimpleElementObserver>();
    private final ArrayList<NamePattern> patterns = new ArrayList<NamePattern>();

    public void add(SimpleElementObserver observer, NamePattern pattern) {
        observers.add(observer);
        patterns.add(pattern);
    }

    /**
     * Passes event, which changed element, to the observers of element's name.
     */
    public void elementChanged(Element element, DocumentEvent event) {
        for (int i = 0; i < observers.size(); ++i) {
            if (patterns.get(i).matches(element.getName())) {
                observers.get(i).elementChanged(new DocumentEvent[] {event});
            }
        }
    }
}
