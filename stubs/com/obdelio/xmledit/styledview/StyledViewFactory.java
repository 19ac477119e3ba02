// Stands in for the host editor's API: makes the styled views of a document view.
package com.obdelio.xmledit.styledview;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.styledgadget.FontSpec;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.stylesheet.StyleSpec;
import com.obdelio.xmledit.stylesheet.StyleSpecs;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmledit.view.TextNodeView;

import java.awt.Font;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Makes the views of the nodes of its document view: computes each element's style from its
 * parent's and the intrinsic style specs, then asks the view factory, else the gadget factory,
 * registered for the element's namespace.
 */
public class StyledViewFactory {
    private final DocumentView documentView;
    private final CustomViewManager customViewManager = new CustomViewManager();
    private StyleSpecs[] intrinsicStyleSpecs;
    private final HashMap<Namespace, StyledElementViewFactory> elementViewFactories =
        new HashMap<Namespace, StyledElementViewFactory>();
    private final HashMap<Namespace, GadgetFactory> gadgetFactories =
        new HashMap<Namespace, GadgetFactory>();
    private final WeakHashMap<Style, WeakReference<Style>> sharedStyles =
        new WeakHashMap<Style, WeakReference<Style>>();
    private Style defaultStyle;

    /**
     * Makes the factory of documentView, which then uses it. The default style is 12pt serif,
     * black on no background.
     */
    public StyledViewFactory(DocumentView documentView) {
        this.documentView = documentView;
        Style style = new Style();
        style.fontSpec = FontSpec.get("serif", Font.PLAIN, 12);
        defaultStyle = shareStyle(style);
        documentView.setViewFactory(this);
    }

    public DocumentView getDocumentView() {
        return documentView;
    }

    public CustomViewManager getCustomViewManager() {
        return customViewManager;
    }

    public void addIntrinsicStyleSpecs(StyleSpecs specs) {
        int count = intrinsicStyleSpecs == null ? 0 : intrinsicStyleSpecs.length;
        intrinsicStyleSpecs = intrinsicStyleSpecs == null
            ? new StyleSpecs[1] : Arrays.copyOf(intrinsicStyleSpecs, count + 1);
        intrinsicStyleSpecs[count] = specs;
    }

    /**
     * Returns the intrinsic style specs in the order added, or null when there are none; a copy
     * of the factory's array when copy, else the array itself (not to be modified).
     */
    public StyleSpecs[] getAllIntrinsicStyleSpecs(boolean copy) {
        return copy && intrinsicStyleSpecs != null
            ? intrinsicStyleSpecs.clone() : intrinsicStyleSpecs;
    }

    public void setElementViewFactory(Namespace namespace, StyledElementViewFactory factory) {
        elementViewFactories.put(namespace, factory);
    }

    public void setGadgetFactory(Namespace namespace, GadgetFactory factory) {
        gadgetFactories.put(namespace, factory);
    }

    /**
     * Returns the shared style equal to style, sharing style itself when there is none yet.
     */
    public Style shareStyle(Style style) {
        WeakReference<Style> ref = sharedStyles.get(style);
        Style shared = ref == null ? null : ref.get();
        if (shared == null) {
            sharedStyles.put(style, new WeakReference<Style>(style));
            shared = style;
        }
        return shared;
    }

    /**
     * Returns the style of the document, from which the root element's derives.
     */
    public Style getDefaultStyle() {
        return defaultStyle;
    }

    public void setDefaultStyle(Style style) {
        defaultStyle = shareStyle(style);
    }

    /**
     * Sets the font family of the default style, keeping its font style and size.
     */
    public void setDefaultFontFamily(String family) {
        Style style = defaultStyle.copy();
        style.fontSpec = FontSpec.get(family, style.fontSpec.style, style.fontSpec.size);
        setDefaultStyle(style);
    }

    /**
     * Makes the view of element. Its style is a copy of parentStyle without margins, paddings and
     * background, onto which each intrinsic style spec that applies is written at once.
     */
    public StyledElementView createElementView(Element element, Style parentStyle) {
        Style style = parentStyle.copy();
        style.marginLeft = style.marginRight = style.marginTop = style.marginBottom = 0;
        style.paddingLeft = style.paddingRight = style.paddingTop = style.paddingBottom = 0;
        style.backgroundColor = null;
        if (intrinsicStyleSpecs != null) {
            for (StyleSpecs specs : intrinsicStyleSpecs) {
                StyleSpec spec = new StyleSpec();
                if (specs.findStyleSpec(element, new StyleSpec[] {spec}) == 1) {
                    spec.applyTo(style, parentStyle, documentView);
                }
            }
        }
        style = shareStyle(style);

        Namespace namespace = element.getName().namespace;
        StyledElementViewFactory viewFactory = elementViewFactories.get(namespace);
        StyledElementView view = viewFactory == null
            ? null : viewFactory.createStyledElementView(element, style, null, this);
        if (view == null) {
            GadgetFactory gadgetFactory = gadgetFactories.get(namespace);
            if (gadgetFactory != null) {
                GadgetView gadgetView = new GadgetView(element, style);
                if (gadgetView.createGadget(gadgetFactory, this)) {
                    view = gadgetView;
                }
            }
        }
        return view != null ? view : new PlainElementView(element, style);
    }

    /**
     * Makes the view of text, a child of the element shown by parentView: the one parentView
     * makes when it is a TextNodeViewFactory, else a PlainTextView, except for whitespace in
     * element-only content, which gets no view (null).
     */
    public TextNodeView createTextNodeView(TextNode text, StyledElementView parentView) {
        if (parentView instanceof TextNodeViewFactory) {
            return ((TextNodeViewFactory) parentView).createTextNodeView(
                text, parentView.getStyle(), this);
        }
        Tree parent = text.getParent();
        if (text instanceof Text && PlainElementView.isBlank((Text) text)
            && !PlainElementView.hasText(parent)) {
            return null;
        }
        return new PlainTextView(parentView.getStyle(), text);
    }
}
