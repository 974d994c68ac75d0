package com.dorraro.photovideoeditor.PowerMenu;

/**
 * Listener called when the menu is dismissed.
 */
public interface DismissListener {
    /**
     * Called once the menu has been dismissed; takes no arguments.
     */
    void onDismiss();
}
