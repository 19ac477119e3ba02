// Stands in for the host editor's API: the component showing a document with styled views.
package com.obdelio.xmledit.view;

import com.obdelio.xml.doc.AttributeEvent;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.DocumentEvent;
import com.obdelio.xml.doc.DocumentListener;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.TextEvent;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.doc.TreeEvent;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.edit.ElementEditor;
import com.obdelio.xmledit.edit.MarkManager;
import com.obdelio.xmledit.edit.NodeMark;
import com.obdelio.xmledit.edit.TextLocation;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetContainer;
import com.obdelio.xmledit.gadget.GadgetListImpl;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.ContainerView;
import com.obdelio.xmledit.styledview.GadgetView;
import com.obdelio.xmledit.styledview.GroupView;
import com.obdelio.xmledit.styledview.PlainElementView;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.styledview.StyledViewFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Shows a document with the views its StyledViewFactory makes, and keeps them up to date as the
 * document changes. Each node view is kept in its node under the listener slot this view got
 * from the document; the document's own view is the root gadget, which stacks its children
 * within the paddings of the factory's default style. Works offscreen too. Its factory is made
 * with new StyledViewFactory(view) before a document is set.
 * <p>
 * Editing: a click in a text gadget places the dot there (Shift-click sets "MARK"), a click
 * elsewhere selects the element shown there ("SELECTED"). Typed characters are inserted at the
 * dot, Backspace deletes the character before it, Left and Right move it within its text node.
 */
public class DocumentView extends JComponent implements DocumentListener {
    private StyledViewFactory viewFactory;
    private Document document;
    private int slot = -1;
    private RootView root = new RootView(null, null);
    private final MarkManager markManager = new MarkManager();
    private ElementEditor elementEditor;
    private final ArrayList<CommandHistoryEntry> commandHistory =
        new ArrayList<CommandHistoryEntry>();

    public DocumentView() {
        setBackground(Color.white);
        setFocusable(true);
        ToolTipManager.sharedInstance().registerComponent(this);
        markManager.addChangeListener(e -> repaint());
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
                if (document != null) {
                    clicked(e.getX(), e.getY(), e.isShiftDown());
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                int modifiers = KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK
                    | KeyEvent.META_DOWN_MASK;
                char c = e.getKeyChar();
                if ((e.getModifiersEx() & modifiers) == 0 && c != KeyEvent.CHAR_UNDEFINED
                    && !Character.isISOControl(c)) {
                    typed(c);
                    e.consume();
                }
            }

            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();
                if (code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_LEFT
                    || code == KeyEvent.VK_RIGHT) {
                    pressed(code);
                    e.consume();
                }
            }
        });
    }

    public MarkManager getMarkManager() {
        return markManager;
    }

    /**
     * Returns the editor of the elements of the document, made on first use.
     */
    public ElementEditor getElementEditor() {
        if (elementEditor == null) {
            elementEditor = new ElementEditor(this);
        }
        return elementEditor;
    }

    /**
     * Names the last edit for an Undo menu item, which listens to the "undoDescription" property.
     */
    public void describeUndo(String description) {
        String old = undoDescription;
        undoDescription = description;
        firePropertyChange("undoDescription", old, description);
    }

    private String undoDescription;

    /**
     * A command run in this view, as a "repeat last command" would replay it:
     * command.prepareCommand then executeCommand with parameter.
     */
    public static final class CommandHistoryEntry {
        public final RecordableCommand command;
        public final String parameter;
        public final String description;

        CommandHistoryEntry(RecordableCommand command, String parameter, String description) {
            this.command = command;
            this.parameter = parameter;
            this.description = description;
        }
    }

    private static final int COMMAND_HISTORY_SIZE = 20;

    /**
     * Records that cmd was run with parameter command; description names it for the user. Only
     * the last COMMAND_HISTORY_SIZE commands are kept.
     */
    public void addToCommandHistory(RecordableCommand cmd, String command, String description) {
        if (commandHistory.size() == COMMAND_HISTORY_SIZE) {
            commandHistory.remove(0);
        }
        commandHistory.add(new CommandHistoryEntry(cmd, command, description));
    }

    /**
     * Returns the recorded commands, oldest first.
     */
    public List<CommandHistoryEntry> getCommandHistory() {
        return Collections.unmodifiableList(commandHistory);
    }

    /**
     * Puts the dot at the start of the first descendant text of element, or selects element when
     * it has no text.
     */
    public void moveDotInto(Element element) {
        TextNode text = firstText(element);
        if (text != null) {
            markManager.setDot(text, 0);
        } else {
            markManager.set("SELECTED", element);
        }
    }

    private static TextNode firstText(Tree tree) {
        for (Node child = tree.getFirstChild(); child != null; child = child.getNextSibling()) {
            TextNode text = child.getType() == Node.Type.TEXT ? (TextNode) child
                : child instanceof Tree ? firstText((Tree) child) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Called by the StyledViewFactory made for this view.
     */
    public void setViewFactory(StyledViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public StyledViewFactory getViewFactory() {
        return viewFactory;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Shows doc (nothing when null): drops the views of the previous document, then builds the
     * views of doc with the factory's current default style and lays them out. Setting the same
     * document again rebuilds all its views.
     */
    public void setDocument(Document doc) {
        if (document != null) {
            document.removeDocumentListener(this);
            slot = -1;
        }
        document = doc;
        root = new RootView(doc, doc == null ? null : viewFactory.getDefaultStyle());
        if (doc != null) {
            slot = doc.addDocumentListener(this);
            doc.putDocumentListenerData(slot, root);
            for (Node child = doc.getFirstChild(); child != null; child = child.getNextSibling()) {
                attach(child, build(child, root));
            }
            root.relayout(true);
        }
        revalidate();
        repaint();
    }

    /**
     * Returns the gadget showing the document (the container of the root element's gadgets).
     */
    public Gadget getRootGadget() {
        return root;
    }

    /**
     * Returns the view of node, or null if it has none.
     */
    public NodeView getNodeView(Node node) {
        return slot < 0 ? null : (NodeView) node.getDocumentListenerData(slot);
    }

    /**
     * Returns the metrics gadgets use for font.
     */
    public FontMetrics getFontMetrics(Font font) {
        return root.getFontMetrics(font);
    }

    /**
     * Returns the component showing this view: the DocumentPane holding it, if any, else this.
     */
    public Container getPanel() {
        Container pane = SwingUtilities.getAncestorOfClass(DocumentPane.class, this);
        return pane != null ? pane : this;
    }

    /**
     * Replaces the views of element and its descendants by new ones, and lays out again.
     */
    public void rebuildView(Element element) {
        if (getNodeView(element) != null) {
            replaceViews(element.getParent(), element, element);
        }
    }

    // ------------------------------------------------------------------------
    // Views
    // ------------------------------------------------------------------------

    /**
     * Makes the views of node and its descendants, stores them and hands the gadgets of the
     * descendants' views to their containers. Returns node's view (null for none).
     */
    private NodeView build(Node node, StyledElementView parentView) {
        NodeView view = null;
        if (node instanceof Element) {
            Element element = (Element) node;
            StyledElementView elementView =
                viewFactory.createElementView(element, parentView.getStyle());
            element.putDocumentListenerData(slot, elementView);
            if (!(elementView instanceof GadgetView)) {
                for (Node child = element.getFirstChild(); child != null;
                     child = child.getNextSibling()) {
                    attach(child, build(child, elementView));
                }
            }
            view = elementView;
        } else if (node.getType() == Node.Type.TEXT) {
            view = viewFactory.createTextNodeView((TextNode) node, parentView);
            node.putDocumentListenerData(slot, view);
        }
        return view;
    }

    /**
     * Removes the views of oldChild (if any) from those of parent, builds and adds those of
     * newChild (if any), and lays the container out again.
     */
    private void replaceViews(Tree parent, Node oldChild, Node newChild) {
        ContainerView container = containerOf(parent);
        if (oldChild != null && getNodeView(oldChild) != null) {
            container.removeChildViewGadgets(getNodeView(oldChild), slot);
            detach(oldChild);
        }
        if (newChild != null) {
            attach(newChild,
                   build(newChild, (StyledElementView) parent.getDocumentListenerData(slot)));
        }
        ((Gadget) container).refresh();
    }

    /**
     * Hands the gadgets of view, the view of node, to the nearest ancestor container view; a
     * group view's went there while its children were built.
     */
    private void attach(Node node, NodeView view) {
        if (view != null && !(view instanceof GroupView)) {
            containerOf(node.getParent()).addChildViewGadgets(view, slot);
        }
    }

    /**
     * Forgets the views of node and its descendants.
     */
    private void detach(Node node) {
        node.putDocumentListenerData(slot, null);
        if (node instanceof Tree) {
            for (Node child = ((Tree) node).getFirstChild(); child != null;
                 child = child.getNextSibling()) {
                detach(child);
            }
        }
    }

    /**
     * Returns the view of tree or of its nearest ancestor that is a container view.
     */
    private ContainerView containerOf(Tree tree) {
        Node node = tree;
        while (!(node.getDocumentListenerData(slot) instanceof ContainerView)) {
            node = node.getParent();
        }
        return (ContainerView) node.getDocumentListenerData(slot);
    }

    // ------------------------------------------------------------------------
    // DocumentListener
    // ------------------------------------------------------------------------

    /**
     * Updates the views, then passes the event to the custom view observers of the changed
     * element (the text's parent for a text change).
     */
    public void documentChanged(DocumentEvent event) {
        Element source = null;
        switch (event.getType()) {
        case CHILD_ADDED:
        case CHILD_REMOVED:
        case CHILD_REPLACED: {
            TreeEvent e = (TreeEvent) event;
            Tree parent = e.getTreeSource();
            source = e.getElementSource();
            Object parentView = parent.getDocumentListenerData(slot);
            if (parentView == null || parentView instanceof GadgetView) {
                break;
            }
            boolean removal = event.getType() == DocumentEvent.Type.CHILD_REMOVED;
            replaceViews(parent, removal ? e.getChild() : e.getOldChild(),
                         removal ? null : e.getChild());
            break;
        }
        case TEXT_INSERTED:
        case TEXT_DELETED: {
            TextEvent e = (TextEvent) event;
            source = e.getTextSource().getParentElement();
            NodeView view = getNodeView(e.getTextSource());
            if (view instanceof TextNodeView) {
                textChanged((TextNodeView) view, e);
            }
            break;
        }
        case ATTRIBUTE_ADDED:
        case ATTRIBUTE_CHANGED:
            source = ((AttributeEvent) event).getElementSource();
            break;
        }
        if (source != null) {
            viewFactory.getCustomViewManager().elementChanged(source, event);
        }
    }

    /**
     * A single character inserted or deleted is told to the view; other changes refresh its
     * text gadgets.
     */
    private void textChanged(TextNodeView view, TextEvent e) {
        String inserted = e.getNewString(), deleted = e.getOldString();
        if (inserted.length() == 1 && deleted.isEmpty()) {
            view.charInserted(inserted.charAt(0), e.getOffset());
        } else if (deleted.length() == 1 && inserted.isEmpty()) {
            view.charDeleted(deleted.charAt(0), e.getOffset());
        } else {
            GadgetListImpl list = new GadgetListImpl();
            view.getTextGadgets(list, slot);
            for (int i = 0; i < list.size; ++i) {
                list.list[i].refresh();
            }
        }
    }

    // ------------------------------------------------------------------------
    // Editing
    // ------------------------------------------------------------------------

    /**
     * A click at x, y: a text gadget there gets the dot (the mark when shift and there is a
     * dot), else the innermost element shown there is selected.
     */
    private void clicked(int x, int y, boolean shift) {
        Point local = new Point();
        Gadget gadget = gadgetAt(x, y, local);
        markManager.beginMark();
        markManager.remove("SELECTED2");
        if (gadget instanceof TextNodeViewText && gadget instanceof TextNodeView) {
            TextNode text = (TextNode) ((TextNodeView) gadget).getModel();
            int offset = gadget.gadgetToModel(local.x, local.y);
            markManager.remove("SELECTED");
            if (shift && markManager.getDot() != null) {
                markManager.setMark(text, offset);
            } else {
                markManager.setDot(text, offset);
                markManager.remove("MARK");
            }
        } else {
            markManager.remove("MARK");
            Element element = elementOf(gadget);
            if (element != null) {
                markManager.set("SELECTED", element);
            } else {
                markManager.remove("SELECTED");
            }
        }
        markManager.endMark();
    }

    /**
     * Returns the element shown by gadget or its nearest ancestor showing one, or null.
     */
    private static Element elementOf(Gadget gadget) {
        for (; gadget != null; gadget = gadget.parent) {
            if (gadget instanceof StyledElementViewPart) {
                Element element = ((StyledElementViewPart) gadget).getStyledElementView()
                    .getElement();
                if (element != null) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Returns the dot when its text node is shown by this view, its offset clamped to the text;
     * else null.
     */
    private TextLocation shownDot() {
        TextLocation dot = markManager.getDot();
        if (dot == null || !(getNodeView(dot.getTextNode()) instanceof TextNodeView)) {
            return null;
        }
        TextNode text = dot.getTextNode();
        return new TextLocation(text, Math.min(dot.getOffset(), text.getTextLength()));
    }

    private void typed(char c) {
        TextLocation dot = shownDot();
        if (dot != null) {
            dot.getTextNode().insertText(dot.getOffset(), String.valueOf(c));
            moveDot(dot.getTextNode(), dot.getOffset() + 1);
        }
    }

    /**
     * Backspace, Left or Right (keyCode) at the dot.
     */
    private void pressed(int keyCode) {
        TextLocation dot = shownDot();
        if (dot == null) {
            return;
        }
        TextNode text = dot.getTextNode();
        int offset = dot.getOffset();
        if (keyCode == KeyEvent.VK_BACK_SPACE && offset > 0) {
            text.deleteText(offset - 1, 1);
        }
        offset += keyCode == KeyEvent.VK_RIGHT ? 1 : -1;
        moveDot(text, Math.max(0, Math.min(offset, text.getTextLength())));
    }

    /**
     * Puts the dot at offset in text, dropping the other marks.
     */
    private void moveDot(TextNode text, int offset) {
        markManager.beginMark();
        markManager.remove("SELECTED");
        markManager.remove("SELECTED2");
        markManager.remove("MARK");
        markManager.setDot(text, offset);
        markManager.endMark();
    }

    /**
     * Returns the innermost gadget at x, y (view coordinates), its own coordinates of that point
     * going into local; null without a document.
     */
    private Gadget gadgetAt(int x, int y, Point local) {
        if (document == null) {
            return null;
        }
        Gadget gadget = root;
        x -= root.x;
        y -= root.y;
        search:
        while (gadget instanceof GadgetContainer) {
            for (Gadget child : ((GadgetContainer) gadget).children) {
                if (x >= child.x && y >= child.y
                    && x < child.x + child.width && y < child.y + child.height) {
                    x -= child.x;
                    y -= child.y;
                    gadget = child;
                    continue search;
                }
            }
            break;
        }
        local.setLocation(x, y);
        return gadget;
    }

    /**
     * Returns the view coordinates of gadget's top left corner, or null when it is not in the
     * root gadget.
     */
    private Point originOf(Gadget gadget) {
        Point origin = new Point();
        for (; gadget != null; gadget = gadget.parent) {
            origin.translate(gadget.x, gadget.y);
            if (gadget == root) {
                return origin;
            }
        }
        return null;
    }

    /**
     * Returns the rectangle (view coordinates) showing length characters at location, or null
     * when its text is not shown.
     */
    private Rectangle textRectangle(TextLocation location, int length) {
        NodeView view = getNodeView(location.getTextNode());
        if (!(view instanceof TextNodeView)) {
            return null;
        }
        GadgetListImpl list = new GadgetListImpl();
        ((TextNodeView) view).getTextGadgets(list, slot);
        Point origin = list.size == 0 ? null : originOf(list.list[0]);
        if (origin == null) {
            return null;
        }
        RectangleList rectangles = new RectangleList();
        list.list[0].modelToGadget(location.getOffset(), length, rectangles);
        Rectangle r = rectangles.get(0);
        r.translate(origin.x, origin.y);
        return r;
    }

    /**
     * Outlines the gadgets of the selected element, shades the text between dot and mark when
     * they are in the same text node (else marks the mark with a gray bar), and draws the caret.
     */
    private void paintMarks(Graphics g) {
        NodeMark selected = markManager.getSelected();
        NodeView view = selected == null ? null : getNodeView(selected.getNode());
        if (view != null) {
            GadgetListImpl list = new GadgetListImpl();
            view.getGadgets(list, slot);
            g.setColor(SELECTION_COLOR);
            for (int i = 0; i < list.size; ++i) {
                Point origin = originOf(list.list[i]);
                if (origin != null) {
                    g.drawRect(origin.x, origin.y, list.list[i].width - 1,
                               list.list[i].height - 1);
                }
            }
        }
        TextLocation dot = shownDot(), mark = markManager.getMark();
        Rectangle caret = dot == null ? null : textRectangle(dot, 0);
        if (caret == null) {
            return;
        }
        if (mark != null && mark.getTextNode() == dot.getTextNode()) {
            int start = Math.min(dot.getOffset(), mark.getOffset());
            Rectangle r = textRectangle(new TextLocation(dot.getTextNode(), start),
                                        Math.abs(mark.getOffset() - dot.getOffset()));
            g.setColor(RANGE_COLOR);
            g.fillRect(r.x, r.y, r.width, r.height);
        } else if (mark != null && textRectangle(mark, 0) != null) {
            Rectangle r = textRectangle(mark, 0);
            g.setColor(Color.gray);
            g.fillRect(r.x, r.y, 1, r.height);
        }
        g.setColor(Color.black);
        g.fillRect(caret.x, caret.y, 1, caret.height);
    }

    private static final Color SELECTION_COLOR = new Color(0x3070E0);
    private static final Color RANGE_COLOR = new Color(0x30, 0x70, 0xE0, 0x50);

    // ------------------------------------------------------------------------
    // Component
    // ------------------------------------------------------------------------

    public Dimension getPreferredSize() {
        return document == null ? new Dimension(0, 0) : new Dimension(root.width, root.height);
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        if (document != null) {
            Graphics rg = g.create(root.x, root.y, root.width, root.height);
            root.paint(rg);
            rg.dispose();
            paintMarks(g);
        }
    }

    /**
     * Returns the tool tip of the innermost gadget under the mouse, else that of the innermost
     * view there having one.
     */
    public String getToolTipText(MouseEvent event) {
        Point local = new Point();
        Gadget gadget = gadgetAt(event.getX(), event.getY(), local);
        if (gadget == null) {
            return null;
        }
        String tip = gadget.getToolTip(local.x, local.y);
        for (; tip == null && gadget != null; gadget = gadget.parent) {
            if (gadget instanceof StyledElementViewPart) {
                tip = ((StyledElementViewPart) gadget).getStyledElementView().getViewToolTip();
            }
        }
        return tip;
    }

    /**
     * The gadget of the document: passes its repaints and size changes to this component.
     */
    private final class RootView extends PlainElementView {
        RootView(Document doc, Style style) {
            super(doc, style);
        }

        protected void relayout(boolean forRelayout) {
            layout(Math.max(1, getWidth()), Math.max(1, getHeight()), forRelayout);
            revalidate();
            DocumentView.this.repaint();
        }

        public void paintRelayout(Gadget child, int oldWidth, int oldHeight, Side side,
                                  int offset) {
            relayout(false);
        }

        protected void repaint(int x, int y, int width, int height, boolean immediately) {
            if (immediately && isShowing()) {
                paintImmediately(x, y, width, height);
            } else {
                DocumentView.this.repaint(x, y, width, height);
            }
        }
    }
}
