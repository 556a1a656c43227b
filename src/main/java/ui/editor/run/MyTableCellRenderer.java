package ui.editor.run;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the cells of the memory table; a value that changed (the cells of
 * the variables that are not empty) is marked.
 */
public class MyTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 201901010061L;

    private static final Color CHANGED = new Color(255, 250, 190);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Called first for the text and the border. The background set below replaces the one it
        // chose, even for a selected cell.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The first two columns are the function and the instruction.
        setBackground(column > 1 && value != null && !value.toString().isEmpty() ? CHANGED : Color.WHITE);
        return this;
    }
}
