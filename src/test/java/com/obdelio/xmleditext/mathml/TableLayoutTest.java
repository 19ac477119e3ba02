/*
 * Builds small MathML tables with the RenderingTest helpers, shows them in a document view and
 * checks three things: where the cells land, which table lines a TableLayout reports and how they
 * paint, and that alignment groups line up across rows. Cells are found by the ids given to their
 * mtd elements. The layout's line arrays are read as flat records of five ints, the first of which
 * is the line type; for a horizontal record the test reads the second and fourth values as its
 * left and right x and the third as its y.
 */
package com.obdelio.xmleditext.mathml;

import static com.obdelio.xmleditext.mathml.RenderingTest.at;
import static com.obdelio.xmleditext.mathml.RenderingTest.doc;
import static com.obdelio.xmleditext.mathml.RenderingTest.gadget;
import static com.obdelio.xmleditext.mathml.RenderingTest.ink;
import static com.obdelio.xmleditext.mathml.RenderingTest.show;
import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.xmledit.gadget.Gadget;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditext.mathml.imgtk.MathMLImageToolkit;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Tables: cell placement, table lines and alignment groups. */
class TableLayoutTest {
    /**
     * Wraps content in an mi inside an mtd with the given id, so each cell can be fetched with
     * gadget(view, id).
     */
    private static String cell(String id, String content) {
        return "<mtd id='" + id + "'><mi>" + content + "</mi></mtd>";
    }

    /** The line types (1 dashed, 2 solid) of flat 5-int records, in order. */
    private static List<Integer> types(int[][] lines) {
        List<Integer> types = new ArrayList<Integer>();
        // Only the first row of the array is read, and every fifth int from 0 is a type, so each
        // five-int record yields one entry; a null array gives an empty list.
        for (int i = 0; lines != null && i < lines[0].length; i += 5) {
            types.add(lines[0][i]);
        }
        return types;
    }

    @Test
    void cellsFormColumnsAndRowsWithTheirLines() throws Exception {
        DocumentView view = show(doc(
            "<mtable id='t' rowlines='dashed' columnlines='none solid' frame='solid'"
            + " columnalign='left center right'>"
            + "<mtr>" + cell("a0", "a") + cell("b0", "bbbb") + cell("c0", "c") + "</mtr>"
            + "<mtr>" + cell("a1", "aaaa") + cell("b1", "b") + cell("c1", "cccc") + "</mtr>"
            + "<mtr>" + cell("a2", "a") + cell("b2", "bb") + cell("c2", "c") + "</mtr></mtable>"));
        // cells[i][j] is row i, column j, and the id is the column letter followed by the row
        // digit, so row 2, column 1 is b2.
        Gadget[][] cells = new Gadget[3][3];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                cells[i][j] = gadget(view, "abc".charAt(j) + "" + i);
            }
        }
        for (int i = 1; i < 3; ++i) {
            assertEquals(cells[0][0].x, cells[i][0].x, "left column");
            // A centered cell keeps its midpoint: 2x + width is twice the center, and a delta of 1
            // on that doubled value allows half a pixel of rounding.
            assertEquals(2 * cells[0][1].x + cells[0][1].width,
                         2 * cells[i][1].x + cells[i][1].width, 1, "centered column");
            assertEquals(cells[0][2].x + cells[0][2].width, cells[i][2].x + cells[i][2].width,
                         "right column");
            // Each row's first cell must start no higher than the bottom of the cell above it.
            assertTrue(cells[i][0].y >= cells[i - 1][0].y + cells[i - 1][0].height, "stacked");
        }

        // A fresh TableLayout over the table gadget is run so that its line arrays can be read.
        TableLayout layout = new TableLayout((Mtable) gadget(view, "t"));
        layout.layout();
        // Frame top and bottom, then the two row lines (the last value repeats).
        assertEquals(List.of(2, 2, 1, 1), types(layout.horizontalLines));
        // Frame left and right, then only the second column line.
        assertEquals(List.of(2, 2, 2), types(layout.verticalLines));
        // The third record starts at offset 10, so h[12] is the y of the first row line and v[11]
        // is the second value of the line between columns 1 and 2.
        int[] h = layout.horizontalLines[0], v = layout.verticalLines[0];
        assertTrue(h[12] >= cells[0][0].y + cells[0][0].height && h[12] <= cells[1][0].y);
        assertTrue(v[11] >= cells[0][1].x + cells[0][1].width && v[11] <= cells[0][2].x);
        // The frame's top line is at y 0, and h[7], the y of the second record, puts its bottom
        // line at height - 1.
        assertEquals(0, h[2]);
        assertEquals(layout.height - 1, h[7]);

        // Painted: the frame's top line is solid, the row lines dashed.
        Gadget table = gadget(view, "t");
        Point p = at(table, view.getRootGadget());
        // The whole document is rendered to an image, and p shifts the table's layout coordinates
        // into that image.
        BufferedImage image = new MathMLImageToolkit().doCreateImage(view.getDocument(), null);
        // Ink is measured over a one-pixel-high strip that runs from the line's left x to its
        // right x inclusive.
        int top = ink(image, p.x + h[1], p.y + h[2], h[3] - h[1] + 1, 1);
        int dashed = ink(image, p.x + h[11], p.y + h[12], h[13] - h[11] + 1, 1);
        // The solid top line must be inked over all but at most two pixels of the table width,
        // while the dashed line must cover between a quarter and three quarters of it.
        assertTrue(top > table.width - 3, "solid");
        assertTrue(dashed > table.width / 4 && dashed < table.width * 3 / 4, "dashed");
    }

    @Test
    void alignmentGroupsLineUpAcrossRows() throws Exception {
        // groupalign aligns the three groups of each row right, left and left; each maligngroup
        // opens a group, so 2x or xyzzy, the = signs and the numbers form the groups.
        DocumentView view = show(doc(
            "<mtable id='t' groupalign='{right left left}'>"
            + "<mtr><mtd><mrow><maligngroup/><mn>2</mn><mi id='x0'>x</mi><maligngroup/>"
            + "<mo id='eq0'>=</mo><maligngroup/><mn id='n0'>12.5</mn></mrow></mtd></mtr>"
            + "<mtr><mtd><mrow><maligngroup/><mi id='x1'>xyzzy</mi><maligngroup/>"
            + "<mo id='eq1'>=</mo><maligngroup/><mn id='n1'>3</mn></mrow></mtd></mtr>"
            + "</mtable>"));
        Gadget table = gadget(view, "t");
        Gadget x0 = gadget(view, "x0"), x1 = gadget(view, "x1");
        // Positions are taken relative to the table, so the right-aligned first group must share
        // its right edge across the rows and the other groups their left edges.
        assertEquals(at(x0, table).x + x0.width, at(x1, table).x + x1.width, "right-aligned group");
        assertEquals(at(gadget(view, "eq0"), table).x, at(gadget(view, "eq1"), table).x);
        assertEquals(at(gadget(view, "n0"), table).x, at(gadget(view, "n1"), table).x);
    }
}
