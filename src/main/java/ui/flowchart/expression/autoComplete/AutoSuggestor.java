/*
 * Offers completions for the word at the caret of a text pane in a borderless popup window. Each
 * insertion or removal in the document, a Backspace or Delete release, and Ctrl+Space call
 * checkForAndShowSuggestions. It reads the word before the caret, empties the panel and resets the
 * size, then wordTyped refills the panel from two lists and the popup is either shown at the caret
 * or hidden. dictionary holds the translator's words and dictionaryAdded holds the variables and
 * functions given by updateWithMemory. hide empties dictionaryAdded, so updateWithMemory must run
 * again before variables are offered again. Arrow keys move focus between the text and the labels,
 * and changingFocus stops those moves from closing the popup.
 */
package ui.flowchart.expression.autoComplete;

import core.CoreCalculator;
import core.FunctionsAndOperators;
import core.Memory;
import core.evaluate.CoreCalculatorElement;
import core.parser.naturalLanguage.NaturalTokensTranslator;

import flowchart.algorithm.Program;
import flowchart.function.Function;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Utilities;

public class AutoSuggestor {

    private static String PATH_ICONS = "/ui/images/auto_suggestor/";
    private static final Icon VAR_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_var.png"));
    private final Icon FUNCTION_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_function.png"));
    private final Icon NOTHING_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "nothing.png"));
    public final Icon PROGRAM_FUNCION_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_program_funcion.png"));
    public final Icon WORD_HELP_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_reserved_word.png"));
    public final Icon OPERATORS_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_operators.png"));
    private final Icon VAR_TYPE_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_program_var_type.png"));

    private final Color notSelectedTextColor;

    /**
     * The "Pre" colours are passed to every SuggestionLabel together with the normal ones; the
     * first label added to an empty panel is put in its pre-focused state.
     */
    private final Color suggestionsBorderPreColor;
    private final Color suggestionsBackgroundPreColor;
    private final Color suggestionsPreTextColor;

    private final Color suggestionsBorderColor;
    private final Color suggestionsBackgroundColor;
    private final Color suggestionsTextColor;

    private final Window container;
    private final JTextPane textField;
    private final DocumentListener documentListener;

    /**
     * Popup width and height, grown label by label in calculatePopUpWindowSize and reset to zero
     * at the start of every check.
     */
    private int tW, tH;

    private final JWindow autoSuggestionPopUpWindow;
    private final JPanel suggestionsPanel;

    /**
     * A suggestion: the text to offer and the icon shown beside it.
     */
    public class Item implements Cloneable {

        String name;
        Icon icon;

        public Item(String name, Icon icon) {
            this.name = name;
            this.icon = icon;
        }

        public Item(Item item) {
            this.name = item.name;
            this.icon = item.icon;
        }

        public String getName() {
            return this.name;
        }

        public Icon getIcon() {
            return this.icon;
        }

        public void setIcon(Icon icon) {
            this.icon = icon;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // The object made by super.clone is discarded; the copy returned is a new Item that
            // shares the same icon.
            super.clone();
            return new Item(this.name, this.icon);
        }
    }

    /**
     * Words set from the translator; setDictionary clears them, and addToDictionary appends to
     * them.
     */
    private ArrayList<Item> dictionary = new ArrayList<>();
    /**
     * Variables and function signatures from updateWithMemory; hide clears them.
     */
    private ArrayList<Item> dictionaryAdded = new ArrayList<>();
    private static final int MINIMUM_WIDTH_POPUP = 80;

    /**
     * Set just before the code moves focus on purpose, so the focusLost handler does not hide the
     * popup; that handler resets it afterwards.
     */
    private boolean changingFocus;

    /**
     * Caret position and word, both recorded by getCurrentlyTypedWord.
     */
    public int lastCaretPos;
    public String lastWord;
    private AutoSugestorEventListener asel;
    private String typedWord;
    /**
     * True only while the Ctrl+Space action runs, which is the only case in which wordTyped
     * accepts an empty word.
     */
    private boolean ctrlSpace;
    /**
     * Scroll value and parent height last seen, used to tell a user scroll from one caused by the
     * content growing.
     */
    private int lastValScroll, lastSizePane;

    public void setAutoSugestorEventListener(AutoSugestorEventListener asel) {
        this.asel = asel;
    }

    public void clearAutoSugestorEventListener() {
        this.asel = null;
    }

    public AutoSuggestor(final JTextPane textField, final Color notSelectedTextColor,
            final Color popUpBorderColor, final Color popUpBackgroundColor, final Color suggestionsBorderPreColor,
            final Color suggestionsBackgroundPreColor, final Color suggestionsPreTextColor,
            final Color suggestionsBorderColor, final Color suggestionsBackgroundColor, final Color suggestionsTextColor,
            float opacity) {
        this.textField = textField;
        // The text pane must already be in a window: container owns the popup and gets a component
        // listener.
        this.container = SwingUtilities.getWindowAncestor(this.textField);

        this.notSelectedTextColor = notSelectedTextColor;

        this.suggestionsBorderPreColor = suggestionsBorderPreColor;
        this.suggestionsBackgroundPreColor = suggestionsBackgroundPreColor;
        this.suggestionsPreTextColor = suggestionsPreTextColor;

        this.suggestionsBorderColor = suggestionsBorderColor;
        this.suggestionsBackgroundColor = suggestionsBackgroundColor;
        this.suggestionsTextColor = suggestionsTextColor;

        this.lastCaretPos = 0;
        this.lastWord = "";
        this.typedWord = "";
        this.tW = 0;
        this.tH = 0;
        this.ctrlSpace = false;
        this.changingFocus = false;

        // Insertions and removals re-check with typing=true; attribute changes are ignored.
        documentListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent de) {
                AutoSuggestor.this.checkForAndShowSuggestions(true);
            }

            @Override
            public void removeUpdate(DocumentEvent de) {
                AutoSuggestor.this.checkForAndShowSuggestions(true);
            }

            @Override
            public void changedUpdate(DocumentEvent arg0) {
            }
        };
        this.textField.getDocument().addDocumentListener(documentListener);
        // Passing null empties the word list and leaves it empty until a translator is set.
        setDictionary(null);

        autoSuggestionPopUpWindow = new JWindow(container);
        // Showing the suggestions leaves the focus in the text; it moves to them only with the keys.
        autoSuggestionPopUpWindow.setAutoRequestFocus(false);
        autoSuggestionPopUpWindow.setOpacity(opacity);
        suggestionsPanel = new JPanel();
        suggestionsPanel.setLayout(new GridLayout(0, 1));
        suggestionsPanel.setBorder(new LineBorder(popUpBorderColor));
        suggestionsPanel.setBackground(popUpBackgroundColor);

        addKeyBindingToRequestFocusInPopUpWindow();
    }

    int lastFocusableIndex = 0;
    private static final long serialVersionUID = 201611010718L;

    /**
     * Installs every key, focus, scroll, mouse and window listener that opens, steers or closes
     * the popup.
     */
    private void addKeyBindingToRequestFocusInPopUpWindow() {

        textField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {

                if (autoSuggestionPopUpWindow.isVisible()) {

                    // Down is consumed while the popup shows so the caret stays put; focus moves
                    // to the labels on release.
                    if (e.getKeyCode() == KeyEvent.VK_DOWN) { //MOVER HACIA ABAJO
                        e.consume();
                    }

                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE //ESCAPE
                            || e.getKeyCode() == KeyEvent.VK_UP //FLECHA ARRIBA
                            || e.getKeyCode() == KeyEvent.VK_LEFT // FLECHA IZQUIERDA
                            || e.getKeyCode() == KeyEvent.VK_RIGHT // FLECHA DERECHA
                            ) {
                        AutoSuggestor.this.hide();
                    }

                    // Tab is consumed so no tab character is inserted; the first label's text
                    // replaces the word and the popup closes.
                    if (e.getKeyCode() == KeyEvent.VK_TAB) { //TABULADOR
                        e.consume();
                        ((SuggestionLabel) suggestionsPanel.getComponent(0)).replaceWithSuggestedText();
                        AutoSuggestor.this.hide();
                    }
                }
                super.keyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                
                // Down release enters the list at its first label and resets lastFocusableIndex to
                // 0, flagging the focus change first.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && autoSuggestionPopUpWindow.isVisible()) { //MOVER HACIA ABAJO
                    ArrayList<SuggestionLabel> sls = getAddedSuggestionLabels();
                    if (sls.size() > 0) {
                        e.consume();
                        changingFocus = true;
                        autoSuggestionPopUpWindow.toFront();
                        sls.get(0).requestFocus();
                        sls.get(0).setFocused(true);
                        lastFocusableIndex = 0;
                    }
                }
                // Removal also fires the document listener with typing=true; this second check
                // reads with typing=false, taking the word that ends at the caret.
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
                    AutoSuggestor.this.checkForAndShowSuggestions(false);
                }
                super.keyReleased(e);
            }

        });

        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                super.focusLost(e);
                // A focus loss not caused by the suggestor closes the popup; the flag is cleared
                // either way.
                if (!changingFocus) {
                    AutoSuggestor.this.hide();
                }
                changingFocus = false;
            }
        });

        // Expects the text pane to have at least two ancestors; the popup's scroll handling
        // applies only when the third one up is a JScrollPane.
        Container cont = textField.getParent().getParent().getParent();
        Container pn = textField.getParent();
        if (cont instanceof JScrollPane) {

            JScrollPane jsp = (JScrollPane) cont;
            lastSizePane = pn.getHeight();
            lastValScroll = jsp.getVerticalScrollBar().getValue();

            jsp.getVerticalScrollBar().addAdjustmentListener((AdjustmentEvent ae) -> {
                // Only settled scroll values count. If the parent's height is unchanged and the
                // value moved, the user scrolled and the popup closes; if the height changed, e.g.
                // from 200 to 220 as text grew, the new value is only recorded.
                if (!ae.getValueIsAdjusting()) {
                    if (lastSizePane == pn.getHeight()) {
                        if (lastValScroll != ae.getValue()) {
                            hide();
                        }
                    }
                    lastSizePane = pn.getHeight();
                    lastValScroll = ae.getValue();
                }
            });
        }

        textField.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                // Any click in the text closes the popup before the click is handled.
                AutoSuggestor.this.hide();
                super.mousePressed(me);
            }

        });

        /**
         * BINDINGS *
         */
// TRATAMIENTO DE TECLAS
        InputMap im = suggestionsPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // These bindings fire on key release while a label inside the panel has focus, which is
        // why the text pane's own key listener no longer sees the arrows.
        ActionMap am = suggestionsPanel.getActionMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "Down released");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "Up released");

        // Clears the current label's highlight, then moves one down; from the last label focus
        // wraps back to the text and the first label is pre-focused. With three labels, index 2
        // goes to index 0 and the text.
        am.put("Down released", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ArrayList<SuggestionLabel> sls = getAddedSuggestionLabels();
                int max = sls.size();
                if (lastFocusableIndex < max) {
                    sls.get(lastFocusableIndex).setFocused(false);
                }
                if (lastFocusableIndex == max - 1) {
                    lastFocusableIndex = 0;
                    setFocusToTextField();
                    sls.get(lastFocusableIndex).setPreFocused();

                } else {
                    changingFocus = true;
                    lastFocusableIndex++;
                    autoSuggestionPopUpWindow.toFront();
                    sls.get(lastFocusableIndex).requestFocus();
                    sls.get(lastFocusableIndex).setFocused(true);

                }
            }

        });

        // Moves one label up; from index 0 focus returns to the text, the index stays 0 and the
        // first label is pre-focused.
        am.put("Up released", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                ArrayList<SuggestionLabel> sls = getAddedSuggestionLabels();
                if (lastFocusableIndex < sls.size()) {
                    sls.get(lastFocusableIndex).setFocused(false);
                }
                if (lastFocusableIndex == 0) {
                    setFocusToTextField();
                    sls.get(lastFocusableIndex).setPreFocused();

                } else {
                    changingFocus = true;
                    lastFocusableIndex--;
                    autoSuggestionPopUpWindow.toFront();
                    sls.get(lastFocusableIndex).requestFocus();
                    sls.get(lastFocusableIndex).setFocused(true);

                }

            }

        });

// Suggester on componet
        InputMap im2 = textField.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap am2 = textField.getActionMap();
        // Ctrl+Space tells the listener, then runs a check with ctrlSpace set so an empty word
        // still lists dictionaryAdded, and clears the flag straight after.
        im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), "intel");

        am2.put("intel", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (asel != null) {
                    asel.onCtrlSpace();
                }
                ctrlSpace = true;
                checkForAndShowSuggestions(false);
                ctrlSpace = false;
            }
        });

//onResize on componet
        container.addComponentListener(new ComponentAdapter() {

            // The popup's place is worked out once from the component positions, so moving or
            // resizing the owner window closes it.
            @Override
            public void componentResized(ComponentEvent e) {
                hide();
            }

            @Override
            public void componentMoved(ComponentEvent ce) {
                hide();
            }
        });

    }

    /**
     * Raises the owner window first so the focus request reaches the text pane.
     */
    public void setFocusToTextField() {
        container.toFront();
        textField.requestFocus();
    }

    /**
     * Collects only the SuggestionLabel children of the panel, in the order they were added.
     */
    public ArrayList<SuggestionLabel> getAddedSuggestionLabels() {
        ArrayList<SuggestionLabel> sls = new ArrayList<>();
        for (int i = 0; i < suggestionsPanel.getComponentCount(); i++) {
            if (suggestionsPanel.getComponent(i) instanceof SuggestionLabel) {
                SuggestionLabel sl = (SuggestionLabel) suggestionsPanel.getComponent(i);
                sls.add(sl);
            }
        }
        return sls;
    }

    /**
     * The order is needed: the panel and the size are reset before wordTyped adds labels, which
     * grow tW and tH, and focus goes back to the text after the popup opens.
     */
    public void checkForAndShowSuggestions(boolean typing) {

        this.typedWord = getCurrentlyTypedWord(typing);
        suggestionsPanel.removeAll();
        tW = 0;
        tH = 0;

        boolean added = this.wordTyped(typedWord);
        if (!added) {
            hide();
        } else {
            showPopUpWindow();
            setFocusToTextField();
        }
    }

    /**
     * The label gets this suggestor so it can replace the word; the size is grown before it is
     * added.
     */
    protected void addWordToSuggestions(Item word) {

        SuggestionLabel suggestionLabel = new SuggestionLabel(word.getName(), word.getIcon(),
                this.notSelectedTextColor, this.suggestionsBorderPreColor, this.suggestionsBackgroundPreColor,
                this.suggestionsPreTextColor, this.suggestionsBorderColor, this.suggestionsBackgroundColor,
                this.suggestionsTextColor, this);
        calculatePopUpWindowSize(suggestionLabel);

        if (suggestionsPanel.getComponentCount() == 0) {
            suggestionLabel.setPreFocused();
        }

        suggestionsPanel.add(suggestionLabel);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /* ESTABLECER LA ULTIMA PALABRA Y SU POSICCION */
    public String getCurrentlyTypedWord(boolean typing) {
        try {
            this.lastCaretPos = this.textField.getCaretPosition();
            // With typing=false and text "sum" with the caret at 3, the start is sought from
            // position 2, giving 0, and three characters "sum" are read. With typing=true one more
            // character is read, covering an insertion the caret has not yet passed; any
            // exception, such as a range past the end of the text, gives an empty word.
            int start = Utilities.getWordStart(textField, lastCaretPos - ((typing) ? 0 : 1));
            int step = this.lastCaretPos - start + ((typing) ? 1 : 0);
            this.lastWord = this.textField.getText(start, step).trim();
            return lastWord;
        } catch (Exception e) {
            return "";
        }
    }
    /* ENTREGAR LA ULTIMA PALABRA ESCRITA */

    public String getLastTypedWord() {
        return this.lastWord;
    }

    /**
     * Width is the widest label plus 7, never below 80; height is the sum of label heights. Labels
     * 50 and 120 wide, each 18 high, give 80 then 127, and a height of 36.
     */
    private void calculatePopUpWindowSize(JLabel label) {
        if (tW < label.getPreferredSize().width + 7) {
            tW = label.getPreferredSize().width + 7;
        }
        if (tW < MINIMUM_WIDTH_POPUP) {
            tW = MINIMUM_WIDTH_POPUP;
        }
        tH += label.getPreferredSize().height; // Para que ajuste al tamaño necesario
    }

    private void showPopUpWindow() {

        int windowX = 0;
        int windowY = 0;
        // Adding the location of every ancestor up to the top-level window, whose location is on
        // screen, places the pane on screen; the caret offset is then added.
        Container c = textField.getParent();
        while (c != null) {
            windowY += c.getY();
            windowX += c.getX();
            c = c.getParent();
        }

        Point caretRect = textField.getCaret().getMagicCaretPosition();
        // With no magic caret position nothing is shown, though the caller still returns focus to
        // the text.
        if (caretRect != null) {
            windowX += caretRect.getX();
            windowY += caretRect.getY();

            // Flagged because making the popup visible may pull focus from the text pane.
            changingFocus = true;
            autoSuggestionPopUpWindow.setVisible(true);
            // One line height below the caret, so the popup does not cover the word being typed.
            autoSuggestionPopUpWindow.setLocation(windowX, windowY + textField.getGraphics().getFontMetrics().getHeight());
            autoSuggestionPopUpWindow.getContentPane().add(suggestionsPanel);
            autoSuggestionPopUpWindow.setMinimumSize(new Dimension(0, 30));
            autoSuggestionPopUpWindow.setSize(tW, tH);
            autoSuggestionPopUpWindow.revalidate();
            autoSuggestionPopUpWindow.repaint();
        }
    }

    /**
     * Sorts each word by the first test that matches: function, operator, data type, then reserved
     * word. A word that is both a function and an operator gets the function icon.
     */
    public void setDictionary(NaturalTokensTranslator naturalTokensTranslator) {
        dictionary.clear();

        if (naturalTokensTranslator != null) {
            ArrayList<String> words = naturalTokensTranslator.getWordDictionary();

            FunctionsAndOperators fao = CoreCalculator.getFunctionsAndOperatorsList(naturalTokensTranslator.getTranslator());
            for (String word : words) {

                if (CoreCalculatorElement.contains(fao.functions, word)) {
                    dictionary.add(new Item(word, PROGRAM_FUNCION_ICON));
                } else if (CoreCalculatorElement.contains(fao.operators, word)) {
                    dictionary.add(new Item(word, OPERATORS_ICON));
                } else if (naturalTokensTranslator.getTranslator().checkIfIsDatatype(word)) {
                    dictionary.add(new Item(word, VAR_TYPE_ICON));
                } else {
                    dictionary.add(new Item(word, WORD_HELP_ICON));
                }
            }
        }
    }

    /**
     * Rebuilds dictionaryAdded with memory variables, then function signatures; mem may be null or
     * empty, but prog must not be null.
     */
    public synchronized void updateWithMemory(Memory mem, Program prog) {
        dictionaryAdded.clear();
        if (mem != null && !mem.isEmpty()) {
            mem.getMem().forEach((var) -> {
                Item item = new Item(var.getName(),VAR_ICON);
                dictionaryAdded.add(item);
            });
        }

        if (!prog.getFunctions().isEmpty()) {

            prog.getFunctions().forEach((func) -> {
                String title = ((Function) func.getBegin()).getDefinitionWithTypes();
                // Drops everything up to the first space; e.g. "int sum(int a)" becomes "sum(int
                // a)", and a title with no space is kept whole.
                title = title.substring(title.indexOf(" ") + 1, title.length());//Sacar el return
                Item item = new Item(title,FUNCTION_ICON);
                dictionaryAdded.add(item);
            });
        }
    }

    public JWindow getAutoSuggestionPopUpWindow() {
        return autoSuggestionPopUpWindow;
    }

    public Window getContainer() {
        return container;
    }

    public JTextPane getTextField() {
        return textField;
    }

    /**
     * Words added here are lost at the next setDictionary call.
     */
    public void addToDictionary(Item item) {
        this.dictionary.add(item);
    }

    /**
     * Case-insensitive prefix match that leaves out an exact match: typed "su" offers "SUM" but
     * not "Su". Returns true if it added at least one label.
     */
    boolean addSuggestions(ArrayList<Item> items, String typedWord) {
        boolean suggestionAdded = false;
        String ltw = typedWord.toUpperCase();
        for (Item word : items) {
            String lw = word.getName().toUpperCase();
            if (!(lw.equals(ltw)) && lw.startsWith(ltw)) {
                this.addWordToSuggestions(word);
                suggestionAdded = true;
            }
        }
        return suggestionAdded;
    }

    boolean wordTyped(String typedWord) {
        boolean suggestionAdded = false;
        boolean empty = typedWord.isEmpty();
        if (empty && ctrlSpace) {
            // addSuggestions is written first in each "||" so it always runs and adds its labels;
            // suggestionAdded only gathers the results.
            suggestionAdded = addSuggestions(dictionaryAdded, typedWord) || suggestionAdded;
        } else if (empty) {
            // An empty word opens nothing unless Ctrl+Space asked for it.
            return false;
        } else {
            suggestionAdded = addSuggestions(dictionaryAdded, typedWord) || suggestionAdded;
            suggestionAdded = addSuggestions(dictionary, typedWord) || suggestionAdded;
        }
        return suggestionAdded;
    }

    /**
     * Only a visible popup is closed; clearing dictionaryAdded drops the variable and function
     * suggestions until updateWithMemory runs again.
     */
    public void hide() {
        if (autoSuggestionPopUpWindow.isVisible()) {
            dictionaryAdded.clear();
            autoSuggestionPopUpWindow.setVisible(false);
            setFocusToTextField();
        }
    }

}
