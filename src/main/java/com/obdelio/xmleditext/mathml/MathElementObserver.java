/*
 * Decides which math element views must be rebuilt after a batch of document events, then asks the
 * DocumentView to rebuild them. elementChanged first drops a lone text edit outside <mo> and <mi>,
 * then scans each event and gathers distinct elements in damagedElements, a list reused across
 * calls and cleared before and after use. Most attribute changes rebuild the element itself, or
 * the enclosing <mtable> for alignment marks. A <mi> whose text length crosses 1 is rebuilt. Tree,
 * inclusion, <mo> and <mstyle> changes lead to the highest element reachable by climbing through
 * names that EmbellishedOp can detect.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.AttributeEvent;
import com.obdelio.xml.doc.DocumentEvent;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.InclusionUpdatedEvent;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextEvent;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.doc.TreeEvent;
import com.obdelio.xml.name.Name;
import com.obdelio.xmledit.styledview.CustomViewManager;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.view.DocumentView;

import java.util.ArrayList;
import java.util.List;

/**
 * A SimpleElementObserver for elements with a custom view.
 */
public class MathElementObserver
    implements CustomViewManager.SimpleElementObserver, Constants
{
    /**
     * Initialize a MathElementObserver.
     *
     * @param vf a StyledViewFactory.
     */
    public MathElementObserver(StyledViewFactory vf) {
        // Every rebuild goes through this DocumentView.
        docView = vf.getDocumentView();

        // Scratch list shared by all calls of elementChanged; it is emptied before and after each
        // use.
        damagedElements = new ArrayList<Element>();
    }

    public void customViewAdded() {
        // Nop.
    }

    public void customViewRemoved() {
        // Nop.
    }

    private DocumentView docView;
    private ArrayList<Element> damagedElements;

    //------------------------------------------------------------------------
    // SimpleElementObserver
    //------------------------------------------------------------------------

    public void elementChanged(DocumentEvent[] e) {
        // A single text change in an element other than <mo> or <mi>
        // requires nothing to be rebuilt.

        if (e.length == 1 && e[0] instanceof TextEvent) {
            // The shortcut applies only when the batch is exactly one text event; a text node
            // without a parent element is ignored. Names are compared with ==, that is, by
            // reference against the constants.
            Element parent = ((TextEvent) e[0]).
                getTextSource().getParentElement();
            if (parent == null)
                return;

            Name qname = parent.getName();
            if (qname != MO && qname != MI)
                return;
        }

        // Cleared first so that elements left over from an earlier call are never rebuilt again.
        damagedElements.clear();

        for (int i = 0; i < e.length; ++i) {
            DocumentEvent evt = e[i];
            Element elementSource = null;

            TextNode textSource = null;
            // Stays -1 except for text events inside <mi>.
            int oldLength = -1;

            switch (evt.getType()) {
            case CHILD_ADDED:
            case CHILD_REPLACED:
            case CHILD_REMOVED:
                // Tree changes keep the source element for the embellished-operator climb below.
                elementSource =
                    ((TreeEvent) evt). getElementSource();
                break;

            case INCLUSION_UPDATED:
                elementSource =
                    ((InclusionUpdatedEvent) evt).getElementSource();
                break;

            case ATTRIBUTE_ADDED:
            case ATTRIBUTE_CHANGED:
            case ATTRIBUTE_REMOVED:
                {
                    elementSource =
                        ((AttributeEvent) evt).getElementSource();

                    // For <mo> and <mstyle> the source is kept for the climb below; for every
                    // other element the element is rebuilt directly, and nulling the source skips
                    // the climb.
                    Name qname = elementSource.getName();
                    if (qname == MO || 
                        qname == MSTYLE) 
                    {
                        // OK, keep the elementSource.
                    } else {
                        // Alignment marks are handled by the enclosing
                        // <mtable>, if any.
                        if (qname == MALIGNGROUP || qname == MALIGNMARK) {
                            // With no <mtable> ancestor this returns null, and the alignment
                            // element itself is rebuilt.
                            Element ancestor =
                                findAncestorByName(elementSource, MTABLE);
                            if (ancestor != null)
                                elementSource = ancestor;
                        }

                        // Rebuild the elementSource itself.
                        add(elementSource, damagedElements);
                        elementSource = null;
                    }
                }
                break;

            case TEXT_INSERTED:
            case TEXT_REPLACED:
            case TEXT_DELETED:
                textSource =
                    ((TextEvent) evt).getTextSource();

                elementSource = textSource.getParentElement();
                if (elementSource != null) {
                    Name qname = elementSource.getName();
                    if (qname == MO) {
                        // Affects anchor identity.
                    } else {
                        // The check runs only when the changed node is a Text, because oldLength
                        // is derived from its current length.
                        if (qname == MI && textSource instanceof Text) {
                            // Check whether old text length was <= 1 and
                            // new text length > 1 (or whether old text
                            // length was > 1 and new text length is <= 1).

                            oldLength = oldLength(textSource, (TextEvent) evt);
                            int newLength = textSource.getTextLength();

                            // Typing "y" after "x" gives old 1, new 2, so the <mi> is rebuilt;
                            // "xy" to "xyz" gives old 2, new 3, so it is not. An oldLength of -1
                            // counts as at most 1.
                            if ((oldLength <= 1 && newLength > 1) ||
                                (oldLength > 1 && newLength <= 1)) 
                            {
                                add(elementSource, damagedElements);
                            }
                        }

                        // No effect on anchor identity.
                        elementSource = null;
                    }
                }
                break;

            default:
                // Nop
                break;
            }

            if (elementSource != null) {
                Element embellishedOpAnchor = null;

                // Climbs while each element's name can be detected by EmbellishedOp and keeps the
                // last match as the anchor. If the source itself does not match, nothing is added;
                // a null parent ends the climb.
                for (;;) {
                    if (elementSource == null) {
                        break;
                    } else if (EmbellishedOp.canDetect(elementSource.getName())) {
                        // Move up.
                        embellishedOpAnchor = elementSource;
                        elementSource = elementSource.getParentElement();
                    } else {
                        break;
                    }
                }

                if (embellishedOpAnchor != null)
                    add(embellishedOpAnchor, damagedElements);
            }
        }

        // Rebuilds run only after all events are scanned, so an element reached by several events
        // is rebuilt once.
        int n = damagedElements.size();
        if (n > 0) {
            for (int i = 0; i < n; ++i) {
                Element damaged = damagedElements.get(i);
                docView.rebuildView(damaged);
            }

            damagedElements.clear();
        }
    }

    /**
     * Works out the pre-edit length from the current one. Replacing "ab" with "xyz" that leaves 4
     * characters gives 4 - 3 + 2 = 3; deleting 1 character that leaves 2 gives 3. Other event
     * types give -1.
     */
    private static final int oldLength(TextNode text, TextEvent evt) {
        switch (evt.getType()) {
        case TEXT_INSERTED:
            return text.getTextLength() - evt.getNewString().length();

        case TEXT_REPLACED:
            return text.getTextLength() -
                evt.getNewString().length() + evt.getOldString().length();

        case TEXT_DELETED:
            return text.getTextLength() + evt.getOldString().length();

        default:
            return -1;
        }
    }

    /**
     * The list keeps first-seen order and holds each element once; contains compares with equals.
     */
    private static final void add(Element element, List<Element> list) {
        if (!list.contains(element))
            list.add(element);
    }

    /**
     * Returns the element itself when it already has the name, the nearest matching ancestor
     * otherwise, or null when none matches.
     */
    private static final Element findAncestorByName(Element element, Name qname)
    {
        while (element != null) {
            if (element.getName() == qname)
                break;

            element = element.getParentElement();
        }
        return element;
    }
}
