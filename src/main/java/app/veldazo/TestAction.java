package app.veldazo;

/**
 * An action run when the user confirms a dialog.
 */
public interface TestAction {
    void perform();
}
