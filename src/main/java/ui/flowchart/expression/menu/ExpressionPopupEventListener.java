package ui.flowchart.expression.menu;

/**
 * Told when an expression popup is shown.
 */
public interface ExpressionPopupEventListener {

    /**
     * @param popup <code>ExpressionPopup</code> : the popup, just shown.
     */
    void afterShowingPopUp(ExpressionPopup popup);

    /**
     * Called before the items are built, so the listener can update the
     * memory of the popup.
     *
     * @param popup <code>ExpressionPopup</code> : the popup about to show.
     */
    void beforeShowingPopUp(ExpressionPopup popup);
}
