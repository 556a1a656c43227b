package ui.editor.run;

import javax.swing.table.DefaultTableModel;

/**
 * The values of the memory while a program runs, a row for each change; the
 * cells can't be edited.
 */
public class MyTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 201901010060L;

    public MyTableModel(int rowCount, int columnCount) {
        super(rowCount, columnCount);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The rows are a record of the run, so no cell is ever editable.
        return false;
    }
}
