/*
 * Shows a grid of palette buttons read from a MathML pane spec. Clicking a palette button or its
 * label opens a floating window of tool buttons, each drawn as a rendered MathML formula. Clicking
 * a tool runs a recordable command that either replaces the selected MathML element with a copy of
 * the tool's template, or wraps the element into an empty placeholder inside that copy. The
 * constructor loads the palettes. initApp must run before the first palette window is built, and
 * activeEditorChanged supplies the document view that the commands act on. At most one palette
 * window is shown at a time, and focus moves through a runnable posted with invokeLater.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.guiutil.AWTUtil;
import com.obdelio.guiutil.DialogUtil;
import com.obdelio.guiutil.HintLabel;
import com.obdelio.guiutil.IconResource;
import com.obdelio.guiutil.MultiLineJLabel;
import com.obdelio.guiutil.MultiLineLabel;
import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.XMLText;
import com.obdelio.xml.doc.Comment;
import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xml.doc.ProcessingInstruction;
import com.obdelio.xml.doc.Text;
import com.obdelio.xml.doc.TextNode;
import com.obdelio.xml.doc.Traversal;
import com.obdelio.xml.doc.Tree;
import com.obdelio.xml.load.DocumentLoader;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.resolve.XMLCatalogs;
import com.obdelio.xml.validate.DocumentType;
import com.obdelio.xml.validate.DocumentTypeUtil;
import com.obdelio.xml.validate.ElementType;
import com.obdelio.xml.validate.Field;
import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.edit.Commands;
import com.obdelio.xmledit.edit.ElementEditor;
import com.obdelio.xmledit.edit.MarkManager;
import com.obdelio.xmledit.edit.NodeMark;
import com.obdelio.xmledit.edit.TextLocation;
import com.obdelio.xmledit.styledgadget.FontSpec;
import com.obdelio.xmledit.styledgadget.Style;
import com.obdelio.xmledit.styledview.StyledViewFactory;
import com.obdelio.xmledit.view.DocumentPane;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.kit.App;
import com.obdelio.xmleditapp.kit.AppPane;
import com.obdelio.xmleditext.mathml.Constants;
import com.obdelio.xmleditext.mathml.imgtk.MathMLImageToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXParseException;

/**
 * The MathML pane.
 */
public final class MathMLPane extends JScrollPane implements AppPane
{
    /**
     * Set by loadPalettes as a side effect, even when loading then throws. ToolNormalizer later
     * receives it as its base.
     */
    private URL palettesURL;
    /**
     * Runs on each palette only when that palette's window is first built, so one bad palette
     * spoils only its own window.
     */
    private ToolNormalizer toolNormalizer;
    /**
     * Created by the first createToolIcon call and reused for every tool icon after that.
     */
    private MathMLImageToolkit imageToolkit;
    /**
     * True when the toolkit had no styled view factory; from then on every icon is the fallback
     * image.
     */
    private boolean brokenImageToolkit;
    /**
     * One shared command instance; prepare resets its parameters on every call.
     */
    private ReplaceOrWrapCmd replaceOrWrapCmd;
    /**
     * Null when loading failed; the pane then shows only an error label, and most of the fields
     * below stay null.
     */
    private Palette[] palettes;
    private ButtonPane buttonPane;
    /**
     * Parallel to palettes and filled lazily by showPalette. ReplaceOrWrapCmd.prepare rejects a
     * palette index whose window was never built.
     */
    private PaletteWindow[] paletteWindows;
    /**
     * Built by the first PalettePane and shared by all later ones.
     */
    private String paletteHint;

    private String label;
    private Icon icon;
    private String helpId;

    /**
     * Set by initApp; PaletteWindow needs its host component to find an owner window.
     */
    private App app;
    private String id;
    /**
     * Set by activeEditorChanged and possibly null, in which case tool clicks only close the
     * palette.
     */
    private DocumentView documentView;
    /**
     * Non-null exactly while a palette window is shown; showPalette refuses to open another one
     * until hidePalette clears it.
     */
    private PaletteWindow displayedPaletteWindow;
    /**
     * Added to a window when it is shown and removed before it is hidden.
     */
    private AutoHidePalette autoHidePalette;
    /**
     * One shared runnable; a new request overwrites the pending target before it runs.
     */
    private FocusTransferHelper focusTransferHelper;

    /**
     * On a load failure, this shows a red error label as the viewport view and returns early.
     * Because of that, the normalizer, window array, command registration and buttonPane are never
     * created, which is why setEnabled checks buttonPane for null.
     */
    public MathMLPane()
    {
        // Zero is the "not yet computed" marker. The static sizes are scaled once through
        // AWTUtil.px and then shared by every layout and scroll increment.
        if (GRID_UNIT == 0) {
            // First call.

            GRID_UNIT = AWTUtil.px(16);
            GRID_PAD  = AWTUtil.px(4);
        }

        String loadError = null;
        // Reset explicitly so that an exception thrown by loadPalettes leaves palettes null for
        // the check below.
        palettes = null;

        try {
            palettes = loadPalettes();
        } catch (SAXParseException ex) {
            // A parse error is formatted with its position by DocumentLoader. Any other exception
            // is reduced to its reason text.
            loadError = DocumentLoader.format(ex);
        } catch (Exception ex) {
            // For example MalformedURLException.
            loadError = ThrowableUtil.reason(ex);
        }

        // Reached when no palettes were obtained. The spec location and the error text both appear
        // in the message.
        if (palettes == null) {
            MultiLineLabel label = new MultiLineLabel(Msg.msg(
                "MP.cannotLoadPalettes",
                PANE_SPEC_LOCATION, loadError));
            configureErrorLabel(label);
            getViewport().setView(label);
            return;
        }

        // Must come after loadPalettes, because palettesURL is only assigned there.
        toolNormalizer = new ToolNormalizer(palettesURL);

        imageToolkit = null;
        // Sized like palettes but left empty; windows are built on demand.
        paletteWindows = new PaletteWindow[palettes.length];
        autoHidePalette = new AutoHidePalette();
        focusTransferHelper = new FocusTransferHelper();

        replaceOrWrapCmd = new ReplaceOrWrapCmd();
        // Registering under a name makes the command reachable by name, in addition to the direct
        // calls in replaceOrWrap.
        Commands.register("{MathMLPane}replaceOrWrap", replaceOrWrapCmd);

        DialogUtil.configureScrollPane(this);

        buttonPane = new ButtonPane(palettes);
        getViewport().setView(buttonPane);
    }

    //////////////////////////////////////////////////////////////////////

    private static final String PANE_SPEC_LOCATION = "mathml-config:common/pane/mathml.pane";

    /**
     * Cell size and gap used by both grid layouts and by PalettePane's scroll increments; lazily
     * scaled by the first constructor.
     */
    private static int GRID_UNIT = 0;
    private static int GRID_PAD = 0;

    private static final Color BUTTON_FOREGROUND   = new Color(0, 0, 128);
    private static final Color BUTTON_BACKGROUND   = Color.white;

    /**
     * Alpha zero makes the rendered formula's background fully transparent, so the white button
     * background shows through.
     */
    private static final Color BUTTON_TRANSPARENT_BACKGROUND =
        new Color(255, 255, 255, 0);

    // Title in the palette window.
    private static final Color TITLE_BACKGROUND = new Color(224, 224, 255);

    /**
     * Client property key for an int[3] holding {palette, section, tool} indices.
     */
    private static final String BUTTON_INDEX = "BUTTON_INDEX";
    /**
     * Client property key for the template Element a tool inserts; showPalette and prepare read it
     * back from the button.
     */
    private static final String REPLACEMENT_ELEMENT = "REPLACEMENT_ELEMENT";

    /**
     * Shared by the pane-wide load error and by a single palette's normalization error.
     */
    private static void configureErrorLabel(MultiLineLabel label)
    {
        label.setBackground(BUTTON_BACKGROUND);
        label.setForeground(Color.red);

        // Derives a bold italic variant of the shared multi-line label font.
        Font font = AWTUtil.pxDeriveFont(MultiLineJLabel.getLabelFont(),
                                         Font.BOLD | Font.ITALIC, 0);
        label.setFont(font);
    }

    private final Palette[] loadPalettes()
        throws Exception
    {
        // Assigned before the load call, so the field holds the resolved URL even when load
        // throws. All exceptions propagate to the constructor.
        palettesURL = XMLCatalogs.resolveURI(PANE_SPEC_LOCATION, null);

        PalettesLoader loader = new PalettesLoader();
        return loader.load(palettesURL);
    }

    //////////////////////////////////////////////////////////////////////
    // Events

    private final class PalettePane extends JPanel
        implements Scrollable, ActionListener
    {
        /**
         * Both sectionPanes and toolButtons are null when normalization failed, and callers test
         * for that. toolButtons is indexed [section][tool], matching palette.sections and the
         * BUTTON_INDEX triple.
         */
        public final JPanel[] sectionPanes;
        public final JButton[][] toolButtons;

        /**
         * Normalizes the palette first. On failure, the pane holds just an error label. On
         * success, it stacks a title and a button grid for each section, then one hint label, in a
         * single grid bag column.
         */
        public PalettePane(Palette palette, int paletteIndex)
        {
            Exception paletteException = null;

            try {
                // Any exception is caught here, so a broken palette shows its error inside its own
                // window instead of failing the whole pane.
                toolNormalizer.normalize(palette);
            } catch (Exception ex) {
                paletteException = ex;
            }

            if (paletteException != null) {
                sectionPanes = null;
                toolButtons = null;

                MultiLineLabel label =
                    new MultiLineLabel(ThrowableUtil.reason(paletteException));
                configureErrorLabel(label);

                setLayout(new BorderLayout());
                add(label, BorderLayout.CENTER);
                return;
            }

            setBackground(BUTTON_BACKGROUND);

            Section[] sections = palette.sections;

            int nsections = sections.length;
            sectionPanes = new JPanel[nsections];
            toolButtons  = new JButton[nsections][];

            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets.top   = 4;
            constraints.insets.left   = 4;
            constraints.insets.right  = 4;
            // The same constraints object is reused for every row; only the fields changed before
            // each add differ.
            constraints.anchor = GridBagConstraints.WEST;

            constraints.gridx = 0;
            // Starts at -1 so the first increment puts the first title on row 0. Each section
            // takes two rows, so with 2 sections the rows are 0 to 3 and the hint lands on row 4.
            constraints.gridy = -1;

            Font titleLabelFont = AWTUtil.pxDeriveFont(getFont(), Font.BOLD, 0);

            for (int i = 0; i < nsections; ++i) {
                Section section = sections[i];

                JLabel titleLabel = new JLabel(section.title);
                titleLabel.setBorder(DialogUtil.pxEmptyBorder(2, 2, 2, 2));
                titleLabel.setOpaque(true);
                titleLabel.setBackground(TITLE_BACKGROUND);
                titleLabel.setForeground(BUTTON_FOREGROUND);
                titleLabel.setFont(titleLabelFont);

                ++constraints.gridy;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 0.0;
                constraints.weighty = 0.0;
                // Titles fill horizontally but take no extra space.
                add(titleLabel, DialogUtil.px(constraints));

                // Each section gets its own grid flow layout built from the shared cell size and
                // gap. getScrollableTracksViewportWidth later sets its column count.
                JPanel sectionPane = new JPanel(new GridFlowLayout(
                                           3,
                                           GRID_UNIT, GRID_UNIT, GRID_PAD, GRID_PAD));
                sectionPanes[i] = sectionPane;

                sectionPane.setBackground(BUTTON_BACKGROUND);

                ++constraints.gridy;
                constraints.fill = GridBagConstraints.BOTH;
                constraints.weightx = 1.0;
                constraints.weighty = 1.0;
                // A weight of 1.0 lets the button grids, not the titles, absorb extra window
                // space.
                add(sectionPane, DialogUtil.px(constraints));

                Tool[] tools = section.tools;
                int ntools = tools.length;
                JButton[] sectionButtons = new JButton[ntools];
                toolButtons[i] = sectionButtons;

                for (int j = 0; j < ntools; ++j) {
                    // The indices are stored on the button so a click can be mapped back to its
                    // tool.
                    JButton toolButton = createToolButton(tools[j],
                                                          paletteIndex, i, j);
                    sectionButtons[j] = toolButton;
                    sectionPane.add(toolButton);
                }
            }

            // Four message lines, each with the same marker prefix and separated by newlines. The
            // result is cached in the outer field.
            if (paletteHint == null) {
                StringBuilder buf = new StringBuilder();
                buf.append("\u2022 ");
                buf.append(Msg.msg("MP.paletteHint1"));
                buf.append('\n');
                buf.append("\u2022 ");
                buf.append(Msg.msg("MP.paletteHint2"));
                buf.append('\n');
                buf.append("\u2022 ");
                buf.append(Msg.msg("MP.paletteHint3"));
                buf.append('\n');
                buf.append("\u2022 ");
                buf.append(Msg.msg("MP.paletteHint4"));
                paletteHint = buf.toString();
            }

            HintLabel hintLabel = new HintLabel(paletteHint);
            hintLabel.setBackground(BUTTON_BACKGROUND);

            ++constraints.gridy;
            constraints.fill = GridBagConstraints.NONE;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            // These inset changes affect only the hint, since it is the last component added with
            // these constraints.
            constraints.insets.top = 16;
            constraints.insets.bottom = 4;
            add(hintLabel, DialogUtil.px(constraints));
        }

        /**
         * The icon is the rendered template. The tooltip is HTML: the escaped tool tip with
         * newlines turned into breaks, followed by a pre block with the escaped, formatted markup
         * of the template.
         */
        private JButton createToolButton(Tool tool,
            int paletteIndex, int sectionIndex, int toolIndex)
        {
            JButton b = new JButton(createToolIcon(tool.mathElement));

            {
                StringBuilder buf = new StringBuilder("<html>");

                if (tool.toolTip != null) {
                    // Escaping comes first so the <br> tags inserted next stay markup rather than
                    // text.
                    String s = XMLText.escapeXML(tool.toolTip);

                    if (s.indexOf('\n') >= 0) {
                        s = StringUtil.replaceAll(s, "\n", "<br>");
                    }

                    buf.append(s);
                }

                buf.append("\n<pre>\n");
                buf.append(XMLText.escapeXML(tool.formattedMathElement));
                buf.append("</pre>\n");

                b.setToolTipText(buf.toString());
            }

            b.setBorder(DialogUtil.pxLineBorder(BUTTON_FOREGROUND, 1));
            b.setMargin(DialogUtil.pxInsets(1, 1, 1, 1));
            // With no filled content area, only the line border and the formula icon are drawn.
            b.setContentAreaFilled(false);

            b.setBackground(BUTTON_BACKGROUND);
            b.setForeground(BUTTON_FOREGROUND);

            b.addActionListener(this);
            // Order matters: actionPerformed reads [0] as palette, [1] as section and [2] as tool.
            b.putClientProperty(BUTTON_INDEX, new int[] {
                                                    paletteIndex,
                                                    sectionIndex,
                                                    toolIndex});
            // The template itself is stored, not a copy. copyTemplate copies it before anything
            // reaches the document.
            b.putClientProperty(REPLACEMENT_ELEMENT, tool.mathElement);

            return b;
        }

        //////////////////////////////////////////////////////////////////////
        // Scrollable

        public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction)
        {
            // One scroll step is one grid cell plus its gap; a block step is two.
            return GRID_UNIT + GRID_PAD;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction)
        {
            return 2 * (GRID_UNIT + GRID_PAD);
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }

        /**
         * Besides answering the query, this recomputes each section grid's column count from the
         * viewport width. Returning true keeps the pane as wide as the viewport, so buttons reflow
         * instead of scrolling sideways. In the error state, it returns false so the label keeps
         * its natural width.
         */
        public boolean getScrollableTracksViewportWidth()
        {
            if (sectionPanes == null) {
                // show error message
                return false;
             } else {
                // Prevents horizontal scrolling and forces reflow.
                Container parent = getParent();

                if (parent instanceof JViewport) {
                    int w = ((JViewport)parent).getWidth();
                    // Removes the 4-pixel left and right insets given to each section pane.
                    w -= AWTUtil.px(8);

                    for (JPanel pane : sectionPanes) {
                        GridFlowLayout layout =
                            (GridFlowLayout)pane.getLayout();
                        layout.setPreferredColumnCount(pane, w);
                    }
                    return true;
                }

                return false;
            }
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
         }

        //////////////////////////////////////////////////////////////////////
        // ActionListener

        public void actionPerformed(ActionEvent ev)
        {
            // Without an active document view, the click just closes the palette.
            if (documentView != null) {
                JButton b = (JButton)ev.getSource();
                int[] buttonIndices = (int[])b.getClientProperty(BUTTON_INDEX);

                boolean wrap = false;
                boolean wrapUseLast = false;

                // Wrapping is chosen only when the modifiers carry a button-1 bit. Ctrl or Meta
                // means wrap into the first placeholder, and Shift means wrap into the last. For
                // example, Shift-click on tool 2 of section 1 in palette 0 gives wrap=true and
                // wrapUseLast=true, producing the command "[wrapUseLast]0 1 2".
                int modif = ev.getModifiers();

                if ((modif & (InputEvent.BUTTON1_MASK |
                              InputEvent.BUTTON1_DOWN_MASK)) != 0) {
                    if ((modif & (InputEvent.CTRL_MASK |
                                  InputEvent.META_MASK)) != 0) {
                        wrap = true;
                    } else if ((modif & InputEvent.SHIFT_MASK) != 0) {
                        wrap = true;
                        wrapUseLast = true;
                    }
                }

                replaceOrWrap(documentView, wrap, wrapUseLast,
                              buttonIndices[0], buttonIndices[1], buttonIndices[2]);
            }

            // Runs whether or not the command succeeded, and hands focus back to the document.
            hidePalette();
        }
    }

    private final class ButtonPane extends JPanel
        implements Scrollable, ActionListener, MouseListener
    {
        /**
         * Three arrays parallel to palettes. The outer setEnabled toggles the buttons and labels
         * together.
         */
        public final JPanel[] buttonBoxes;
        public final JButton[] buttons;
        public final MultiLineLabel[] buttonLabels;

        public ButtonPane(Palette[] palettes)
        {
            // Uses the same grid flow layout parameters as the section grids inside palette
            // windows.
            super(new GridFlowLayout(
                      3,
                      GRID_UNIT, GRID_UNIT, GRID_PAD, GRID_PAD));
            setBorder(DialogUtil.pxEmptyBorder(4, 4, 4, 4));
            setBackground(Color.white);

            int npalettes = palettes.length;
            buttonBoxes = new JPanel[npalettes];
            buttons = new JButton[npalettes];
            buttonLabels = new MultiLineLabel[npalettes];

            Font labelFont = AWTUtil.pxDeriveFont(MathMLPane.this.getFont(),
                                                  Font.BOLD, -2);

            for (int i = 0; i < npalettes; ++i) {
                Palette palette = palettes[i];

                JPanel buttonBox = new JPanel(new BorderLayout());
                buttonBoxes[i] = buttonBox;
                buttonBox.setBorder(DialogUtil.pxLineBorder(BUTTON_FOREGROUND, 1));
                buttonBox.setBackground(BUTTON_BACKGROUND);

                JButton b = new JButton(palette.icon);
                buttons[i] = b;
                // Using the same image when disabled keeps the palette icon unchanged while the
                // pane is disabled.
                b.setDisabledIcon(palette.icon);

                DialogUtil.setIconic(b);
                b.setContentAreaFilled(false);

                b.setForeground(BUTTON_FOREGROUND);
                b.setBackground(BUTTON_BACKGROUND);

                int gap = AWTUtil.px(2);
                b.setBorder(new MenuButtonBorder(gap, gap));
                b.addActionListener(this);
                // The palette index travels as a decimal string in the action command and is
                // parsed back in actionPerformed.
                b.setActionCommand(Integer.toString(i));

                buttonBox.add(b, BorderLayout.CENTER);

                // The label also records its palette index, so clicking the caption opens the
                // palette just as the button does.
                ButtonLabel buttonLabel = new ButtonLabel(palette.label, i);
                buttonLabels[i] = buttonLabel;
                buttonLabel.setFont(labelFont);
                buttonLabel.setForeground(BUTTON_FOREGROUND);
                buttonLabel.setBackground(BUTTON_BACKGROUND);

                buttonLabel.addMouseListener(this);
                buttonBox.add(buttonLabel, BorderLayout.SOUTH);

                add(buttonBox);
            }
        }

        //////////////////////////////////////////////////////////////////////
        // Scrollable

        public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction)
        {
            // Scroll steps follow the cell size the layout last computed plus its gap, so one step
            // moves exactly one cell in the given direction.
            GridFlowLayout layout = (GridFlowLayout)getLayout();

            if (orientation == SwingConstants.HORIZONTAL) {
                return layout.getLastComputedCellWidth() + layout.getHgap();
            } else { // orientation == SwingConstants.VERTICAL
                return layout.getLastComputedCellHeight() + layout.getVgap();
            }
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction)
        {
            return 2 * getScrollableUnitIncrement(visibleRect,
                                                  orientation,
                                                  direction);
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }

        /**
         * Sets the column count from the full viewport width and returns true, so the palette
         * buttons wrap to the pane width instead of scrolling horizontally.
         */
        public boolean getScrollableTracksViewportWidth()
        {
            // Prevents horizontal scrolling and forces reflow.
            Container parent = getParent();

            if (parent instanceof JViewport) {
                int w = ((JViewport)parent).getWidth();
                ((GridFlowLayout)getLayout()).setPreferredColumnCount(this, w);
                return true;
            }

            return false;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
         }

        //////////////////////////////////////////////////////////////////////
        // ActionListener

        public void actionPerformed(ActionEvent ev)
        {
            String arg = ev.getActionCommand();
            // showPalette ignores this while another palette window is shown.
            showPalette(Integer.parseInt(arg));
        }

        //////////////////////////////////////////////////////////////////////
        // MouseListener

        public void mouseClicked(MouseEvent ev)
        {
            // Only a single click with button 1 counts. The enabled check keeps a disabled pane
            // from opening palettes through the labels.
            if (ev.getClickCount() == 1 &&
                (ev.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                ButtonLabel buttonLabel = (ButtonLabel)ev.getComponent();

                if (buttonLabel.isEnabled()) {
                    showPalette(buttonLabel.paletteIndex);
                }
            }
        }

        public void mousePressed(MouseEvent ev)
        {
            // Empty.
        }

        public void mouseReleased(MouseEvent ev)
        {
            // Empty.
        }

        public void mouseEntered(MouseEvent ev)
        {
            // Empty.
        }

        public void mouseExited(MouseEvent ev)
        {
            // Empty.
        }
    }

    private final class PaletteWindow extends JWindow
        implements ActionListener, MouseListener, MouseMotionListener
    {
        /**
         * The close button also serves as the fallback focus target in showPalette.
         */
        public final PalettePane palettePane;
        public final JButton closeButton;
        public final JLabel resizeHandle;

        /**
         * Set only by presses on the resize handle, the only component this listens to. dragX and
         * dragY hold the last screen position used for a resize step.
         */
        private boolean dragging;
        private int dragX;
        private int dragY;

        public PaletteWindow(Palette palette, int index)
        {
            // The owner comes from the app's host component, so initApp must have run before the
            // first palette is opened.
            super((Window)DialogUtil.getDialogOwner(app.getHostComponent()));

            // Static sizes, scaled once and shared by every palette window.
            if (PALETTE_MIN_SIZE == null) {
                PALETTE_MIN_SIZE = DialogUtil.pxDimension(50, 50);
                PALETTE_MAX_SIZE = DialogUtil.pxDimension(600, 400);
            }
            setMinimumSize(PALETTE_MIN_SIZE);

            JPanel contentPane = (JPanel)getContentPane();
            contentPane.setLayout(new GridBagLayout());

            {
                Color c = contentPane.getBackground().darker();

                contentPane.setBorder(BorderFactory.createCompoundBorder(
                                          DialogUtil.pxLineBorder(c, 1),
                                          DialogUtil.pxEmptyBorder(1, 1, 1, 1)));
            }

            // Escape anywhere in the window reaches actionPerformed, which hides the palette.
            contentPane.registerKeyboardAction(
                this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            GridBagConstraints gbc = new GridBagConstraints();

            // row 0 cols 0 1

            palettePane = new PalettePane(palette, index);
            // Wrapped in its own scroll pane, which spans both columns of row 0.
            JScrollPane scrollPane = DialogUtil.createScrollPane(palettePane);
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = 2;
            gbc.anchor = GridBagConstraints.WEST;
            contentPane.add(scrollPane, DialogUtil.px(gbc));

            {
                // Clamp the preferred size of the scroll pane.
                Dimension d = scrollPane.getPreferredSize();

                // For example, a preferred size of 700 by 30 becomes 600 by 50 in the scaled
                // units. Only the initial preferred size is capped; dragging the handle later can
                // exceed the maximum, since mouseDragged enforces only the minimum.
                if (d.width < PALETTE_MIN_SIZE.width) {
                    d.width = PALETTE_MIN_SIZE.width;
                } else if (d.width > PALETTE_MAX_SIZE.width) {
                    d.width = PALETTE_MAX_SIZE.width;
                }

                if (d.height < PALETTE_MIN_SIZE.height) {
                    d.height = PALETTE_MIN_SIZE.height;
                } else if (d.height > PALETTE_MAX_SIZE.height) {
                    d.height = PALETTE_MAX_SIZE.height;
                }

                scrollPane.setPreferredSize(d);
            }

            // row 1 col 0
            IconResource closeIcon = new IconResource(MathMLPane.class,
                                                      "closeButton.png",
                                                      contentPane.getBackground().darker(),
                                                      null);
            // Clicking it hides the palette through actionPerformed.
            closeButton = new JButton(closeIcon);
            closeButton.setDisabledIcon(closeIcon);
            closeButton.setContentAreaFilled(false);
            closeButton.setBorder(null);
            closeButton.setToolTipText(Msg.msg("MP.closePalette"));
            closeButton.addActionListener(this);

            gbc.gridy++; // row 1
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            contentPane.add(closeButton, DialogUtil.px(gbc));

            // row 1 col 1
            IconResource resizeHandleIcon = new IconResource(MathMLPane.class,
                "resizeHandle.png", contentPane.getBackground().darker(), null);
            resizeHandle = new JLabel(resizeHandleIcon);
            resizeHandle.setOpaque(false);
            resizeHandle.setBorder(null);
            // The south-east resize cursor signals that dragging the handle resizes from the
            // bottom-right corner.
            resizeHandle.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            resizeHandle.setToolTipText(Msg.msg("MP.resizePalette"));
            resizeHandle.addMouseListener(this);
            resizeHandle.addMouseMotionListener(this);

            gbc.gridx++; // col 1
            gbc.anchor = GridBagConstraints.EAST;
            contentPane.add(resizeHandle, DialogUtil.px(gbc));

            // Packing sets the window size from the clamped preferred size; showPalette reads that
            // size to position the window.
            pack();
        }

        //////////////////////////////////////////////////////////////////////
        // ActionListener

        public void actionPerformed(ActionEvent ev)
        {
            hidePalette();
        }

        //////////////////////////////////////////////////////////////////////
        // MouseListener

        public void mousePressed(MouseEvent ev)
        {
            // Screen coordinates are used because the handle itself moves as the window grows,
            // which would skew coordinates relative to the component.
            dragging = true;
            dragX = ev.getXOnScreen();
            dragY = ev.getYOnScreen();
        }

        //////////////////////////////////////////////////////////////////////
        // MouseMotionListener

        public void mouseDragged(MouseEvent ev)
        {
            if (dragging) {
                int x = ev.getXOnScreen();
                int y = ev.getYOnScreen();

                int offsetX = x - dragX;
                int offsetY = y - dragY;

                // Moves of 2 pixels or less are ignored, and the anchor is not updated, so small
                // moves accumulate. Dragging from (100,100) to (102,101) does nothing. Continuing
                // to (103,101) grows the window by 3 pixels wide and 1 pixel high, and moves the
                // anchor to (103,101).
                if (Math.abs(offsetX) > 2 || Math.abs(offsetY) > 2) {
                    dragX = x;
                    dragY = y;

                    int w = getWidth();
                    int h = getHeight();

                    w += offsetX;
                    // Width and height are clamped only from below.
                    if (w < PALETTE_MIN_SIZE.width) {
                        w = PALETTE_MIN_SIZE.width;
                    }

                    h += offsetY;
                    if (h < PALETTE_MIN_SIZE.height) {
                        h = PALETTE_MIN_SIZE.height;
                    }

                    // Skips setSize and validate when clamping left the size unchanged.
                    if (w != getWidth() || h != getHeight()) {
                        setSize(w, h);
                        validate();
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent ev)
        {
            dragging = false;
            // -1 marks that no drag is in progress.
            dragX = dragY = -1;
        }

        //////////////////////////////////////////////////////////////////////
        // Unused

        public void mouseClicked(MouseEvent ev)
        {
            // Empty.
        }

        public void mouseEntered(MouseEvent ev)
        {
            // Empty.
        }

        public void mouseExited(MouseEvent ev)
        {
            // Empty.
        }

        public void mouseMoved(MouseEvent ev)
        {
            // Empty.
        }
    }

    /**
     * Lazily scaled in the first PaletteWindow constructor.
     */
    private static Dimension PALETTE_MIN_SIZE = null;
    private static Dimension PALETTE_MAX_SIZE = null;

    /**
     * The ReplaceOrWrap command.
     */
    private final class ReplaceOrWrapCmd extends RecordableCommand
        implements Traversal.Handler
    {
        // Command parameters.

        private int paletteIndex;
        /**
         * The palette, section and tool indices are parsed from the command string and are -1
         * until prepare succeeds.
         */
        private int sectionIndex;
        private int toolIndex;

        // Command state.

        private Element replacedElement;
        /**
         * [0] is wrap and [1] is wrapUseLast. getReplacedElement fills them from the selection,
         * and a prefix in the command can then override them.
         */
        private boolean[] details = new boolean[2];

        /**
         * The template taken from the tool button; only copies of it reach the document.
         */
        private Element replacementElement;
        /**
         * Lazily filled cache, built from the document type of the first element it is asked about
         * and reused afterwards.
         */
        private Map<Name, Name> placeholderCompatible;

        /**
         * Checks, in order: an eligible element with a parent, a non-null command, an optional
         * wrap prefix, three integer indices, an existing window and button, a template, and
         * canReplace. Any failure clears replacedElement and returns false. doExecute relies on
         * the replacedElement left by a successful call.
         */
        public boolean prepare(DocumentView docView, String command,
                               int modifiers, int position)
        {
            toolIndex = sectionIndex = paletteIndex = -1;
            replacementElement = null;

            // This also fills details from the dot and mark, which applies when the command
            // carries no prefix.
            replacedElement = getReplacedElement(docView, details);

            if (replacedElement == null) {
                return false;
            }

            Element parentElement = replacedElement.getParentElement();

            if (parentElement == null) {
                replacedElement = null;
                return false;
            }

            if (command == null) {
                // Just in case.
                replacedElement = null;
                return false;
            }

            // A prefix overrides what the selection implied. "[wrapUseLast]0 2 5" sets wrap and
            // wrapUseLast, leaving "0 2 5". Without a prefix, a non-empty text range still causes
            // a wrap.
            if (command.startsWith("[wrapUseFirst]")) {
                details[0] = true; // wrap
                details[1] = false; // wrapUseLast
                command = command.substring("[wrapUseFirst]".length()).trim();
            } else if (command.startsWith("[wrapUseLast]")) {
                details[0] = true; // wrap
                details[1] = true; // wrapUseLast
                command = command.substring("[wrapUseLast]".length()).trim();
            }

            // Exactly three whitespace-separated integers are expected.
            String[] args = StringUtil.split(command);

            if (args.length != 3) {
                // Just in case.
                replacedElement = null;
                return false;
            }

            try {
                paletteIndex = Integer.parseInt(args[0]);
                sectionIndex = Integer.parseInt(args[1]);
                toolIndex    = Integer.parseInt(args[2]);
            } catch (NumberFormatException ex) {
                // Just in case.
                replacedElement = null;
                return false;
            }

            if (paletteIndex < 0 || paletteIndex >= paletteWindows.length) {
                replacedElement = null;
                return false;
            }

            // The window exists only once the palette has been opened, because the buttons and
            // templates are built with it.
            PaletteWindow window = paletteWindows[paletteIndex];

            if (window == null) {
                replacedElement = null;
                return false;
            }

            JButton[][] paletteButtons = window.palettePane.toolButtons;

            if (sectionIndex < 0 || sectionIndex >= paletteButtons.length) {
                replacedElement = null;
                return false;
            }

            JButton[] sectionButtons = paletteButtons[sectionIndex];

            if (toolIndex < 0 || toolIndex >= sectionButtons.length) {
                replacedElement = null;
                return false;
            }

            JButton toolButton = sectionButtons[toolIndex];
            replacementElement =
               (Element)toolButton.getClientProperty(REPLACEMENT_ELEMENT);

            if (replacementElement == null) {
                // Just in case.
                replacedElement = null;
                return false;
            }

            ElementEditor elementEditor = docView.getElementEditor();
            // The editor is pointed at the parent before canReplace. Passing replacedElement twice
            // as the range checks replacing that single child with the template.
            elementEditor.editElement(parentElement);

            if (!elementEditor.canReplace(replacedElement,
                                          replacedElement,
                                          replacementElement)) {
                replacedElement = null;
                return false;
            }

            return true;
        }

        /**
         * Assumes a successful prepare. It replaces the element with a fresh template copy,
         * records an undoable, replayable step, and leaves the new element selected with the caret
         * inside it.
         */
        protected Object doExecute(DocumentView docView, String command,
                                   int modifiers, int position)
        {
            Element parentElement = replacedElement.getParentElement();
            ElementEditor elementEditor = docView.getElementEditor();
            elementEditor.editElement(parentElement);

            MarkManager markManager = docView.getMarkManager();
            // All mark changes up to endMark are grouped into one update.
            markManager.beginMark();

            // A new copy is made on every execution, so the stored template is never inserted
            // itself.
            Element replacementElement =
                copyTemplate(this.replacementElement, replacedElement, details);

            elementEditor.replace(replacedElement,
                                  replacedElement,
                                  replacementElement);

            // Cleared so the command keeps no reference to the removed element.
            replacedElement = null;

            String description = Msg.msg("MP.editMath");
            docView.describeUndo(description);
            // The command string is recorded, so the same step can be replayed through prepare.
            docView.addToCommandHistory(this, command, description);

            // Dropping the second selection end and the text mark leaves the selection covering
            // exactly the new element.
            markManager.remove("SELECTED2");
            markManager.remove("MARK");

            markManager.set("SELECTED", replacementElement);
            docView.moveDotInto(replacementElement);

            markManager.endMark();
            return null;
        }

        /**
         * Without wrap, this returns a plain copy. With wrap, it finds the first empty mi or mn in
         * the copy, or the last one when wrapUseLast is set. If the replaced element's name is in
         * the compatible set, it swaps that placeholder for a copy of the replaced element. For
         * example, a template msqrt holding an empty mi, with an mfrac selected, gives msqrt
         * containing that mfrac.
         */
        private Element copyTemplate(Element templateElement,
            Element replacedElement, boolean[] details)
        {
            Element copy = copyElement(templateElement);

            boolean wrap = details[0];
            boolean wrapUseLast = details[1];

            if (!wrap) {
                return copy;
            }

            // Now, go find the placeholder.
            Element placeholder = null;

            if (wrapUseLast) {
                placeholder = (Element)Traversal.traverseBackwards(copy, this);
            } else {
                placeholder = (Element)Traversal.traverse(copy, this);
            }

            if (placeholder == null) {
                // With no empty placeholder, wrapping degrades to a plain replacement.
                return copy;
            }

            Tree parent = placeholder.getParent();

            if (parent == null) {
                // A placeholder without a parent cannot be swapped, so the plain copy is returned.
                return copy;
            }

            Map<Name, Name> compatible =
                getPlaceholderCompatible(replacedElement);

            if (compatible.containsKey(replacedElement.getName())) {
                // Uses a copy because the original element is removed by the replace call in
                // doExecute.
                parent.replaceChild(placeholder, copyElement(replacedElement));
            }

            return copy;
        }

        // Copies the element and strips all its properties.

        private Element copyElement(Element element)
        {
            Element copy = (Element)element.copy();
            copy.removeProperties(Node.ALL_PROPERTIES, true);

            return copy;
        }

        /**
         * Builds a throwaway document holding a math element, an msqrt and an mi with an empty
         * text. It asks the document type for msqrt's element type and collects its child field
         * names. The result decides which element names may be moved into a placeholder.
         */
        private Map<Name, Name> getPlaceholderCompatible(Element replaced)
        {
            if (placeholderCompatible == null) {
                // An identity map, so lookups match only the same Name instance. This follows the
                // == name comparisons in enterElement.
                placeholderCompatible = new IdentityHashMap<Name, Name>();

                DocumentType docType = DocumentTypeUtil.getDocumentType(replaced);

                // Without a document type, the cached set stays empty, so wrapping never inserts
                // the replaced element.
                if (docType != null) {
                    Document holderDoc = new Document();

                    Element math = new Element(Constants.MATH);
                    holderDoc.appendChild(math);

                    Element msqrt = new Element(Constants.MSQRT);
                    math.appendChild(msqrt);

                    Element placeholder = new Element(Constants.MI);
                    msqrt.appendChild(placeholder);
                    placeholder.appendChild(new Text());

                    ElementType etype = docType.getElementType(msqrt);

                    if (etype != null) {
                        Field[] childFields = etype.getChildElementFields();

                        for (int i = 0; i < childFields.length; ++i) {
                            Field f = childFields[i];
                            Name placeholderName = f.getFieldName();

                            if (placeholderName != null) {
                                // The key is stored as its own value, so the map is used as a set.
                                placeholderCompatible.put(placeholderName, placeholderName);
                            }
                        }
                    }
                }
            }

            return placeholderCompatible;
        }

        //////////////////////////////////////////////////////////////////////
        // Handler

        public Object enterElement(Element element)
        {
            // Matches an mi or mn whose text is empty but not null. Text "" gives a placeholder,
            // while "x" or null does not. The returned element is the result copyTemplate casts.
            Name elementName = element.getName();

            if (elementName == Constants.MI ||
                elementName == Constants.MN) {
                String text = element.getText();

                if (text != null && text.length() == 0) {
                    return element;
                }
            }

            return null;
        }

        public Object processText(Text node)
        {
            // The remaining callbacks return null, so only elements can be matched.
            return null;
        }

        public Object leaveElement(Element element)
        {
            return null;
        }

        public Object processPI(ProcessingInstruction pi)
        {
            return null;
        }

        public Object processComment(Comment comment)
        {
            return null;
        }
    }

    /**
     * Registered only while a palette window is shown.
     */
    private final class AutoHidePalette
        implements WindowFocusListener
    {
        public AutoHidePalette()
        {
        }

        //////////////////////////////////////////////////////////////////////
        // WindowFocusListener

        public void windowGainedFocus(WindowEvent ev)
        {
            // Empty.
        }

        public void windowLostFocus(WindowEvent ev)
        {
            // Sometimes the opposite Window is null.

            if (ev.getOppositeWindow() != null) {
                // Focus moving to any other known window, including the main one, closes the
                // palette.
                hidePalette();
            }
        }
    }

    /**
     * Runs through invokeLater so the focus request happens after pending window show and hide
     * events. The target is cleared after use, so a second queued run does nothing.
     */
    private static final class FocusTransferHelper implements Runnable
    {
        public Component focusComponent;

        public FocusTransferHelper()
        {
        }

        //////////////////////////////////////////////////////////////////////
        // Runnable

        public void run()
        {
            if (focusComponent != null) {
                // For a document pane, focus goes to its document view rather than to the pane
                // itself.
                if (focusComponent instanceof DocumentPane) {
                    ((DocumentPane)focusComponent).getDocumentView().requestFocus();
                } else {
                    focusComponent.requestFocus();
                }

                focusComponent = null;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////

    private void showPalette(int index)
    {
        // Only one palette is shown at a time; a second request is ignored until hidePalette runs.
        if (displayedPaletteWindow != null) {
            return;
        }

        PaletteWindow paletteWindow = paletteWindows[index];

        // Built once and cached, so a window keeps its user-set size between showings.
        if (paletteWindow == null) {
            paletteWindow = new PaletteWindow(palettes[index], index);
            paletteWindows[index] = paletteWindow;
        }

        JPanel buttonBox = buttonPane.buttonBoxes[index];

        Point p = buttonBox.getLocationOnScreen();
        int w = buttonBox.getWidth();
        int h = buttonBox.getHeight();

        // Position is decided against the screen bounds of the button box's display.
        Rectangle bounds = buttonBox.getGraphicsConfiguration().getBounds();

        int pw = paletteWindow.getWidth();
        int ph = paletteWindow.getHeight();

        int px;
        int py;

        // In the left half, the palette's left edge aligns with the box and is pushed back if it
        // overflows. In the right half, the right edges align instead. For example, with screen
        // width 1920, box x=1500, w=80 and palette width 300, px is 1500+80-300 = 1280.
        if (p.x < bounds.width/2) {
            px = p.x;
            if (px + pw > bounds.width) {
                px = bounds.width - pw;
            }
        } else {
            px = p.x + w - pw;
            if (px < 0) {
                px = 0;
            }
        }

        // In the top half, the palette opens below the box. In the bottom half, it opens above,
        // clamped at 0.
        if (p.y < bounds.height/2) {
            py = p.y + h;
            if (py + ph > bounds.height) {
                py = bounds.height - ph;
            }
        } else {
            py = p.y - ph;
            if (py < 0) {
                py = 0;
            }
        }

        JButton defaultButton = null;

        // Is there a selected node which may be replaced by an item in this
        // palette?
        JButton[][] paletteButtons = paletteWindow.palettePane.toolButtons;

        // Null when the palette failed normalization; then no tool is checked and no focus target
        // is chosen.
        if (paletteButtons != null) {
            Section[] sections = palettes[index].sections;

            Element replacedElement = null;
            ElementEditor elementEditor = null;

            // Without a document view, elementEditor stays null and every tool ends up disabled.
            if (documentView != null) {
                replacedElement = getReplacedElement(documentView, null);
                assert replacedElement != null;

                Element parentElement = replacedElement.getParentElement();
                assert parentElement != null;

                elementEditor = documentView.getElementEditor();
                elementEditor.editElement(parentElement);
            }

            int nsections = paletteButtons.length;

            for (int i = 0; i < nsections; ++i) {
                JButton[] sectionButtons = paletteButtons[i];

                // A uniform section needs only one canReplace call, and its result applies to
                // every button in the section.
                if (sections[i].isUniform) {
                    // The first button decides for the whole section.

                    JButton firstButton = sectionButtons[0];
                    Element replacementElement =
                        (Element)firstButton.getClientProperty(REPLACEMENT_ELEMENT);

                    boolean ok = false;

                    if (elementEditor != null) {
                        ok = elementEditor.canReplace(replacedElement,
                                                      replacedElement,
                                                      replacementElement);
                    }

                    for (JButton b : sectionButtons) {
                        b.setEnabled(ok);
                    }

                    // Focus goes to the first enabled tool in section and button order.
                    if (ok && defaultButton == null) {
                        defaultButton = firstButton;
                    }
                } else {
                    for (JButton b : sectionButtons) {
                        Element replacementElement =
                            (Element)b.getClientProperty(REPLACEMENT_ELEMENT);

                        boolean ok = false;

                        if (elementEditor != null) {
                            ok = elementEditor.canReplace(replacedElement,
                                                          replacedElement,
                                                          replacementElement);
                        }

                        b.setEnabled(ok);

                        if (ok && defaultButton == null) {
                            defaultButton = b;
                        }
                    }
                }
            }

            // When the pane shows a load error, defaultButton stays null and no focus is moved.
            if (defaultButton == null) {
                // When no tool is enabled, focus goes to the close button.
                defaultButton = paletteWindow.closeButton;
            }
        }

        // Recorded before showing so that hidePalette, triggered by a focus change or Escape, can
        // find the window.
        displayedPaletteWindow = paletteWindow;
        paletteWindow.setLocation(px, py);
        paletteWindow.setVisible(true);

        paletteWindow.toFront();
        // The auto-hide listener is added only after the window is shown and brought to front.
        paletteWindow.addWindowFocusListener(autoHidePalette);

        focusTransferHelper.focusComponent = defaultButton;
        // Deferred so the new window is showing before focus is requested.
        SwingUtilities.invokeLater(focusTransferHelper);
    }

    private void hidePalette()
    {
        if (displayedPaletteWindow == null) {
            return;
        }

        // The listener is removed first, so the focus loss caused by hiding does not call back
        // into this method.
        displayedPaletteWindow.removeWindowFocusListener(autoHidePalette);
        displayedPaletteWindow.setVisible(false);
        displayedPaletteWindow = null;

        if (documentView != null) {
            // Focus returns to the document panel later, through the shared helper.
            focusTransferHelper.focusComponent = documentView.getPanel();
            SwingUtilities.invokeLater(focusTransferHelper);
        }
    }

    // wrap && wrapUseLast => when wrapping, find last placeholder otherwise
    // find first.

    private void replaceOrWrap(DocumentView docView,
        boolean wrap, boolean wrapUseLast,
        int paletteIndex, int sectionIndex, int toolIndex)
    {
        // Builds the same string format that prepare parses, for example "[wrapUseFirst]1 0 3".
        // Going through prepareCommand and executeCommand lets the command be recorded.
        StringBuilder buf = new StringBuilder();

        if (wrap) {
            buf.append(wrapUseLast ? "[wrapUseLast]" : "[wrapUseFirst]");
        }
        buf.append(paletteIndex);
        buf.append(' ');
        buf.append(sectionIndex);
        buf.append(' ');
        buf.append(toolIndex);

        String command = buf.toString();

        if (replaceOrWrapCmd.prepareCommand(docView, command, -1, -1)) {
            replaceOrWrapCmd.executeCommand(docView, command, -1, -1);
        }
    }

    /**
     * Accepts a selection of one element, where a second selected node must be the same node, or a
     * caret with an optional text mark. A caret with mark in one text node uses its parent
     * element; across nodes, it uses their common ancestor element. Only a MathML element other
     * than math that has a parent element qualifies. details, when given, reports whether the text
     * range asks for wrapping and from which end.
     */
    private Element getReplacedElement(DocumentView docView, boolean[] details)
    {
        MarkManager markManager = docView.getMarkManager();

        if (markManager == null) {
            return null;
        }

        Element parentElement = null;
        TextNode textNode = null;
        int dot = -1;
        TextNode markedTextNode = null;
        int mark = -1;

        NodeMark selectedMark = markManager.getSelected();

        if (selectedMark != null) {
            Node node = selectedMark.getNode();

            // A selected non-element node makes nothing replaceable.
            if (node.getType() != Node.Type.ELEMENT) {
                return null;
            }

            NodeMark selectedMark2 = markManager.getSelected2();

            // A two-ended selection over different nodes is rejected.
            if (selectedMark2 != null &&
                selectedMark2.getNode() != node) {
                return null;
            }

            parentElement = (Element)node;
        } else {
            TextLocation dotMark = markManager.getDot();

            if (dotMark == null) {
                return null;
            }

            textNode = dotMark.getTextNode();

            if (textNode.getType() != Node.Type.TEXT) {
                return null;
            }

            dot = dotMark.getOffset();

            dotMark = markManager.getMark();

            if (dotMark != null) {
                markedTextNode = dotMark.getTextNode();

                if (markedTextNode.getType() != Node.Type.TEXT) {
                    return null;
                }

                mark = dotMark.getOffset();
            } else {
                // With no mark, the range collapses at the caret, so no wrap is implied.
                markedTextNode = textNode;
                mark = dot;
            }

            if (markedTextNode == textNode) {
                parentElement = textNode.getParentElement();
            } else {
                // The range spans text nodes, so the nearest element above both is the target, if
                // that ancestor is an element.
                Node parent = textNode.findCommonAncestor(markedTextNode);

                if (parent != null && parent.getType() == Node.Type.ELEMENT) {
                    parentElement = (Element)parent;
                }
            }
        }

        if (parentElement == null) {
            return null;
        }

        Name parentElementName = parentElement.getName();

        // Only a MathML element other than <math> which has a parent element
        // can be replaced/wrapped.

        if (parentElementName.namespace != Namespace.MATHML ||
            "math".equals(parentElementName.localPart) ||
            parentElement.getParentElement() == null) {
            return null;
        }

        // showPalette and editingContextChanged pass null, because they only test eligibility.
        if (details != null) {
            boolean wrap = false;
            boolean wrapUseLast = false;

            if (textNode != null) {
                if (markedTextNode == textNode) {
                    // Within one node, dot 2 with mark 5 means wrap using the last placeholder,
                    // dot 5 with mark 2 means wrap using the first, and dot equal to mark means no
                    // wrap.
                    wrap = (dot != mark);
                    if (wrap) {
                        wrapUseLast = dot < mark;
                    }
                } else {
                    wrap = true;

                    // The shared matcher is pointed at the caret's node. Finding it before the
                    // marked node means the caret comes first, so the last placeholder is used.
                    textNodeMatcher.searchedNode = textNode;

                    // Dot before mark => use the last placeholder.

                    if (Traversal.traverseBefore(markedTextNode, textNodeMatcher) != null) {
                        wrapUseLast = true;
                    }
                }
            }

            details[0] = wrap;
            details[1] = wrapUseLast;
        }

        return parentElement;
    }

    /**
     * Reused for every cross-node check, with its searched node set just before each traversal.
     */
    private Traversal.TextNodeMatcher textNodeMatcher =
       new Traversal.TextNodeMatcher();

    //////////////////////////////////////////////////////////////////////
    // Button icon

    private IconResource createToolIcon(Element mathElement)
    {
        // The first call creates the toolkit and installs a modified default style: the same font
        // family and style at size 14, the button foreground, a transparent background and 1-unit
        // padding. If the toolkit has no factory, every icon is the fallback image.
        BufferedImage image = null;

        if (imageToolkit == null) {
            imageToolkit = new MathMLImageToolkit();

            StyledViewFactory factory = imageToolkit.getStyledViewFactory();

            if (factory != null) {
                // Configure the default style: smaller, no border, transparent
                // background...

                Style defaultStyle = factory.getDefaultStyle().copy();

                FontSpec fontSpec = defaultStyle.fontSpec;
                // Only the size changes; the family and style stay as in the default.
                defaultStyle.fontSpec =
                    FontSpec.get(fontSpec.family, fontSpec.style, 14);

                defaultStyle.color = BUTTON_FOREGROUND;
                defaultStyle.backgroundColor = BUTTON_TRANSPARENT_BACKGROUND;

                defaultStyle.paddingLeft = 1;
                defaultStyle.paddingBottom = 1;
                defaultStyle.paddingRight = 1;
                defaultStyle.paddingTop = 1;

                factory.setDefaultStyle(factory.shareStyle(defaultStyle));
                brokenImageToolkit = false;
            } else {
                brokenImageToolkit = true;
            }
        }

        if (!brokenImageToolkit) {
            Document doc = new Document();

            // The context the mathElement is to be placed in: it is important
            // so that "content" element <mi> is correctly styled.

            Element math = new Element(Constants.MATH);
            // The template is rendered inside a math element with display set to block, so
            // elements such as mi get their normal styling.
            math.putAttribute(Constants.DISPLAY, "block");
            doc.appendChild(math);

            // The template is attached only for rendering. The finally block detaches it again
            // even if rendering throws, so it is still free to be stored on the button.
            math.appendChild(mathElement);

            try {
                image = imageToolkit.doCreateImage(doc, null);
            } finally {
                math.removeChild(mathElement);
            }
        }

        // Without an image, the bundled no-image icon is used.
        if (image != null) {
            return new IconResource(image);
        } else {
            return new IconResource(MathMLPane.class,
                                    "no-image.png");
        }
    }

    //////////////////////////////////////////////////////////////////////
    // AppPane

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public void setHelpId(String helpId)
    {
        this.helpId = helpId;
    }

    public String getHelpId()
    {
        return helpId;
    }

    public void initApp(App app, String id)
    {
        this.app = app;
        this.id = id;
    }

    public App getApp()
    {
        return app;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Besides the scroll pane itself, this toggles every palette button and its label. buttonPane
     * is null when loading failed, so only the pane changes then.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (buttonPane != null) {
            JButton[] buttons = buttonPane.buttons;
            MultiLineLabel[] buttonLabels = buttonPane.buttonLabels;
            int nbuttons = buttons.length;

            for (int i = 0; i < nbuttons; ++i) {
                buttons[i].setEnabled(enabled);
                buttonLabels[i].setEnabled(enabled);
            }
        }
     }

    public void activeEditorChanged()
    {
        // The view may become null, which disables the pane in editingContextChanged.
        documentView = app.getActiveXMLDocumentView();
        editingContextChanged();
     }

    public void editingContextChanged()
    {
        // The pane is enabled only when the current selection names an element a tool could
        // replace. setEnabled is called only when that state changes.
        boolean enable;

        if (documentView != null) {
            Element replacedElement = getReplacedElement(documentView, null);
            enable = (replacedElement != null);
        } else {
            enable = false;
        }

        if (enable != isEnabled()) {
            setEnabled(enable);
        }
    }

    public boolean isEditingContextSensitive()
    {
        return true;
    }

    public void applyPreferences()
    {
        // Empty.
    }

    public void flushPreferences()
    {
        // Empty.
    }

    public void namespacePrefixesChanged()
    {
        // Empty.
    }

    public void saveStateChanged()
    {
        // Empty.
    }

    public void undoStateChanged()
    {
        // Empty.
    }

    public void validityStateChanged()
    {
        // Empty.
    }

    public void destroyApp()
    {
        // Empty.
    }
}
