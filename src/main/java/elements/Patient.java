/*
 * Carries one patient's state through the simulation: identity and reservation flag, progress
 * counters, accumulated waiting, moving and service times, the current element, and the endpoints
 * of the current move. Most members are plain accessors; the add methods accumulate onto counters
 * that start at 0.
 */
package elements;

import common.Time;

import java.util.Vector;

public class Patient {
	private int ID; // 환자 번호
	private boolean reserved; // 예약 여부
	/**
	 * process, pathNumber and the moving fields start at 0, and the Time fields stay null until
	 * set.
	 */
	private int process;
	private int pathNumber;
	private int waitingTime = 0; // 전체 대기 시간
	private int movingTime = 0;
	private int serviceTime = 0; // 전체 진료 시간
	private Vector<Integer> completedElementList = new Vector<Integer>(); // 마친 엔티티 번호

	private Time arrivedTime; // 생성된 시간
	private Time endTime; // 종료된 시간
	private int currentElement;
	private int movingStartElement;
	private int movingEndElement;
	private int movingNumber;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public boolean getReserved() {
		return reserved;
	}

	public void setReserved(boolean reserved) {
		this.reserved = reserved;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public int getPathNumber() {
		return pathNumber;
	}

	public void setPathNumber(int pathNumber) {
		this.pathNumber = pathNumber;
	}

	/**
	 * Steps the value by one, while setPathNumber replaces it.
	 */
	public void addPathNumber() {
		this.pathNumber++;
	}

	/**
	 * The time totals are int, so each added amount must already be in whole units.
	 */
	public void addWaitingTime(int waitingTime) {
		this.waitingTime += waitingTime;
	}
	
	public void addMovingTime(int movingTime) {
		this.movingTime += movingTime;
	}
	
	public void addServiceTime(int serviceTime) {
		this.serviceTime += serviceTime;
	}

	public int getCurrentElement() {
		return currentElement;
	}

	public void setCurrentElement(int currentElement) {
		this.currentElement = currentElement;
	}

	public Time getArrivedTime() {
		return arrivedTime;
	}

	public void setArrivedTime(Time arrivedTime) {
		this.arrivedTime = arrivedTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the field itself, so a caller that adds to it changes this patient's record.
	 */
	public Vector<Integer> getCompletedElementList() {
		return this.completedElementList;
	}

	public int getMovingStartElement() {
		return movingStartElement;
	}

	public void setMovingStartElement(int movingStartElement) {
		this.movingStartElement = movingStartElement;
	}

	public int getMovingEndElement() {
		return movingEndElement;
	}

	public void setMovingEndElement(int movingEndElement) {
		this.movingEndElement = movingEndElement;
	}

	public int getMovingNumber() {
		return movingNumber;
	}

	public void setMovingNumber(int movingNumber) {
		this.movingNumber = movingNumber;
	}

	/**
	 * Counts moves by one; setMovingNumber can overwrite the count.
	 */
	public void addMovingNumber() {
		this.movingNumber++;
	}
}
