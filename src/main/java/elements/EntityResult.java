/*
 * Collects per-entity statistics for one simulation run, and its list constructor merges several
 * runs into means and sample standard deviations. A single run is filled in order: setSizeAndName
 * first, then the add and sum methods, indexed by entity position. Per-entity patient counts are
 * forwarded to one PatientResult per entity. getGraphData and getTableData turn the totals into
 * chart values and display rows, and save or experimentSave write them as tab-separated text
 * before asking each PatientResult to write its own file. All parallel vectors share the same
 * entity index.
 */
package elements;

import common.CommonMethod;
import common.ErrorMessage;
import common.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import simulation.SimulationFactory;

public class EntityResult {
	/**
	 * Shared factory instance, read for the entity names and for the simulation's current and
	 * start times in getGraphData.
	 */
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private CommonMethod commonMethod = new CommonMethod();
	
	/**
	 * Number of entities; every loop is bounded by this value rather than by vector sizes, so each
	 * per-entity vector must hold at least this many entries.
	 */
	int entitySize = 0;
	/**
	 * Run length used as the divisor for average waiting length and utility; in a merged result it
	 * is the mean over runs and endTimeSD is its sample standard deviation.
	 */
	double endTime = 0, endTimeSD = 0;
	private Vector<String> entityName = new Vector<String>();
	private Vector<Double> serviceTime = new Vector<Double>();
	private Vector<Double> patientNumber = new Vector<Double>();
	private Vector<Double> waitingTime = new Vector<Double>();
	private Vector<Double> waitingLength = new Vector<Double>();
	
	/**
	 * Filled only by the merging constructor and read only by experimentSave, so a single-run
	 * result leaves them empty.
	 */
	private Vector<Double> serviceTimeSD = new Vector<Double>();
	private Vector<Double> patientNumberSD = new Vector<Double>();
	private Vector<Double> averageServiceTimeSD = new Vector<Double>();
	private Vector<Double> averageWaitingTimeSD = new Vector<Double>();
	private Vector<Double> averageWaitingLengthSD = new Vector<Double>();
	private Vector<Double> averageUtilitySD = new Vector<Double>();
	
	/**
	 * One PatientResult per entity, at the same index as the name and totals.
	 */
	private Vector<PatientResult> entityPatientResult = new Vector<PatientResult>();
	
	public EntityResult() {
	}

	/**
	 * Names and entity count come from the first run, so every run must have at least that many
	 * entries in each vector. Totals become means over the n runs and spreads become sample
	 * standard deviations, which needs at least two runs; with one run the divisor n*(n-1) is
	 * zero.
	 */
	public EntityResult(Vector<EntityResult> entityResultList) {
		entitySize = entityResultList.elementAt(0).getEntitySize();
		int n = entityResultList.size();
		for(int i = 0; i < entitySize; i++)
			entityName.add(entityResultList.elementAt(0).getEntityName().elementAt(i));
		
		endTime = 0;
		endTimeSD = 0;
		for(int j = 0; j < n; j++) {
			endTime += entityResultList.elementAt(j).getEndTime();
			endTimeSD += Math.pow(entityResultList.elementAt(j).getEndTime(), 2);
		}
		// Sample standard deviation from the sum and the sum of squares, sqrt((n*Σx² -
		// (Σx)²)/(n(n-1))); for end times 2 and 4, (2*20 - 36)/2 = 2 and the result is about
		// 1.414.
		endTimeSD = Math.sqrt((endTimeSD*n - Math.pow(endTime, 2))/(n*(n-1)));
		
		// Divided only after the deviation is computed, because the formula needs the raw sum.
		endTime /= n;
		
		for(int i = 0; i < entitySize; i++) {
			double sum = 0, variance = 0;
			for(int j = 0; j < n; j++) {
				sum += entityResultList.elementAt(j).getServiceTime().elementAt(i);
				variance += Math.pow(entityResultList.elementAt(j).getServiceTime().elementAt(i), 2);
			}
			variance = Math.sqrt((variance*n - Math.pow(sum, 2))/(n*(n-1)));//표준편차 구하는 수식
			
			sum /= n;
			serviceTime.add(sum);
			serviceTimeSD.add(variance);
			
			sum = 0;
			variance = 0;
			for(int j = 0; j < n; j++) {
				sum += entityResultList.elementAt(j).getPatientNumber().elementAt(i);
				variance += Math.pow(entityResultList.elementAt(j).getPatientNumber().elementAt(i), 2);
			}
			variance = Math.sqrt((variance*n - Math.pow(sum, 2))/(n*(n-1)));
			
			sum /= n;
			patientNumber.add(sum);
			patientNumberSD.add(variance);
			
			// Waiting time and waiting length are only averaged; no deviation is kept for these
			// totals.
			sum = 0;
			for(int j = 0; j < n; j++)
				sum += entityResultList.elementAt(j).getWaitingTime().elementAt(i);
			sum /= n;
			waitingTime.add(sum);
			
			sum = 0;
			for(int j = 0; j < n; j++)
				sum += entityResultList.elementAt(j).getWaitingLength().elementAt(i);
			sum /= n;
			waitingLength.add(sum);
			
			// Deviation of each run's mean service time per patient; a run with no patients
			// contributes 0, which avoids dividing by zero but still counts toward n.
			sum = 0;
			variance = 0;
			for(int j = 0; j < n; j++) {
				double temp = 0;
				if(entityResultList.elementAt(j).getPatientNumber().elementAt(i) > 0)
					temp = entityResultList.elementAt(j).getServiceTime().elementAt(i)/entityResultList.elementAt(j).getPatientNumber().elementAt(i);
				sum += temp;
				variance += Math.pow(temp, 2);
			}
			variance = Math.sqrt((variance*n - Math.pow(sum, 2))/(n*(n-1)));
			
			sum /= n;
			averageServiceTimeSD.add(variance);
			
			sum = 0;
			variance = 0;
			for(int j = 0; j < n; j++) {
				double temp = 0;
				if(entityResultList.elementAt(j).getPatientNumber().elementAt(i) > 0)
					temp = entityResultList.elementAt(j).getWaitingTime().elementAt(i)/entityResultList.elementAt(j).getPatientNumber().elementAt(i);
				sum += temp;
				variance += Math.pow(temp, 2);
			}
			variance = Math.sqrt((variance*n - Math.pow(sum, 2))/(n*(n-1)));
			
			sum /= n;
			averageWaitingTimeSD.add(variance);
			
			// Waiting length per unit of each run's own end time, matching how the display rows
			// divide by endTime.
			sum = 0;
			variance = 0;
			for(int j = 0; j < n; j++) {
				double temp = 0;
				temp = entityResultList.elementAt(j).getWaitingLength().elementAt(i)/entityResultList.elementAt(j).getEndTime();
				sum += temp;
				variance += Math.pow(temp, 2);;
			}
			variance = Math.sqrt((variance*n - Math.pow(sum, 2))/(n*(n-1)));
			
			sum /= n;
			averageWaitingLengthSD.add(variance);
			
			// Utility is service time as a share of the run's end time; for example, 300 of 600
			// time units gives 0.5.
			sum = 0;
			variance = 0;
			for(int j = 0; j < n; j++) {
				double temp = 0;
				temp = entityResultList.elementAt(j).getServiceTime().elementAt(i)/entityResultList.elementAt(j).getEndTime();
				sum += temp;
				variance += Math.pow(temp, 2);
			}
			variance = Math.sqrt((variance*n - Math.pow(sum, 2))/(n*(n-1)));
			
			sum /= n;
			averageUtilitySD.add(variance);
			
			// Gathers this entity's PatientResult from every run, in run order, and lets
			// PatientResult merge them.
			Vector<PatientResult> temp = new Vector<PatientResult>();
			for(int j = 0; j < n; j++)
				temp.add(entityResultList.elementAt(j).getEntityPatientResult().elementAt(i));
			entityPatientResult.add(new PatientResult(temp));
		}
	}
	
	/**
	 * Must run before any add or sum call, because those use Vector.set on an existing index,
	 * which throws for a slot that was never added. Each call appends n zero slots.
	 */
	public void setSizeAndName(int n) {
		entitySize = n;
		// Names come from the factory's entity name list, not from an argument, so n must not
		// exceed that list's length.
		this.entityName = simulationFactory.getEntityNameList();
		for(int i = 0; i < n; i++) { 
			waitingTime.add(0.0);
			serviceTime.add(0.0);
			waitingLength.add(0.0);
			patientNumber.add(0.0);
			entityPatientResult.add(new PatientResult());
		}
	}

	/**
	 * Read-modify-write on one slot; currentElement must lie in 0..entitySize-1.
	 */
	public void addServiceTime(int currentElement, double d) {
		this.serviceTime.set(currentElement, this.serviceTime.elementAt(currentElement) + d);
	}
	public void addWaitingTime(int currentElement, double d) {
		this.waitingTime.set(currentElement, this.waitingTime.elementAt(currentElement) + d);
	}
	/**
	 * Adds an integer length to a running total that getGraphData and the display rows later
	 * divide by run time.
	 */
	public void sumWaitingLength(int currentElement, int n) {
		this.waitingLength.set(currentElement, this.waitingLength.elementAt(currentElement) + n);
	}
	public void addPatientNumber(int currentElement) {
		this.patientNumber.set(currentElement, this.patientNumber.elementAt(currentElement) + 1);
	}
	
	/**
	 * These eight methods route to the PatientResult of the given entity and pass page through
	 * unchanged.
	 */
	public void delRemainReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).delRemainReservedPatient(page);
	}

	public void addFinishedReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).addFinishedReservedPatient(page);
	}

	public void delRemainNonReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).delRemainNonReservedPatient(page);
	}

	public void addFinishedNonReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).addFinishedNonReservedPatient(page);
	}

	public void addArrivedReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).addArrivedReservedPatient(page);
	}

	public void addRemainReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).addRemainReservedPatient(page);
	}

	public void addArrivedNonReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).addArrivedNonReservedPatient(page);
	}

	public void addRemainNonReservedPatient(int currentElement, int page) {
		this.entityPatientResult.elementAt(currentElement).addRemainNonReservedPatient(page);
	}
	
	public int getEntitySize() {
		return entitySize;
	}
	public Vector<String> getEntityName() {
		return entityName;
	}
	/**
	 * Getters return the field vectors themselves; the merging constructor reads other results
	 * through them.
	 */
	public Vector<Double> getServiceTime() {
		return serviceTime;
	}
	public Vector<Double> getPatientNumber() {
		return patientNumber;
	}
	public Vector<Double> getWaitingTime() {
		return waitingTime;
	}
	public Vector<Double> getWaitingLength() {
		return waitingLength;
	}
	public Vector<PatientResult> getEntityPatientResult() {
		return entityPatientResult;
	}

	/**
	 * Each row has six values in the order listed beside it, and the two averages fall back to 0.0
	 * when an entity had no patients. The last two values divide by the span from the factory's
	 * start time to the current simulation's time, not by endTime, so a current simulation must
	 * exist.
	 */
	public Vector<Vector<Number>> getGraphData() {//모든 엔티티 개별 진료시간, 대기시간, 작업율
		Vector<Vector<Number>> xyData = new Vector<Vector<Number>>();// 0 = 총 진료 시간, 1 = 환자수, 2 = 평균 진료 시간, 3 = 평균 대기 시간, 4 = 평균 대기열 길이, 5 = 작업률
		for(int i = 0; i < entitySize; i++) {
			double n = patientNumber.elementAt(i);
			xyData.add(new Vector<Number>());
			xyData.elementAt(i).add(serviceTime.elementAt(i));
			xyData.elementAt(i).add(n);
			if(n > 0) {
				xyData.elementAt(i).add(serviceTime.elementAt(i)/n);
				xyData.elementAt(i).add(waitingTime.elementAt(i)/n);
			}
			else {
				xyData.elementAt(i).add(0.0);
				xyData.elementAt(i).add(0.0);
			}
			xyData.elementAt(i).add(waitingLength.elementAt(i)/(simulationFactory.getCurrentSimulation().getSimulationTime().toDouble() - simulationFactory.getStartTime().toDouble()));
			xyData.elementAt(i).add(serviceTime.elementAt(i)/(simulationFactory.getCurrentSimulation().getSimulationTime().toDouble() - simulationFactory.getStartTime().toDouble()));
		}
		return xyData;
	}
	
	/**
	 * One formatted row per entity, using this result's endTime as the divisor; for a merged
	 * result that is the mean end time.
	 */
	public Vector<EntityTotalResultData> getTableData() {
		Vector<EntityTotalResultData> data = new Vector<EntityTotalResultData>();
		for(int i = 0; i < entitySize; i++) {
			data.add(new EntityTotalResultData(entityName.elementAt(i), serviceTime.elementAt(i), patientNumber.elementAt(i), waitingTime.elementAt(i), waitingLength.elementAt(i), endTime));
		}
		return data;
	}
	
	/**
	 * Delegates to the entity's PatientResult for its own chart and table values.
	 */
	public Vector<Vector<Number>> getGraphData(int index) {
		return entityPatientResult.elementAt(index).getGraphData();
	}
	
	public Vector<PatientResult.PatientResultData> getTableData(int index) {
		return entityPatientResult.elementAt(index).getTableData();
	}
	
	/**
	 * Builds the same rows as getTableData.
	 */
	public Vector<EntityTotalResultData> getLabelData() {
		Vector<EntityTotalResultData> data = new Vector<EntityTotalResultData>();
		for(int i = 0; i < entitySize; i++) {
			data.add(new EntityTotalResultData(entityName.elementAt(i), serviceTime.elementAt(i), patientNumber.elementAt(i), waitingTime.elementAt(i), waitingLength.elementAt(i), endTime));
		}
		return data;
	}
	
	/**
	 * Writes to the given path with _Entity_Result.txt appended, in UTF-8: a header line, then one
	 * tab-separated row per entity taken from the display strings. The explicit close finishes
	 * this file before the per-entity patient files are written. An IOException shows error 10
	 * and skips any patient files not yet written.
	 */
	public void save(File file) {
		try (Writer f = new OutputStreamWriter(new FileOutputStream(file.toString() + "_Entity_Result.txt"), "UTF-8")) {
			Vector<EntityTotalResultData> data = getTableData();
			f.write("엔티티 이름\t총 진료 시간\t환자수\t평균 진료 시간\t평균 대기 시간\t평균 대기열 길이\t작업률\r\n");
			for(int i = 0; i < entitySize; i++) {
				f.write(data.elementAt(i).pEntityTotalNameProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalServieTimeProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalPatientNumberProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalAverageServiceTimeProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalAverageWaitingTimeProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalAverageWaitingLengthProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalUtilityProperty().getValue() + "\r\n");
			}
			f.close();
			for(int i = 0; i < entitySize; i++) {
				this.entityPatientResult.elementAt(i).saveEntityPatient(file, entityName.elementAt(i));
			}
		} catch(IOException e) {
			new ErrorMessage(10);
		}
	}
	/**
	 * Writes the same table as save, then a second table of standard deviations. It needs a result
	 * built by the merging constructor, because the deviation vectors are otherwise empty and
	 * elementAt throws.
	 */
	public void experimentSave(File file) {
		try (Writer f = new OutputStreamWriter(new FileOutputStream(file.toString() + "_Entity_Result.txt"), "UTF-8")) {
			Vector<EntityTotalResultData> data = getTableData();
			f.write("엔티티 이름\t총 진료 시간\t환자수\t평균 진료 시간\t평균 대기 시간\t평균 대기열 길이\t작업률\r\n");
			for(int i = 0; i < entitySize; i++) {
				f.write(data.elementAt(i).pEntityTotalNameProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalServieTimeProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalPatientNumberProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalAverageServiceTimeProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalAverageWaitingTimeProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalAverageWaitingLengthProperty().getValue() + "\t");
				f.write(data.elementAt(i).pEntityTotalUtilityProperty().getValue() + "\r\n");
			}
			f.write("\r\n표준편차\r\n");
			f.write("엔티티 이름\t총 진료 시간\t환자수\t평균 진료 시간\t평균 대기 시간\t평균 대기열 길이\t작업률\r\n");
			for(int i = 0; i < entitySize; i++) {
				f.write(data.elementAt(i).pEntityTotalNameProperty().getValue() + "\t");
				// Time-valued deviations are formatted as Time, and counts and ratios by
				// DoubleToString with 5, matching the first table's columns.
				f.write(new Time(serviceTimeSD.elementAt(i)).toString() + "\t");
				f.write(commonMethod.DoubleToString(patientNumberSD.elementAt(i), 5) + "\t");
				f.write(new Time(averageServiceTimeSD.elementAt(i)).toString() + "\t");
				f.write(new Time(averageWaitingTimeSD.elementAt(i)).toString() + "\t");
				f.write(commonMethod.DoubleToString(averageWaitingLengthSD.elementAt(i), 5) + "\t");
				f.write(commonMethod.DoubleToString(averageUtilitySD.elementAt(i), 5) + "\r\n");
			}
			f.close();
			for(int i = 0; i < entitySize; i++) {
				this.entityPatientResult.elementAt(i).saveExperimentEntityPatient(file, entityName.elementAt(i));
			}
		} catch(IOException e) {
			new ErrorMessage(10);
		}
	}

	public double getEndTime() {
		return this.endTime;
	}
	public void setEndTime(double i) {
		this.endTime = i;
	}
	
	/**
	 * Display row for one entity that holds only formatted strings as JavaFX properties; as an
	 * inner class it uses the outer commonMethod for number formatting.
	 */
	public class EntityTotalResultData {
		private StringProperty pEntityTotalName;
		private StringProperty pEntityTotalServieTime;
		private StringProperty pEntityTotalPatientNumber;
		private StringProperty pEntityTotalAverageServiceTime;
		private StringProperty pEntityTotalAverageWaitingTime;
		private StringProperty pEntityTotalAverageWaitingLength;
		private StringProperty pEntityTotalUtility;
		
		/**
		 * Per-patient averages fall back to Time(0) when patientNumber is 0; waiting length and
		 * utility divide by endTime, so endTime must be nonzero.
		 */
		private EntityTotalResultData(String entityName, double serviceTime, double patientNumber, double waitingTime, double waitingLength, double endTime) {
			pEntityTotalName = new SimpleStringProperty(entityName);
			pEntityTotalServieTime = new SimpleStringProperty(new Time(serviceTime).toString());
			pEntityTotalPatientNumber = new SimpleStringProperty(commonMethod.DoubleToString(patientNumber, 5));
			if(patientNumber > 0) {
				pEntityTotalAverageServiceTime = new SimpleStringProperty(new Time(serviceTime/patientNumber).toString());
				pEntityTotalAverageWaitingTime = new SimpleStringProperty(new Time(waitingTime/patientNumber).toString());
			} else {
				pEntityTotalAverageServiceTime = new SimpleStringProperty(new Time(0).toString());
				pEntityTotalAverageWaitingTime = new SimpleStringProperty(new Time(0).toString());
			}
			pEntityTotalAverageWaitingLength = new SimpleStringProperty(commonMethod.DoubleToString(waitingLength/endTime, 5));
			pEntityTotalUtility = new SimpleStringProperty(commonMethod.DoubleToString(serviceTime/endTime, 5));
		}
		
		public StringProperty pEntityTotalNameProperty() {
			return pEntityTotalName;
		}
		public StringProperty pEntityTotalPatientNumberProperty() {
			return pEntityTotalPatientNumber;
		}
		public StringProperty pEntityTotalServieTimeProperty() {
			return pEntityTotalServieTime;
		}
		public StringProperty pEntityTotalAverageServiceTimeProperty() {
			return pEntityTotalAverageServiceTime;
		}
		public StringProperty pEntityTotalAverageWaitingTimeProperty() {
			return pEntityTotalAverageWaitingTime;
		}
		public StringProperty pEntityTotalAverageWaitingLengthProperty() {
			return pEntityTotalAverageWaitingLength;
		}
		public StringProperty pEntityTotalUtilityProperty() {
			return pEntityTotalUtility;
		}
	}
}
