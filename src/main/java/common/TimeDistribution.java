/*
 * Holds one named time distribution, made of a type and up to three numeric parameters. Each value
 * is kept twice: once as a plain field for the model and once as a JavaFX property for binding.
 * Every setter writes the field first and then mirrors it into its property. The constructors go
 * through those setters, so the two copies agree after construction. The type label comes from
 * fixed names for the five built-in types, or from the shared Distribution singleton's
 * user-defined list for any other type.
 */
package common;

import common.Const.TIME_DISTRIBUTION_TYPE;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TimeDistribution {
	// model
	private Distribution distribution = Distribution.getInstance();

	private String timeDistName; // 시간 분포 이름
	private TIME_DISTRIBUTION_TYPE timeDistType; // 확률 시간 분포 타입 (Const, Exponential, Normal, Uniform, Triangular, 
							// 나머지는 User Define)
	private int userDefineDistributionNumber; // 유저 정의 분포의 번호
	private double parameter1; // 분포의 변수
	private double parameter2; // 분포의 변수
	private double parameter3; // 분포의 변수

	// view
	private StringProperty pTimeDistName = new SimpleStringProperty("");
	private StringProperty pTimeDistType = new SimpleStringProperty("");
	private DoubleProperty pParameter1 = new SimpleDoubleProperty(0);
	private DoubleProperty pParameter2 = new SimpleDoubleProperty(0);
	private DoubleProperty pParameter3 = new SimpleDoubleProperty(0);

	/**
	 * Leaves the name and type null while the properties keep their empty string and zero;
	 * toString then prints null for the name, and it prints the user-defined number because a null
	 * type matches no built-in case.
	 */
	public TimeDistribution () {
	}
	
	public TimeDistribution (String _timeDistName, TIME_DISTRIBUTION_TYPE _timeDistType,
			int _userDefineDistributionNumber, double _parameter1, double _parameter2, double _parameter3) {		
		setName(_timeDistName);
		setType(_timeDistType, _userDefineDistributionNumber);
		setParameter1(_parameter1);
		setParameter2(_parameter2);
		setParameter3(_parameter3);
	}

	/**
	 * Goes through the setters rather than sharing properties, so the copy gets its own bindable
	 * properties and looks up its own type label.
	 */
	public TimeDistribution (TimeDistribution t) {
		setName(t.timeDistName);
		setType(t.timeDistType, t.userDefineDistributionNumber);
		setParameter1(t.parameter1);
		setParameter2(t.parameter2);
		setParameter3(t.parameter3);
	}
	
	// View 
	public StringProperty pTimeDistNameProperty() {
	    return pTimeDistName;
	}
	
	public StringProperty pTimeDistTypeProperty() {
	    return pTimeDistType;
	}
	
	public DoubleProperty pParameter1Property() {
	    return pParameter1;
	}
	
	public DoubleProperty pParameter2Property() {
	    return pParameter2;
	}
	
	public DoubleProperty pParameter3Property() {
	    return pParameter3;
	}
	
	// Get
	public String getName() {
		return this.timeDistName;
	}
	
	public TIME_DISTRIBUTION_TYPE getType() {
		return this.timeDistType;
	}
	
	public int getUserDefineDistributionNumber() {
		return this.userDefineDistributionNumber;
	}
	
	/**
	 * Changes only the number; pTimeDistType keeps the label from the last setType call.
	 */
	public void setUserDefineDistributionNumber(int n ) {
		this.userDefineDistributionNumber = n;
	}
	
	public double getParameter1() {
		return this.parameter1;
	}
	
	public double getParameter2() {
		return this.parameter2;
	}
	
	public double getParameter3() {
		return this.parameter3;
	}
	
	// Set
	public void setName(String _timeDistName) {
		this.timeDistName = _timeDistName;
		pTimeDistName.setValue(timeDistName);
	}
	
	/**
	 * The number is read only when the type is none of the five built-ins, and then it must be a
	 * valid index into the user-defined list, since Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException otherwise.
	 */
	public void setType(TIME_DISTRIBUTION_TYPE _timeDistType, int _userDefineDistributionNumber) {
		this.timeDistType = _timeDistType;
		this.userDefineDistributionNumber = _userDefineDistributionNumber;
		
		if (timeDistType == TIME_DISTRIBUTION_TYPE.CONST)
			pTimeDistType.setValue("Const");
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.EXPONENTIAL)	
			pTimeDistType.setValue("Exponential");
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.NORMAL)	
			pTimeDistType.setValue("Normal");
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.UNIFORM)	
			pTimeDistType.setValue("Uniform");
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.TRIANGULAR)	
			pTimeDistType.setValue("Triangular");
		else {
			pTimeDistType.setValue(distribution.getUserDefineDistributionList().elementAt(userDefineDistributionNumber));
		}
	}
	
	public void setParameter1(double _parameter1) {
		this.parameter1 = _parameter1;
		pParameter1.setValue(parameter1);
	}
	
	public void setParameter2(double _parameter2) {
		this.parameter2 = _parameter2;
		pParameter2.setValue(parameter2);
	}
	
	public void setParameter3(double _parameter3) {
		this.parameter3 = _parameter3;
		pParameter3.setValue(parameter3);
	}

	/**
	 * Name A, CONST and parameters 1, 2, 3 give "A CONST 1.0 2.0 3.0", while user-defined number 2
	 * gives "A 2 1.0 2.0 3.0".
	 */
	@Override
	public String toString() {
		String str = new String();
		str = str + timeDistName + " ";
		if (timeDistType == TIME_DISTRIBUTION_TYPE.CONST) 
			str += "CONST" + " " ;
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.EXPONENTIAL) 
			str += "EXPONENTIAL" + " " ;
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.NORMAL) 
			str += "NORMAL" + " " ;
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.UNIFORM) 
			str += "UNIFORM" + " " ;
		else if (timeDistType == TIME_DISTRIBUTION_TYPE.TRIANGULAR) 
			str += "TRIANGULAR" + " " ;
		else {
			str = str + userDefineDistributionNumber + " ";
		}
		str = str + Double.toString(parameter1) + " ";
		str = str + Double.toString(parameter2) + " ";
		str = str + Double.toString(parameter3);
		return str;
	}
}
