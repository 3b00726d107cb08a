/*
 * Keeps one process's setup: a name, an ordered list of time distributions that split the
 * simulation span into back-to-back intervals, and two parallel lists pairing an entity with one
 * of that entity's time distributions. Adding, editing or deleting a distribution moves the
 * neighbouring interval bounds so the list stays gapless, reading the run's start and end from the
 * shared SimulationFactory. Patient totals are recomputed on demand from the distributions and
 * copied into JavaFX properties for display. The entity lists must stay the same length because
 * every entity method updates both at the same index.
 */
package elements;

import common.Time;
import common.TimeDistribution2;

import java.util.Vector;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import simulation.SimulationFactory;

public class Process {
	/**
	 * Shared singleton that supplies the simulation start and end times and the entity list that
	 * the stored entity indexes point into.
	 */
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	
	private String name;
	private int nonReservedPatient;
	private int reservedPatient;
	/**
	 * Kept in start order with each entry's end equal to the next entry's start, and the last
	 * entry ending at the simulation end time.
	 */
	private Vector<TimeDistribution2> timeDistribution2List;
	/**
	 * entityList holds indexes into the factory's entity list; entityTimeDistributionList holds,
	 * at the same position, an index into that entity's own distribution list.
	 */
	private Vector<Integer> entityList;
	private Vector<Integer> entityTimeDistributionList;
	
	/**
	 * Display copies of name and the two patient totals; they change only through setProcessName,
	 * setNonReservedPatient and setReservedPatient.
	 */
	private StringProperty pName;
	private IntegerProperty pNonReservedPatient;
	private IntegerProperty pReservedPatient;
	
	public Process() {
		timeDistribution2List = new Vector<TimeDistribution2>();
		entityList = new Vector<Integer>();
		entityTimeDistributionList = new Vector<Integer>();
		
		pName = new SimpleStringProperty("");
		pNonReservedPatient = new SimpleIntegerProperty(0);
		pReservedPatient = new SimpleIntegerProperty(0);
	}
	
	public Process(Process process) {
	}
	
	public StringProperty pNameProperty() {
		return pName;
	}
	
	public IntegerProperty pNonReservedPatientProperty() {
		return pNonReservedPatient;
	}
	
	public IntegerProperty pReservedPatientProperty() {
		return pReservedPatient;
	}
	
	public String getName() {
		return name;
	}
	
	public int getNonReservedPatient() {
		return nonReservedPatient;
	}
	
	public int getReservedPatient() {
		return reservedPatient;
	}
	
	/**
	 * Inserts the new distribution by splitting the interval that contains its start. With [0,100)
	 * and [100,200) and a simulation end of 200, adding start 150 matches index 1, which becomes
	 * [100,150), and the new entry is appended as [150,200).
	 */
	public void addTimeDistribution2(TimeDistribution2 timeDistribution2) {
		Time tempTime = new Time();
		int s = timeDistribution2.getStartTime().toInt();
		// The first entry always runs to the simulation end, whatever end it carried before.
		if(timeDistribution2List.isEmpty()) {
			timeDistribution2.setEndTime(new Time(simulationFactory.getEndTime().toInt()));
			timeDistribution2List.add(timeDistribution2);
		} else {
			for(int i=0;i<timeDistribution2List.size();i++) {
				// Both bounds are strict, so a start that equals an existing boundary matches no
				// interval and nothing is added.
				if(s>timeDistribution2List.elementAt(i).getStartTime().toInt() && s<timeDistribution2List.elementAt(i).getEndTime().toInt()) {
					// On the last interval the new entry takes over the tail up to the simulation
					// end.
					if(i==timeDistribution2List.size()-1) {
						timeDistribution2.setEndTime(new Time(simulationFactory.getEndTime().toInt()));
						timeDistribution2List.elementAt(i).setEndTime(new Time(timeDistribution2.getStartTime().toInt()));
						timeDistribution2List.add(timeDistribution2);
					} else {
						// On an inner interval the new entry fills the gap between the cut point
						// and the next entry's start, and is inserted right after the interval it
						// split.
						timeDistribution2List.elementAt(i).setEndTime(new Time(timeDistribution2.getStartTime().toInt()));
						timeDistribution2.setEndTime(new Time(timeDistribution2List.elementAt(i+1).getStartTime().toInt()));
						timeDistribution2List.add(i+1, timeDistribution2);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike add, this inserts only when the list is empty; otherwise it only adjusts end times
	 * around the interval whose inside holds the given start.
	 */
	public void editTimeDistribution2(TimeDistribution2 timeDistribution2) {
		Time tempTime = new Time();
		int s = timeDistribution2.getStartTime().toInt();
		if(timeDistribution2List.isEmpty()) {
			timeDistribution2.setEndTime(new Time(simulationFactory.getEndTime().toInt()));
			timeDistribution2List.add(timeDistribution2);
		} else {
			for(int i=0;i<timeDistribution2List.size();i++) {
				if(s>timeDistribution2List.elementAt(i).getStartTime().toInt() && s<timeDistribution2List.elementAt(i).getEndTime().toInt()) {
					if(i==timeDistribution2List.size()-1) {
						timeDistribution2.setEndTime(new Time(simulationFactory.getEndTime().toInt()));
					} else {
						timeDistribution2List.elementAt(i).setEndTime(new Time(timeDistribution2.getStartTime().toInt()));
					}
				}
			}
		}
	}
	
	/**
	 * Removes one interval and widens a neighbour so no gap remains: the first row hands its span
	 * to the next entry, the last to the previous one, and an inner row stretches the previous
	 * entry to the next one's start. An only row is simply removed.
	 */
	public void delTimeDistribution2(int row) {
		if(row==0) {
			if(timeDistribution2List.size()>1)
				timeDistribution2List.elementAt(row+1).setStartTime(simulationFactory.getStartTime());
		} else if(row==timeDistribution2List.size()-1) {
			timeDistribution2List.elementAt(row-1).setEndTime(simulationFactory.getEndTime());
		} else {
			timeDistribution2List.elementAt(row-1).setEndTime(timeDistribution2List.elementAt(row+1).getStartTime());
		}
		timeDistribution2List.remove(row);
	}
	
	public Vector<TimeDistribution2> getTimeDistribution2List() {
		return timeDistribution2List;
	}
	
	/**
	 * Appends to both parallel lists so each entity keeps its matching distribution index.
	 */
	public void addEntity(int entity, int entityTimeDistribution) {
		entityList.add(entity);
		entityTimeDistributionList.add(entityTimeDistribution);
	}
	
	public void setEntity(int row, int entity, int entityTimeDistribution) {
		entityList.set(row, entity);
		entityTimeDistributionList.set(row, entityTimeDistribution);
	}
	
	public void delEntity(int row) {
		entityList.remove(row);
		entityTimeDistributionList.remove(row);
	}
	
	/**
	 * Swaps the row with the one above in both lists; row 0 has nothing above and is left as is.
	 */
	public void moveUpEntity(int row) {
		if(row==0) {
			return;
		}
		int temp;
		temp = entityList.elementAt(row);
		entityList.set(row ,entityList.elementAt(row-1));
		entityList.set(row-1, temp);
		temp = entityTimeDistributionList.elementAt(row);
		entityTimeDistributionList.set(row, entityTimeDistributionList.elementAt(row-1));
		entityTimeDistributionList.set(row-1, temp);
	}
	
	/**
	 * Mirror of moveUpEntity; the last row has nothing below and is left as is.
	 */
	public void moveDownEntity(int row) {
		if(row==entityList.size()-1) {
			return;
		}
		int temp;
		temp = entityList.elementAt(row);
		entityList.set(row ,entityList.elementAt(row+1));
		entityList.set(row+1, temp);
		temp = entityTimeDistributionList.elementAt(row);
		entityTimeDistributionList.set(row, entityTimeDistributionList.elementAt(row+1));
		entityTimeDistributionList.set(row+1, temp);
	}
	
	public Vector<Integer> getEntityList() {
		return entityList;
	}
	
	public Vector<Integer> getEntityTimeDistributionList() {
		return entityTimeDistributionList;
	}
	
	/**
	 * Builds labels such as "name (distribution name)" by resolving both stored indexes through
	 * the factory's entity list, so every index must still be valid there.
	 */
	public Vector<String> getEntityNameAndTimeDistributionList() {
		Vector<String> entityNameAndTimeDistributionList = new Vector<String>();
		
		int n = entityList.size();
		String str;
		
		for(int i=0;i<n;i++) {
			str = simulationFactory.getEntityList().elementAt(entityList.elementAt(i)).getName();
			str += " ("
					+simulationFactory.getEntityList().elementAt(entityList.elementAt(i)).getTimeDistributionList().elementAt(entityTimeDistributionList.elementAt(i)).getName()
					+")";
			entityNameAndTimeDistributionList.add(str);
		}
		
		return entityNameAndTimeDistributionList;
	}

	public final void setProcessName(String processName) {
		name = processName;
		pName.setValue(name);
	}

	/**
	 * Recomputes the total from scratch by summing every distribution's count, so call it again
	 * after the distribution list changes.
	 */
	public final void setNonReservedPatient() {
		nonReservedPatient = 0;
		for(int i=0;i<timeDistribution2List.size();i++) {
			nonReservedPatient +=timeDistribution2List.elementAt(i).getNonReservedPatient();
		}
		pNonReservedPatient.setValue(nonReservedPatient);
	}

	public final void setReservedPatient() {
		reservedPatient = 0;
		for(int i=0;i<timeDistribution2List.size();i++) {
			reservedPatient +=timeDistribution2List.elementAt(i).getReservedPatient();
		}
		pReservedPatient.setValue(reservedPatient);
	}

	/**
	 * Space-separated dump: name, the two totals, the distribution count followed by each
	 * distribution, then the entity count followed by entity and distribution index pairs.
	 */
	public String toString() {
		String str = new String();
		
		str += name+" ";
		str += nonReservedPatient+" ";
		str += reservedPatient+" ";
		
		str += timeDistribution2List.size()+" ";
		for(int i=0;i<timeDistribution2List.size();i++) {
			str += timeDistribution2List.elementAt(i).toString()+" ";
		}
		
		str += entityList.size()+" ";
		
		for(int i=0;i<entityList.size();i++) {
			str += entityList.elementAt(i)+" ";
			str += entityTimeDistributionList.elementAt(i)+" ";
		}
		
		return str;
	}
}
