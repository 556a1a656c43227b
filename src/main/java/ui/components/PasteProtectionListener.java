package ui.components;

import flowchart.utils.UserName;

/**
 * Decides what may be pasted in a <code>FTextPane</code>: what it copies is
 * tagged with a user, and a paste is checked against that user.
 */
public interface PasteProtectionListener {

    /**
     * Told when a paste is refused.
     *
     * @param pasteStringClipboard <code>String</code> : the text refused.
     */
    void pasteProtectionError(String pasteStringClipboard);

    /**
     * @return <code>boolean</code> : true when anything may be pasted, with
     * no check of the user.
     */
    boolean canPasteProtection();

    /**
     * @param clipboardUser <code>UserName</code> : the user the clipboard is
     * tagged with, or <code>null</code> when it has none.
     * @return <code>boolean</code> : true when the paste is accepted.
     */
    boolean validateUser(UserName clipboardUser);

    /**
     * @return <code>UserName</code> : the user that tags what is copied.
     */
    UserName getClipboardUser();
}
