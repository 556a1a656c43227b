package ui.editor.left;

/**
 * Names the log of the updater of the editor
 * (<code>ui.utils.UpdaterUtils</code>).
 */
public final class UpdateAlgorithm {

    /**
     * Holds nothing and is not meant to be created.
     */
    private UpdateAlgorithm() {
    }
}
