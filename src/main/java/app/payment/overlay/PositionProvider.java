/*
 * Lets callers set an x, y position and read it back as an int array.
 */
package app.payment.overlay;

public interface PositionProvider {

    void setPosition(int x, int y);

    int[] getPosition();
}
