/*
 * Records patient counts for a simulated clinic, split into reserved and non-reserved patients and
 * bucketed into fixed time slots. There are three kinds of slot count: patients who arrived,
 * patients who finished, and patients still remaining. During a run, the simulation calls the add
 * and del methods with a slot index, and every per-slot vector grows together so each one keeps
 * maxIndex+1 entries. A second constructor merges several finished runs into one result, holding
 * the per-slot sample mean and sample standard deviation. The graph, table and text-file outputs
 * all read these same vectors.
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

public class PatientResult
{
	/**
	 * Singleton that supplies the simulation start time and slot interval; slot times are derived
	 * from them, so they must be set before any slot beyond the first is created.
	 */
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private CommonMethod commonMethod = new CommonMethod();

	/**
	 * Index of the last slot in use. The arrived, finished and remain vectors always hold
	 * maxIndex+1 entries, and every output loop runs from 0 to maxIndex inclusive.
	 */
	int maxIndex;

	/*평균*/
	private double totalPatientNumber = 0;
	/**
	 * In a single run these hold raw counts from addNonReservedPatient and addReservedPatient.
	 * After the merging constructor they hold the mean over runs, which is why they are double.
	 */
	private double nonReservedPatientNumber = 0;
	private double reservedPatientNumber = 0;

	/**
	 * Slot boundaries are only filled once a second slot is created, or by the merging
	 * constructor. getTableData recomputes times from the factory instead of reading these.
	 */
	Vector<Time> startTime = new Vector<>();
	Vector<Time> endTime = new Vector<>();

	/**
	 * Per-slot count of arrivals; the total vector is raised together with the matching reserved
	 * or non-reserved vector, so total equals the sum of the two.
	 */
	Vector<Double> arrivedTotalPatient = new Vector<>();
	Vector<Double> arrivedNonReservedPatient = new Vector<>();
	Vector<Double> arrivedReservedPatient = new Vector<>();

	/**
	 * Per-slot count of departures, kept in step with the total the same way as arrivals.
	 */
	Vector<Double> finishedTotalPatient = new Vector<>();
	Vector<Double> finishedNonReservedPatient = new Vector<>();
	Vector<Double> finishedReservedPatient = new Vector<>();

	/**
	 * Number of patients still present, a running level rather than a per-slot event count; a new
	 * slot starts from the previous slot's value, see addNewRecord.
	 */
	Vector<Double> remainTotalPatient = new Vector<>();
	Vector<Double> remainNonReservedPatient = new Vector<>();
	Vector<Double> remainReservedPatient = new Vector<>();

	/*표준편차*/
	private double totalPatientNumberSD = 0;
	/**
	 * Stay 0 in a single-run instance; only the merging constructor sets them.
	 */
	private double nonReservedPatientNumberSD = 0;
	private double reservedPatientNumberSD = 0;

	/**
	 * Filled only by the merging constructor, one entry per slot, so experimentSave and
	 * saveExperimentEntityPatient need an instance built that way or elementAt will run past the
	 * end.
	 */
	Vector<Double> arrivedTotalPatientSD = new Vector<>();
	Vector<Double> arrivedNonReservedPatientSD = new Vector<>();
	Vector<Double> arrivedReservedPatientSD = new Vector<>();

	Vector<Double> finishedTotalPatientSD = new Vector<>();
	Vector<Double> finishedNonReservedPatientSD = new Vector<>();
	Vector<Double> finishedReservedPatientSD = new Vector<>();

	Vector<Double> remainTotalPatientSD = new Vector<>();
	Vector<Double> remainNonReservedPatientSD = new Vector<>();
	Vector<Double> remainReservedPatientSD = new Vector<>();

	/**
	 * Starts a single run with exactly one zeroed slot (index 0) and no time entries.
	 */
	public PatientResult() // 일반 시뮬레이션용. 시간 간격마다 데이터 하나 쌓음
	{
		maxIndex = 0;
		addNewRecord();
	}

	/**
	 * Builds a merged result from repeated runs: pads every run to a common length, then for each
	 * total and each slot stores mean and sample standard deviation across runs. The input results
	 * are modified by the padding. With one run every standard deviation is 0.0/0 and so NaN; with
	 * an empty list the means are NaN as well.
	 */
	public PatientResult(Vector<PatientResult> patientResultList) // 반복 시뮬레이션을 시간 순서대로 통합
	{
		maxIndex = 0;

		// max값을 찾고
		for(int j = 0; j < patientResultList.size(); j++)
		{
			// First pass only finds the longest run so every run can be padded to the same number
			// of slots.
			int temp = patientResultList.elementAt(j).getMaxIndex();

			if(this.maxIndex < temp)
			{
				this.maxIndex = temp;
			}
		}

		//max 값에 맞춰 애들 인덱스 늘려줌
		for(int j = 0; j < patientResultList.size(); j++)
		{
			int temp = patientResultList.elementAt(j).getMaxIndex();

			if(this.maxIndex > temp)
			{
				// For example, with maxIndex 5 and a run at 3, this loops twice. The counter is
				// raised before addNewRecord because addNewRecord copies the remain level from
				// slot maxIndex-1, the run's previous last slot. Padded slots therefore get zero
				// arrivals and finishes and keep the final remain level.
				for(int k = 0; k < this.maxIndex-temp; k++)
				{
					patientResultList.elementAt(j).addMaxIndex();
					patientResultList.elementAt(j).addNewRecord();
				}
			}
		}

		//전체 값의 평균, 표준편차 계산
		this.totalPatientNumber = 0;
		this.totalPatientNumberSD = 0;
		for(int j = 0; j < patientResultList.size(); j++)
		{
			// Accumulates the sum and the sum of squares in one pass; both are needed raw by the
			// formula below.
			this.totalPatientNumber += patientResultList.elementAt(j).getTotalPatientNumber();
			this.totalPatientNumberSD += Math.pow(patientResultList.elementAt(j).getTotalPatientNumber(), 2);
		}

		// Sample standard deviation as sqrt((n·Σx² − (Σx)²)/(n(n−1))). For example, three runs
		// with totals 2, 4 and 6 give Σx=12 and Σx²=56, so (3·56 − 144)/(3·2) = 4, and sqrt gives
		// 2.
		this.totalPatientNumberSD = Math.sqrt(((patientResultList.size()*totalPatientNumberSD) - Math.pow(totalPatientNumber, 2))/(patientResultList.size()*(patientResultList.size()-1)));
		// The mean is taken only after the standard deviation line, because that formula needs the
		// undivided sum; with the values above it gives 12/3 = 4.
		this.totalPatientNumber = this.totalPatientNumber / (double) patientResultList.size();

		this.nonReservedPatientNumber = 0;
		this.nonReservedPatientNumberSD = 0;
		for(int j = 0; j < patientResultList.size(); j++)
		{
			this.nonReservedPatientNumber += patientResultList.elementAt(j).getNonReservedPatientNumber();
			this.nonReservedPatientNumberSD += Math.pow(patientResultList.elementAt(j).getNonReservedPatientNumber(), 2);
		}
		this.nonReservedPatientNumberSD = Math.sqrt(((patientResultList.size()*nonReservedPatientNumberSD) - Math.pow(nonReservedPatientNumber, 2))/(patientResultList.size()*(patientResultList.size()-1)));
		this.nonReservedPatientNumber = this.nonReservedPatientNumber / (double) patientResultList.size();

		this.reservedPatientNumber = 0;
		this.reservedPatientNumberSD = 0;
		for(int j = 0; j < patientResultList.size(); j++)
		{
			this.reservedPatientNumber += patientResultList.elementAt(j).getReservedPatientNumber();
			this.reservedPatientNumberSD += Math.pow(patientResultList.elementAt(j).getReservedPatientNumber(), 2);
		}
		this.reservedPatientNumberSD = Math.sqrt(((patientResultList.size()*reservedPatientNumberSD) - Math.pow(reservedPatientNumber, 2))/(patientResultList.size()*(patientResultList.size()-1)));
		this.reservedPatientNumber = this.reservedPatientNumber / (double) patientResultList.size();

		// Inclusive bound, so all maxIndex+1 padded slots are merged; every run now has at least
		// that many entries, so elementAt(i) stays in range.
		for(int i = 0; i <= maxIndex; i++) //시간대별로 같은 시간대 값의 평균, 표준편차 계산
		{
			// Slot i spans start + i·interval to start + (i+1)·interval, in Time.toInt units; with
			// start 540 and interval 30, slot 2 runs from 600 to 630.
			this.startTime.add(new Time(simulationFactory.getStartTime().toInt() + i * simulationFactory.getTimeInterval().toInt()));
			this.endTime.add(new Time(simulationFactory.getStartTime().toInt() + (i+1) * simulationFactory.getTimeInterval().toInt()));

			double sum = 0;
			double sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getArrivedTotalPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getArrivedTotalPatient().elementAt(i), 2);
			}
			// Same sample standard deviation formula, applied to slot i across runs; the mean
			// division follows for the same reason as in the totals.
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.arrivedTotalPatient.add(sum);
			this.arrivedTotalPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getArrivedNonReservedPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getArrivedNonReservedPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.arrivedNonReservedPatient.add(sum);
			this.arrivedNonReservedPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getArrivedReservedPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getArrivedReservedPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.arrivedReservedPatient.add(sum);
			this.arrivedReservedPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getFinishedTotalPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getFinishedTotalPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.finishedTotalPatient.add(sum);
			this.finishedTotalPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getFinishedNonReservedPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getFinishedNonReservedPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.finishedNonReservedPatient.add(sum);
			this.finishedNonReservedPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getFinishedReservedPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getFinishedReservedPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.finishedReservedPatient.add(sum);
			this.finishedReservedPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getRemainTotalPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getRemainTotalPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.remainTotalPatient.add(sum);
			this.remainTotalPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getRemainNonReservedPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getRemainNonReservedPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.remainNonReservedPatient.add(sum);
			this.remainNonReservedPatientSD.add(sd);

			sum = 0;
			sd = 0;
			for(int j = 0; j < patientResultList.size(); j++)
			{
				sum += patientResultList.elementAt(j).getRemainReservedPatient().elementAt(i);
				sd += Math.pow(patientResultList.elementAt(j).getRemainReservedPatient().elementAt(i), 2);
			}
			sd = Math.sqrt(((sd*patientResultList.size()) - Math.pow(sum, 2))/(patientResultList.size()*(patientResultList.size()-1)));

			sum = sum / (double) patientResultList.size();
			this.remainReservedPatient.add(sum);
			this.remainReservedPatientSD.add(sd);
		}
	}

	/**
	 * Updates only the run-wide totals, not any slot; per-slot arrivals are recorded separately
	 * with addArrivedNonReservedPatient.
	 */
	public void addNonReservedPatient()
	{
		this.totalPatientNumber += 1;
		this.nonReservedPatientNumber += 1;
	}

	public void addReservedPatient()
	{
		this.totalPatientNumber += 1;
		this.reservedPatientNumber += 1;
	}

	/**
	 * Grows the slot vectors up to index before counting. With maxIndex 2 and index 5, temp keeps
	 * the old 2 so the loop runs 3 times, raising maxIndex to 3, 4 and 5 with one addNewRecord
	 * each. An index at or below maxIndex skips growth, and a negative index makes elementAt
	 * throw.
	 */
	public void addArrivedNonReservedPatient(int index) //환자가 접수될 때
	{
		// maxIndex changes inside the loop, so the loop bound uses the value saved here.
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		// The total and the category are raised in the same slot, keeping total equal to
		// non-reserved plus reserved.
		this.arrivedTotalPatient.set(index, this.arrivedTotalPatient.elementAt(index) + 1);
		this.arrivedNonReservedPatient.set(index, this.arrivedNonReservedPatient.elementAt(index) + 1);
	}

	public void addArrivedReservedPatient(int index) //환자가 접수될 때
	{
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		this.arrivedTotalPatient.set(index, this.arrivedTotalPatient.elementAt(index) + 1);
		this.arrivedReservedPatient.set(index, this.arrivedReservedPatient.elementAt(index) + 1);
	}

	/**
	 * Same grow-then-count pattern as arrivals, applied to the finished vectors.
	 */
	public void addFinishedNonReservedPatient(int index) //환자가 떠날 때
	{
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		if(index == this.finishedTotalPatient.size())
		{
			System.out.print("s");
		}

		this.finishedTotalPatient.set(index, this.finishedTotalPatient.elementAt(index) + 1);
		this.finishedNonReservedPatient.set(index, this.finishedNonReservedPatient.elementAt(index) + 1);
	}

	public void addFinishedReservedPatient(int index)
	{
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		this.finishedTotalPatient.set(index, this.finishedTotalPatient.elementAt(index) + 1);
		this.finishedReservedPatient.set(index, this.finishedReservedPatient.elementAt(index) + 1);
	}

	/**
	 * Raises the remain level only in the given slot; slots already created after it keep the
	 * value they copied when they were made.
	 */
	public void addRemainReservedPatient(int index) //환자가 대기할 때
	{
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		// Remain totals move together with their category, as the arrived and finished counts do.
		this.remainTotalPatient.set(index, this.remainTotalPatient.elementAt(index) + 1);
		this.remainReservedPatient.set(index, this.remainReservedPatient.elementAt(index) + 1);
	}

	public void addRemainNonReservedPatient(int index) //환자가 대기할 때
	{
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		this.remainTotalPatient.set(index, this.remainTotalPatient.elementAt(index) + 1);
		this.remainNonReservedPatient.set(index, this.remainNonReservedPatient.elementAt(index) + 1);
	}

	/**
	 * Lowers the remain level in the given slot only; nothing here limits how low the value can
	 * go.
	 */
	public void delRemainReservedPatient(int index) //환자가 대기를 마칠 때
	{
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		this.remainTotalPatient.set(index, this.remainTotalPatient.elementAt(index) - 1);
		this.remainReservedPatient.set(index, this.remainReservedPatient.elementAt(index) - 1);
	}

	public void delRemainNonReservedPatient(int index) //환자가 대기를 마칠 때
	{
		int temp = maxIndex;
		if(index > this.maxIndex)
		{
			for(int i = 0; i < index-temp; i++)
			{
				this.maxIndex++;
				addNewRecord();
			}
		}

		this.remainTotalPatient.set(index, this.remainTotalPatient.elementAt(index) - 1);
		this.remainNonReservedPatient.set(index, this.remainNonReservedPatient.elementAt(index) - 1);
	}

	/**
	 * Appends one slot to every per-slot vector. Callers must raise maxIndex first, since the new
	 * slot's remain values and times are copied from index maxIndex-1.
	 */
	public void addNewRecord()
	{
		this.arrivedTotalPatient.add(0.0);
		this.arrivedNonReservedPatient.add(0.0);
		this.arrivedReservedPatient.add(0.0);

		this.finishedTotalPatient.add(0.0);
		this.finishedNonReservedPatient.add(0.0);
		this.finishedReservedPatient.add(0.0);

		// When maxIndex is 0 this is the very first slot, and there is no earlier remain level to
		// copy.
		if(this.maxIndex != 0) //0이 아닐 때 remain 값은 이전의 꺼로.
		{
			// Carries the remain level forward so a patient still waiting at the end of one slot
			// is counted in the next; arrived and finished start again at 0.
			this.remainTotalPatient.add(remainTotalPatient.elementAt(maxIndex-1));
			this.remainNonReservedPatient.add(remainNonReservedPatient.elementAt(maxIndex-1));
			this.remainReservedPatient.add(remainReservedPatient.elementAt(maxIndex-1));

			// The first time a second slot is made, slot 0's boundaries are added here, so the
			// time vectors line up with the count vectors from then on.
			if(this.startTime.isEmpty()) // 만약 처음거가 비어있다면 넣어줌
			{
				this.startTime.add(simulationFactory.getStartTime());
				this.endTime.add(new Time(simulationFactory.getStartTime().toInt() + simulationFactory.getTimeInterval().toInt()));
			}
			// The new slot starts where the previous one ended and lasts one interval. For
			// example, if slot 0 ends at 570 with interval 30, slot 1 spans 570 to 600.
			this.startTime.add(this.endTime.elementAt(maxIndex-1));
			this.endTime.add(new Time(this.endTime.elementAt(maxIndex-1).toInt() + simulationFactory.getTimeInterval().toInt()));
		}
		else //0일 때 remain 값은 0
		{
			this.remainTotalPatient.add(0.0);
			this.remainNonReservedPatient.add(0.0);
			this.remainReservedPatient.add(0.0);
		}
	}

	public int getMaxIndex()
	{
		return this.maxIndex;
	}

	/**
	 * Raises only the counter; the caller must follow with addNewRecord, as the merging
	 * constructor does, or maxIndex will point past the vectors.
	 */
	public void addMaxIndex()
	{
		this.maxIndex += 1;
	}

	/**
	 * Returns one row per slot with nine numbers, in this fixed order: arrived total,
	 * non-reserved, reserved; finished total, non-reserved, reserved; remain total, non-reserved,
	 * reserved.
	 */
	public Vector<Vector<Number>> getGraphData()
	{
		Vector<Vector<Number>> xyData = new Vector<>();

		for(int i = 0; i <= maxIndex; i++)
		{
			xyData.add(new Vector<Number>());
			xyData.elementAt(i).add(arrivedTotalPatient.elementAt(i));
			xyData.elementAt(i).add(arrivedNonReservedPatient.elementAt(i));
			xyData.elementAt(i).add(arrivedReservedPatient.elementAt(i));
			xyData.elementAt(i).add(finishedTotalPatient.elementAt(i));
			xyData.elementAt(i).add(finishedNonReservedPatient.elementAt(i));
			xyData.elementAt(i).add(finishedReservedPatient.elementAt(i));
			xyData.elementAt(i).add(remainTotalPatient.elementAt(i));
			xyData.elementAt(i).add(remainNonReservedPatient.elementAt(i));
			xyData.elementAt(i).add(remainReservedPatient.elementAt(i));
		}

		return xyData;
	}

	/**
	 * Builds one display row per slot. Times are computed from the factory start and interval, not
	 * read from startTime and endTime, so rows exist even for a single-slot run.
	 */
	public Vector<PatientResultData> getTableData()
	{
		Vector<PatientResultData> data = new Vector<>();

		for(int i = 0; i <= maxIndex; i++)
		{
			data.add(
					new PatientResultData(
							new Time(simulationFactory.getStartTime().toInt() + i * simulationFactory.getTimeInterval().toInt()),
							new Time(simulationFactory.getStartTime().toInt() + (i+1) * simulationFactory.getTimeInterval().toInt()),
							arrivedTotalPatient.elementAt(i),
							arrivedNonReservedPatient.elementAt(i),
							arrivedReservedPatient.elementAt(i),
							finishedTotalPatient.elementAt(i),
							finishedNonReservedPatient.elementAt(i),
							finishedReservedPatient.elementAt(i),
							remainTotalPatient.elementAt(i),
							remainNonReservedPatient.elementAt(i),
							remainReservedPatient.elementAt(i)
					)
			);
		}

		return data;
	}

	public double getTotalPatientNumber() {
		return totalPatientNumber;
	}

	public double getNonReservedPatientNumber() {
		return nonReservedPatientNumber;
	}

	public double getReservedPatientNumber() {
		return reservedPatientNumber;
	}

	/**
	 * These getters return the live vectors, not copies; the merging constructor reads other runs
	 * through them, and any change a caller makes alters this result.
	 */
	public Vector<Time> getStartTime() {
		return startTime;
	}

	public Vector<Time> getEndTime() {
		return endTime;
	}

	public Vector<Double> getArrivedTotalPatient() {
		return arrivedTotalPatient;
	}

	public Vector<Double> getArrivedNonReservedPatient() {
		return arrivedNonReservedPatient;
	}

	public Vector<Double> getArrivedReservedPatient() {
		return arrivedReservedPatient;
	}

	public Vector<Double> getFinishedTotalPatient() {
		return finishedTotalPatient;
	}

	public Vector<Double> getFinishedNonReservedPatient() {
		return finishedNonReservedPatient;
	}

	public Vector<Double> getFinishedReservedPatient() {
		return finishedReservedPatient;
	}

	public Vector<Double> getRemainTotalPatient() {
		return remainTotalPatient;
	}

	public Vector<Double> getRemainNonReservedPatient() {
		return remainNonReservedPatient;
	}

	public Vector<Double> getRemainReservedPatient() {
		return remainReservedPatient;
	}

	/**
	 * Inner, non-static row type for a table view. Each column is a StringProperty whose accessor
	 * name ends in Property, the naming JavaFX property lookup expects. Values are fixed as
	 * strings when the row is made.
	 */
	public class PatientResultData {

		private StringProperty pStartTime;
		private StringProperty pEndTime;
		private StringProperty pArrivedTotalPatient;
		private StringProperty pArrivedNonReservedPatient;
		private StringProperty pArrivedReservedPatient;
		private StringProperty pFinishedTotalPatient;
		private StringProperty pFinishedNonReservedPatient;
		private StringProperty pFinishedReservedPatient;
		private StringProperty pRemainTotalPatient;
		private StringProperty pRemainNonReservedPatient;
		private StringProperty pRemainReservedPatient;

		/**
		 * Private, so rows come only from getTableData. Each count passes through
		 * CommonMethod.DoubleToString with the argument 5, and times use Time.toString.
		 */
		private PatientResultData(Time startTime, Time endTime, Double arrivedTotalPatient, Double arrivedNonReservedPatient, Double arrivedReservedPatient, Double finishedTotalPatient, Double finishedNonReservedPatient, Double finishedReservedPatient, Double remainTotalPatient, Double remainNonReservedPatient, Double remainReservedPatient)
		{
			pStartTime = new SimpleStringProperty(startTime.toString());
			pEndTime = new SimpleStringProperty(endTime.toString());
			pArrivedTotalPatient = new SimpleStringProperty(CommonMethod.DoubleToString(arrivedTotalPatient, 5));
			pArrivedNonReservedPatient = new SimpleStringProperty(CommonMethod.DoubleToString(arrivedNonReservedPatient, 5));
			pArrivedReservedPatient = new SimpleStringProperty(CommonMethod.DoubleToString(arrivedReservedPatient, 5));
			pFinishedTotalPatient = new SimpleStringProperty(CommonMethod.DoubleToString(finishedTotalPatient, 5));
			pFinishedNonReservedPatient = new SimpleStringProperty(CommonMethod.DoubleToString(finishedNonReservedPatient, 5));
			pFinishedReservedPatient = new SimpleStringProperty(CommonMethod.DoubleToString(finishedReservedPatient, 5));
			pRemainTotalPatient = new SimpleStringProperty(CommonMethod.DoubleToString(remainTotalPatient, 5));
			pRemainNonReservedPatient = new SimpleStringProperty(CommonMethod.DoubleToString(remainNonReservedPatient, 5));
			pRemainReservedPatient = new SimpleStringProperty(CommonMethod.DoubleToString(remainReservedPatient, 5));
		}

		public StringProperty pStartTimeProperty() {
			return pStartTime;
		}

		public StringProperty pEndTimeProperty() {
			return pEndTime;
		}

		public StringProperty pArrivedTotalPatientProperty() {
			return pArrivedTotalPatient;
		}

		public StringProperty pArrivedNonReservedPatientProperty() {
			return pArrivedNonReservedPatient;
		}

		public StringProperty pArrivedReservedPatientProperty() {
			return pArrivedReservedPatient;
		}

		public StringProperty pFinishedTotalPatientProperty() {
			return pFinishedTotalPatient;
		}

		public StringProperty pFinishedNonReservedPatientProperty() {
			return pFinishedNonReservedPatient;
		}

		public StringProperty pFinishedReservedPatientProperty() {
			return pFinishedReservedPatient;
		}

		public StringProperty pRemainTotalPatientProperty() {
			return pRemainTotalPatient;
		}

		public StringProperty pRemainNonReservedPatientProperty() {
			return pRemainNonReservedPatient;
		}

		public StringProperty pRemainReservedPatientProperty() {
			return pRemainReservedPatient;
		}
	}
	
	/**
	 * Writes the full per-slot table as tab-separated UTF-8 text with CRLF line ends. The path is
	 * the given file's path with "_Patient_Result.txt" appended. If an IOException occurs it is
	 * caught with no action, so the caller gets no sign of failure.
	 */
	public void save(File file)
	{
		try {
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toString()+"_Patient_Result.txt"), "UTF-8"))
			{
				Vector<PatientResultData> data = getTableData();

				// Totals are concatenated as raw doubles, so a single run prints values such as
				// 12.0 before the unit label.
				writer.write("합계\t"+this.totalPatientNumber+" 명\r\n");
				writer.write("비예약\t"+this.nonReservedPatientNumber+" 명\r\n");
				writer.write("예약\t"+this.reservedPatientNumber+" 명\r\n");

				// Header row with eleven Korean column labels; its order must match the eleven
				// values written per row below.
				writer.write("시작 시각\t"+"종료 시각\t"+"도착한 환자 합계\t"+"도착한 비예약 환자\t"+"도착한 예약 환자\t"+"떠난 환자 합계\t"+"떠난 비예약 환자\t"+"떠난 예약 환자\t"+"병원에 남은 환자 합계\t"+"병원에 남은 비예약 환자\t"+"병원에 남은 예약 환자\r\n");

				// Each row writes ten tab-terminated cells and ends the last one with CRLF,
				// matching the header's eleven columns.
				for(int i = 0; i <= this.maxIndex; i++)
				{
					writer.write(data.elementAt(i).pStartTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pEndTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pArrivedTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pArrivedNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pArrivedReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pRemainTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pRemainNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pRemainReservedPatientProperty().getValue()+"\r\n");
				}
			}
		} catch (IOException e) {
			new ErrorMessage(10);
		}
	}
	
	/**
	 * Writes a per-entity file, whose name is built from the entity name, with the run totals and,
	 * for each slot, only the finished total, non-reserved and reserved columns.
	 */
	public void saveEntityPatient(File file, String entityName)
	{
		try {
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toString()+"_Entity_Result_"+entityName+".txt"), "UTF-8"))
			{
				Vector<PatientResultData> data = getTableData();

				writer.write("합계\t"+this.totalPatientNumber+" 명\r\n");
				writer.write("비예약\t"+this.nonReservedPatientNumber+" 명\r\n");
				writer.write("예약\t"+this.reservedPatientNumber+" 명\r\n");

				// Only five columns here; the three count columns are filled from the finished
				// vectors below.
				writer.write("시작 시각\t"+"종료 시각\t"+"환자 합계\t"+"비예약 환자\t"+"예약 환자\r\n");

				for(int i = 0; i <= this.maxIndex; i++)
				{
					writer.write(data.elementAt(i).pStartTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pEndTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedReservedPatientProperty().getValue()+"\r\n");
				}
			}
		} catch (IOException e) {
			new ErrorMessage(10);
		}
	}
	
	/**
	 * Writes the mean table and then a second standard deviation table for merged results. It uses
	 * the same file name as save, so the two overwrite each other. The totals here go through
	 * DoubleToString rather than raw concatenation.
	 */
	public void experimentSave(File file)
	{
		try {
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toString()+"_Patient_Result.txt"), "UTF-8"))
			{
				Vector<PatientResultData> data = getTableData();

				writer.write("합계\t"+CommonMethod.DoubleToString(this.totalPatientNumber, 5)+" 명\r\n");
				writer.write("비예약\t"+CommonMethod.DoubleToString(this.nonReservedPatientNumber, 5)+" 명\r\n");
				writer.write("예약\t"+CommonMethod.DoubleToString(this.reservedPatientNumber, 5)+" 명\r\n");

				writer.write("시작 시각\t"+"종료 시각\t"+"도착한 환자 합계\t"+"도착한 비예약 환자\t"+"도착한 예약 환자\t"+"떠난 환자 합계\t"+"떠난 비예약 환자\t"+"떠난 예약 환자\t"+"병원에 남은 환자 합계\t"+"병원에 남은 비예약 환자\t"+"병원에 남은 예약 환자\r\n");

				for(int i = 0; i <= this.maxIndex; i++)
				{
					writer.write(data.elementAt(i).pStartTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pEndTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pArrivedTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pArrivedNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pArrivedReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pRemainTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pRemainNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pRemainReservedPatientProperty().getValue()+"\r\n");
				}
				
				// The second section reuses the same time columns, but reads the per-slot standard
				// deviation vectors directly; those are empty unless this instance came from the
				// merging constructor.
				writer.write("\r\n표준편차\r\n");
				writer.write("합계\t"+CommonMethod.DoubleToString(this.totalPatientNumberSD, 5)+" 명\r\n");
				writer.write("비예약\t"+CommonMethod.DoubleToString(this.nonReservedPatientNumberSD, 5)+" 명\r\n");
				writer.write("예약\t"+CommonMethod.DoubleToString(this.reservedPatientNumberSD, 5)+" 명\r\n");

				writer.write("시작 시각\t"+"종료 시각\t"+"도착한 환자 합계\t"+"도착한 비예약 환자\t"+"도착한 예약 환자\t"+"떠난 환자 합계\t"+"떠난 비예약 환자\t"+"떠난 예약 환자\t"+"병원에 남은 환자 합계\t"+"병원에 남은 비예약 환자\t"+"병원에 남은 예약 환자\r\n");

				// Row times come from the table data built above, so both sections show identical
				// slot boundaries.
				for(int i = 0; i <= this.maxIndex; i++)
				{
					writer.write(data.elementAt(i).pStartTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pEndTimeProperty().getValue()+"\t");
					writer.write(CommonMethod.DoubleToString(this.arrivedTotalPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.arrivedNonReservedPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.arrivedReservedPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.finishedTotalPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.finishedNonReservedPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.finishedReservedPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.remainTotalPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.remainNonReservedPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.remainReservedPatientSD.elementAt(i), 5)+"\r\n");
				}
			}
		} catch (IOException e) {
			new ErrorMessage(10);
		}
	}
	
	/**
	 * Merged-run counterpart of saveEntityPatient: the finished-only mean table, then the finished
	 * standard deviation table, written to the same entity file name.
	 */
	public void saveExperimentEntityPatient(File file, String entityName)
	{
		try {
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toString()+"_Entity_Result_"+entityName+".txt"), "UTF-8"))
			{
				Vector<PatientResultData> data = getTableData();

				// Mean totals here are written as raw doubles, unlike experimentSave, while the
				// standard deviation totals further down are formatted.
				writer.write("합계\t"+this.totalPatientNumber+" 명\r\n");
				writer.write("비예약\t"+this.nonReservedPatientNumber+" 명\r\n");
				writer.write("예약\t"+this.reservedPatientNumber+" 명\r\n");

				writer.write("시작 시각\t"+"종료 시각\t"+"환자 합계\t"+"비예약 환자\t"+"예약 환자\r\n");

				for(int i = 0; i <= this.maxIndex; i++)
				{
					writer.write(data.elementAt(i).pStartTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pEndTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedTotalPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedNonReservedPatientProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pFinishedReservedPatientProperty().getValue()+"\r\n");
				}
				
				writer.write("\r\n표준편차\r\n");
				writer.write("합계\t"+CommonMethod.DoubleToString(this.totalPatientNumberSD, 5)+" 명\r\n");
				writer.write("비예약\t"+CommonMethod.DoubleToString(this.nonReservedPatientNumberSD, 5)+" 명\r\n");
				writer.write("예약\t"+CommonMethod.DoubleToString(this.reservedPatientNumberSD, 5)+" 명\r\n");

				writer.write("시작 시각\t"+"종료 시각\t"+"환자 합계\t"+"비예약 환자\t"+"예약 환자\r\n");

				// Reads the finished standard deviation vectors by slot index, so this needs
				// maxIndex+1 entries in each, which only the merging constructor provides.
				for(int i = 0; i <= this.maxIndex; i++)
				{
					writer.write(data.elementAt(i).pStartTimeProperty().getValue()+"\t");
					writer.write(data.elementAt(i).pEndTimeProperty().getValue()+"\t");
					writer.write(CommonMethod.DoubleToString(this.finishedTotalPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.finishedNonReservedPatientSD.elementAt(i), 5)+"\t");
					writer.write(CommonMethod.DoubleToString(this.finishedReservedPatientSD.elementAt(i), 5)+"\r\n");
				}
			}
		} catch (IOException e) {
			new ErrorMessage(10);
		}
	}
}
