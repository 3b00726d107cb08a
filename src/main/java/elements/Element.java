/*
 * Base for elements holding a name, number, position list and image number, plus JavaFX properties
 * that observers can watch. Subclasses write the protected fields directly and must supply
 * toString. Fields and properties are separate: only setters that write both keep them in step.
 */
package elements;

import java.util.Vector;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Point2D;

public abstract class Element {
    protected String name;
    protected int num;
    protected Vector<Point2D> position = new Vector<Point2D>();
    protected int imageNumber;

    protected StringProperty pName = new SimpleStringProperty("");
    protected IntegerProperty pNum = new SimpleIntegerProperty(0);
    /**
     * Starts at -1, matching the imageNumber default set by the no-argument constructor.
     */
    protected IntegerProperty pImageNumber 
            = new SimpleIntegerProperty(-1);
    
    public Element() {
        imageNumber = -1;
    }
    
    public Element(String _name, int _num, Vector<Point2D> _position, 
            int _size, int _imageNumber) {
        
        name = _name;
        num = _num;
        // Keeps the caller's vector reference, so changes made through either reference show in
        // both.
        position = _position;
        imageNumber = _imageNumber;
    }   
    
    public StringProperty pNameProperty() {
        return pName;
    }
    
    public IntegerProperty pNumProperty() {
        return pNum;
    }
    
    public IntegerProperty pImageNumberProperty() {
        return pImageNumber;
    }
    public void setNum(int n) {
        num = n;
    } 
    
    public int getNum() {
        return num;
    }
    
    
    public void setPosition(int index, Point2D p) {
        // Replaces an existing slot only; index must be below the vector's size.
        position.setElementAt(p, index);
    }
    
    public Vector<Point2D> getPositionList() {
        return position;
    }
    
    @Override
    abstract public String toString(); 
}
