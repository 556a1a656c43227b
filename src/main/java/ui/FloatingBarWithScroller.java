package ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

/**
 * A tool bar, inside a scroll pane, that can be docked at any side of its
 * holder or float in its own window.
 * <br>The user chooses the position in the popup menu of the tool bar (right
 * click). The orientation of the tool bar follows the position: horizontal
 * at the top and the bottom, vertical at the left, the right and floating.
 */
public class FloatingBarWithScroller {

    /**
     * Positions of the tool bar.
     */
    public enum POSITION {
        TOP, BOTTOM, LEFT, RIGHT, FLOAT
    }

    /**
     * Listener called after each change of position.
     */
    @FunctionalInterface
    public interface OrientationChangeListener {

        /**
         * Called after the position of the tool bar changed.
         *
         * @param orientation <code>int</code> : the new orientation of the
         * tool bar, <code>SwingConstants.HORIZONTAL</code> (0) or
         * <code>SwingConstants.VERTICAL</code> (1).
         */
        public void onOrientationChange(int orientation);
    }

    /**
     * Height of the border used to drag the floating window.
     */
    private static final int GRIP_SIZE = 7;

    private final JToolBar bar;
    private final JScrollPane scroller;
    /**
     * Container where the scroller is docked (the content pane when the
     * holder is a frame or a dialog).
     */
    private final Container holder;
    private final Component owner;
    private final Dimension horizontalSize;
    private final Dimension verticalSize;

    private POSITION position;

    private final List<OrientationChangeListener> listeners;

    private final JPopupMenu popup;
    private final Map<POSITION, JRadioButtonMenuItem> menuItems;

    /**
     * Window of the floating tool bar, created when it is first needed.
     */
    private JDialog floatWindow;
    /**
     * Panel of the floating window, with the border used to drag it.
     */
    private final JPanel floatPanel;
    /**
     * False after <code>closeFloatBar</code>: the floating window stays
     * hidden until <code>showFloatBar(true)</code>.
     */
    private boolean floatVisible;
    /**
     * True when the floating window was already placed on the screen.
     */
    private boolean floatPlaced;

    /**
     * When the side of the holder is used by another component, both are put
     * in this panel, which takes that side.
     */
    private JPanel wrapper;
    /**
     * The component that used the side of the holder, inside the wrapper.
     */
    private Component displaced;
    /**
     * The side of the holder taken by the wrapper.
     */
    private String wrapperConstraint;

    /**
     * Point of the screen where the drag of the floating window started, and
     * the location of the window then.
     */
    private Point dragStart, windowStart;

    /**
     * Sets up the tool bar and shows it in the initial position. The
     * listeners are not called.
     *
     * @param bar <code>JToolBar</code> : the tool bar, already the view of
     * the scroller.
     * @param scroller <code>JScrollPane</code> : the scroller, already in the
     * holder.
     * @param holder <code>Container</code> : container with a
     * <code>BorderLayout</code> where the bar is docked, or a frame whose
     * content pane is used.
     * @param owner <code>Component</code> : the component that owns the bar;
     * its window owns the floating window.
     * @param horizontalSize <code>Dimension</code> : preferred size of the
     * scroller at the top and the bottom.
     * @param verticalSize <code>Dimension</code> : preferred size of the
     * scroller at the left, the right and floating.
     * @param position <code>POSITION</code> : the initial position,
     * <code>null</code> for <code>TOP</code>.
     */
    public FloatingBarWithScroller(JToolBar bar, JScrollPane scroller, Container holder, Component owner,
            Dimension horizontalSize, Dimension verticalSize, POSITION position) {
        this.bar = bar;
        this.scroller = scroller;
        // A frame's own layout is not a BorderLayout, so the content pane is used; dock can then
        // find the sides of the holder.
        this.holder = holder instanceof RootPaneContainer
                ? ((RootPaneContainer) holder).getContentPane() : holder;
        // Falls back on the holder as given, so a frame passed as the holder is also the owner and
        // owns the floating window.
        this.owner = owner != null ? owner : holder;
        this.horizontalSize = horizontalSize;
        this.verticalSize = verticalSize;
        this.listeners = new ArrayList<>();
        // Starts true, so a bar created at FLOAT shows without a call to showFloatBar.
        this.floatVisible = true;

        // Only this class moves the bar.
        bar.setFloatable(false);
        // The bar takes the size of its buttons in both orientations.
        bar.setPreferredSize(null);
        bar.setMinimumSize(null);
        bar.setMaximumSize(null);

        // Created before installPopup and installDrag, which attach the popup and the mouse
        // listeners to it.
        floatPanel = new JPanel(new BorderLayout());
        floatPanel.setBorder(new MatteBorder(GRIP_SIZE, 1, 1, 1, Color.GRAY));

        // Must exist before createPopup, which fills it with one item per position.
        menuItems = new EnumMap<>(POSITION.class);
        popup = createPopup();
        installPopup();
        installDrag();

        // The floating window follows the owner: hidden with it, shown again
        // with it.
        this.owner.addHierarchyListener(e -> {
            // Only a change of showing matters; other hierarchy changes leave the floating window
            // alone.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                updateFloatWindowVisibility();
            }
        });

        // The position field is still null here, so applyPosition runs even for TOP. No listener
        // can be registered yet, so none is called.
        applyPosition(position == null ? POSITION.TOP : position);
    }

    /**
     * Registers a listener called after each change of position.
     *
     * @param listener <code>OrientationChangeListener</code> : the listener.
     */
    public void addOrientationChangeEventListener(OrientationChangeListener listener) {
        // Null and a listener already registered are ignored, so each listener is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @return <code>POSITION</code> : the current position of the bar.
     */
    public POSITION getPosition() {
        return position;
    }

    /**
     * Moves the bar and tells the listeners. Nothing happens when the position
     * does not change.
     *
     * @param position <code>POSITION</code> : the new position.
     */
    public void setPosition(POSITION position) {
        // Choosing the current position in the menu does nothing and calls no listener.
        if (position == null || position == this.position) {
            return;
        }
        applyPosition(position);
        // Read after applyPosition, so it is the new orientation. Listeners get only the
        // orientation: LEFT to RIGHT still calls them, with VERTICAL both times.
        int orientation = bar.getOrientation();
        // A copy, so a listener can register another one during the call without breaking the
        // loop.
        for (OrientationChangeListener listener : new ArrayList<>(listeners)) {
            listener.onOrientationChange(orientation);
        }
    }

    /**
     * Hides the floating window, until <code>showFloatBar(true)</code>.
     */
    public void closeFloatBar() {
        showFloatBar(false);
    }

    /**
     * Shows or hides the floating window. It is only shown when the bar is
     * floating and its owner is on the screen.
     *
     * @param v <code>boolean</code> : true to show it.
     */
    public void showFloatBar(boolean v) {
        floatVisible = v;
        updateFloatWindowVisibility();
    }

    /**
     * Creates the popup menu with the positions.
     *
     * @return <code>JPopupMenu</code> : the menu.
     */
    private JPopupMenu createPopup() {
        JPopupMenu menu = new JPopupMenu();
        ButtonGroup group = new ButtonGroup();
        for (POSITION p : POSITION.values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(p.name());
            item.addActionListener(e -> setPosition(p));
            group.add(item);
            menu.add(item);
            menuItems.put(p, item);
        }
        return menu;
    }

    /**
     * Shows the popup menu on a right click on the bar, its buttons, the
     * scroller or the border of the floating window.
     */
    private void installPopup() {
        bar.setComponentPopupMenu(popup);
        scroller.setComponentPopupMenu(popup);
        scroller.getViewport().setComponentPopupMenu(popup);
        floatPanel.setComponentPopupMenu(popup);
        // Only the components of the bar at this time inherit the menu; a component that has its
        // own menu keeps it.
        for (Component c : bar.getComponents()) {
            if (c instanceof JComponent && ((JComponent) c).getComponentPopupMenu() == null) {
                ((JComponent) c).setInheritsPopupMenu(true);
            }
        }
    }

    /**
     * Lets the user move the floating window by dragging its border or the
     * empty part of the bar.
     */
    private void installDrag() {
        MouseAdapter drag = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A drag counts only when floating and started with the left button; otherwise
                // dragStart is cleared and mouseDragged does nothing.
                if (position == POSITION.FLOAT && floatWindow != null
                        && SwingUtilities.isLeftMouseButton(e)) {
                    dragStart = e.getLocationOnScreen();
                    windowStart = floatWindow.getLocation();
                } else {
                    dragStart = null;
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart != null && position == POSITION.FLOAT && floatWindow != null) {
                    Point p = e.getLocationOnScreen();
                    // The window moves by the distance of the mouse since the press: window at
                    // (100, 50), press at (300, 200), mouse at (320, 190) gives (120, 40).
                    floatWindow.setLocation(windowStart.x + p.x - dragStart.x,
                            windowStart.y + p.y - dragStart.y);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragStart = null;
            }
        };
        floatPanel.addMouseListener(drag);
        floatPanel.addMouseMotionListener(drag);
        bar.addMouseListener(drag);
        bar.addMouseMotionListener(drag);
    }

    /**
     * Moves the scroller to a position, without calling the listeners.
     *
     * @param newPosition <code>POSITION</code> : the position.
     */
    private void applyPosition(POSITION newPosition) {
        // Set first: updateFloatWindowVisibility at the end reads it, and hides the window when
        // the bar leaves FLOAT.
        position = newPosition;
        // Before any docking, so the side taken by a wrapper is given back before dock looks for a
        // component at a side.
        detachScroller();

        // FLOAT counts as vertical, like LEFT and RIGHT.
        boolean vertical = newPosition != POSITION.TOP && newPosition != POSITION.BOTTOM;
        bar.setOrientation(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
        scroller.setPreferredSize(vertical ? verticalSize : horizontalSize);
        // The scroll bar runs along the tool bar.
        if (vertical) {
            scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        } else {
            scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }

        switch (newPosition) {
            case FLOAT:
                // Added before the window is packed, so its size fits the scroller.
                // ensureFloatWindow returns early when the window already exists, so the pack
                // below is still needed then.
                floatPanel.add(scroller, BorderLayout.CENTER);
                ensureFloatWindow();
                floatWindow.pack();
                break;
            case BOTTOM:
                dock(BorderLayout.SOUTH);
                break;
            case LEFT:
                dock(BorderLayout.WEST);
                break;
            case RIGHT:
                dock(BorderLayout.EAST);
                break;
            case TOP:
            default:
                dock(BorderLayout.NORTH);
                break;
        }
        bar.revalidate();
        holder.revalidate();
        holder.repaint();

        // Keeps the menu in step when the position is set from code.
        JRadioButtonMenuItem item = menuItems.get(newPosition);
        if (item != null) {
            item.setSelected(true);
        }
        updateFloatWindowVisibility();
    }

    /**
     * Removes the scroller from where it is, and gives back its side to the
     * component it displaced.
     */
    private void detachScroller() {
        // The displaced component gets its side back by itself, and the wrapper is dropped.
        if (wrapper != null) {
            wrapper.remove(scroller);
            wrapper.remove(displaced);
            holder.remove(wrapper);
            holder.add(displaced, wrapperConstraint);
            wrapper = null;
            displaced = null;
            wrapperConstraint = null;
        }
        // Null after the wrapper case, since the scroller was already taken out of it; otherwise
        // the holder or the floating panel.
        Container parent = scroller.getParent();
        if (parent != null) {
            parent.remove(scroller);
            parent.revalidate();
            parent.repaint();
        }
    }

    /**
     * Puts the scroller at a side of the holder. When another component
     * already uses that side, both share it: the scroller goes to the outer
     * edge.
     *
     * @param constraint <code>String</code> : the side, a
     * <code>BorderLayout</code> constant.
     */
    private void dock(String constraint) {
        LayoutManager layout = holder.getLayout();
        if (!(layout instanceof BorderLayout)) {
            // Without a BorderLayout the side is ignored: the scroller goes first in the holder
            // and only its orientation follows the position.
            holder.add(scroller, 0);
            return;
        }
        // Also finds a component added with a relative constraint that shows at this side.
        Component other = ((BorderLayout) layout).getLayoutComponent(holder, constraint);
        if (other == null) {
            holder.add(scroller, constraint);
            return;
        }
        displaced = other;
        wrapperConstraint = constraint;
        wrapper = new JPanel(new BorderLayout());
        // Not opaque, so the background of the holder shows through it.
        wrapper.setOpaque(false);
        holder.remove(other);
        wrapper.add(other, BorderLayout.CENTER);
        // Same side inside the wrapper, so the scroller is at the outer edge: at NORTH, the bar is
        // above the displaced component.
        wrapper.add(scroller, constraint);
        holder.add(wrapper, constraint);
    }

    /**
     * @return <code>Window</code> : the window of the owner, or
     * <code>null</code>.
     */
    private Window ownerWindow() {
        return owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
    }

    /**
     * Creates the floating window, or creates it again when the owner moved to
     * another window.
     */
    private void ensureFloatWindow() {
        Window ow = ownerWindow();
        // With no owner window, an existing window is kept; a new one is made with a null owner.
        if (floatWindow != null && (ow == null || floatWindow.getOwner() == ow)) {
            return;
        }
        JDialog old = floatWindow;
        floatWindow = new JDialog(ow);
        // These settings come before the first pack, while the dialog is not yet displayable, as
        // setUndecorated and setType require.
        floatWindow.setUndecorated(true);
        floatWindow.setType(Window.Type.UTILITY);
        floatWindow.setModal(false);
        // Clicking the bar does not take the focus from the editor.
        floatWindow.setFocusableWindowState(false);
        floatWindow.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        if (old != null) {
            // The new window opens where the user left the old one.
            floatWindow.setLocation(old.getLocation());
            // The panel is taken out of the old window and put into the new one, so the bar and
            // its drag border carry over.
            old.getContentPane().remove(floatPanel);
            old.dispose();
        }
        floatWindow.getContentPane().add(floatPanel, BorderLayout.CENTER);
        floatWindow.pack();
    }

    /**
     * Shows the floating window when the bar floats, it was not closed and
     * the owner is on the screen; hides it otherwise.
     */
    private void updateFloatWindowVisibility() {
        // All three are needed; any one missing hides the window.
        boolean show = position == POSITION.FLOAT && floatVisible && owner.isShowing();
        if (!show) {
            if (floatWindow != null && floatWindow.isVisible()) {
                floatWindow.setVisible(false);
            }
            return;
        }
        // The owner may have moved to another window since the bar was set floating.
        ensureFloatWindow();
        if (!floatPlaced) {
            // The first time, near the top left corner of the owner.
            Point p = owner.getLocationOnScreen();
            // Only once: later the window keeps the place where it was last, even after docking
            // and floating again.
            floatWindow.setLocation(p.x + 8, p.y + 8);
            floatPlaced = true;
        }
        if (!floatWindow.isVisible()) {
            floatWindow.setVisible(true);
        }
    }
}
