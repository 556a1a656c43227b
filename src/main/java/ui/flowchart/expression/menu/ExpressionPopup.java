package ui.flowchart.expression.menu;

import core.CoreCalculator;
import core.FunctionsAndOperators;
import core.Memory;
import core.data.Fsymbol;
import core.evaluate.CoreCalculatorElement;

import flowchart.algorithm.FunctionGraph;
import flowchart.algorithm.Program;
import flowchart.shape.Fshape;
import flowchart.utils.Theme;

import i18n.utils.EditorI18N;
import i18n.utils.FTranslator;
import i18n.utils.Fi18N;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;

/**
 * The right-click menu of a text with expressions: it offers the variables
 * of the memory, the functions of the program, the built-in functions, the
 * operators and the logic values, and writes the one chosen in the text.
 * <br>It is the popup menu of the text: a new popup of the same text takes
 * the place of the old one.
 */
public class ExpressionPopup extends JPopupMenu {

    /**
     * The key words of the instructions offered in the code editor.
     */
    private static final String[] INSTRUCTIONS = {"KEYWORD.define", "KEYWORD.read", "KEYWORD.write",
        "KEYWORD.execute", "KEYWORD.if", "KEYWORD.then", "KEYWORD.else", "KEYWORD.endif",
        "KEYWORD.do", "KEYWORD.while", "KEYWORD.return"};

    private final JTextPane text;
    private final boolean codeMode;
    private ExpressionPopupEventListener listener = null;
    private FTranslator translator = null;
    private boolean enable = true;
    private Memory memory = null;
    private Program program = null;

    private String titleVariables;
    private String titleProgramFunctions;
    private String titleFunctions;
    private String titleOperators;
    private String titleLogic;
    private String titleKeywords;

    private static final long serialVersionUID = 201509071215L;

    /**
     * @param text <code>JTextPane</code> : the text the popup writes in.
     * @param codeMode <code>boolean</code> : true for the code editor, which
     * also offers the key words of the instructions; false for an
     * expression.
     */
    public ExpressionPopup(JTextPane text, boolean codeMode) {
        this.text = text;
        this.codeMode = codeMode;
        I18N();
        // Registering as the component popup menu replaces any popup the text had before.
        text.setComponentPopupMenu(this);
    }

    /**
     * @param memory <code>Memory</code> : the variables offered, or null for
     * none.
     * @param program <code>Program</code> : the program, for its functions.
     */
    public void updateMenu(Memory memory, Program program) {
        this.memory = memory;
        this.program = program;
    }

    public void setExpressionPopupEventListener(ExpressionPopupEventListener listener) {
        this.listener = listener;
    }

    /**
     * @param translator <code>FTranslator</code> : the language of the key
     * words written.
     */
    public void setTranslator(FTranslator translator) {
        this.translator = translator;
    }

    /**
     * The key words written are those of the current language.
     */
    public void clearTranslator() {
        this.translator = null;
    }

    /**
     * @param enable <code>boolean</code> : false hides the popup.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Loads the titles of the menus in the current language.
     */
    public final void I18N() {
        titleVariables = EditorI18N.get("EXPRESSION_POPUP.variables");
        titleProgramFunctions = EditorI18N.get("EXPRESSION_POPUP.programFunctions");
        titleFunctions = EditorI18N.get("EXPRESSION_POPUP.functions");
        titleOperators = EditorI18N.get("EXPRESSION_POPUP.operators");
        titleLogic = EditorI18N.get("EXPRESSION_POPUP.logic");
        titleKeywords = EditorI18N.get("EXPRESSION_POPUP.keywords");
    }

    /**
     * Writes in the text.
     *
     * @param txt <code>String</code> : what is written.
     * @param position <code>int</code> : where, or -1 to replace the
     * selection (at the caret when nothing is selected).
     */
    public void updateText(String txt, int position) {
        // Setting the caret clears any selection, so replaceSelection then just inserts at that
        // position.
        if (position >= 0) {
            text.setCaretPosition(position);
        }
        text.replaceSelection(txt);
        // Focus goes back to the text so the user can go on typing.
        text.requestFocusInWindow();
    }

    /**
     * Builds the items and shows the popup, when it is enabled and the text
     * can be edited.
     */
    @Override
    public void show(Component invoker, int x, int y) {
        // When disabled or read-only, nothing is shown and the listener is not called.
        if (!enable || !text.isEditable()) {
            return;
        }
        if (listener != null) {
            // This runs before buildItems, so a listener that updates the memory or the program
            // changes the items shown.
            listener.beforeShowingPopUp(this);
        }
        buildItems();
        super.show(invoker, x, y);
        if (listener != null) {
            listener.afterShowingPopUp(this);
        }
    }

    private void buildItems() {
        // The items are rebuilt on every show, so they follow the current memory, program,
        // translator and language.
        removeAll();
        JMenu variables = new JMenu(titleVariables);
        if (memory != null) {
            for (Fsymbol symbol : memory.getMem()) {
                variables.add(new PopupExpressionSymbol(symbol, this));
            }
        }
        addMenu(variables);

        JMenu programFunctions = new JMenu(titleProgramFunctions);
        if (program != null) {
            for (FunctionGraph function : program.getFunctions()) {
                Fshape begin = function.getBegin();
                // A function is offered as its name and "(" so the user goes on with the
                // arguments. The tooltip comes from the begin shape's instruction and comments.
                programFunctions.add(item(function.getFunctionName(), function.getFunctionName() + "(",
                        Theme.helpMenuExpression(begin.getInstruction(), begin.comments)));
            }
        }
        addMenu(programFunctions);

        // The translator is passed as it is, null included.
        FunctionsAndOperators fao = CoreCalculator.getFunctionsAndOperatorsList(translator);
        JMenu functions = new JMenu(titleFunctions);
        for (CoreCalculatorElement element : fao.functions) {
            functions.add(item(element.name, element.name + "(", null));
        }
        addMenu(functions);
        JMenu operators = new JMenu(titleOperators);
        for (CoreCalculatorElement element : fao.operators) {
            // Operators are written with a space on each side, e.g. " + ".
            operators.add(item(element.name, " " + element.name + " ", null));
        }
        addMenu(operators);

        JMenu logic = new JMenu(titleLogic);
        for (String key : new String[]{"LOGIC.true", "LOGIC.false"}) {
            // Logic values and key words are written followed by a space.
            logic.add(item(word(key), word(key) + " ", null));
        }
        addMenu(logic);

        if (codeMode) {
            JMenu keywords = new JMenu(titleKeywords);
            for (String key : INSTRUCTIONS) {
                keywords.add(item(word(key), word(key) + " ", null));
            }
            keywords.addSeparator();
            // The type names come after a separator, below the instruction key words.
            for (Fsymbol.TYPE type : Fsymbol.TYPE.values()) {
                keywords.add(item(word(type.key), word(type.key) + " ", null));
            }
            addMenu(keywords);
        }
    }

    /**
     * Adds a submenu, disabled when it is empty.
     */
    private void addMenu(JMenu menu) {
        // Empty submenus are still added, disabled, so the menu always has the same entries.
        menu.setEnabled(menu.getItemCount() > 0);
        add(menu);
    }

    /**
     * @return <code>JMenuItem</code> : an item that writes a text.
     */
    private JMenuItem item(String title, String insert, String help) {
        JMenuItem item = new JMenuItem(title);
        item.setToolTipText(help);
        // -1 writes over the selection, or at the caret when nothing is selected.
        item.addActionListener(e -> updateText(insert, -1));
        return item;
    }

    /**
     * @return <code>String</code> : a key word in the language of the
     * translator, or in the current one.
     */
    private String word(String key) {
        // With a translator, the word is looked up in its bundle; without one, Fshape.keyWord
        // gives the current language.
        return translator == null ? Fshape.keyWord(key) : Fi18N.get(translator.resourceBundle, key, key);
    }
}
