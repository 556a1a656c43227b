package ui.dialogs;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A dialog to pick one item of a list, with a search field that filters the
 * shown items.
 * <br>The listeners always receive the index of the item in the original
 * list, even while a search is applied.
 */
public class DialogSearchList extends JDialog {

    /**
     * Listener called when the user picks an item.
     */
    @FunctionalInterface
    public interface OnSelectListener {

        /**
         * Called when an item is picked.
         *
         * @param index <code>int</code> : the index of the item in the
         * original list.
         * @param item <code>Object</code> : the item of the list.
         */
        public void onSelected(int index, Object item);
    }

    /**
     * An item of the list with a text and an icon.
     */
    public static class ListItemWithImage {

        /**
         * Text of the item.
         */
        public String text;
        /**
         * Icon of the item, it can be <code>null</code>.
         */
        public Icon icon;

        /**
         * Creates the item.
         *
         * @param text <code>String</code> : the text of the item.
         * @param icon <code>Icon</code> : the icon of the item.
         */
        public ListItemWithImage(String text, Icon icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Preferred width and height of the shown list.
     */
    private static final int LIST_WIDTH = 260, LIST_HEIGHT = 300;

    /**
     * Original list of items (raw list, shown through toString).
     */
    private List list;

    /**
     * Index of the selected item in the original list, -1 for none.
     */
    private int selected;

    /**
     * Title given with the list, empty when it has none.
     */
    private String listTitle;

    /**
     * For each shown item, its index in the original list.
     */
    private final List<Integer> shownIndexes;

    private final DefaultListModel<Object> model;
    private final JList<Object> jList;
    private final JTextField txtSearch;
    private final JLabel lblSearch;

    private final List<OnSelectListener> listeners;

    /**
     * Creates the dialog (hidden).
     *
     * @param list <code>List</code> : the items, shown by their toString.
     * <code>ListItemWithImage</code> items are shown with their icon.
     * @param selected <code>int</code> : the index of the selected item, -1
     * for none.
     */
    public DialogSearchList(List list, int selected) {
        // There is no owner and no modality. The dialog is shown and hidden like a popup.
        super((Dialog) null, false);
        // The dialog must be usable when the chooser is inside an application
        // modal dialog (not its owner).
        if (Toolkit.getDefaultToolkit().isModalExclusionTypeSupported(Dialog.ModalExclusionType.APPLICATION_EXCLUDE)) {
            setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        }
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        // A null list becomes an empty one, so size and get never fail.
        this.list = list == null ? new ArrayList() : list;
        this.selected = -1;
        this.listTitle = "";
        shownIndexes = new ArrayList<>();
        listeners = new ArrayList<>();

        model = new DefaultListModel<>();
        jList = new JList<>(model);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
                if (value instanceof ListItemWithImage) {
                    setIcon(((ListItemWithImage) value).icon);
                } else {
                    setIcon(null);
                }
                return this;
            }

            private static final long serialVersionUID = 1L;
        });

        txtSearch = new JTextField();
        lblSearch = new JLabel();

        JPanel pnlSearch = new JPanel(new BorderLayout(4, 0));
        pnlSearch.add(lblSearch, BorderLayout.WEST);
        pnlSearch.add(txtSearch, BorderLayout.CENTER);

        JScrollPane scroll = new JScrollPane(jList);
        scroll.setPreferredSize(new Dimension(LIST_WIDTH, LIST_HEIGHT));

        getContentPane().setLayout(new BorderLayout(0, 2));
        getContentPane().add(pnlSearch, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);

        installListeners();
        I18N();
        // The shown list is filled before pack, so the dialog opens with all the items.
        setSelectedAndClearSearch(selected);
        pack();
    }

    /**
     * Listens to the search field, the keys, the mouse and the window.
     */
    private void installListeners() {
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fillList();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fillList();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fillList();
            }
        });

        txtSearch.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DOWN:
                        moveSelection(1);
                        // Consumed, so the text field does not act on the key as well.
                        e.consume();
                        break;
                    case KeyEvent.VK_UP:
                        moveSelection(-1);
                        e.consume();
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        // A page is the visible row count, and at least one row when that count is
                        // 0.
                        moveSelection(Math.max(1, jList.getVisibleRowCount()));
                        e.consume();
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        moveSelection(-Math.max(1, jList.getVisibleRowCount()));
                        e.consume();
                        break;
                    case KeyEvent.VK_ENTER:
                        pickSelected();
                        e.consume();
                        break;
                    default:
                        break;
                }
            }
        });

        jList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    pickSelected();
                    e.consume();
                }
            }
        });

        jList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                int index = jList.locationToIndex(e.getPoint());
                // locationToIndex gives the nearest cell, also below the last one.
                if (index >= 0 && jList.getCellBounds(index, index).contains(e.getPoint())) {
                    jList.setSelectedIndex(index);
                    pickSelected();
                }
            }
        });

        // Escape hides the dialog without picking.
        getRootPane().registerKeyboardAction(e -> hideDialog(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Like a popup, the dialog hides when the user goes to another window.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowDeactivated(WindowEvent e) {
                hideDialog();
            }
        });
    }

    /**
     * Registers a listener called when the user picks an item.
     * <br>A listener is registered at most once.
     *
     * @param listener <code>OnSelectListener</code> : the listener.
     */
    public void addOnSelectEventListener(OnSelectListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Loads the texts of the dialog for the current language.
     */
    public void I18N() {
        String search = EditorI18N.get("SEARCH_DIALLOG.title");
        txtSearch.setToolTipText(search);
        // The same icon as the button of the chooser, none when it is missing.
        lblSearch.setIcon(EditorI18N.loadIcon("SEARCH_DIALLOG.title.icon", 16));
        updateTitle();
    }

    /**
     * Shows the title of the list, or the search text when it has none.
     */
    private void updateTitle() {
        if (listTitle != null && !listTitle.isEmpty()) {
            setTitle(listTitle);
        } else {
            setTitle(EditorI18N.get("SEARCH_DIALLOG.title"));
        }
    }

    /**
     * Replaces the items of the dialog. The selection is cleared.
     *
     * @param title <code>String</code> : the title of the dialog, or empty.
     * @param list <code>List</code> : the new items.
     */
    public void setList(String title, List list) {
        this.list = list == null ? new ArrayList() : list;
        this.listTitle = title == null ? "" : title;
        updateTitle();
        setSelectedAndClearSearch(-1);
    }

    /**
     * Selects an item and clears the search, so all the items are shown.
     *
     * @param index <code>int</code> : the index of the item in the list, -1
     * (or any index out of the list) for none.
     */
    public void setSelectedAndClearSearch(int index) {
        // An index out of the list is taken as none. For example, 5 in a list of 3 items gives -1.
        selected = index >= 0 && index < list.size() ? index : -1;
        if (txtSearch.getText().isEmpty()) {
            // Setting an empty field to "" gives no document event, so the list is filled here.
            fillList();
        } else {
            // The document listener fills the list again.
            txtSearch.setText("");
        }
    }

    /**
     * Hides the dialog.
     */
    public void hideDialog() {
        setVisible(false);
    }

    /**
     * Shows the dialog next to a component.
     *
     * @param parent <code>Component</code> : the component under which the
     * dialog is placed, it can be <code>null</code>.
     */
    public void showDialog(Component parent) {
        pack();
        placeNear(parent);
        setVisible(true);
        toFront();
        txtSearch.requestFocusInWindow();
        // The row selected by fillList is scrolled into view now that the dialog has its size.
        int shown = jList.getSelectedIndex();
        if (shown >= 0) {
            jList.ensureIndexIsVisible(shown);
        }
    }

    /**
     * Places the dialog under the component, inside its screen.
     *
     * @param parent <code>Component</code> : the component, or
     * <code>null</code>.
     */
    private void placeNear(Component parent) {
        if (parent == null || !parent.isShowing()) {
            setLocationRelativeTo(parent);
            return;
        }
        Point p = parent.getLocationOnScreen();
        Dimension size = getSize();
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle screen;
        if (gc != null) {
            screen = gc.getBounds();
            Insets ins = Toolkit.getDefaultToolkit().getScreenInsets(gc);
            // The screen insets are taken away, so the dialog is not placed under a task bar.
            screen = new Rectangle(screen.x + ins.left, screen.y + ins.top,
                    screen.width - ins.left - ins.right, screen.height - ins.top - ins.bottom);
        } else {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            screen = new Rectangle(0, 0, d.width, d.height);
        }
        int x = p.x;
        int y = p.y + parent.getHeight();
        // Above the component when there is no room under it.
        if (y + size.height > screen.y + screen.height) {
            // The dialog is put above the parent when there is no room under it. The clamping
            // below still keeps it inside the screen.
            y = p.y - size.height;
        }
        // Kept inside the screen. With a screen from x 0 to 1920 and a dialog 260 wide, a parent
        // at x 1800 gives x 1660. A dialog wider than the screen starts at its left edge.
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
        setLocation(x, y);
    }

    /**
     * Fills the shown list with the items that contain the searched text
     * (case insensitive) and selects the selected item, or the first shown
     * one.
     */
    private void fillList() {
        // Locale.ROOT makes the case folding the same in every default locale. A search of only
        // spaces shows every item.
        String search = txtSearch.getText().trim().toLowerCase(Locale.ROOT);
        model.clear();
        shownIndexes.clear();
        int shownSelected = -1;
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            // String.valueOf shows a null item as "null" instead of failing.
            String text = String.valueOf(item);
            if (search.isEmpty() || text.toLowerCase(Locale.ROOT).contains(search)) {
                // The row of the selected item in the shown list. For example, item 7 of the list
                // can be shown at row 2.
                if (i == selected) {
                    shownSelected = model.size();
                }
                shownIndexes.add(i);
                model.addElement(item);
            }
        }
        // While searching, the first match is selected so Enter picks it. With no search and no
        // selected item, nothing is selected.
        if (shownSelected == -1 && !search.isEmpty() && !model.isEmpty()) {
            shownSelected = 0;
        }
        if (shownSelected >= 0) {
            jList.setSelectedIndex(shownSelected);
            jList.ensureIndexIsVisible(shownSelected);
        } else {
            jList.clearSelection();
        }
    }

    /**
     * Moves the selection of the shown list.
     *
     * @param delta <code>int</code> : rows to move, negative upwards.
     */
    private void moveSelection(int delta) {
        if (model.isEmpty()) {
            return;
        }
        int index = jList.getSelectedIndex();
        // With no selection, moving down starts at the first row and moving up at the last one.
        index = index < 0 ? (delta > 0 ? 0 : model.size() - 1) : index + delta;
        // Clamped to the shown rows. With 10 rows, row 8 and a page of 8 gives row 9.
        index = Math.max(0, Math.min(index, model.size() - 1));
        jList.setSelectedIndex(index);
        jList.ensureIndexIsVisible(index);
    }

    /**
     * Tells the listeners which item is selected in the shown list.
     */
    private void pickSelected() {
        int shown = jList.getSelectedIndex();
        // The shown rows and shownIndexes are filled together, so a shown row always has its index
        // in the list.
        if (shown < 0 || shown >= shownIndexes.size()) {
            return;
        }
        int index = shownIndexes.get(shown);
        Object item = list.get(index);
        // A copy, because a listener may register or remove listeners.
        for (OnSelectListener listener : new ArrayList<>(listeners)) {
            listener.onSelected(index, item);
        }
    }

    private static final long serialVersionUID = 202401010002L;
}
