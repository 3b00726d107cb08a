/*
 * Accumulates per-process statistics for a simulation run and turns them into chart rows, table
 * rows and text files. During a run, setSize first creates one zeroed slot per process in the
 * factory's process list; the add methods then grow patient counts and time sums, and every time
 * added also goes into the total. A second constructor merges several runs into one result holding
 * per-process means and sample standard deviations. Table rows and files show per-patient averages
 * obtained by dividing each time sum by the patient count.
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

public class ProcessResult {
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private CommonMethod commonMethod;
	
	/**
	 * All vectors below are indexed by process position, matching the factory's process list
	 * order.
	 */
	int processSize;
	Vector<String> processName;
	Vector<Double> processPatientNumber;
	Vector<Double> processTotalTime;
	Vector<Double> processWaitingTime;
	Vector<Double> processMovingTime;
	Vector<Double> processServiceTime;
	
	/**
	 * Filled only by the aggregating constructor; experimentSave writes them.
	 */
	Vector<Double> processPatientNumberSD;
	Vector<Double> processTotalTimeSD;
	Vector<Double> processWaitingTimeSD;
	Vector<Double> processMovingTimeSD;
	Vector<Double> processServiceTimeSD;
	
	public ProcessResult() {
		commonMethod = new CommonMethod();
		processSize = 0;
		processName = new Vector<String>();
		processPatientNumber = new Vector<Double>();
		processTotalTime = new Vector<Double>();
		processWaitingTime = new Vector<Double>();
		processMovingTime = new Vector<Double>();
		processServiceTime = new Vector<Double>();

		processPatientNumberSD = new Vector<Double>();
		processTotalTimeSD = new Vector<Double>();
		processWaitingTimeSD = new Vector<Double>();
		processMovingTimeSD = new Vector<Double>();
		processServiceTimeSD = new Vector<Double>();
	}
	
	/**
	 * Merges several runs: each statistic becomes the mean across runs, and its sample standard
	 * deviation goes into the matching SD vector.
	 */
	public ProcessResult(Vector<ProcessResult> processResultList) {
		commonMethod = new CommonMethod();
		processSize = 0;
		processName = new Vector<String>();
		processPatientNumber = new Vector<Double>();
		processTotalTime = new Vector<Double>();
		processWaitingTime = new Vector<Double>();
		processMovingTime = new Vector<Double>();
		processServiceTime = new Vector<Double>();

		processPatientNumberSD = new Vector<Double>();
		processTotalTimeSD = new Vector<Double>();
		processWaitingTimeSD = new Vector<Double>();
		processMovingTimeSD = new Vector<Double>();
		processServiceTimeSD = new Vector<Double>();
		
		// Process count and names come from the first run, so every run must hold the same
		// processes in the same order.
		processSize = processResultList.elementAt(0).getProcessSize();
		
		double sum, var;
		int n = processResultList.size();
		
		for(int i=0;i<processSize;i++) {
			processName.add(processResultList.elementAt(0).getProcessName().elementAt(i));
			
			sum = 0.0;
			var = 0.0;
			for(int j=0;j<n;j++) {
				sum += processResultList.elementAt(j).getProcessPatientNumber().elementAt(i);
				var += Math.pow(processResultList.elementAt(j).getProcessPatientNumber().elementAt(i),2);
			}
			// Sample SD from sums, sqrt((n*Σx² − (Σx)²) / (n(n−1))). For values 2 and 4: Σx=6,
			// Σx²=20, (40−36)/2=2, SD≈1.414. With a single run the divisor is zero, so at least
			// two runs are needed.
			var = Math.sqrt((var*n - Math.pow(sum,2))/(n*(n-1)));
			// Done after the SD line because the formula needs the raw sum; for 2 and 4 the mean
			// is 3.
			sum = sum/n;
			processPatientNumber.add(sum);
			processPatientNumberSD.add(var);

			sum = 0.0;
			var = 0.0;
			for(int j=0;j<n;j++) {
				sum += processResultList.elementAt(j).getProcessTotalTime().elementAt(i);
				var += Math.pow(processResultList.elementAt(j).getProcessTotalTime().elementAt(i),2);
			}
			var = Math.sqrt((var*n - Math.pow(sum,2))/(n*(n-1)));
			sum = sum/n;
			processTotalTime.add(sum);
			processTotalTimeSD.add(var);
			
			sum = 0.0;
			var = 0.0;
			for(int j=0;j<n;j++) {
				sum += processResultList.elementAt(j).getProcessWaitingTime().elementAt(i);
				var += Math.pow(processResultList.elementAt(j).getProcessWaitingTime().elementAt(i),2);
			}
			var = Math.sqrt((var*n - Math.pow(sum,2))/(n*(n-1)));
			sum = sum/n;
			processWaitingTime.add(sum);
			processWaitingTimeSD.add(var);
			
			sum = 0.0;
			var = 0.0;
			for(int j=0;j<n;j++) {
				sum += processResultList.elementAt(j).getProcessMovingTime().elementAt(i);
				var += Math.pow(processResultList.elementAt(j).getProcessMovingTime().elementAt(i),2);
			}
			var = Math.sqrt((var*n - Math.pow(sum,2))/(n*(n-1)));
			sum = sum/n;
			processMovingTime.add(sum);
			processMovingTimeSD.add(var);
			
			sum = 0.0;
			var = 0.0;
			for(int j=0;j<n;j++) {
				sum += processResultList.elementAt(j).getProcessServiceTime().elementAt(i);
				var += Math.pow(processResultList.elementAt(j).getProcessServiceTime().elementAt(i),2);
			}
			var = Math.sqrt((var*n - Math.pow(sum,2))/(n*(n-1)));
			sum = sum/n;
			processServiceTime.add(sum);
			processServiceTimeSD.add(var);
		}
	}
	
	/**
	 * Counts are kept as doubles so merged results can hold fractional means in the same vectors.
	 */
	public void addPatientNumber(int process) {
		processPatientNumber.set(process, processPatientNumber.elementAt(process)+1);
	}
	
	/**
	 * Every time added also goes into the total, so total equals waiting plus moving plus service
	 * for each process.
	 */
	public void addWaitingTime(int process, double t) {
		processTotalTime.set(process, processTotalTime.elementAt(process)+t);
		processWaitingTime.set(process, processWaitingTime.elementAt(process)+t);
	}
	
	public void addMovingTime(int process, double t) {
		processTotalTime.set(process, processTotalTime.elementAt(process)+t);
		processMovingTime.set(process, processMovingTime.elementAt(process)+t);
	}
	
	public void addServiceTime(int process, double t) {
		processTotalTime.set(process, processTotalTime.elementAt(process)+t);
		processServiceTime.set(process, processServiceTime.elementAt(process)+t);
	}
	
	/**
	 * Must run before any add method, since they update existing slots and throw on indexes not
	 * yet created. Names are copied from the factory's first processSize processes; SD vectors
	 * stay empty here.
	 */
	public void setSize(int processSize) {
		this.processSize = processSize;
		
		for(int i=0;i<processSize;i++) {
			processName.add(simulationFactory.getProcessList().elementAt(i).getName());
			processPatientNumber.add(0.0);
			processTotalTime.add(0.0);
			processWaitingTime.add(0.0);
			processMovingTime.add(0.0);
			processServiceTime.add(0.0);
		}
	}
	
	/**
	 * Returns, per process, four per-patient averages in the order total, waiting, moving,
	 * service.
	 */
	public Vector<Vector<Number>> getGraphData() {
		Vector<Vector<Number>> xyData = new Vector<Vector<Number>>();
		
		double n;
		
		for(int i=0;i<processSize;i++) {
			xyData.add(new Vector<Number>());
			n = processPatientNumber.elementAt(i);
			if(n>0) {
				xyData.elementAt(i).add(processTotalTime.elementAt(i)/n);
				xyData.elementAt(i).add(processWaitingTime.elementAt(i)/n);
				xyData.elementAt(i).add(processMovingTime.elementAt(i)/n);
				xyData.elementAt(i).add(processServiceTime.elementAt(i)/n);
			} else {
				xyData.elementAt(i).add(0);
				xyData.elementAt(i).add(0);
				xyData.elementAt(i).add(0);
				xyData.elementAt(i).add(0);
			}
		}
		
		return xyData;
	}
	
	/**
	 * Passes raw sums; the row constructor turns them into per-patient averages.
	 */
	public Vector<processResultData> getTableData() {
		Vector<processResultData> data = new Vector<processResultData>();
		
		for(int i=0;i<processSize;i++) {
			data.add(new processResultData(processName.elementAt(i),
					processPatientNumber.elementAt(i),
					processTotalTime.elementAt(i),
					processWaitingTime.elementAt(i),
					processMovingTime.elementAt(i),
					processServiceTime.elementAt(i)));
			
		}
		
		return data;
	}
	
	public int getProcessSize() {
		return processSize;
	}
	
	public Vector<String> getProcessName() {
		return processName;
	}
	
	private Vector<Double> getProcessPatientNumber() {
		return processPatientNumber;
	}
	
	private Vector<Double> getProcessTotalTime() {
		return processTotalTime;
	}
	
	private Vector<Double> getProcessWaitingTime() {
		return processWaitingTime;
	}
	
	private Vector<Double> getProcessMovingTime() {
		return processMovingTime;
	}
	
	private Vector<Double> getProcessServiceTime() {
		return processServiceTime;
	}
	
	/**
	 * Inner, non-static class because its constructor uses the enclosing result's commonMethod to
	 * format the patient count.
	 */
	public class processResultData {
		private StringProperty pProcessName;
		private StringProperty pProcessPatientNumber;
		private StringProperty pProcessTotalTime;
		private StringProperty pProcessWaitingTime;
		private StringProperty pProcessMovingTime;
		private StringProperty pProcessServiceTime;
		
		/**
		 * The patient count is formatted with DoubleToString using 5 as the second argument, and
		 * each time becomes the sum divided by that count, wrapped in Time for display; a zero
		 * count gives Time(0) for all four.
		 */
		private processResultData(String processName, double processPatientNumber, double processTotalTime, double processWaitingTime, double processMovingTIme, double processServiceTime) {
			pProcessName = new SimpleStringProperty(processName);
			pProcessPatientNumber = new SimpleStringProperty(commonMethod.DoubleToString(processPatientNumber, 5));
			if(processPatientNumber>0) {
			pProcessTotalTime = new SimpleStringProperty((new Time(processTotalTime/processPatientNumber)).toString());
			pProcessWaitingTime = new SimpleStringProperty((new Time(processWaitingTime/processPatientNumber)).toString());
			pProcessMovingTime = new SimpleStringProperty((new Time(processMovingTIme/processPatientNumber)).toString());
			pProcessServiceTime = new SimpleStringProperty((new Time(processServiceTime/processPatientNumber)).toString());
			} else {
				pProcessTotalTime = new SimpleStringProperty((new Time(0)).toString());
				pProcessWaitingTime = new SimpleStringProperty((new Time(0)).toString());
				pProcessMovingTime = new SimpleStringProperty((new Time(0)).toString());
				pProcessServiceTime = new SimpleStringProperty((new Time(0)).toString());
			}
		}
		
		public StringProperty pProcessNameProperty() {
			return pProcessName;
		}
		
		public StringProperty pProcessPatientNumberProperty() {
			return pProcessPatientNumber;
		}
		
		public StringProperty pProcessTotalTimeProperty() {
			return pProcessTotalTime;
		}
		
		public StringProperty pProcessWaitingTimeProperty() {
			return pProcessWaitingTime;
		}
		
		public StringProperty pProcessMovingTimeProperty() {
			return pProcessMovingTime;
		}
		
		public StringProperty pProcessServiceTimeProperty() {
			return pProcessServiceTime;
		}
	}

	/**
	 * Writes the table to the given path with "_Process_Result.txt" appended, UTF-8,
	 * tab-separated, with CRLF line endings.
	 */
	public void save(File file) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toString()+"_Process_Result.txt") ,"UTF-8")) {
			Vector<processResultData> data;
			data = getTableData();
			
			// Header row naming the six columns written below in the same order.
			writer.write("프로세스 타입\t환자수\t평균 머무른 시간\t평균 대기 시간\t평균 이동 시간\t평균 진료 시간\r\n");
			for(int i=0;i<processSize;i++) {
				writer.write(data.elementAt(i).pProcessNameProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessPatientNumberProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessTotalTimeProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessWaitingTimeProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessMovingTimeProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessServiceTimeProperty().getValue()+"\r\n");
			}
			
			writer.close();
		
		} catch (IOException e) {
			new ErrorMessage(10);
		}
	}
	
	/**
	 * Same table as save, followed by a second block with each process's standard deviations, so
	 * it suits results built by the aggregating constructor.
	 */
	public void experimentSave(File file) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toString()+"_Process_Result.txt") ,"UTF-8")) {
			Vector<processResultData> data;
			data = getTableData();
			
			writer.write("프로세스 타입\t환자수\t평균 머무른 시간\t평균 대기 시간\t평균 이동 시간\t평균 진료 시간\r\n");
			for(int i=0;i<processSize;i++) {
				writer.write(data.elementAt(i).pProcessNameProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessPatientNumberProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessTotalTimeProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessWaitingTimeProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessMovingTimeProperty().getValue()+"\t");
				writer.write(data.elementAt(i).pProcessServiceTimeProperty().getValue()+"\r\n");
			}
			
			// SD values are written raw through DoubleToString, not converted through Time as the
			// averages are.
			writer.write("\r\n표준편차\r\n");
			
			writer.write("프로세스 타입\t환자수\t평균 머무른 시간\t평균 대기 시간\t평균 이동 시간\t평균 진료 시간\r\n");
			
			for(int i=0;i<processSize;i++) {
				writer.write(data.elementAt(i).pProcessNameProperty().getValue()+"\t");
				writer.write(commonMethod.DoubleToString(processPatientNumberSD.elementAt(i),5)+"\t");
				writer.write(commonMethod.DoubleToString(processTotalTimeSD.elementAt(i),5)+"\t");
				writer.write(commonMethod.DoubleToString(processWaitingTimeSD.elementAt(i),5)+"\t");
				writer.write(commonMethod.DoubleToString(processMovingTimeSD.elementAt(i),5)+"\t");
				writer.write(commonMethod.DoubleToString(processServiceTimeSD.elementAt(i),5)+"\r\n");
			}
			
			writer.close();
		
		} catch (IOException e) {
			new ErrorMessage(10);
		}
	}
}
