// Stand-in for the lib.keyboard.visibility.event helper (no library found): only the members this app calls.
package lib.keyboard.visibility.event;

public interface KeyboardVisibilityListener {
    void onVisibilityChanged(boolean isOpen);
}
