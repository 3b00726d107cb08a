/*
 * A one-point element holding a number and a single Point2D; toString writes num, x and y, each
 * followed by a space.
 */
package elements;

import javafx.geometry.Point2D;

public class Cross extends Element {
    public Cross() {
        imageNumber = 1000;
        // Slot 0 starts null, so setPosition(0, p) must run before toString can read it.
        position.setSize(1);
    }
    
    public Cross(int index, double x, double y) {
        num = index;
        position.add(new Point2D(x, y));
    }
    
    @Override
    public String toString() {
        String str = new String("");
        str += num + " ";
        str += Double.toString(position.elementAt(0).getX()) + " ";
        str += Double.toString(position.elementAt(0).getY()) + " ";

        return str;
    }
}
