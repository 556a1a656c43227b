/*
 * Callbacks a loading step uses to add bar steps and report messages.
 */
package ui;

public interface SystemLoaderTrigger {
    
    public void addToMaxStep(int max);
    public void triggerUpdate(String msg, boolean isMessage);
}
