package ui.utils;

import flowchart.algorithm.AlgorithmGraph;
import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.Program;

import i18n.utils.EditorI18N;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ui.dialogs.FMessages;
import ui.flowchart.FeditorScrool;

/**
 * The title of the tab of a function or of the global memory, with a button
 * that takes it out of the program.
 */
public class TitleFlowchartTabWithButtons extends JPanel {

    private static final long serialVersionUID = 201901010065L;

    private final JTabbedPane pane;

    /**
     * @param pane <code>JTabbedPane</code> : the tabs of the flowcharts.
     * @param program <code>Program</code> : the program.
     */
    public TitleFlowchartTabWithButtons(JTabbedPane pane, Program program) {
        // The components are aligned left, with 4 pixels between the label and the button and none
        // above or below.
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        this.pane = pane;
        // Not opaque, so the background of the tab shows through.
        setOpaque(false);
        // The label reads the title and icon of its own tab, so it follows their changes.
        add(new JLabel() {
            private static final long serialVersionUID = 201901010066L;

            @Override
            public String getText() {
                // While this panel is not the component of a tab, the index is -1 and the label
                // shows nothing.
                int index = index();
                return index < 0 ? "" : pane.getTitleAt(index);
            }

            @Override
            public Icon getIcon() {
                int index = index();
                return index < 0 ? null : pane.getIconAt(index);
            }
        });
        JButton close = new JButton("x");
        close.setMargin(new Insets(0, 2, 0, 2));
        close.setToolTipText(EditorI18N.get("FLOWCHART.menu.delete"));
        close.addActionListener(e -> {
            int index = index();
            // A click after the tab is gone, or a "no", changes nothing.
            if (index < 0 || FMessages.warningYesNo(this, EditorI18N.get("APPLICATION.dialog.are_you_sure"))
                    != JOptionPane.YES_OPTION) {
                return;
            }
            // Every tab of pane must hold a FeditorScrool, or this cast fails.
            FeditorScrool view = (FeditorScrool) pane.getComponentAt(index);
            AlgorithmGraph graph = view.getFluxogramGraph();
            // A graph that is not a function is taken as the global memory.
            if (graph instanceof FunctionGraph) {
                program.remove((FunctionGraph) graph);
            } else {
                program.setGlobalMemory(null);
            }
            // The view is told of the change only after both the program and the tabs are updated.
            pane.remove(index);
            view.changed();
        });
        add(close);
    }

    private int index() {
        // Gives -1 while this panel is not the component of any tab.
        return pane.indexOfTabComponent(this);
    }
}
