package com.obdelio.xmleditext.mathml.imgtk;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditext.mathml.MathElementViewFactory;
import com.obdelio.xmleditext.mathml.MathGadgetFactory;
import com.obdelio.xmleditext.mathml.StyleSheetExtension;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Renders documents containing MathML into images, using an offscreen document view whose
 * styled view factory is wired for MathML.
 */
public class MathMLImageToolkit {
    private DocumentView documentView;
    private StyledViewFactory viewFactory;

    public MathMLImageToolkit() {
        documentView = new DocumentView();
        viewFactory = new StyledViewFactory(documentView);
        // The instance is not kept; only what its constructor does with viewFactory lasts.
        new StyleSheetExtension(null, viewFactory);
        viewFactory.setElementViewFactory(Namespace.MATHML, new MathElementViewFactory());
        viewFactory.setGadgetFactory(Namespace.MATHML, new MathGadgetFactory());
        // Set after the MathML factories are registered, as the default family for text the style
        // sheet leaves unset.
        viewFactory.setDefaultFontFamily("MathML normal");
    }

    /**
     * Returns the factory making the views, whose default style may be changed.
     */
    public StyledViewFactory getStyledViewFactory() {
        return viewFactory;
    }

    /**
     * Lays doc out with the factory's default style and paints it into an image of its size,
     * filled with background first (transparent when null). Returns null when doc has no root
     * element.
     */
    public BufferedImage doCreateImage(Document doc, Color background) {
        if (doc.getRootElement() == null) {
            return null;
        }
        // Setting the document lays it out, which gives the root gadget the size the image is made
        // with.
        documentView.setDocument(doc);
        try {
            Gadget root = documentView.getRootGadget();
            // A root gadget of zero width or height makes the BufferedImage constructor throw.
            BufferedImage image =
                new BufferedImage(root.width, root.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            try {
                if (background != null) {
                    g.setColor(background);
                    g.fillRect(0, 0, root.width, root.height);
                }
                // The clip covers the whole image, so gadgets that read the clip paint everything.
                g.setClip(0, 0, root.width, root.height);
                root.paint(g);
            } finally {
                g.dispose();
            }
            return image;
        } finally {
            // Runs even when layout or painting throws, so the shared view never keeps a document
            // between calls.
            documentView.setDocument(null);
        }
    }
}
