package ui.flowchart.dialogs;

import java.awt.event.ActionListener;

import ui.FProperties;

public abstract class ShapeMenuDialogMultiInstruction extends ShapeMenuDialog {

    protected boolean isSimple = true;
    protected ActionListener simplifyToggle = null;

    public boolean isSimple() {
        return isSimple;
    }

    public void resetSimple() {
        this.isSimple = false;
    }
    
    public ShapeMenuDialogMultiInstruction() {
        this.isSimple = FProperties.getBoolean(FProperties.keyShapeMenuSimplify);
    }

    public void simpleOrAdvanced(boolean simplify) {
        this.isSimple = simplify;
    }
    

    /**
     * Re-reads the shared simplify setting so the dialog follows a change made elsewhere, and
     * applies it through simpleOrAdvanced so an override there also sees it.
     */
    public boolean updateSimplifyButton(){
        this.isSimple = FProperties.getBoolean(FProperties.keyShapeMenuSimplify);
        simpleOrAdvanced(isSimple);
        return isSimple;
    }
}
