package ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A progress bar that provides a lightweight alternative to the {@link javax.swing.JProgressBar} class. The bar can
 * have a different color for the value, can show a string on top of the bar and can animate value changes.
 */
public class FProgressBar extends JComponent {

    /**
     * value is the value currently painted. actualValue is the target: getValue returns it, and
     * the animation moves value towards it. stepsPerSecond holds the distance of the last animated
     * jump.
     */
    private volatile int maximum, minimum, value, actualValue, stepsPerSecond;
    private boolean animated = true, stringPainted, roundCorner;
    private Thread animateTh;
    private String text;
    private Color progressColor;

    public FProgressBar() {
        this(0, 100, 0, new Color(240, 240, 240), new Color(51, 153, 255), new Color(51, 153, 255));
    }
    
    /**
     * indicates if the string will be painted or not in the bar
     */
    public void setStringPainted(boolean show) {
        stringPainted = show;
        swingRepaint();
    }
    
    /**
     * @return if the string will be painted or not in the bar
     */
    public boolean isStringPainted() {
        return stringPainted;
    }
    
    /**
     * repaint may be called from any thread, and the animation thread relies on that.
     */
    private void swingRepaint() {
        repaint();
    }

    /**
     * @param minimum
     *            the minimum possible value of the scale
     * @param maximum
     *            the maximum possible value of the scale
     * @param value
     *            the value where the progress bar should start
     * @param background
     *            the background color
     * @param progressColor
     *            the color of the actual value
     * @param foregroundColor
     *            the color of the text
     * 
     */
    public FProgressBar(int minimum, int maximum, int value, Color background, Color progressColor, Color foregroundColor) {
        this.maximum = maximum;
        this.minimum = minimum;
        this.value = this.actualValue = value;
        stepsPerSecond = 1;
        super.setBackground(background);
        super.setForeground(foregroundColor);
        this.progressColor = progressColor;
        text = ""; // the starting text
        stringPainted = false; // By default not painted the value
        roundCorner = false;
        super.setMinimumSize(new Dimension(10, 2));
        super.setPreferredSize(new Dimension(100, 25));
    }
    
    /**
     * indicates if the bar will be painted with round corners or sharp corners
     * @param round 
     */
    public void setRoundCorners(boolean round){
        roundCorner = round;
        swingRepaint();
    }
    
    /**
     * @return indicates if the bar is painted with round corners or sharp corners
     */
    public boolean isRoundCorners(){
        return roundCorner;
    }

    /**
     * change the value of the string showed in the progress bar;
     * 
     * @param text
     *            the text to show
     */
    public void setString(String text) {
        this.text = text;
        swingRepaint();
    }
    
    /**
     * 
     * @return the color that so size the progress.
     */
    public Color getProgressColor(){
        return progressColor;
    }
    /**
     * change the color so size the progress.
     */
    public void setProgressColor(Color color){
        progressColor = color;
        swingRepaint();
    }
    

    /**
     * Draw a String centered in the middle of a Rectangle.
     * 
     * @param g
     *            The Graphics instance.
     * @param text
     *            The String to draw.
     * @param rect
     *            The Rectangle to center the text in.
     * @param font
     *            the Font to use.
     * @param color
     *            the color of the text.
     * @param xorColor
     *            the xor color of the font
     */
    public void drawCenteredString(Graphics g, String text, Rectangle rect, Font font, Color color, Color xorColor) {
        g.setPaintMode();
        FontMetrics metrics = g.getFontMetrics(font);
        // Centers the text box; y is the baseline. For a rect height of 50, font height of 16 and
        // ascent of 12, y = 17 + 12 = 29.
        int x = rect.x + (rect.width - metrics.stringWidth(text)) / 2;
        int y = rect.y + (rect.height - metrics.getHeight()) / 2 + metrics.getAscent();
        g.setFont(font);
        if (color != null)
            g.setColor(color);
        // XOR against the background keeps the text readable over both the filled and the empty
        // part of the bar.
        if (xorColor != null)
            g.setXORMode(xorColor);
        g.drawString(text, x, y);
        // Restores paint mode so later drawing on g is not XORed.
        g.setPaintMode();
    }

    /**
     * This method triggers every time the component is repainted, it can be triggered when the paintImmediately is
     * invoked
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The bar is drawn on a copy, so colour changes do not leak into the caller's Graphics.
        // The text is drawn on g itself, and drawCenteredString resets its mode.
        Graphics g2 = g.create();
        g2.setPaintMode();
        // Pixels per unit over the span max - min. For width 200, range 0..6 and value 3: step is
        // 33.3 and val is 100. With min equal to max, step is infinite, 0 * step is NaN and
        // Math.round gives 0, so an empty bar is painted.
        double step = ((double) getWidth()) / (maximum - minimum);
        int val = (int) Math.round((value - minimum) * step);
        
        if(roundCorner){
            g2.setColor(getBackground());
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
            g2.setColor(progressColor);
            g2.fillRoundRect(0, 0, val, getHeight(),5,5);
        }else{
            g2.setColor(getBackground());
            g2.fill3DRect(0, 0, getWidth(), getHeight(), true);
            g2.setColor(progressColor);
            g2.fill3DRect(0, 0, val, getHeight(), true);
        }
        if (stringPainted) {
            drawCenteredString(g, text, new Rectangle(0, 0, getWidth(), getHeight()), getFont(), getForeground(),
                    getBackground());
        }
        g2.setPaintMode();
        g2.dispose();
    }

    /**
     * change the value of the progress bar. If the value is equals to the max or the min value, or you have desabled
     * the animation, the value will be imediately put on the progress bar, otherwise will be done one animation with
     * the calculated time
     * 
     * @param val
     *            the final value of the actual progress
     */
    public void setValue(int val) {
        // Clamps the value into [minimum, maximum].
        if (val < minimum)
            val = minimum;
        else if (val > maximum)
            val = maximum;
        actualValue = val;
        // Reaching either end is applied at once. A running animation then finds value equal to
        // its target and stops.
        if (!animated || actualValue == minimum || actualValue == maximum) {
            value = val;
            swingRepaint();
        } else {
            // Each animation step sleeps 200 / distance ms, so any jump takes about 200 ms in
            // total; a jump of 4 sleeps 50 ms per step. Above 200 steps, integer division gives 0
            // ms.
            stepsPerSecond = Math.abs((actualValue - value));
            if (stepsPerSecond == 0) {
                value = val;
                swingRepaint();
            }
            else
                animateVal();
        }
    }

    /**
     * Change the minimum possible value for the progress, if that value is higher than the max value, or if the actual
     * value is lower than the new minimum value, those values will be adjust to the new min value
     * 
     * @param minimum
     *            the new minimum value of the scale
     */
    public void setMinimum(int minimum) {
        this.minimum = minimum;
        if (this.maximum < this.minimum)
            this.maximum = this.minimum;
        if (this.actualValue < this.minimum)
            this.actualValue = this.value = this.minimum;
        swingRepaint();
    }

    /**
     * @return the minimum possible value of the scale
     */
    public int getMinimum() {
        return minimum;
    }

    /**
     * Change the maximum possible value for the progress, if that value is lower than the min value, or if the actual
     * value is higher than the new maximum value, those values will be adjust to the new max value
     * 
     * @param maximum
     *            the new maximum value of the scale
     */
    public void setMaximum(int maximum) {
        this.maximum = maximum;
        if (this.minimum > this.maximum)
            this.minimum = this.maximum;
        // Both the target and the painted value are lowered, so a shrinking maximum takes effect
        // without animation.
        if (this.actualValue > this.maximum)
            this.actualValue = this.value = this.maximum;
        swingRepaint();
    }

    /**
     * @return the maximum possible value of the scale
     */
    public int getMaximum() {
        return maximum;
    }

    /**
     * Add the specified value to the actual value of the bar.
     * 
     * @param val
     *            the actual value will be incremented with this one
     */
    public void addValue(int val) {
        // Adds to the target, not to the painted value, so calls made during an animation add up.
        setValue(actualValue + val);
    }

    /**
     * 
     * @return TRUE if the bar is animated when value change
     */
    public boolean isAnimated() {
        return animated;
    }

    /**
     * @return the final value of actual progress
     */
    public int getValue() {
        return actualValue;
    }

    /**
     * @param animated
     *            indicates if when the value of the progress change the progress should be animated or not
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
        // Snaps the painted value to the target. Interrupting the thread makes animationFunction
        // do the same and exit.
        this.value = actualValue; // ensure the value will be equals after disable animations
        if (animateTh != null)
            animateTh.interrupt();
    }

    /**
     * Put the progress bar value animated to the progress value
     */
    public synchronized void animateVal() {
        // At most one animation thread runs. It reads actualValue on every loop pass, so a new
        // target is picked up without starting another thread.
        if (animateTh != null) // a animation is already running
            return;
        (animateTh = new Thread(() -> {
            animationFunction();
            // Cleared only when the animation ends, so animateVal calls made during it return
            // early; a target set after the last check of animationFunction starts a new one.
            synchronized (this) {
                animateTh = null;
                if (actualValue != value)
                    animateVal();
            }
        })).start();
    }

    public void animationFunction() {
        while (value != actualValue) {
            try {
                if (actualValue > value) {
                    value++;
                }else{
                    value--;
                }
                swingRepaint();

                Thread.sleep(200 / (stepsPerSecond));
            } catch (Exception ex) {
                // An interruption or any other exception, including division by zero, snaps value
                // to the target and ends the loop.
                value = actualValue;
                break; // exit while, and finish animating
            }
        }
        swingRepaint();
        // Catches a target change that happened after the loop's last check.
        if (actualValue != value) // verify if the value changed on the end of the animate
            animationFunction();
    }

}
