/*
 * Renders a math table element as a gadget container that is at once its element view, node view
 * and styled view. Layout builds a TableLayout from the child gadgets and copies out its size,
 * baseline, axis and line arrays. Painting draws those lines and then the children on top.
 * addChildViewGadgets splices a child view's gadgets into the flat child list in document order,
 * and removeChildViewGadgets takes them out. After refresh or a child's paintRelayout, only this
 * box is repainted when width, height, baseline and axis are unchanged; otherwise the parent is
 * asked to relayout.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetContainer;
import com.obdelio.xmledit.gadget.GadgetList;
import com.obdelio.xmledit.gadget.GadgetListImpl;
import com.obdelio.xmledit.styledgadget.Box;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledgadget.Styleable;
import com.obdelio.xmledit.styledview.ContainerView;
import com.obdelio.xmledit.styledview.GroupView;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.styledview.StyledView;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.styledview.ViewParameters;
import com.obdelio.xmledit.view.ElementView;
import com.obdelio.xmledit.view.NodeView;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * View of an mtable element: lays out its cells as a table and draws
 * its lines.
 */
class Mtable extends GadgetContainer
implements StyledElementView, ContainerView, StyledElementViewPart, Styleable,
           MathTextLines, Constants
{
    /**
     * The mtable element shown by this view; addChildViewGadgets stops climbing when it reaches
     * it.
     */
    private Element element;
    /**
     * Supplies margins, background, line color and the font for the empty-table placeholder;
     * setStyle may replace it at any time.
     */
    private Style style;
    private StyledViewFactory viewFactory;

    /**
     * Baseline and math axis in pixels from the top of this box, -1 while unknown; every layout
     * resets them, and refresh and paintRelayout compare them to decide whether the parent needs a
     * relayout.
     */
    private int baseLine;
    private int axis;

    /**
     * Line segments from the last non-empty layout, each inner array a run of five-int groups read
     * by drawLines; null until such a layout has happened.
     */
    private int[][] horizontalLines;
    private int[][] verticalLines;

    public Mtable(Element element, Style style,
                  StyledViewFactory viewFactory)
    {
        this.element = element;
        this.style = style;
        this.viewFactory = viewFactory;

        // Unknown until the first layout.
        axis = -1;
        baseLine = -1;
    }

    // ----------------------------------------------------------------------
    // StyledElementView
    // ----------------------------------------------------------------------

    public StyledViewFactory getStyledViewFactory()
    {
        return viewFactory;
    }

    public void initView(ViewParameters vp, ViewParameters vpAll,
                         Style style, ViewParameters pvp,
                         Style pstyle, StyledViewFactory vf)
    {
    }

    public boolean isCustomView()
    {
        return false;
    }

    public StyledView.Display getDisplay()
    {
        return StyledView.Display.INLINE_TABLE;
    }

    public boolean isInlineDisplay()
    {
        return true;
    }

    public String getViewToolTip()
    {
        return null;
    }

    // ----------------------------------------------------------------------
    // ElementView
    // ----------------------------------------------------------------------

    public Element getElement()
    {
        return element;
    }

    // ----------------------------------------------------------------------
    // ContainerView
    // ----------------------------------------------------------------------

    public Gadget addChildViewGadgets(NodeView childView, int listenerSlot)
    {
        // Gadgets of childView are inserted right after the last gadget of the nearest preceding
        // node inside this table that already has gadgets. The walk tries previous siblings first,
        // then climbs to ancestors, where the start label is what precedes the child. Example: if
        // the preceding sibling's last gadget is child 3 of this container, index becomes 4.
        int index = -1;

        // Find in this view the index of the first child gadget of root
        // node childView.
        Node node = childView.getModel();

        GadgetListImpl gadgetList = new GadgetListImpl();

        // Each pass moves node one step back to its previous sibling or up to its parent; the loop
        // ends only through a break.
        while (true) {
            Node previousSibling = node.getPreviousSibling();
            if (previousSibling == null) {
                node = node.getParentElement();
                // Nothing precedes the child inside the table, so its gadgets go first.
                if (node == element) {
                    index = 0;
                    break;
                }
                NodeView nodeView = (NodeView) node.getDocumentListenerData(listenerSlot);
                // A node without a view in this listener slot contributes no gadgets, and the walk
                // continues from it.
                if (nodeView == null) {
                    continue;
                }

                // The cast requires each ancestor view met between childView and the table to be a
                // GroupView. Only its start-label gadgets are looked at, because the child's
                // gadgets belong after its parent's start label.
                gadgetList.removeAll();
                ((GroupView) nodeView).getStartLabelGadgets(gadgetList);
                if (gadgetList.size > 0) {
                    Gadget lastGadget = gadgetList.list[gadgetList.size - 1];
                    index = indexOfChild(lastGadget) + 1;
                    break;
                }
            }
            else {
                node = previousSibling;
                NodeView nodeView = (NodeView) node.getDocumentListenerData(listenerSlot);
                if (nodeView == null) {
                    continue;
                }

                gadgetList.removeAll();
                // A previous sibling's whole gadget list is taken, and its last gadget marks the
                // insertion point.
                nodeView.getGadgets(gadgetList, listenerSlot);

                if (gadgetList.size > 0) {
                    Gadget lastGadget = gadgetList.list[gadgetList.size - 1];
                    index = indexOfChild(lastGadget) + 1;
                    break;
                }
            }
        }

        // Insert in order gadgets of childView.
        gadgetList.removeAll();
        // The same list object is reused, so it was emptied first.
        childView.getGadgets(gadgetList, listenerSlot);

        if (gadgetList.size == 0) {
            // null tells the caller nothing was added; otherwise this container is returned.
            return null; // No gadget to add.
        }

        // Inserting from last to first at one fixed index keeps the original order: for gadgets A,
        // B at index 4, B goes to 4, then A goes to 4 and pushes B to 5.
        for (int i = gadgetList.size-1; i >= 0; --i) {
            Gadget gadget = gadgetList.list[i];
            insertChild(index, gadget);
        }

        return this;
    }

    public Gadget removeChildViewGadgets(NodeView childView, int listenerSlot)
    {
        // Remove all gadgets of childView. This does not ask for a
        // paintRelayout().

        GadgetListImpl gadgetList = new GadgetListImpl();
        childView.getGadgets(gadgetList, listenerSlot);

        for (int i = 0; i < gadgetList.size; ++i) {
            Gadget gadget = gadgetList.list[i];
            // gadget.parent is used because a gadget may sit in a nested container rather than
            // directly in this one.
            gadget.parent.removeChild(gadget); // Does not ask for paintRelayout().
        }

        return this;
    }

    // ----------------------------------------------------------------------
    // NodeView
    // ----------------------------------------------------------------------

    public Node getModel()
    {
        return element;
    }

    public void getGadgets(GadgetList gadgetList, int listenerSlot)
    {
        // The table contributes exactly one gadget, itself.
        gadgetList.appendGadget(this);
    }

    public void detachingFromModel(Document document, int listenerSlot)
    {
    }

    // ----------------------------------------------------------------------
    // Styled
    // ----------------------------------------------------------------------

    public Style getStyle()
    {
        return style;
    }

    // ----------------------------------------------------------------------
    // StyledView
    // ----------------------------------------------------------------------

    public boolean hasDynamicVerticalMargins()
    {
        return false;
    }

    public int getMarginTop()
    {
        return style.marginTop;
    }

    public int getMarginBottom()
    {
        return style.marginBottom;
    }

    // ----------------------------------------------------------------------
    // StyledElementView
    // ----------------------------------------------------------------------

    public StyledElementView getStyledElementView()
    {
        return this;
    }

    public StyledElementViewPart.Role getRole()
    {
        return StyledElementViewPart.Role.STANDARD_VIEW;
    }

    public void detachingViewFromModel(Document document, int listenerSlot)
    {
    }

    public ElementView getElementView()
    {
        return this;
    }

    public NodeView getView()
    {
        return this;
    }

    // ----------------------------------------------------------------------
    // Styleable
    // ----------------------------------------------------------------------

    public void setStyle(Style newStyle)
    {
        style = newStyle;
    }

    // ----------------------------------------------------------------------
    // TextLines
    // ----------------------------------------------------------------------

    public int getFirstBaseLine()
    {
        // A table has one baseline, so the first and last baselines are the same value.
        return baseLine;
    }

    public int getLastBaseLine()
    {
        return baseLine;
    }

    // ----------------------------------------------------------------------
    // MathTextLines
    // ----------------------------------------------------------------------

    public int getAxis()
    {
        return axis;
    }

    // ----------------------------------------------------------------------
    // Refresh
    // ----------------------------------------------------------------------

    public void refresh()
    {
        // Metrics are saved before the relayout so the comparison below can tell whether the outer
        // shape changed.
        int oldWidth = width;
        int oldHeight = height;
        int oldBaseLine = baseLine;
        int oldAxis = axis;

        // Unlike paintRelayout, which passes false, refresh passes true.
        relayout(true);

        // Unchanged size, baseline and axis leave the parent's layout valid, so repainting this
        // box is enough.
        if (width == oldWidth &&
            height == oldHeight &&
            baseLine == oldBaseLine &&
            axis == oldAxis) {
            repaint(0, 0, width, height, true);
        }
        else {
            // A table with no parent has nobody to notify; passing the old size lets the parent
            // see what changed.
            if (parent != null) {
                parent.paintRelayout(this, oldWidth, oldHeight, Side.NONE, -1);
            }
        }
    }

    // ----------------------------------------------------------------------
    // GadgetContainer
    // ----------------------------------------------------------------------

    public void layout(int constraintWidth, int constraintHeight, boolean forRelayout)
    {
        // Lays out the whole table; the constraint arguments are ignored.
        int count = children.length;

        // Only a full relayout lays out each child first; otherwise the children keep their
        // current sizes.
        if (forRelayout) {
            for (int i = 0; i < count; ++i) {
                Gadget gadget = children[i];

                // Every cell is laid out again with 1x1 hints; the constraints are not passed
                // down.
                gadget.layout(1, 1, true);
            }
        }

        // Cleared so the helpers below start from zero size and an unknown baseline and axis.
        width = height = 0;
        axis = -1;
        baseLine = -1;

        // With no children, a placeholder size from Box is used instead of a table layout.
        if (count == 0) {
            layoutEmptyContent();
        }
        else {
            layoutContent();
        }

        // Prevent an empty element from collapsing to zero size
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }
    }

    private void layoutEmptyContent()
    {
        // Placeholder metrics: the baseline sits at the font ascent and the axis is raised from it
        // by the math axis offset; for example, ascent 12 and offset 4 give baseLine 12 and axis
        // 8.
        Dimension size = Box.getEmptyContentSize(this, style);
        width = size.width;
        height = size.height;

        baseLine = getFontMetrics(style.fontSpec.font).getAscent();

        // Center below baseline wrt font.
        axis = baseLine - MathUtil.getAxisOffset(style.fontSpec.font, this);
    }

    private void layoutContent()
    {
        // A fresh TableLayout is built on each call and reads the current children; the line
        // arrays are replaced, not merged.
        TableLayout tableLayout = new TableLayout(this);

        tableLayout.layout();

        width = tableLayout.width;
        height = tableLayout.height;
        baseLine = tableLayout.baseLine;
        axis = tableLayout.axis;

        horizontalLines = tableLayout.horizontalLines;
        verticalLines = tableLayout.verticalLines;
    }

    /**
     * The child, its old size, side and offset are not used: any child change triggers a layout of
     * the whole table, followed by the same repaint-or-propagate choice as refresh.
     */
    public void paintRelayout(Gadget child, int oldChildWidth, int oldChildHeight,
                              Side side, int offset)
    {
        int oldWidth = width;
        int oldHeight = height;
        int oldBaseLine = baseLine;
        int oldAxis = axis;

        relayout(false);

        if (width == oldWidth &&
            height == oldHeight &&
            baseLine == oldBaseLine &&
            axis == oldAxis) {
            repaint(0, 0, width, height, true);
        }
        else {
            if (parent != null) {
                parent.paintRelayout(this, oldWidth, oldHeight, Side.NONE, -1);
            }
        }
    }

    /**
     * Every child is offered the same 1 by 1 constraint, matching the 1, 1 hints given in layout.
     */
    public void getSizeConstraints(Gadget gadget, Dimension sizeConstraints)
    {
        // We can always be (squeezed until we become) invisible.
        sizeConstraints.width = sizeConstraints.height = 1;
    }

    public void paint(Graphics g)
    {
        // The background fills the whole clip rectangle before any content is drawn.
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            Rectangle r = g.getClipBounds();
            g.fillRect(r.x, r.y, r.width, r.height);
        }

        // Painting follows the same empty or non-empty split as layout.
        int count = children.length;
        if (count == 0) {
            paintEmptyContent(g);
        }
        else {
            paintContent(g);
        }
    }

    private void paintEmptyContent(Graphics g)
    {
        Box.drawEmptyContent(g, style, width, height);
    }

    private void paintContent(Graphics g)
    {
        // Lines are drawn before super.paint so cell content is painted over them.
        if (horizontalLines != null) {
            drawLines(g, horizontalLines);
        }
        if (verticalLines != null) {
            drawLines(g, verticalLines);
        }

        super.paint(g);
    }

    /**
     * Shared by all tables and built on first use in drawLines; their sizes go through AWTUtil.px.
     */
    private static Stroke DASH_STROKE;
    private static Stroke SOLID_STROKE;

    private void drawLines(Graphics g, int[][] lines)
    {
        if (DASH_STROKE == null) {
            // Dashed stroke: 1 unit wide, a pattern of 4 on and 4 off, butt caps, and miter joins
            // with limit 10.
            DASH_STROKE = new BasicStroke(AWTUtil.px(1f), BasicStroke.CAP_BUTT,
                                          BasicStroke.JOIN_MITER,
                                          AWTUtil.px(10f),
                                          new float [] {AWTUtil.px(4f), AWTUtil.px(4f)},
                                          0f);
            SOLID_STROKE = new BasicStroke(AWTUtil.px(1f));
        }

        Graphics2D g2 = (Graphics2D) g;
        Stroke oldStroke = g2.getStroke();

        // Lines use the foreground color of the style.
        g2.setColor(style.color);

        for (int[] lineArray : lines) {
            // Each group of five ints is type, x1, y1, x2, y2. For example, 2, 0, 10, 50, 10 draws
            // a solid line from (0, 10) to (50, 10); a type other than 1 or 2 draws nothing.
            for (int i = 0, count = lineArray.length; i < count; i += 5) {
                final int type = lineArray[i]; // 1: dashed, 2: solid
                final int x1 = lineArray[i+1];
                final int y1 = lineArray[i+2];
                final int x2 = lineArray[i+3];
                final int y2 = lineArray[i+4];

                switch (type) {
                case 1: // dashed
                    g2.setStroke(DASH_STROKE);
                    g2.drawLine(x1, y1, x2, y2);
                    break;
                case 2: // solid
                    g2.setStroke(SOLID_STROKE);
                    g2.drawLine(x1, y1, x2, y2);
                    break;
                }
            }
        }

        // The previous stroke is restored so the children painted next are not drawn with a line
        // stroke.
        g2.setStroke(oldStroke);
    }

    /**
     * Same steps as paint, through the print variants.
     */
    public void print(Graphics g)
    {
        if (style.backgroundColor != null) {
            g.setColor(style.backgroundColor);
            Rectangle r = g.getClipBounds();
            g.fillRect(r.x, r.y, r.width, r.height);
        }

        int count = children.length;
        if (count == 0) {
            printEmptyContent(g);
        }
        else {
            printContent(g);
        }
    }

    private void printEmptyContent(Graphics g)
    {
        paintEmptyContent(g);
    }

    private void printContent(Graphics g)
    {
        // Printing is done exactly like painting.
        paintContent(g);
    }
}
