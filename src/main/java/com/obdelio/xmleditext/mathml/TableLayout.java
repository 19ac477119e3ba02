/*
 * Turns an Mtable's already laid-out child gadgets into a grid. collectRows groups the gadgets
 * into rows of cells by the table child element each comes from, alignGroups sizes each column
 * while padding maligngroup gadgets so that alignment points line up, and measureRow sizes each
 * row. layout then reads the table attributes, most through MathUtil.lookupAttribute so an
 * enclosing mstyle can supply them, places columns and rows with frame and gap spacing, moves
 * every cell gadget and sets width, height, baseLine and axis. Frame and rule lines are gathered
 * as 5-int records into horizontalLines and verticalLines. Cells must already be laid out, since
 * their width and height are read here.
 */
package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.gadget.GadgetContainer;
import com.obdelio.xmledit.styledview.StyledElementView;
import com.obdelio.xmledit.styledview.StyledElementViewPart;
import com.obdelio.xmledit.styledview.StyledViewFactoryUtil;
import com.obdelio.xmledit.stylesheet.StyleValue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lays out the cells of an Mtable (its children, already laid out) in rows and columns
 * following the MathML 2 table attributes, aligns the alignment groups of each column and
 * computes the table lines.
 */
final class TableLayout implements Constants {
    /** Size, baseline and axis of the table, set by layout. */
    int width, height, baseLine, axis;
    /** Flat 5-int records: type (1 dashed, 2 solid), x1, y1, x2, y2; null if none. */
    int[][] horizontalLines, verticalLines;

    /**
     * Attribute names in no namespace, as MathML attributes appear on the table, row and cell
     * elements.
     */
    private static final Name ALIGN = attr("align");
    private static final Name ROWALIGN = attr("rowalign");
    private static final Name COLUMNALIGN = attr("columnalign");
    private static final Name GROUPALIGN = attr("groupalign");
    private static final Name ROWSPACING = attr("rowspacing");
    private static final Name COLUMNSPACING = attr("columnspacing");
    private static final Name ROWLINES = attr("rowlines");
    private static final Name COLUMNLINES = attr("columnlines");
    private static final Name FRAME = attr("frame");
    private static final Name FRAMESPACING = attr("framespacing");
    private static final Name EQUALROWS = attr("equalrows");
    private static final Name EQUALCOLUMNS = attr("equalcolumns");
    private static final Name SIDE = attr("side");
    private static final Name MINLABELSPACING = attr("minlabelspacing");
    private static final Name EDGE = attr("edge");

    private final Mtable table;
    private final Element element;
    /**
     * fm and axisOffset are refreshed from the table's current font at the start of each layout
     * call; toPixels, cellAscent, cellAxis and the row code read them, so they hold nothing before
     * the first layout.
     */
    private FontMetrics fm;
    private int axisOffset;

    /** A row: its element (null for loose gadgets), its cells and its label. */
    private static final class Row {
        Element e;
        ArrayList<Cell> cells = new ArrayList<Cell>();
        Cell label;
        String align; // the row's rowalign
        /**
         * y is the row's top in table coordinates, asc the distance from that top to the row's
         * baseline, h its full height; measureRow sets asc and h, layout sets y.
         */
        int y, asc, h;
        Row(Element e) { this.e = e; }
    }

    /** A cell gadget and what the layout computes about it. */
    private static final class Cell {
        Gadget g;
        Element e; // the mtd, or null when the gadget is not an mtd's
        Row row;
        int w; // width used for column sizing (common to the cells with alignment groups)
        ArrayList<Gadget> marks; // maligngroup and malignmark gadgets, in document order
        ArrayList<GadgetContainer> boxes; // containers holding them, innermost first
    }

    /**
     * Keeps the table and its element only; nothing is measured until layout is called.
     */
    TableLayout(Mtable table) {
        this.table = table;
        this.element = table.getElement();
    }

    private static Name attr(String localName) {
        return Name.get(Namespace.NONE, localName);
    }

    /** Lays out the table. */
    void layout() {
        // Lengths in em or ex and the distance from baseline to axis are resolved against the
        // table's own font.
        Font font = table.getStyle().fontSpec.font;
        fm = table.getFontMetrics(font);
        axisOffset = MathUtil.getAxisOffset(font, table);

        ArrayList<Row> rows = collectRows();
        int nRows = rows.size();
        // nCols is the length of the longest row; shorter rows just leave their later columns
        // empty.
        int nCols = 0;
        for (Row r : rows) {
            nCols = Math.max(nCols, r.cells.size());
        }

        // Columns: alignment groups, then widths.
        String[][] groupAligns = groupLists(lookup(GROUPALIGN));
        // colW[j] is the largest w of the column's cells, and w may exceed the gadget width once
        // alignGroups has fitted the cell to the column's common group layout.
        int[] colW = new int[nCols];
        int labelW = 0;
        for (int j = 0; j < nCols; ++j) {
            ArrayList<Cell> column = new ArrayList<Cell>();
            for (Row r : rows) {
                if (j < r.cells.size()) {
                    column.add(r.cells.get(j));
                }
            }
            alignGroups(column, j, groupAligns);
            for (Cell c : column) {
                colW[j] = Math.max(colW[j], c.w);
            }
        }
        // Labels are kept out of the columns and get their own column of width labelW.
        for (Row r : rows) {
            if (r.label != null) {
                r.label.w = r.label.g.width;
                labelW = Math.max(labelW, r.label.w);
            }
        }
        // With equalcolumns, every column takes the width of the widest one.
        if (MathUtil.lookupBooleanAttribute(element, EQUALCOLUMNS, false)) {
            int max = 0;
            for (int w : colW) {
                max = Math.max(max, w);
            }
            Arrays.fill(colW, max);
        }

        // Rows: vertical extents.
        String[] rowAligns = split(lookup(ROWALIGN));
        int maxH = 0;
        // Each row uses item i of the table's rowalign list, the last item repeating for later
        // rows.
        for (int i = 0; i < nRows; ++i) {
            Row r = rows.get(i);
            measureRow(r, pick(rowAligns, i));
            maxH = Math.max(maxH, r.h);
        }
        // With equalrows, each row grows to the tallest height and its baseline moves down by half
        // the added space, so the content stays centred: a row of h 20 and asc 14 with maxH 30
        // gets asc 19.
        if (MathUtil.lookupBooleanAttribute(element, EQUALROWS, false)) {
            for (Row r : rows) {
                r.asc += (maxH - r.h) / 2;
                r.h = maxH;
            }
        }

        // Spacings.
        int frame = lineType(lookup(FRAME));
        String[] frameSpacing = split(lookup(FRAMESPACING));
        // Frame spacing applies only when the frame is dashed or solid: fh on the left and right
        // (default 0.4em), fv at top and bottom (default 0.5ex); with no frame both are 0.
        int fh = frame == 0 ? 0 : spacing(frameSpacing, 0, "0.4em");
        int fv = frame == 0 ? 0 : spacing(frameSpacing, 1, "0.5ex");
        String[] rowSpacing = split(lookup(ROWSPACING));
        String[] colSpacing = split(lookup(COLUMNSPACING));
        String[] rowLines = split(lookup(ROWLINES));
        String[] colLines = split(lookup(COLUMNLINES));

        int labelSpace = 0;
        boolean labelLeft = false;
        // minlabelspacing defaults to 0.8em; any side value starting with left, such as
        // leftoverlap, puts the labels on the left.
        if (labelW > 0) {
            labelSpace = spacing(split(lookup(MINLABELSPACING)), 0, "0.8em");
            String side = lookup(SIDE);
            labelLeft = side != null && side.trim().startsWith("left");
        }
        // x0 is where the table body starts; labels on the left take the space from 0 to labelW
        // plus labelSpace.
        int x0 = labelLeft ? labelW + labelSpace : 0;

        // Horizontal positions.
        int[] colX = new int[nCols];
        int[] colGap = new int[nCols];
        // Columns start after the frame spacing and get a gap after all but the last, 0.8em by
        // default. Example: colW {30, 20}, fh 5, gap 10 and x0 0 give colX {5, 45}, x ends at 65
        // and tableW is 70.
        int x = x0 + fh;
        for (int j = 0; j < nCols; ++j) {
            colX[j] = x;
            x += colW[j];
            if (j < nCols - 1) {
                colGap[j] = spacing(colSpacing, j, "0.8em");
                x += colGap[j];
            }
        }
        // tableW covers both frame spacings but not the labels, which width adds; labels on the
        // right start labelSpace after the body.
        int tableW = x + fh - x0;
        width = tableW + (labelW > 0 ? labelSpace + labelW : 0);
        int labelX = labelLeft ? 0 : tableW + labelSpace;

        // Vertical positions.
        int y = fv;
        // Rows are stacked from fv down, with a gap after all but the last, 1.0ex by default;
        // height adds fv below the last row.
        int[] rowGap = new int[nRows];
        for (int i = 0; i < nRows; ++i) {
            Row r = rows.get(i);
            r.y = y;
            y += r.h;
            if (i < nRows - 1) {
                rowGap[i] = spacing(rowSpacing, i, "1.0ex");
                y += rowGap[i];
            }
        }
        height = y + fv;

        // Cells.
        String[] colAligns = split(lookup(COLUMNALIGN));
        for (Row r : rows) {
            // A cell's columnalign comes from its mtd, then from the row's own list (read on the
            // mtr itself, not inherited), then from the table's list; alignOffset centres when all
            // are absent.
            String[] rowColAligns = r.e != null && isRow(r.e) ? split(r.e.getAttribute(COLUMNALIGN))
                                                               : null;
            for (int j = 0; j < r.cells.size(); ++j) {
                Cell c = r.cells.get(j);
                String a = cellAttr(c, COLUMNALIGN);
                if (a == null) {
                    a = pick(rowColAligns, j);
                }
                if (a == null) {
                    a = pick(colAligns, j);
                }
                // The cell is offset within its column by the room left beside its w: none for
                // left, all of it for right, half for center.
                c.g.x = colX[j] + alignOffset(a, colW[j] - c.w);
                placeVertically(c, r);
            }
            // A label aligns in the label column by its own mtd columnalign only, centred by
            // default.
            if (r.label != null) {
                r.label.g.x = labelX + alignOffset(cellAttr(r.label, COLUMNALIGN), labelW - r.label.w);
                placeVertically(r.label, r);
            }
        }

        // Baseline and axis.
        String[] align = split(lookup(ALIGN));
        // align holds a keyword, axis by default, and an optional row number; a number that does
        // not parse counts as 0, which means the whole table.
        String how = align == null ? "axis" : align[0];
        int rowNumber = 0;
        if (align != null && align.length > 1) {
            try {
                rowNumber = Integer.parseInt(align[1]);
            } catch (NumberFormatException e) {
                rowNumber = 0;
            }
        }
        // Negative numbers count from the bottom: with 3 rows, align "top -1" gives row 3, so
        // baseLine is that row's y.
        if (rowNumber < 0) {
            rowNumber += nRows + 1;
        }
        if (rowNumber >= 1 && rowNumber <= nRows) {
            Row r = rows.get(rowNumber - 1);
            baseLine = "top".equals(how) ? r.y
                     : "bottom".equals(how) ? r.y + r.h
                     : "center".equals(how) ? r.y + r.h / 2
                     : r.y + r.asc; // baseline, axis: the row's axis is the table's
        } else {
            // Without a valid row, center and baseline put the baseline at mid-height, while axis
            // and unknown keywords put it axisOffset below the middle so that the table's axis
            // lies at its vertical middle.
            baseLine = "top".equals(how) ? 0
                     : "bottom".equals(how) ? height
                     : "center".equals(how) || "baseline".equals(how) ? height / 2
                     : height / 2 + axisOffset;
        }
        // In every case the axis sits axisOffset above the baseline.
        axis = baseLine - axisOffset;

        // Lines.
        int left = x0;
        // Lines use inclusive pixel coordinates, so the right and bottom edges are one less than
        // the extents; labels lie outside left and right.
        int right = x0 + tableW - 1;
        ArrayList<Integer> h = new ArrayList<Integer>();
        ArrayList<Integer> v = new ArrayList<Integer>();
        // The frame draws the four edges of the table body in the frame's type.
        if (frame != 0) {
            addLine(h, frame, left, 0, right, 0);
            addLine(h, frame, left, height - 1, right, height - 1);
            addLine(v, frame, left, 0, left, height - 1);
            addLine(v, frame, right, 0, right, height - 1);
        }
        // Each rule between rows is drawn through the middle of the gap below the row, its type
        // from rowlines with the last item repeating; addLine drops none and unknown values.
        for (int i = 0; i < nRows - 1; ++i) {
            Row r = rows.get(i);
            int ly = r.y + r.h + rowGap[i] / 2;
            addLine(h, lineType(pick(rowLines, i)), left, ly, right, ly);
        }
        // Rules between columns run through the middle of the column gap over the full height,
        // frame spacing included.
        for (int j = 0; j < nCols - 1; ++j) {
            int lx = colX[j] + colW[j] + colGap[j] / 2;
            addLine(v, lineType(pick(colLines, j)), lx, 0, lx, height - 1);
        }
        // All records of one direction end up in a single flat array, or null when there are none.
        horizontalLines = toLines(h);
        verticalLines = toLines(v);
    }

    // -----------------------------------------------------------------------
    // Structure
    // -----------------------------------------------------------------------

    /**
     * Groups the child gadgets by the child element of the table (mtr, mlabeledtr or other)
     * they come from; the first mtd of an mlabeledtr is its label.
     */
    private ArrayList<Row> collectRows() {
        ArrayList<Row> rows = new ArrayList<Row>();
        Row row = null;
        // For each gadget, the walk climbs from its element to the table's direct child, which
        // keys the row. Consecutive gadgets with the same ancestor share a row; a gadget without
        // one joins the current row, or opens the first row when none exists yet.
        for (Gadget g : table.children) {
            Element e = elementOf(g);
            Element re = e;
            while (re != null && re.getParentElement() != element) {
                re = re.getParentElement();
            }
            if (row == null || (re != null && re != row.e)) {
                row = new Row(re);
                rows.add(row);
            }
            Cell c = new Cell();
            c.g = g;
            // c.e is set only for a gadget whose element is an mtd directly under the row element,
            // so cellAttr returns null for any other gadget.
            c.e = e != null && e.getName() == MTD && e.getParentElement() == re ? e : null;
            c.row = row;
            // Only the first child element of an mlabeledtr becomes its label, and only once;
            // every other gadget is a regular cell.
            if (re != null && re.getName() == MLABELEDTR && c.e != null
                && re.getChildElement(0) == c.e && row.label == null) {
                row.label = c;
            } else {
                row.cells.add(c);
            }
        }
        return rows;
    }

    /**
     * Gadgets that are not part of a styled element view have no element and so belong to no row
     * element.
     */
    private static Element elementOf(Gadget g) {
        if (!(g instanceof StyledElementViewPart)) {
            return null;
        }
        StyledElementView view = ((StyledElementViewPart) g).getStyledElementView();
        return view == null ? null : view.getElement();
    }

    private static boolean isRow(Element e) {
        return e.getName() == MTR || e.getName() == MLABELEDTR;
    }

    // -----------------------------------------------------------------------
    // Rows
    // -----------------------------------------------------------------------

    /** Computes the row's ascent and height from its cells' rowalign. */
    private void measureRow(Row r, String tableAlign) {
        // The row's own rowalign is read only on an mtr or mlabeledtr; otherwise the table's list
        // item applies.
        r.align = r.e != null && isRow(r.e) ? r.e.getAttribute(ROWALIGN) : null;
        if (r.align == null) {
            r.align = tableAlign;
        }
        int asc = 0, desc = 0, other = 0;
        ArrayList<Cell> cells = new ArrayList<Cell>(r.cells);
        if (r.label != null) {
            cells.add(r.label);
        }
        // Baseline and axis cells share the row's baseline: asc is the largest height above it,
        // desc the largest below. Other cells only need room for their height. Example: a baseline
        // cell of ascent 10 and height 14 with a top cell of height 30 gives asc 10, desc 4, extra
        // 16, so r.asc is 18 and r.h 30.
        for (Cell c : cells) {
            String a = rowAlign(c, r.align);
            int ch = c.g.height;
            if ("baseline".equals(a) || "axis".equals(a)) {
                // For axis alignment, the height above the baseline is the axis offset plus the
                // cell's distance from top to axis, so axis cells and baseline cells end up with
                // their axes level.
                int top = "axis".equals(a) ? axisOffset + cellAxis(c.g) : cellAscent(c.g);
                asc = Math.max(asc, top);
                desc = Math.max(desc, ch - top);
            } else {
                other = Math.max(other, ch);
            }
        }
        int extra = Math.max(0, other - (asc + desc));
        r.asc = asc + extra / 2;
        r.h = asc + desc + extra;
    }

    private void placeVertically(Cell c, Row r) {
        // The row's axis lies axisOffset above r.asc; baseline and any unknown value put the
        // cell's ascent at r.asc.
        String a = rowAlign(c, r.align);
        Gadget g = c.g;
        int dy;
        if ("top".equals(a)) {
            dy = 0;
        } else if ("bottom".equals(a)) {
            dy = r.h - g.height;
        } else if ("center".equals(a)) {
            dy = (r.h - g.height) / 2;
        } else if ("axis".equals(a)) {
            dy = r.asc - axisOffset - cellAxis(g);
        } else {
            dy = r.asc - cellAscent(g);
        }
        g.y = r.y + dy;
    }

    /**
     * rowalign comes from the mtd, then from the row, and defaults to baseline.
     */
    private String rowAlign(Cell c, String rowAlign) {
        String a = cellAttr(c, ROWALIGN);
        a = a != null ? a : rowAlign;
        return a == null ? "baseline" : a.trim();
    }

    private int cellAscent(Gadget g) {
        return MrowVP.getChildAscent(g, axisOffset);
    }

    /** Distance from the top of g to its axis. */
    private int cellAxis(Gadget g) {
        // A MathTextLines axis is used only when it lies within the gadget; otherwise the axis is
        // taken axisOffset above the baseline.
        if (g instanceof MathTextLines) {
            int a = ((MathTextLines) g).getAxis();
            if (a >= 0 && a <= g.height) {
                return a;
            }
        }
        return cellAscent(g) - axisOffset;
    }

    // -----------------------------------------------------------------------
    // Alignment groups (MathML 2, 3.5.5)
    // -----------------------------------------------------------------------

    /**
     * Widens the maligngroup gadgets of the cells of column col so that the alignment points of
     * their groups line up, and sets the cells' w.
     */
    private void alignGroups(ArrayList<Cell> column, int col, String[][] tableGroupAligns) {
        // Only Mtd gadgets take part. Each maligngroup is first reset to the minimum width, with a
        // relayout when one changed, so positions are measured without padding left from an
        // earlier layout.
        int ng = 0;
        int minSize = Maligngroup.getMinSize();
        ArrayList<int[]> starts = new ArrayList<int[]>();
        ArrayList<int[]> points = new ArrayList<int[]>();
        ArrayList<Cell> grouped = new ArrayList<Cell>();
        for (Cell c : column) {
            c.w = c.g.width;
            if (!(c.g instanceof Mtd)) {
                continue;
            }
            c.marks = new ArrayList<Gadget>();
            c.boxes = new ArrayList<GadgetContainer>();
            collectMarks((GadgetContainer) c.g, c);
            ArrayList<Gadget> groups = new ArrayList<Gadget>();
            boolean changed = false;
            for (Gadget m : c.marks) {
                if (m instanceof Maligngroup) {
                    groups.add(m);
                    changed |= m.width != minSize;
                    m.width = minSize;
                }
            }
            if (groups.isEmpty()) {
                continue;
            }
            if (changed) {
                relayout(c);
            }

            // Group starts s and alignment points a, relative to the cell.
            int n = groups.size();
            int[] s = new int[n];
            int[] a = new int[n];
            Gadget[] numbers = new Gadget[n]; // first mn of each group
            // Integer.MIN_VALUE marks a group with no malignmark found yet.
            Arrays.fill(a, Integer.MIN_VALUE);
            int k = -1;
            // Marks before the first maligngroup are ignored. The first malignmark of a group
            // fixes its alignment point: the mark's left x with edge="right", its right x
            // otherwise; the first mn of the group is kept for decimalpoint.
            for (Gadget m : c.marks) {
                int mx = xIn(m, c.g);
                if (m instanceof Maligngroup) {
                    s[++k] = mx;
                } else if (k < 0) {
                    continue;
                } else if (m instanceof Malignmark) {
                    if (a[k] == Integer.MIN_VALUE) {
                        Element me = elementOf(m);
                        String edge = me == null ? null : me.getAttribute(EDGE);
                        a[k] = edge != null && "right".equals(edge.trim()) ? mx : mx + m.width;
                    }
                } else if (numbers[k] == null) {
                    numbers[k] = m;
                }
            }
            for (k = 0; k < n; ++k) {
                // A group without a mark aligns between its start, just after the maligngroup's
                // minimum width, and its end, the next group's start or the cell width: left takes
                // the start, center the midpoint (start 10 and end 50 give 30), decimalpoint the
                // dot of the first mn, and anything else the end.
                if (a[k] == Integer.MIN_VALUE) {
                    int start = s[k] + minSize;
                    int end = k + 1 < n ? s[k + 1] : c.g.width;
                    String ga = groupAlign(c, col, k, groups.get(k), tableGroupAligns);
                    a[k] = "left".equals(ga) ? start
                         : "center".equals(ga) ? (start + end) / 2
                         : "decimalpoint".equals(ga) && numbers[k] != null
                           ? decimalPoint((TokenView) numbers[k], c.g)
                         : end;
                }
            }
            ng = Math.max(ng, n);
            grouped.add(c);
            starts.add(s);
            points.add(a);
        }
        if (ng == 0) {
            return;
        }

        // Common start T[k] of group k and widest parts left/right of its alignment point.
        int[] maxL = new int[ng];
        int[] maxR = new int[ng];
        int[] t = new int[ng + 1];
        for (int i = 0; i < grouped.size(); ++i) {
            int[] s = starts.get(i);
            int[] a = points.get(i);
            int cw = grouped.get(i).g.width;
            t[0] = Math.max(t[0], s[0]);
            for (int k = 0; k < s.length; ++k) {
                maxL[k] = Math.max(maxL[k], a[k] - s[k]);
                maxR[k] = Math.max(maxR[k], (k + 1 < s.length ? s[k + 1] : cw) - a[k]);
            }
        }
        for (int k = 0; k < ng; ++k) {
            t[k + 1] = t[k] + maxL[k] + maxR[k];
        }

        // Pad each group's maligngroup so that its alignment point falls at T[k] + maxL[k].
        for (int i = 0; i < grouped.size(); ++i) {
            Cell c = grouped.get(i);
            int[] s = starts.get(i);
            int[] a = points.get(i);
            int shift = 0;
            int k = 0;
            for (Gadget m : c.marks) {
                if (m instanceof Maligngroup) {
                    // Earlier pads have already moved the group right by shift; the pad makes the
                    // start reach t[k] + maxL[k] - (a - s). For the second cell above, pad is 20 -
                    // 5 - 0 = 15, putting its point at 20 like the first.
                    int pad = Math.max(0, t[k] + maxL[k] - (a[k] - s[k]) - (s[k] + shift));
                    m.width += pad;
                    shift += pad;
                    ++k;
                }
            }
            if (shift > 0) {
                relayout(c);
            }
        }
        // Each grouped cell is sized to at least t[ng], the width of the common group layout.
        for (Cell c : grouped) {
            c.w = Math.max(t[ng], c.g.width);
        }
    }

    /** The x in cell of the decimal point of mn, or of its right edge if it has none. */
    private static int decimalPoint(TokenView mn, Gadget cell) {
        // The text width before the first dot, in the mn's font, is added to the mn's x within the
        // cell: trimmed text "3.14" measures "3".
        int x = xIn(mn, cell);
        String text = mn.getElement().getText();
        int dot = text == null ? -1 : (text = text.trim()).indexOf('.');
        if (dot < 0) {
            return x + mn.width;
        }
        Font font = mn.getStyle().fontSpec.font;
        return x + mn.getFontMetrics(font).stringWidth(text.substring(0, dot));
    }

    /**
     * Collects the maligngroup, malignmark and mn gadgets of box, descending into mrow-like
     * children.
     */
    private static void collectMarks(GadgetContainer box, Cell c) {
        // Only mrow, mstyle, mphantom and merror are descended into; each box is added after its
        // children, so inner containers come first.
        for (Gadget g : box.children) {
            if (g instanceof Maligngroup || g instanceof Malignmark) {
                c.marks.add(g);
            } else if (g instanceof MathElementView) {
                Name n = ((MathElementView) g).getElement().getName();
                if (n == MN && g instanceof TokenView) {
                    c.marks.add(g);
                } else if (n == MROW || n == MSTYLE || n == MPHANTOM || n == MERROR) {
                    collectMarks((GadgetContainer) g, c);
                }
            }
        }
        c.boxes.add(box);
    }

    /** Lays out again, innermost first, the containers of the alignment gadgets of c. */
    private static void relayout(Cell c) {
        // Laying out innermost first lets each outer container see the new widths of the ones
        // inside it.
        for (GadgetContainer box : c.boxes) {
            box.layout(1, 1, false);
        }
    }

    /**
     * Sums the x offsets up the parent chain, giving g's x relative to the cell's origin.
     */
    private static int xIn(Gadget g, Gadget cell) {
        int x = 0;
        for (Gadget p = g; p != null && p != cell; p = p.parent) {
            x += p.x;
        }
        return x;
    }

    /** groupalign of group k: maligngroup, then mtd, then mtr, then mtable; left by default. */
    private static String groupAlign(Cell c, int col, int k, Gadget group, String[][] tableLists) {
        // The row and table values are lists per column, then per group; the row's list is read on
        // the mtr itself.
        Element ge = elementOf(group);
        String a = ge == null ? null : ge.getAttribute(GROUPALIGN);
        if (a == null) {
            a = pick(split(cellAttr(c, GROUPALIGN)), k);
        }
        if (a == null && c.row.e != null && isRow(c.row.e)) {
            a = pick(pick(groupLists(c.row.e.getAttribute(GROUPALIGN)), col), k);
        }
        if (a == null) {
            a = pick(pick(tableLists, col), k);
        }
        return a == null ? "left" : a.trim();
    }

    /** Parses "{left right} {center}" (or a bare list, for every column) into lists. */
    private static String[][] groupLists(String value) {
        // Braces become spaces and each "}" ends a column's list, so "{left right} {center}" gives
        // two lists; a bare "left right" gives one list that pick repeats for every column. Blank
        // parts are dropped.
        if (value == null) {
            return null;
        }
        ArrayList<String[]> lists = new ArrayList<String[]>();
        for (String part : value.replace('{', ' ').split("}")) {
            String[] list = split(part);
            if (list != null) {
                lists.add(list);
            }
        }
        return lists.isEmpty() ? null : lists.toArray(new String[lists.size()][]);
    }

    // -----------------------------------------------------------------------
    // Attributes
    // -----------------------------------------------------------------------

    /** A table attribute, possibly inherited from an enclosing mstyle. */
    private String lookup(Name name) {
        return MathUtil.lookupAttribute(element, name);
    }

    /**
     * Only mtd cells, labels included, can carry attributes.
     */
    private static String cellAttr(Cell c, Name name) {
        return c.e == null ? null : c.e.getAttribute(name);
    }

    /**
     * Absent or blank values give null, so pick returns null for them.
     */
    private static String[] split(String value) {
        if (value == null || (value = value.trim()).isEmpty()) {
            return null;
        }
        return value.split("\\s+");
    }

    /** Item i of list, the last one repeating; null if the list is null or empty. */
    private static <T> T pick(T[] list, int i) {
        // With the list {a, b}, index 5 gives b.
        return list == null || list.length == 0 ? null : list[Math.min(i, list.length - 1)];
    }

    /** Item i of a list of lengths in pixels, or def when absent or invalid. */
    private int spacing(String[] list, int i, String def) {
        // toPixels returns -1 for an absent, invalid or percentage length, and the default is used
        // instead.
        int px = toPixels(pick(list, i));
        return px >= 0 ? px : toPixels(def);
    }

    private int toPixels(String value) {
        // Percentages have no reference length here, so they count as invalid.
        Length l = MathUtil.parseLength(value, 0.0, Double.NaN, null);
        if (l == null || l.unit == StyleValue.Type.PERCENTAGE) {
            return -1;
        }
        return StyledViewFactoryUtil.lengthToPixels(l.unit, l.value, fm);
    }

    private static int alignOffset(String align, int room) {
        align = align == null ? "center" : align.trim();
        // Null and unknown values centre the cell.
        return "left".equals(align) ? 0 : "right".equals(align) ? room : room / 2;
    }

    /** 2 for solid, 1 for dashed, 0 for none. */
    private static int lineType(String value) {
        // Any value other than solid or dashed, none included, means no line.
        value = value == null ? "" : value.trim();
        return "solid".equals(value) ? 2 : "dashed".equals(value) ? 1 : 0;
    }

    // -----------------------------------------------------------------------
    // Lines
    // -----------------------------------------------------------------------

    private static void addLine(ArrayList<Integer> lines, int type, int x1, int y1, int x2, int y2) {
        // Type 0 adds nothing, so no record exists for lines that are not drawn.
        if (type != 0) {
            lines.add(type);
            lines.add(x1);
            lines.add(y1);
            lines.add(x2);
            lines.add(y2);
        }
    }

    /**
     * All records are packed into one flat array, five ints per line, returned as the only element
     * of the outer array.
     */
    private static int[][] toLines(ArrayList<Integer> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        int[] flat = new int[lines.size()];
        for (int i = 0; i < flat.length; ++i) {
            flat[i] = lines.get(i);
        }
        return new int[][] {flat};
    }
}
