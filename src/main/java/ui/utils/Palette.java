/*
 * Maps a ratio from 0 to 1 onto evenly spaced colour stops, blending the two nearest stops
 * linearly in RGB; the default runs red, orange, yellow, green. getPalette draws the gradient left
 * to right as an icon, one vertical line per column.
 */
package ui.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class Palette {

    ArrayList<Color> pal;

    private static final long serialVersionUID = 202010251925L;

    public Palette() {
        this( Color.RED , Color.ORANGE , Color.YELLOW , Color.GREEN );
    }

    public Palette( Color ... color ) {
        pal = new ArrayList<>();
        for (int i = 0; i < color.length; i++) {
            pal.add( color[i] );
        }

    }

    public Color getColor( double ratio )
    {

        // With four stops and ratio 0.5, 0.5*3=1.5 picks stops 1 and 2; on an exact stop floor
        // equals ceil and that stop is returned.
        int first = (int) Math.floor( ratio * ( pal.size() - 1 ) );
        int second = (int) Math.ceil( ratio * ( pal.size() - 1 ) );

        if( first == second )
            return pal.get( first );
        
        double size = 1/(double)(pal.size()-1);

        // Rescales to the position inside the segment: (0.5-1/3)/(2/3-1/3)=0.5.
        ratio = ( ratio - first * size ) / ( second * size - first * size );

        return getColorBetween( pal.get(first) , pal.get(second) , ratio );
    }
    
    public static Color getColorBetween( Color ini , Color fin , double ratio )
    {
        // Channels are truncated to int and the result is opaque.
        return new Color( (int)(ini.getRed()+(fin.getRed()-ini.getRed())*ratio)  , (int)(ini.getGreen()+(fin.getGreen()-ini.getGreen())*ratio ), (int)(ini.getBlue()+(fin.getBlue()-ini.getBlue())*ratio ));
     
    }
    
    public ImageIcon getPalette( int width , int height )
    {
        
        BufferedImage image = new BufferedImage( width , height , BufferedImage.TYPE_INT_ARGB );
        Graphics2D g2d = image.createGraphics();
        
        // Column i gets a ratio of about i/width, so the last column stays just below 1.
        double step = 1 / (double)image.getWidth();
        
        double ratio = 0;
        
        for( int i = 0 ; i < width ; i ++, ratio += step )
        {
            System.out.printf("\n %3d %.3f " , i , ratio);
            g2d.setColor(getColor( ratio ));
            g2d.drawLine(i, 0, i, height);
        }
        g2d.dispose();
        
        return new ImageIcon( image );
    }
}
