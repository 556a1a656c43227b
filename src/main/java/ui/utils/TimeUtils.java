/*
 * Formats millisecond timestamps as day/month/year hour:minute text through one shared formatter,
 * rendering Long.MAX_VALUE as an empty string.
 */
package ui.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    
    
    public static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    private static final long serialVersionUID = 202012311235L;

    public static String formatDate( long date )
    {
        if( date == Long.MAX_VALUE ) return "";
        return dateFormat.format(new Date( date ));
    }
}
