/*
 * A text pane for editing one instruction: its document is a syntax-highlighting model, and it
 * carries an expression popup. updateMenu hands the same memory and program to both the popup and
 * the highlighter so the two stay in step, and I18N rebuilds the popup in place of any earlier
 * one.
 */
package ui.flowchart.expression;

import core.Memory;

import flowchart.algorithm.Program;
import flowchart.shape.Fshape;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import ui.FProperties;
import ui.flowchart.expression.menu.ExpressionPopup;

public class TextExpression extends JTextPane {

    ExpressionPopup popup = null;
    FsyntaxHighlight syntax = null;
    private static final long serialVersionUID = 201509071215L;

    public TextExpression() {
        super();
        this.setOpaque(false);
        syntax = new FsyntaxHighlight();
        this.setDocument(syntax);
        I18N();
    }

    public void paintBackground() {
        this.setBackground(FProperties.colorSyntaxBackground);
    }

    public void setKeyword(String exp) {
        this.setBorder(BorderFactory.createTitledBorder(null, exp, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, Fshape.myFONT, FProperties.colorSyntaxKeyword));
    }

    public String getInstruction() {
        // Line breaks become spaces so a multi-line edit reads as one instruction, e.g. "a\nb"
        // gives "a b", while "a\r\nb" gives two spaces.
        return this.getText().replaceAll("(\\r|\\n)", " ");
    }

    public void setInstruction(String instruction) {
        this.setText(instruction);
        // Puts the caret after the last character so typing continues at the end.
        this.setCaretPosition(this.getText().length());
    }

    public boolean isEmpty() {
        return this.getText().trim().isEmpty();
    }

    public void updateMenu(Memory memory, Program prog) {
        // popup is never null here, because the constructor has already run I18N.
        this.popup.updateMenu(memory, prog);
        syntax.setMemory(memory);
        syntax.setProgram(prog);
    }

    public void I18N() {
        if (popup != null) {
            this.remove(popup);
        }
        popup = new ExpressionPopup(this, false);
        this.add(popup);
    }

    public boolean isFocusOnPopUp() {
        return popup != null && popup.isVisible();
    }
}
