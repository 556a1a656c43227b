/*
 * A Swing panel that records a debugged program's variables as a growing table, one column per
 * variable name and one row per step where any value changed. Each call to updateMemory reads
 * every symbol from all memory frames held by the executor. It adds a column the first time a name
 * appears. It appends a row only when the full set of values differs from the previous call,
 * blanking cells whose value did not change. The two leading columns hold the last frame's name
 * and the executed node's instruction.
 */
package ui.editor.run;

import core.Memory;
import core.data.Fsymbol;

import flowchart.algorithm.run.GraphExecutorDebug;
import flowchart.shape.Fshape;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class MemoryTable extends JPanel{
	/**
	 * Header labels for the two fixed leading columns, so variable i sits in table column i+2.
	 */
	static final String function =EditorI18N.get("RUN.memoryList.function"),instruction =EditorI18N.get("RUN.memoryList.instruction"); 
	JTable guiTable;
	MyTableModel modelTable;
    GraphExecutorDebug program;
    /**
     * Variable names in column order; the index of a name here is also its index in valuesInName
     * and varsValues.
     */
    ArrayList<String> varsNames;
	/**
	 * The complete value list from the previous update, kept unblanked so later calls can compare
	 * against it.
	 */
	ArrayList<String> varsValues;
	JScrollPane scrollPane;
	private static final long serialVersionUID = 201805221640L;
	public MemoryTable(GraphExecutorDebug program)
	{
		varsNames=new ArrayList<String>();
		varsValues=new ArrayList<String>();
        this.program=program;
        guiTable=new JTable();
        guiTable.setEnabled(false);
        initMyTable();
        
        setLayout(new BorderLayout());   
        scrollPane = new JScrollPane(guiTable);  
        add(scrollPane);
        reset();
	}
      
    public void initMyTable()
    {
    	modelTable= new MyTableModel(1,0);
    	guiTable.setModel(modelTable);
    	MyTableCellRenderer centerRenderer = new MyTableCellRenderer();
    	centerRenderer.setHorizontalAlignment( JLabel.CENTER );
    	guiTable.setDefaultRenderer(Object.class, centerRenderer);
    	guiTable.getTableHeader().setFont(new Font(Fshape.myFONT.getFamily(),Font.BOLD, 16));
    	JTableHeader h=guiTable.getTableHeader();
    	h.setBackground(Color.BLACK);
    	h.setForeground(Color.WHITE);
    	guiTable.setFont(Fshape.myFONT);
    	guiTable.setRowHeight(50);
    }
     
    /**
     * Drops known names and previous values and installs a fresh model, so the next update starts
     * an empty table with new columns.
     */
    public void reset()
    {
        varsNames=new ArrayList<String>();
        varsValues=new ArrayList<String>();
        initMyTable();
    }
    
    public void updateMemory()
    {
    	List<Memory> mem=program.getProgramMemory();
        ArrayList<String> names=new ArrayList<String>();
        ArrayList<String> values=new ArrayList<String>();
        // Names seen before but absent from memory now keep an empty string.
        ArrayList<String> valuesInName=new ArrayList<String>(varsNames.size());
        for(int i=0;i<varsNames.size();i++)
        	valuesInName.add("");
        for(Memory memory: mem)
		for(Fsymbol var : memory.getMem())
		{
			names.add(var.getName());
			values.add(var.getTextValue());
		}
        for(int i=0;i<names.size();i++)
        {
        	if(!varsNames.contains(names.get(i)))
        	{
                // A new name is appended, so existing column positions stay fixed, and the whole
                // header is rebuilt with the two fixed labels in front.
                varsNames.add(names.get(i));
                ArrayList<Object> h =new ArrayList<Object>(varsNames);
                h.add(0,instruction);
                h.add(0,function);
                modelTable.setColumnIdentifiers(h.toArray());
                // Grows the list in step with varsNames so the set below finds a valid index.
                valuesInName.add(null);
        	}
            // If one name exists in several frames, the later frame's value overwrites the earlier
            // one.
            valuesInName.set(varsNames.indexOf(names.get(i)), values.get(i));
        }
        // Example: previous values [1, 2] and current values [1, 3] produce the row cells ["",
        // "3"] after the two leading cells, while identical values add no row.
        if(!valuesInName.equals(varsValues))
        {
        	ArrayList<Object> h=new ArrayList<Object>(valuesInName);
        	// only show values that changed since the previous row
        	for(int i=0;i<valuesInName.size();i++)
        		if(i<varsValues.size())
	        		if(valuesInName.get(i).equals(varsValues.get(i)))
	        			h.set(i,"");
            h.add(0,program.getNodeExecuted().getInstruction());
            h.add(0,mem.get(mem.size()-1).getMemoryName());
        	modelTable.addRow(h.toArray());
        }
        varsValues=valuesInName;
        // Keeps the newest row in view.
        guiTable.scrollRectToVisible(guiTable.getCellRect(guiTable.getRowCount()-1, 0, true));
    }
}
