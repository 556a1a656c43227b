/*
 * Static Swing helpers: wiring one key listener across a component tree, climbing to an enclosing
 * window, finding the directory of the running code, splitting text into lines, and enabling,
 * showing or removing JTabbedPane tabs. displayTabbedTab adds a missing tab, loads its title
 * through EditorI18N, then enables it through setTabbedEnabled, which also enables any custom tab
 * component.
 */
package ui.utils;

import i18n.utils.EditorI18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URISyntaxException;

import javax.swing.JTabbedPane;

public final class GeneralUtils {
    
    /**
     * Depth-first: e and every nested container get ka when the recursion reaches them, and each
     * leaf gets it in the loop, so each component receives it once per call.
     */
    public static void addKeyListenerToAllElements( Container e, KeyListener ka)
    {
        
        e.addKeyListener( ka );
        
        Component[] components = e.getComponents();
        for(Component component : components) 
        {
            // A container gets the listener when the recursion starts on it.
            if (component instanceof Container) 
            {
                addKeyListenerToAllElements((Container) component, ka);     
            }
            else
                component.addKeyListener( ka );
        }
    }

    /**
     * Checks ancestors only, never cmpnt itself: returns the first Window above it, or the
     * outermost ancestor if none is a Window, cmpnt when it has no parent, and null for null.
     */
    public static Component getWindowTopParent( Component cmpnt )
    {
        
        Component top = cmpnt;
        
        if( top != null )
        {        
            Component temp = top;
            while( ( temp = temp.getParent() ) != null )
            if( ( top = temp ) instanceof Window )
                break;
        }
        
        return top;
    }
    
    public static String getActualPathToJAR() throws URISyntaxException {   

        // Turns the code source location (a jar or a classes folder) into a file and returns its
        // parent with a trailing separator, e.g. app/editor.jar gives app/.
        return new File(GeneralUtils.class.
                getProtectionDomain().getCodeSource().getLocation().toURI()).getParent()+File.separator;
    }
    
    public static String[] lines( String s )
    {
        // Splits on LF or CRLF; String.split drops trailing empty strings, so "a\r\nb\n" gives [a,
        // b].
        return s.split( "\\r?\\n" );
    }
    
    public static void setTabbedEnabled( JTabbedPane jtp, int index, boolean enb )
    {
        if( jtp != null )
        {
            // Indexes out of range, including -1 from a failed lookup, are ignored.
            if( jtp.getTabCount() > index && index > -1 )
            {
                
                jtp.setEnabledAt( index, enb );
                
                if( jtp.getTabComponentAt( index ) != null )
                    jtp.getTabComponentAt( index ).setEnabled( enb );
                
            }
        }
    }
    
    public static void setTabbedEnabled( JTabbedPane tabbedPane, Component component, boolean enb )
    {
        if( tabbedPane != null )
        {
            
            int index = tabbedPane.indexOfComponent( component );
            
            if( index >= 0 )
                    setTabbedEnabled( tabbedPane , index , enb );

        }
    }
    
    public static void displayTabbedTab( JTabbedPane jtp , Component component , String key , boolean forceI18n )
    {
        if( jtp != null )
        {
            int index = jtp.indexOfComponent(component);
            
            if( index < 0 )
               { 
                   jtp.add(component); 
                   index = jtp.indexOfComponent(component);

                   // A tab just added has no localized title yet, so loading it is forced.
                   forceI18n = true;
               } 
            
            if( forceI18n )
                EditorI18N.loadTab(jtp, index, key );
            
            setTabbedEnabled( jtp , index , true );
        }
    }
    
    public static void hideTabbedTab( JTabbedPane jtp , Component component )
    {
        if( jtp != null )
           jtp.remove(component);   
    }

    public static boolean containerHasComponent( Container cont , Component comp )
    {
        // Only direct children are compared, using equals; deeper descendants are not searched.
        for( Component component : cont.getComponents() )
            if( comp.equals( component ) )
                return true;

        return false;
    }
}
