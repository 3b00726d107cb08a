/*
 * Describes one arrival period with a start and end Time, counts of non-reserved and reserved
 * patients, and a distribution type that is constant, exponential or user-defined. As in the
 * single-distribution class, each setter updates the model field and then its JavaFX property, and
 * all constructors go through those setters. Model and view therefore start in step. The copy
 * constructor shares its source's Time objects rather than copying them.
 */
package common;

import common.Const.TIME_DISTRIBUTION_TYPE;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TimeDistribution2 {
	// model
	private Time startTime; // 시간 분포 시작 시간
	private Time endTime; // 시간 분포 끝 시간
	private int nonReservedPatient; // 예약하지 않은 환자 수 (파라미터)
	private int reservedPatient; // 예약한 환자 수 (파라미터)
	private TIME_DISTRIBUTION_TYPE timeDistType; // 확률 시간 분포 타입 (Const, Exponential, 나머지는 User Define)
	private int userDefineDistributionNumber; // 유저 정의 분포의 번호
	private Distribution distribution = Distribution.getInstance();

	// view
	private StringProperty pStartTime = new SimpleStringProperty("");
	private StringProperty pEndTime = new SimpleStringProperty("");
	private IntegerProperty pNonReservedPatient = new SimpleIntegerProperty(0);
	private IntegerProperty pReservedPatient = new SimpleIntegerProperty(0);
	private StringProperty pTimeDistType = new SimpleStringProperty("");

	/**
	 * Leaves both times null, so toString throws NullPointerException until setStartTime and
	 * setEndTime have been called.
	 */
	public TimeDistribution2 () {
		
	}
	
	public TimeDistribution2 (Time _startTime, Time _endTime, int _nonReservedPatient,
			int _reservedPatient, TIME_DISTRIBUTION_TYPE _timeDistType, int _userDefineDistributionNumber ) {		
		this.setStartTime(_startTime);
		this.setEndTime(_endTime);
		this.setNonReservedPatient(_nonReservedPatient);
		this.setReservedPatient(_reservedPatient);
		this.setType(_timeDistType, _userDefineDistributionNumber);
	}

	/**
	 * New properties are created for the copy, so binding to it leaves the source's view
	 * untouched.
	 */
	public TimeDistribution2 (TimeDistribution2 t) {
		this.setStartTime(t.startTime);
		this.setEndTime(t.endTime);
		this.setNonReservedPatient(t.nonReservedPatient);
		this.setReservedPatient(t.reservedPatient);
		this.setType(t.timeDistType, t.userDefineDistributionNumber);
	}
	
	public StringProperty pStartTimeProperty() {
	    return pStartTime;
	}
	
	public StringProperty pEndTimeProperty() {
	    return pEndTime;
	}
	
	public IntegerProperty pNonReservedPatientProperty() {
	    return pNonReservedPatient;
	}
	
	public IntegerProperty pReservedPatientProperty() {
	    return pReservedPatient;
	}
	
	public StringProperty pTimeDistTypeProperty() {
	    return pTimeDistType;
	}
	
	public Time getStartTime() {
		return this.startTime;
	}
	
	public Time getEndTime() {
		return this.endTime;
	}
	
	public int getNonReservedPatient() {
		return this.nonReservedPatient;
	}
	
	public int getReservedPatient() {
		return this.reservedPatient;
	}
	
	public TIME_DISTRIBUTION_TYPE getType() {
		return this.timeDistType;
	}
	
	public int getUserDefineDistributionNumber() {
		return this.userDefineDistributionNumber;
	}
	
	/**
	 * Updates only the stored number; the type label stays as setType last set it.
	 */
	public void setUserDefineDistributionNumber(int n ) {
		this.userDefineDistributionNumber = n;
	}
	
	/**
	 * Being final, these setters cannot be overridden, so the constructors always run exactly
	 * these bodies. A null Time throws NullPointerException at toString() after the field is
	 * assigned but before the property changes.
	 */
	public final void setStartTime(Time _startTime) {
		this.startTime = _startTime;
		pStartTime.setValue(_startTime.toString());
	}
	
	public final void setEndTime(Time _endTime) {
		this.endTime = _endTime;
		pEndTime.setValue(_endTime.toString());
	}
	
	public final void setNonReservedPatient(int _nonReservedPatient) {
		this.nonReservedPatient = _nonReservedPatient;
		pNonReservedPatient.setValue(_nonReservedPatient);
	}
	
	public final void setReservedPatient(int _reservedPatient) {
		this.reservedPatient = _reservedPatient;
		pReservedPatient.setValue(_reservedPatient);
	}
	
	/**
	 * Only CONST and EXPONENTIAL have fixed labels here. Every other type, null included, takes
	 * its label from the user-defined list at the given index, which must be in range.
	 */
	public final void setType(TIME_DISTRIBUTION_TYPE _timeDistType, int _userDefineDistributionNumber) {
		this.timeDistType = _timeDistType;
		this.userDefineDistributionNumber = _userDefineDistributionNumber;
		if (timeDistType == TIME_DISTRIBUTION_TYPE.CONST)
			pTimeDistType.setValue("Const");
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.EXPONENTIAL)	
			pTimeDistType.setValue("Exponential");
		else {
			pTimeDistType.setValue(distribution.getUserDefineDistributionList().elementAt(_userDefineDistributionNumber));
		}
	}
	
	/**
	 * With counts 3 and 5, an exponential period ends in "3 5 EXPONENTIAL", while user-defined
	 * number 4 ends in "3 5 4 " with a trailing space and no type word.
	 */
	@Override
	public String toString() {
		String str = new String();
		str = str + startTime.toString() + " ";
		str = str + endTime.toString() + " ";
		str = str + nonReservedPatient + " ";		
		str = str + reservedPatient + " ";		
		if ( timeDistType == TIME_DISTRIBUTION_TYPE.CONST )
			str = str + "CONST";
		else if ( timeDistType == TIME_DISTRIBUTION_TYPE.EXPONENTIAL )
			str = str + "EXPONENTIAL";
		else // User
			str += userDefineDistributionNumber + " ";
		return str;
	}
}
