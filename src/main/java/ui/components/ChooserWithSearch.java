/*
 * Shows the selected item of a list, with its icon if it has one, next to a search button. The
 * button or a left click on the text opens a DialogSearchList at this panel. A choice in the
 * dialog updates the label, closes the dialog and notifies the registered OnChangeListeners, which
 * orientation changes notify as well. The panel and the dialog share the list and the selected
 * index, and setList and setSelectedIndex keep them in step.
 */
package ui.components;

import i18n.utils.EditorI18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import ui.dialogs.DialogSearchList;

public class ChooserWithSearch extends JPanel {

    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    private JLabelRotated name;

    private JButton button;

    /**
     * Raw list whose items are shown by toString; DialogSearchList.ListItemWithImage items also
     * supply their icon.
     */
    private List list;

    /**
     * Index into list, or -1 when nothing is selected.
     */
    private int selected;

    private int orientation;
    
    private final List<OnChangeListener> listenerOnChangeList;
    
    private DialogSearchList searchDialog;
    
    public void setLocationToCurrentScreen(){
        searchDialog.setLocationRelativeTo(this);
    }
    
    public interface OnChangeListener{
        public void onOrientationChange(int orientation);
        public void onSelectedChange(int index, Object obj);
        public static void triggerOnOrientationChange(List<OnChangeListener> listeners, int orientation){
            listeners.forEach((listener)-> listener.onOrientationChange(orientation));
        }
        
        public static void triggerOnSelectedChange(List<OnChangeListener> listeners, int index, Object obj){
            listeners.forEach((listener)-> listener.onSelectedChange(index, obj));
        }
    }
    
    public void addOnChangeEventListener( OnChangeListener listener){
        // A listener that is already registered is not added twice.
        if(!listenerOnChangeList.contains(listener))
            listenerOnChangeList.add(listener);
    }
    
    public void removeOnChangeEventListener( OnChangeListener listener){
        listenerOnChangeList.remove(listener);
    }

    /**
     * Creates new form ChooserWithSearch
     * @param list
     * @param selectedIndex
     */
    public ChooserWithSearch(List list, int selectedIndex) {
        super();
        
        super.setLayout(new BorderLayout(0,0));
        super.setBorder(new LineBorder(Color.GRAY,1));

        name = new JLabelRotated("", 0);
        button = new javax.swing.JButton();
        
        EditorI18N.loadButton(button, "SEARCH_DIALLOG.title", 16);

        super.add(name,BorderLayout.CENTER);
        // Placed west only until the setOrientation call below moves it east.
        super.add(button,BorderLayout.WEST);

        button.setText("");
        button.setPreferredSize(new java.awt.Dimension(20, 20));
        
        // -1 matches neither constant, so the first setOrientation below is not skipped as
        // unchanged.
        this.orientation = -1;
        
        // Created before setList and setOrientation, because setOrientation notifies through it.
        listenerOnChangeList = new ArrayList<>();
        // searchDialog is still null here, so the dialog call inside setList throws and is
        // swallowed; only list and selected = -1 take effect.
        setList(list, selectedIndex);
        
        setOrientation(ChooserWithSearch.HORIZONTAL);
        
        searchDialog = new DialogSearchList(this.list, selected);
        // setList above ran before the dialog existed, so the selection is applied now.
        setSelectedIndex(selectedIndex);
        
        searchDialog.addOnSelectEventListener((index,n)->{
                // Choosing the current item again does nothing: no label change, no dispose and no
                // notification.
                if(index == selected)
                    return;
                selected = index;
                name.setText(n.toString());

                if(n instanceof DialogSearchList.ListItemWithImage){
                    name.setIcon(((DialogSearchList.ListItemWithImage)n).icon);
                }else{
                    name.setIcon(null);
                }
                
                searchDialog.dispose();
                // Listeners get the item's text here, while change passes the list element itself.
                OnChangeListener.triggerOnSelectedChange(listenerOnChangeList, index, n.toString());
            });
        
        
        
         // Kept as a local because inside the MouseAdapter below, this would be the adapter, not
         // the panel.
         java.awt.Component cwsParent = this;
        
        // Starts hidden; each opening below first resyncs the dialog to selected and clears its
        // search.
        searchDialog.hideDialog();
        
        button.addActionListener((e)->{
            searchDialog.setSelectedAndClearSearch(selected);
            searchDialog.showDialog(cwsParent);
        });
        
        name.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getButton() == MouseEvent.BUTTON1){
                    searchDialog.setSelectedAndClearSearch(selected);
                    searchDialog.showDialog(cwsParent);
                }
            }
        });
        

    }
    
    
    public void reloadI18N(){
        this.searchDialog.I18N();
    }
    
    public ChooserWithSearch(){
        this(new ArrayList(), -1);
    }
    

    /**
     * Unlike the dialog path, this notifies even when index is already selected.
     */
    private void change(int index){

        setSelectedIndex(index);
        OnChangeListener.triggerOnSelectedChange(listenerOnChangeList, index, list.get(index));
    }
    
    public void setSelectedIndex(int index){
        // Out-of-range indexes, including -1, are ignored and leave the current selection
        // unchanged.
        if(index < 0 || index >= list.size())
            return;
        
       if(list.get(index) instanceof DialogSearchList.ListItemWithImage){
            name.setIcon(((DialogSearchList.ListItemWithImage)list.get(index)).icon);
        }else{
            name.setIcon(null);
        }

        name.setText(list.get(index).toString());
        selected = index;
        
        searchDialog.setSelectedAndClearSearch(selected);
    }
    
    public int getSelectedIndex() {
        return selected;
    }
    
    public String getSelectedText(){
        // Needs a selection: with selected at -1, list.get throws IndexOutOfBoundsException.
        return list.get(selected).toString();
    }

    public int getOrientation() {
        return orientation;
    }
    
    public void setList(List list, int selectedIndex){
        this.setList("",list, selectedIndex);
    }

    /**
     * set the list, and the tile that may have
     * @param title
     * @param list
     * @param selectedIndex 
     */
    public void setList(String title, List list, int selectedIndex) {
        this.list = list;
        // Reset before the dialog is updated, so an out-of-range selectedIndex leaves nothing
        // selected, although the label keeps its previous text.
        this.selected = -1;
        
        // Exceptions from the dialog, such as when it does not exist yet, are swallowed.
        try{
            searchDialog.setList(title, this.list);
            setSelectedIndex(selectedIndex);
        }catch(Exception e){}
    }

    public void setOrientation(int orientation) {
        
        // The same orientation returns without a relayout or notification.
        if(orientation == this.orientation)
            return;
        
        
        // Values other than HORIZONTAL and VERTICAL are still stored and notified, with no layout
        // change.
        if(orientation == ChooserWithSearch.HORIZONTAL){
            remove(button);
            button.setBorder(new MatteBorder(0,1,0,0,Color.GRAY));
            add(button,BorderLayout.EAST);
            
            name.setOrientation(JLabelRotated.ORIENTATION.HORIZONTAL);
        }
        else if(orientation == ChooserWithSearch.VERTICAL){
            remove(button);
            button.setBorder(new MatteBorder(1,0,0,0,Color.GRAY));
            add(button,BorderLayout.SOUTH );
            name.setOrientation(JLabelRotated.ORIENTATION.VERTICAL_UP);
        }
        this.orientation = orientation;
        repaint();
        // validate lays out the button in its new place.
        validate();

        OnChangeListener.triggerOnOrientationChange(listenerOnChangeList, this.orientation);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        
        // The JPanel constructor can call setFont before name and button are created.
        if(name!=null)
            name.setFont(font);
        if(button!=null)
            button.setFont(font);
    }
    
    private static final long serialVersionUID = 201903100510L;
    
}
