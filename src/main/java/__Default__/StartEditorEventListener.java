package __Default__;

import ui.editor.Editor;

/**
 * Told when the editor has started and is shown.
 */
public interface StartEditorEventListener {

    /**
     * @param editor <code>Editor</code> : the editor, visible.
     */
    void editorStarted(Editor editor);
}
