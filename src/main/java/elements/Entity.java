/*
 * Models an entity with a name, a count that also sizes its position list, a processing type, an
 * image number, time distributions and efficiency values. The final setters write each field and
 * its JavaFX property together, so observers see every change made through them. toString flattens
 * everything into one space-separated line.
 */
package elements;

import common.Const;
import common.TimeDistribution;

import java.util.Vector;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Point2D;

public class Entity extends Element {
    private Const.PROCESS_TYPE processType;
    private Vector<TimeDistribution> timeDistributionList 
                                    = new Vector<TimeDistribution>();
    private Vector<Double> efficiencyList = new Vector<Double>();
    
    private StringProperty pProcessType = new SimpleStringProperty("");
    
    
    public Entity() {
        imageNumber = -1;
    }
    
    public Entity(String _name, int _num, Const.PROCESS_TYPE _processType, 
                  int _imageNumber) {
        setEntityName(_name);
        setEntityNumber(_num);
        setEntityProcessType(_processType);
        setImageNumber(_imageNumber);
    }
    
    public Entity(Entity e) {
        setEntityName(e.name);
        // Builds fresh (-1, -1) positions rather than copying e's coordinates.
        setEntityNumber(e.num);
        setEntityProcessType(e.processType);
        setImageNumber(e.imageNumber);
        // The copy shares e's distribution and efficiency vectors, so edits through either entity
        // reach both.
        timeDistributionList = e.timeDistributionList;
        efficiencyList = e.efficiencyList;
    }
    
    public StringProperty pProcessTypeProperty() {
        return pProcessType;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public int getNum() {
        return num;
    }
    
    public Const.PROCESS_TYPE getProcessType() {
        return processType;
    }
    
    public int getImageNumber() {
        return imageNumber;
    }
    
    public void addTimeDistribution(TimeDistribution timeDistribution) {
        timeDistributionList.add(timeDistribution);
    }
    
    public void setTimeDistribution(int selectedTimeDistribution, 
            TimeDistribution timeDistribution) {
        timeDistributionList.set(selectedTimeDistribution, timeDistribution);
    }
    
    public void delTimeDistribution(int row) {
        timeDistributionList.remove(row);
    }
    
    public Vector<TimeDistribution> getTimeDistributionList() {
        return timeDistributionList;
    }
    
    public Vector<Double> getEfficiencyList() {
        return efficiencyList;
    }
    
    public void setEfficiency(Vector<Double> data) {
        // Clearing and refilling keeps the same vector object, so holders of getEfficiencyList see
        // the new values; if data is that same vector, clear empties it first and the result is
        // empty.
        efficiencyList.clear();
        efficiencyList.addAll(data);
    }
    
    /**
     * Final because constructors call it, so no subclass override can run before the subclass is
     * set up.
     */
    public final void setEntityName(String entityName) {
        name = entityName;   
        pName.setValue(name);
    }   
    
    // Resizes the position list to the entity count; new slots start at (-1, -1).
    public final void setEntityNumber(int entityNumber) {
        
        num = entityNumber;
        pNum.setValue(num);
        int temp = position.size();
        // E.g. size 2, count 4: setSize(4) adds null slots 2 and 3, which the loop fills with (-1,
        // -1); an equal count changes nothing.
        if (entityNumber >= temp) {
            position.setSize(entityNumber);
            for (int i = temp; i < entityNumber; ++i) {
                position.setElementAt(new Point2D(-1, -1), i);
            }                
        
        }
        else {
            // Removes from the end downward so lower indices stay valid; going from 4 to 2 drops
            // slots 3 then 2 whatever their coordinates, and 0 empties the list.
            for (int i = temp - 1; i >= entityNumber; --i) {
                if (position.elementAt(i).getX() == -1) {
                    position.remove(i); 
                }
                else {
                    position.remove(i);
                }
            }
        }
    }
    
    public final void setEntityProcessType(Const.PROCESS_TYPE _processType) {
        processType = _processType;
        if (processType == Const.PROCESS_TYPE.FIFO) {
            pProcessType.setValue("FIFO");
        }
        else {
            // Every type other than FIFO, null included, gets this label.
            pProcessType.setValue("Selectioin");
        }
    }
    
    public final void setImageNumber(int _imageNumber) {
        imageNumber = _imageNumber;
        pImageNumber.setValue(imageNumber);
    }
    
    @Override
    public String toString() {
        
        String str = new String("");
        str += name + " ";
        str += num + " ";
        // One x y pair per slot; after setEntityNumber the slot count equals num, so num tells how
        // many pairs follow.
        for (int i = 0; i < position.size(); ++i) {
            str += Double.toString(position.elementAt(i).getX()) + " ";
            str += Double.toString(position.elementAt(i).getY()) + " ";
        }
        str += imageNumber + " ";
        
        if (processType == Const.PROCESS_TYPE.FIFO) {
            str += "FIFO" + " ";
        }
        else {
            str += "SELECTION" + " ";
        }
        
        // The count comes before the distributions so a reader knows how many follow; the
        // efficiency values after them have no count and run to the end.
        str += timeDistributionList.size() + " ";
        for (int i = 0; i < timeDistributionList.size(); ++i) {
            str += timeDistributionList.elementAt(i).toString() + " ";
        }
        for (int i = 0; i < efficiencyList.size(); ++i) {
            str += efficiencyList.elementAt(i).toString() + " ";
        }
        
        return str;    
    }
}
