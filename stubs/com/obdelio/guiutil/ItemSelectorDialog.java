// Stands in for the host editor's API: a dialog choosing items from a list.
package com.obdelio.guiutil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * A modal dialog listing items. OK, Enter or a double click (a single click after
 * setSingleClick(true)) accepts the selection; Cancel, Escape or closing the window cancels.
 */
public class ItemSelectorDialog extends JDialog
{
    private final JList<String> list = new JList<String>();
    private boolean singleClick;
    private Object result;

    /**
     * rows is the number of visible items and columns the list width in characters.
     */
    public ItemSelectorDialog(Component owner, String title, int rows, int columns)
    {
        super(DialogUtil.getDialogOwner(owner), title, ModalityType.APPLICATION_MODAL);

        list.setVisibleRowCount(rows);
        list.setPrototypeCellValue("x".repeat(columns));
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev)
            {
                int index = list.locationToIndex(ev.getPoint());
                if (index >= 0 && list.getCellBounds(index, index).contains(ev.getPoint()) &&
                    ev.getClickCount() == (singleClick ? 1 : 2)) {
                    accept();
                }
            }
        });

        JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(e -> accept());
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> setVisible(false));
        getRootPane().setDefaultButton(okButton);
        getRootPane().registerKeyboardAction(e -> setVisible(false),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel buttons = new JPanel(DialogUtil.pxFlowLayout(FlowLayout.RIGHT, 5, 5));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(DialogUtil.pxEmptyBorder(5, 5, 5, 5));
        content.add(DialogUtil.createScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(owner);
    }

    public void setSingleClick(boolean singleClick)
    {
        this.singleClick = singleClick;
    }

    /**
     * Shows items with initial (may be null) selected and waits for the user. Returns the chosen
     * String (String[] when multiple), or null when the user cancels or selects nothing.
     */
    public Object selectItem(String[] items, boolean multiple, String initial)
    {
        list.setListData(items);
        list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                       : ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedValue(initial, true);
        result = null;
        list.requestFocusInWindow();
        setVisible(true);
        return result;
    }

    private void accept()
    {
        if (!list.isSelectionEmpty()) {
            result = list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION
                ? list.getSelectedValue()
                : list.getSelectedValuesList().toArray(new String[0]);
        }
        setVisible(false);
    }
}
