/*
 * Builds the MathML preferences sheet: a grid with one text field per MathML font slot, each
 * holding a font spec that MathMLOptionsPart.loadFont can resolve, such as a standard logical
 * name, an installed font name or a font URL. Buttons fill the fields from a font list, a file
 * chooser, the bundled font set or the defaults. fillPane copies stored preferences into the
 * fields, validatePane loads every field before saving, and applyPreferences makes the options
 * part re-alias the fonts and then restyles open editors. fontFields is only created by
 * createFontPanel, so every other method depends on the pane having been built first.
 */
package com.obdelio.xmleditext.mathml.pane;

import com.obdelio.guiutil.Alert;
import com.obdelio.guiutil.ChooseFile;
import com.obdelio.guiutil.ChooseFileOptions;
import com.obdelio.guiutil.DialogUtil;
import com.obdelio.guiutil.IconResource;
import com.obdelio.guiutil.ItemSelectorDialog;
import com.obdelio.guiutil.PreferencesSheetPane;
import com.obdelio.util.FileUtil;
import com.obdelio.util.Preferences;
import com.obdelio.util.StringList;
import com.obdelio.xmleditapp.kit.AppPart;
import com.obdelio.xmleditapp.kit.AppPreferencesSheet;
import com.obdelio.xmleditapp.kit.Editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class MathMLOptions extends AppPreferencesSheet
{
    public MathMLOptions()
    {
        super("mathml", "MathML");
    }

    /**
     * Wraps the font grid in a padded pane; placed in the center of a BorderLayout, the grid takes
     * any extra space.
     */
    protected PreferencesSheetPane createPane()
    {
        PreferencesSheetPane sheet =
            new PreferencesSheetPane(new BorderLayout());
        sheet.setBorder(DialogUtil.pxEmptyBorder(5, 5, 5, 5));

        sheet.add(createFontPanel(), BorderLayout.CENTER);

        return sheet;
    }

    private JPanel createFontPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder((Border)null));

        // One listener serves every button and dispatches on the action command. Per-row commands
        // carry the slot index after an underscore, for example chooseFont_3 for the fourth row.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                String actionCommand = event.getActionCommand();

                if (actionCommand.startsWith("chooseFontFile_")) {
                    int index = parseIndex(actionCommand);
                    // parseIndex gives -1 for a malformed or out-of-range suffix, so such a
                    // command does nothing.
                    if (index >= 0) {
                        chooseFontFile(index);
                    }
                } else if (actionCommand.startsWith("chooseFont_")) {
                    int index = parseIndex(actionCommand);
                    if (index >= 0) {
                        chooseFont(index);
                    }
                } else if ("resetFonts".equals(actionCommand)) {
                    resetFonts();
                } else if ("useBundledFonts".equals(actionCommand)) {
                    useBundledFonts();
                }
            }
        };

        IconResource fontIcon = new IconResource(MathMLOptions.class,
                                                 "chooseFont.png");

        IconResource fileIcon = new IconResource(MathMLOptions.class,
                                                 "chooseFontFile.png");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 2;
        gbc.insets.left = 2;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = 0;
        gbc.gridy = 0;

        // The top row holds the heading label and the two bulk-fill buttons in a left-aligned flow
        // panel that spans three grid columns.
        JPanel buttonPanel =
            new JPanel(DialogUtil.pxFlowLayout(FlowLayout.LEFT, 2, 2));
        gbc.gridwidth = 3;
        gbc.insets.right = 2;
        panel.add(buttonPanel, DialogUtil.px(gbc));

        // Restore single-column cells and no right inset for the per-font rows that follow.
        gbc.gridwidth = 1;
        gbc.insets.right = 0;
        gbc.gridy++;

        JLabel label = new JLabel(Msg.msg("mathml.fonts"));
        buttonPanel.add(label);

        JButton button =
            new JButton(Msg.msg("mathml.useBundledFonts"));
        button.setActionCommand("useBundledFonts");
        button.addActionListener(listener);
        buttonPanel.add(button);

        button = new JButton(Msg.msg("mathml.resetFonts"));
        button.setActionCommand("resetFonts");
        button.addActionListener(listener);
        buttonPanel.add(button);

        // One row per font: label, text field, font chooser, font file chooser.

        fontFields = new JTextField[MathMLOptionsPart.FONT_LIST.length / 2];
        JTextField field;

        // FONT_LIST holds key and default pairs, 28 entries for 14 slots, so the loop visits even
        // indices 0 to 26 and row k = i / 2 runs from 0 to 13; last is the key index of the final
        // pair.
        int last = MathMLOptionsPart.FONT_LIST.length - 2;
        int k;
        int i;
        String family;
        String prevFamily = null;

        for (i = 0; i <= last; i += 2) {
            k = i / 2;

            // The row label shows the slot key itself, such as bold-fraktur, not a localized
            // message.
            label = new JLabel(MathMLOptionsPart.FONT_LIST[i]);
            gbc.gridx = 0;
            gbc.insets.right = 0;

            // Rows are grouped by MathML family: the first row gets a 14 pixel top gap, a row
            // whose family differs from the row above gets 16, for example row 4 (sans-serif after
            // bold-italic), and rows within one family get 2.
            family = MathMLOptionsPart.FONT_FAMILY[k];
            if (k == 0) {
                gbc.insets.top = 14;
            } else if (!family.equals(prevFamily)) {
                gbc.insets.top = 16;
            } else {
                gbc.insets.top = 2;
            }
            prevFamily = family;

            // Only the final row gets a bottom inset; the loop ends right after it, so the value
            // reaches no other row.
            if (i == last) {
                gbc.insets.bottom = 2;
            }

            panel.add(label, DialogUtil.px(gbc));

            // fontFields[k] is the field that parseIndex, fillPane, validatePane and both
            // bulk-fill buttons address by slot index.
            field = new JTextField(30);
            fontFields[k] = field;
            ++gbc.gridx;
            panel.add(field, DialogUtil.px(gbc));

            button = new JButton(fontIcon);
            button.setDisabledIcon(fontIcon);
            DialogUtil.setIconic(button);
            button.setToolTipText(Msg.msg("mathml.chooseFont"));
            button.setActionCommand("chooseFont_" + k);
            button.addActionListener(listener);
            ++gbc.gridx;
            panel.add(button, DialogUtil.px(gbc));

            button = new JButton(fileIcon);
            button.setDisabledIcon(fileIcon);
            DialogUtil.setIconic(button);
            button.setToolTipText(Msg.msg("mathml.chooseFontFile"));
            button.setActionCommand("chooseFontFile_" + k);
            button.addActionListener(listener);
            ++gbc.gridx;
            // Only the last column gets a right inset. The next row starts by clearing it again.
            gbc.insets.right = 2;
            panel.add(button, DialogUtil.px(gbc));

            ++gbc.gridy;
        }

        return panel;
    }

    /**
     * Reads the digits after the last underscore and returns them as a slot index, or -1 when
     * there is no underscore, the suffix is not an integer or it falls outside fontFields;
     * chooseFontFile_13 gives 13, chooseFont_14 gives -1.
     */
    private int parseIndex(String actionCommand)
    {
        int index = -1;
        int underscore = actionCommand.lastIndexOf('_');

        if (underscore >= 0) {
            try {
                index = Integer.parseInt(actionCommand.substring(underscore + 1));
            } catch (NumberFormatException ex) {
                // ignore
            }
        }

        if (index >= 0 && index < fontFields.length) {
            return index;
        } else {
            return -1;
        }
    }

    private void useBundledFonts()
    {
        // Order of following list is sensitive. Make sure it matches the
        // order of MathMLOptionsPart.FONT_LIST.

        String[] bundledFonts = {
             // Serif plain bold italic bold-italic.
             "DejaVuSerif.ttf",
             "DejaVuSerif-Bold.ttf",
             "DejaVuSerif-Italic.ttf",
             "DejaVuSerif-BoldItalic.ttf",

             // SansSerif plain bold italic bold-italic.
             "DejaVuSans.ttf",
             "DejaVuSans-Bold.ttf",
             "DejaVuSans-Oblique.ttf",
             "DejaVuSans-BoldOblique.ttf",

             // Monospaced plain.
             "DejaVuSansMono.ttf",

             "eufm10.ttf", // fraktur normal
             "eufb10.ttf", // fraktur bold

             "eusm10.ttf", // script normal
             "eusb10.ttf", // script bold

                           // double-struck                              
             "msbm10.ttf"
        };

        // Each field gets a mathml-config: URI, which MathMLOptionsPart.loadFont resolves through
        // the XML catalogs when the sheet is validated; the 14 names fill every slot.
        for (int i = 0; i < bundledFonts.length; ++i) {
            fontFields[i].setText("mathml-config:fonts/" + bundledFonts[i]);
        }
    }

    /**
     * Puts back each slot's default spec, the entry that follows its key in FONT_LIST.
     */
    private void resetFonts()
    {
        for (int i = 0; i < MathMLOptionsPart.FONT_LIST.length; i += 2) {
            fontFields[i / 2].setText(MathMLOptionsPart.FONT_LIST[i + 1]);
        }
    }

    /**
     * Lists all installed fonts by font name, the same name loadFont registers them under, and
     * writes the picked name into the slot's field; cancelling leaves the field as it was.
     */
    private void chooseFont(int index)
    {
        ItemSelectorDialog dialog = new ItemSelectorDialog(getPane(),
            Msg.msg("mathml.chooseFont"), 20, 30);
        dialog.setSingleClick(true);

        Font[] allFonts = MathMLOptionsPart.getAllFonts();
        String[] fontNames = new String[allFonts.length];

        for (int i = 0; i < allFonts.length; ++i) {
            fontNames[i] = allFonts[i].getFontName();
        }

        JTextField field = fontFields[index];
        String initial = field.getText().trim();
        // The current text is preselected only when it exactly matches a listed name; otherwise
        // the list opens with no selection.
        if (!StringList.contains(fontNames, initial)) {
            initial = null;
        }

        String selection = (String)
            dialog.selectItem(fontNames, /*multiple*/false, initial);
        if (selection == null) {
            return;
        }

        // selection == font name
        field.setText(selection);
    }

    /**
     * Lets the user pick an OpenType or TrueType file and stores it in the field as a URL in
     * external form, which loadFont resolves later.
     */
    private void chooseFontFile(int index)
    {
        ChooseFileOptions options = new ChooseFileOptions();
        options.title = Msg.msg("mathml.chooseFontFile");
        options.setActiveFilter(new String[] { "otf", "ttf" });

        File selection = ChooseFile.chooseOpenFile(getPane(),
                                                   lastChosenFile, options);
        if (selection == null) {
            return; // user has cancelled
        }

        // Kept so the next file chooser opened from this sheet starts at the last pick.
        lastChosenFile = selection;

        // selection == absolute file
        URL url = FileUtil.fileToURL(selection);

        JTextField field = fontFields[index];
        field.setText(url.toExternalForm());
    }

    /**
     * One field per font slot, indexed like FONT_FAMILY; null until createFontPanel runs.
     */
    private JTextField[] fontFields;
    private File lastChosenFile = null;

    public void focusPane()
    {
        fontFields[0].requestFocus();
    }

    /**
     * Shows the effective spec of every slot: the stored override where preferences hold one, else
     * the default, as merged by getFontList.
     */
    public void fillPane(Preferences preferences)
    {
        String[] fontList = MathMLOptionsPart.getFontList(preferences);

        for (int i = 0; i < fontList.length; i += 2) {
            fontFields[i / 2].setText(fontList[i + 1]);
        }
    }

    /**
     * Checks the fields in slot order and stops at the first one that is empty or that loadFont
     * cannot turn into a font, marking it and returning false so nothing is saved. Only when all
     * 14 pass does it rebuild key and spec pairs in FONT_LIST order and store them; setFontList
     * then keeps only specs that differ from the defaults.
     */
    public boolean validatePane(Preferences preferences)
    {
        // MathMLOptionsPart implements loadFont().
        AppPart part = app.getPart("mathmlOptionsPart");
        // Without the options part no spec can be loaded, so validation fails outright.
        if (part == null || !(part instanceof MathMLOptionsPart)) {
            return false;
        }

        MathMLOptionsPart mathmlOptions = (MathMLOptionsPart) part;
        String[] fontList = new String[MathMLOptionsPart.FONT_LIST.length];

        for (int i = 0; i < fontList.length; i += 2) {
            int k = i / 2;
            JTextField field = fontFields[k];
            String fontSpec = field.getText().trim();

            if (fontSpec.length() == 0) {
                badField(field);
                return false;
            }

            Font font = mathmlOptions.loadFont(fontSpec);
            if (font == null) {
                Alert.showError(getPane(),
                                Msg.msg("mathml.cannotLoadFont", fontSpec));
                badField(field);
                return false;
            }

            fontList[i] = MathMLOptionsPart.FONT_LIST[i];
            fontList[i + 1] = fontSpec;
        }

        MathMLOptionsPart.setFontList(preferences, fontList);
        return true;
    }

    /**
     * Makes the options part re-alias the MathML families to the stored fonts, then asks each open
     * editor to reapply its style preferences.
     */
    public void applyPreferences(Preferences preferences)
    {
        AppPart part = app.getPart("mathmlOptionsPart");
        if (part != null) {
            part.applyPreferences();
        }

        Editor[] editors = app.getEditors();
        for (Editor editor: editors) {
            editor.applyStylePreferences(true,
                                         false,
                                         false);
        }
    }
}
