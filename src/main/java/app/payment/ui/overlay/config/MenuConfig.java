package app.payment.ui.overlay.config;

/**
 * Size and placement of the float ball and its menu.
 */
public class MenuConfig {
    public enum Position {
        LEFT_CENTER
    }

    public int size;
    public int menuHeight;
    public boolean attachWebView;
    public boolean autoAdsorb2Left;
    public Position position;
    /** How far the docked ball reaches past the screen edge. */
    public int dockOffset;
    public boolean defaultShow;

    public MenuConfig(int size, boolean attachWebView, boolean autoAdsorb2Left, Position position, int dockOffset) {
        this.size = size;
        this.menuHeight = size;
        this.attachWebView = attachWebView;
        this.autoAdsorb2Left = autoAdsorb2Left;
        this.position = position;
        this.dockOffset = dockOffset;
    }
}
