/*
 * Popup menu item labelled with one Fsymbol's name, with a tooltip built from its instruction and
 * comments; clicking it sends the name to the owning ExpressionPopup.
 */
package ui.flowchart.expression.menu;

import core.data.Fsymbol;

import flowchart.utils.Theme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class PopupExpressionSymbol extends JMenuItem implements ActionListener{

    Fsymbol symbol;
    ExpressionPopup menu;

    private static final long serialVersionUID = 201509071215L;

    public PopupExpressionSymbol(Fsymbol symbol, ExpressionPopup menu) {
        super(symbol.getName());
        this.symbol = symbol;
        this.menu = menu;
        setToolTipText( Theme.helpMenuExpression( symbol.getInstruction(), symbol.getComments() ) );
        // The item is its own listener, so a click reaches actionPerformed below.
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The trailing space keeps the inserted symbol apart from what is typed next; -1 is passed
        // to updateText unchanged.
        menu.updateText( symbol.getName()+" ", -1 );
    }
}
