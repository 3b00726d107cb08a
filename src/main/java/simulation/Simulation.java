/*
 * Runs a tick-by-tick simulation in which generated patients visit, in order, the entities listed
 * for their process, are served by one unit of each entity, and travel between units along
 * precomputed shortest routes through a network of links and crosses. The index constructor
 * generates every arrival into a queue, lays out entity units and crosses in one flat element
 * index, and then builds the route tables. start repeatedly calls timeTick until the unstarted,
 * active, waiting and moving collections are all empty. It does this synchronously in experiment
 * mode, or from a background Task that posts each tick to the JavaFX thread. Each tick finishes
 * due services, advances travellers, hands freed units to waiters and admits new arrivals,
 * updating the three result objects. The mode and speed fields are read by the background loop to
 * pause and pace it.
 */
package simulation;

import common.Const;
import common.Distribution;
import common.ErrorMessage;
import common.Time;
import common.TimeDistribution;

import elements.EntityResult;
import elements.Patient;
import elements.PatientResult;
import elements.ProcessResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Label;

import symeren.MainFrameController;

public class Simulation {
	/**
	 * Shared singleton that supplies the process, entity, cross and link lists and the start, end
	 * and interval times that every phase reads.
	 */
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private Distribution distribution = Distribution.getInstance();	
	/**
	 * Written by start, pause, restart, stop and the finishing task; the background loop reads it
	 * through the factory's current simulation to decide whether to tick, wait or return.
	 */
	private Const.MODE mode;
	private Label timeLabel;
	private MainFrameController mainFrameController;
	/**
	 * Created only by start in display mode; stop interrupts it, so stop relies on start having
	 * run in that mode.
	 */
	private Thread thread = null;
	private Task task = null;
	private int simulationTime = 0;
	/**
	 * When true, start runs every tick on the caller's thread with no UI calls; when false, ticks
	 * are posted to the JavaFX thread and drawn.
	 */
	private boolean experimentMode = true;
	/**
	 * Boundary in waitingPatientList: reserved patients occupy indices below it and non-reserved
	 * ones follow, so it is raised on each reserved insert and lowered when a reserved waiter
	 * leaves.
	 */
	private int reservedPatientPoint = 0;
	/**
	 * Speed level 1 to 7; delayMS and delayNS hold the matching Thread.sleep pause between ticks.
	 */
	private int speed = 1;
	private long delayMS = 1000;
	private int delayNS = 0;
	
	/**
	 * path[i][j] lists the element indices visited after i to reach j, ending with j; it stays
	 * empty when no route was found and for i equal to j.
	 */
	private Vector<Vector<Vector<Integer>>> path = new Vector<Vector<Vector<Integer>>>();
	/**
	 * Shortest route cost between elements: Integer.MAX_VALUE means no route, and -1 marks the
	 * diagonal so relaxation skips it.
	 */
	private Vector<Vector<Integer>> cost = new Vector<Vector<Integer>>();
	/**
	 * Direct link lengths only, never relaxed, so it gives the travel time of one hop of a route.
	 */
	private Vector<Vector<Integer>> length = new Vector<Vector<Integer>>();
	/**
	 * Maps a flat element index to its entity index (entity units first) or its cross index
	 * (crosses after all units).
	 */
	private Vector<Integer> element = new Vector<Integer>();
	/**
	 * Unit number within its entity, or -1 for a cross; together with element it identifies a link
	 * endpoint uniquely.
	 */
	private Vector<Integer> elementNumber = new Vector<Integer>();
	/**
	 * True while a patient is in service at that element; cleared at service completion and set
	 * when service starts.
	 */
	private Vector<Boolean> elementBusy = new Vector<Boolean>();
	/**
	 * Count of patients queued for each element; used to choose the shortest queue and summed per
	 * tick for queue-length statistics.
	 */
	private Vector<Integer> elementWaitingNumber = new Vector<Integer>();
	/**
	 * entityStart and entityEnd give each entity's half-open range of element indices, and
	 * entityRoundRobin is the offset within that range where the next free-unit search begins.
	 */
	private Vector<Integer> entityStart = new Vector<Integer>();
	private Vector<Integer> entityEnd = new Vector<Integer>();
	private Vector<Integer> entityRoundRobin = new Vector<Integer>();
	private int totalEntityNumber = 0;
	private int totalCrossNumber = 0;
	private int totalElementNumber = 0;
	private int totalPatientNumber = 0;
	/**
	 * Next ID handed out, in the order arrivals are admitted rather than the order they were
	 * generated.
	 */
	private int currentPatientNumber = 0;
	private PatientResult patientResult = new PatientResult();
	private EntityResult entityResult = new EntityResult();
	private ProcessResult processResult = new ProcessResult();
	/**
	 * Ordered by arrival time so peek yields the next patient due; ties compare as greater, so
	 * same-time arrivals have no defined order among themselves.
	 */
	private PriorityQueue<Patient> unstartedPatientList = new PriorityQueue<Patient>(1, new Comparator<Patient>() {
		@Override
		public int compare(Patient o1, Patient o2) {
			if (o1.getArrivedTime().toInt() < o2.getArrivedTime().toInt()) return -1;
			return 1; 
		}
	});
	/**
	 * Patients in service, ordered by service end time so the completion scan can stop at the
	 * first patient not yet due.
	 */
	private PriorityQueue<Patient> activePatientList = new PriorityQueue<Patient>(1, new Comparator<Patient>() {
		@Override
		public int compare(Patient o1, Patient o2) {
			if (o1.getEndTime().toInt() < o2.getEndTime().toInt()) return -1;
			return 1; 
		}
	});
	/**
	 * movingPatientList holds travellers between units, waitingPatientList holds queued patients
	 * with the reserved block first, and finishedPatientList holds those who completed their last
	 * step.
	 */
	private Vector<Patient> movingPatientList = new Vector<Patient>();
	private Vector<Patient> waitingPatientList = new Vector<Patient>();
	private Vector<Patient> finishedPatientList = new Vector<Patient>();

	/**
	 * Leaves every table and queue empty, so a simulation built this way has no patients or
	 * elements to tick.
	 */
	public Simulation() {
		
	}
	
	public Simulation(int index) {
		// The clock starts at the configured start time; each process also keeps its own
		// generation clock below.
		simulationTime = simulationFactory.getStartTime().toInt();
		/* ════════════════════════════════════════════════════════════════════════════════ */
		/* Generate patient arrivals for each process */		
		/* ════════════════════════════════════════════════════════════════════════════════ */			
		for (int i=0; i<simulationFactory.getProcessList().size(); i++) {
			// Generation clock for this process; it only moves forward through the time windows.
			int currentTime = simulationFactory.getStartTime().toInt();
			int nonRservedPatient = 0;
			int reservedPatient = 0;
			int userDefineDistributionNumber = -1;
			Const.TIME_DISTRIBUTION_TYPE timeDistType = Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL;
			int timeGab = 0;
			int endTime = 0;
			int startTime = 0;
			boolean reserved = false;
			
			// Windows are scanned in list order, and a window applies only if the clock already
			// lies inside it, so a window starting after the clock is skipped rather than jumped
			// to.
			for (int j=0; j<simulationFactory.getProcessList().elementAt(i).getTimeDistribution2List().size(); j++) {
				startTime = simulationFactory.getProcessList().elementAt(i).getTimeDistribution2List().elementAt(j).getStartTime().toInt();
				endTime = simulationFactory.getProcessList().elementAt(i).getTimeDistribution2List().elementAt(j).getEndTime().toInt();		
				
				if (currentTime>=startTime && currentTime<endTime) {
					nonRservedPatient = simulationFactory.getProcessList().elementAt(i).getTimeDistribution2List().elementAt(j).getNonReservedPatient();
					reservedPatient = simulationFactory.getProcessList().elementAt(i).getTimeDistribution2List().elementAt(j).getReservedPatient();
					timeDistType = simulationFactory.getProcessList().elementAt(i).getTimeDistribution2List().elementAt(j).getType();
					userDefineDistributionNumber = simulationFactory.getProcessList().elementAt(i).getTimeDistribution2List().elementAt(j).getUserDefineDistributionNumber();
					// Window length; the mean gap between arrivals is this divided by the patient
					// count, e.g. a 600-unit window with 4 non-reserved and 2 reserved patients
					// gives a gap of 100.
					timeGab = endTime - startTime;
					int count = 0;
					// Generation stops at the window end or the simulation end, whichever comes
					// first.
					while (currentTime < simulationFactory.getEndTime().toInt() && currentTime<endTime) {
						Patient p = new Patient();
						double time = 0;
						// Reserved with probability equal to the reserved share, e.g. 2 of 6 gives
						// 0.333; with zero patients the ratio is NaN, the comparison is false and
						// the branches below end the window.
						if (distribution.constDistribution() < ((double)reservedPatient / (double)(nonRservedPatient + reservedPatient))) {
							reserved = true;
						} else {
							reserved = false;
						}
						
						// Evenly spaced arrivals starting at the clock: with the 600-unit,
						// 6-patient window above, arrivals fall at start, start+100 and so on
						// until the window end; a window shorter than its patient count spaces
						// them one unit apart.
						if (timeDistType == Const.TIME_DISTRIBUTION_TYPE.CONST) {
							if ((nonRservedPatient+reservedPatient) > 0) {
								time = Math.max(1, timeGab / (nonRservedPatient+reservedPatient));
								p.setReserved(reserved);
								p.setProcess(i);
								p.setPathNumber(0);
								p.setArrivedTime(new Time(currentTime));
								unstartedPatientList.add(p);
								totalPatientNumber++;
								currentTime += (int)time;
							} else {
								currentTime = endTime;
							}
						} else if (timeDistType == Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL) {
							if ((nonRservedPatient+reservedPatient) > 0) {
								// Exponential gap with the mean gap as parameter; an arrival that
								// would fall at or after the window end is dropped and closes the
								// window.
								time = distribution.exponentialDistribution(timeGab / (nonRservedPatient+reservedPatient));
								if ((currentTime+time) < endTime) {
									p.setReserved(reserved);
									p.setProcess(i);
									p.setPathNumber(0);
									// The arrival keeps the fractional time while the clock
									// advances by the truncated gap.
									p.setArrivedTime(new Time(currentTime + time));
									unstartedPatientList.add(p);
									totalPatientNumber++;
									currentTime += (int)time;
								} else {
									currentTime = endTime;
								}
							} else {
								currentTime = endTime;
							}						
						} else if (timeDistType == Const.TIME_DISTRIBUTION_TYPE.USER_DEFINE) {
							// count caps this window at its configured patient total; each gap is
							// drawn from the user-defined distribution chosen for the window.
							if ((nonRservedPatient+reservedPatient) > 0 && (nonRservedPatient+reservedPatient)>count) {
								time = distribution.UserDefineDistribution(userDefineDistributionNumber);
								p.setReserved(reserved);
								p.setProcess(i);
								p.setPathNumber(0);
								p.setArrivedTime(new Time(currentTime + time));								
								unstartedPatientList.add(p);
								totalPatientNumber++;
								currentTime += (int)time;
							} else {
								currentTime = endTime;
							}							
						}
						// Counts every loop pass, so it bounds the number of patients generated in
						// this window.
						count++;
					}
				}
			}
		}

		/* ════════════════════════════════════════════════════════════════════════════════ */
		/* Register one element per entity unit */
		/* ════════════════════════════════════════════════════════════════════════════════ */
		for (int i=0; i<simulationFactory.getEntityList().size(); i++) {
			// Each entity's units take a contiguous range: with entity 0 of 2 units and entity 1
			// of 3, elements 0-1 and 2-4 give entityStart [0,2] and entityEnd [2,5].
			entityStart.add(element.size());
			// Entities with zero units get an empty range, which makes selectElementRoundRobin
			// return -1 for them.
			for (int j=0; j<simulationFactory.getEntityList().elementAt(i).getNum(); j++) {
				element.add(i);
				elementNumber.add(j);
				totalEntityNumber++;
			}
			entityEnd.add(element.size());
			entityRoundRobin.add(0);
		}
		
		/* ════════════════════════════════════════════════════════════════════════════════ */
		/* Register cross elements */
		/* ════════════════════════════════════════════════════════════════════════════════ */
		for (int i=0; i<simulationFactory.getCrossList().size(); i++) {
			// Crosses come after all units, so entity indices in the result tables run from 0 to
			// totalEntityNumber-1 and crosses are never counted as units.
			element.add(i);
			elementNumber.add(-1);
			totalCrossNumber++;
		}
		totalElementNumber = totalEntityNumber + totalCrossNumber;
		
		// Every element, cross or unit, starts idle with an empty queue.
		for (int i=0; i<totalElementNumber; i++) {
			elementBusy.add(false);
			elementWaitingNumber.add(0);
		}
		
		// Result objects are sized before any tick so per-unit and per-process counters can be
		// indexed directly.
		entityResult.setSizeAndName(totalEntityNumber);
		processResult.setSize(simulationFactory.getProcessList().size());
		// Routes depend on the element layout above, so this must run after all elements are
		// registered.
		dijkstra();
	}

	/**
	 * Builds shortest routes between all elements by repeated relaxation: starting from direct
	 * links, it runs totalElementNumber-1 rounds, each trying every i→j→k join. When a join is
	 * cheaper it stores the cost and a new route made of path[i][j] followed by path[j][k]. Cost
	 * is O(n^4) in the element count. The diagonal -1 is never replaced because no sum of link
	 * lengths is below it.
	 */
	void dijkstra() {
		// Matrix for Floyed algorithm
		for (int i=0; i<totalElementNumber; i++) {
			cost.add(new Vector<Integer>());
			length.add(new Vector<Integer>());
			for (int j=0; j<totalElementNumber; j++) {
				cost.elementAt(i).add(Integer.MAX_VALUE);
				length.elementAt(i).add(Integer.MAX_VALUE);
			}
			cost.elementAt(i).set(i, -1);
			length.elementAt(i).add(Integer.MAX_VALUE);
		}
	
		// Each route starts empty, which means the pair is unreachable; an element's route to
		// itself is the one zero-length hop onto itself, for a next step on the same unit.
		for (int i=0; i<totalElementNumber; i++) {
			path.add(new Vector<Vector<Integer>>());
			for (int j=0; j<element.size(); j++) {
				path.elementAt(i).add(new Vector<Integer>());
			}
			path.elementAt(i).elementAt(i).add(i);
			length.elementAt(i).set(i, 0);
		}
		
		// Links are undirected: each link fills both directions with the same length and a one-hop
		// route.
		for (int i=0; i<simulationFactory.getLinkList().size(); i++) {
			int left = simulationFactory.getLinkList().elementAt(i).getLeft();
			int left_number = simulationFactory.getLinkList().elementAt(i).getLeftNumber();
			int right = simulationFactory.getLinkList().elementAt(i).getRight();
			int right_number = simulationFactory.getLinkList().elementAt(i).getRightNumber();	
			
			// If an endpoint pair matches no element, its index stays 0, so the link attaches to
			// element 0.
			int left_index = 0;
			int right_index = 0;
			for (int j=0; j<totalElementNumber; j++) {
				// Matching needs both the element value and the unit number, since an entity and a
				// cross can share the same element value; cross endpoints use number -1.
				if (element.elementAt(j) == left && elementNumber.elementAt(j) == left_number) left_index = j;
				if (element.elementAt(j) == right && elementNumber.elementAt(j) == right_number) right_index = j;
			}
			cost.elementAt(left_index).set(right_index, simulationFactory.getLinkList().elementAt(i).getLength());
			length.elementAt(left_index).set(right_index, simulationFactory.getLinkList().elementAt(i).getLength());
			path.elementAt(left_index).elementAt(right_index).add(right_index);
			cost.elementAt(right_index).set(left_index, simulationFactory.getLinkList().elementAt(i).getLength());
			length.elementAt(right_index).set(left_index, simulationFactory.getLinkList().elementAt(i).getLength());
			path.elementAt(right_index).elementAt(left_index).add(left_index);
		}
		
		for (int l=0; l<totalElementNumber-1; l++) {
			for (int i=0; i<totalElementNumber; i++) {
				for (int j=0; j<totalElementNumber; j++) {
					// Skips an unreachable first leg and the i→i diagonal.
					if (cost.elementAt(i).elementAt(j) == Integer.MAX_VALUE || cost.elementAt(i).elementAt(j) == -1) continue;
					for (int k=0; k<totalElementNumber; k++) {
						if (cost.elementAt(j).elementAt(k) == Integer.MAX_VALUE || cost.elementAt(j).elementAt(k) == -1) continue;
						// Summed in long so two large costs cannot wrap; the comparison against an
						// int cost guarantees the value fits back into int.
						long newCost = (long)cost.elementAt(i).elementAt(j) + cost.elementAt(j).elementAt(k);
						if (newCost < cost.elementAt(i).elementAt(k)) {
							cost.elementAt(i).set(k, (int)newCost);
							// A fresh vector is built so the new route does not share storage with
							// path[i][j] or path[j][k], which may change in later rounds.
							Vector<Integer> e = new Vector<Integer>();
							for (int t=0; t<path.elementAt(i).elementAt(j).size(); t++) {
								e.add(path.elementAt(i).elementAt(j).elementAt(t));
							}
							for (int t=0; t<path.elementAt(j).elementAt(k).size(); t++) {
								e.add(path.elementAt(j).elementAt(k).elementAt(t));
							}
							path.elementAt(i).set(k, e);
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Label whose text is bound to the background task's time message in display mode.
	 */
	public void setTimeLabel(Label timeLabel) {
		this.timeLabel = timeLabel;
	}
	
	/**
	 * UI controller that receives log lines and drawing calls; only display mode uses it.
	 */
	public void setMainFrameController(MainFrameController c) {
		mainFrameController = c;
	}
	
	/**
	 * Steps the speed down one level and sets its delay (level 2 is 300 ms, level 1 is 1000 ms);
	 * at level 1 nothing changes and 1 is returned, and an out-of-range level returns 0 unchanged.
	 */
	public int slow() {
		if (speed == 1) return 1;
		if (speed == 2) {
			speed = 1;
			delayMS = 1000;
			delayNS = 0;
			return 1;
		} else if (speed == 3) {
			speed = 2;
			delayMS = 300;
			delayNS = 0;
			return 2;
		} else if (speed == 4) {
			speed = 3;
			delayMS = 100;
			delayNS = 0;
			return 3;
		} else if (speed == 5) {
			speed = 4;
			delayMS = 30;
			delayNS = 0;
			return 4;
		} else if (speed == 6) {
			speed = 5;
			delayMS = 10;
			delayNS = 0;
			return 5;
		} else if (speed == 7) {
			speed = 6;
			delayMS = 3;
			delayNS = 0;
			return 6;
		}
		return 0;
	}
	
	/**
	 * Steps the speed up one level through delays of 300, 100, 30, 10 and 3 ms, then 0 ms plus 1
	 * ns at level 7; level 7 stays at 7, and an out-of-range level returns 0 unchanged.
	 */
	public int fast() {
		if (speed == 1) {
			speed = 2;
			delayMS = 300;
			delayNS = 0;
			return 2;
		}  else if (speed == 2) {
			speed = 3;
			delayMS = 100;
			delayNS = 0;
			return 3;
		} else if (speed == 3) {
			speed = 4;
			delayMS = 30;
			delayNS = 0;
			return 4;
		} else if (speed == 4) {
			speed = 5;
			delayMS = 10;
			delayNS = 0;
			return 5;
		} else if (speed == 5) {
			speed = 6;
			delayMS = 3;
			delayNS = 0;
			return 6;
		} else if (speed == 6) {
			speed = 7;
			delayMS = 0;
			delayNS = 1;
			return 7;
		} else if (speed == 7) return 7;
		return 0;
	}
	
	public int getSpeed() {
		return speed;
	}
	
	/**
	 * Stores any value, but only levels 1 to 7 change the delay; another value keeps the previous
	 * delay while speed reports the new number.
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
		if (speed == 1) {
			delayMS = 1000;
			delayNS = 0;
		} else if (speed == 2) {
			delayMS = 300;
			delayNS = 0;
		} else if (speed == 3) {
			delayMS = 100;
			delayNS = 0;
		} else if (speed == 4) {
			delayMS = 30;
			delayNS = 0;
		} else if (speed == 5) {
			delayMS = 10;
			delayNS = 0;
		} else if (speed == 6) {
			delayMS = 3;
			delayNS = 0;
		} else if (speed == 7) {
			delayMS = 0;
			delayNS = 1;
		}
	}

	/**
	 * Builds a new Time from the current tick counter, so callers cannot move the clock through
	 * the result.
	 */
	public Time getSimulationTime() {
		return new Time(simulationTime);
	}
	
	/**
	 * Resets the clock to the start time but not the patient queues; only the constructor fills
	 * unstartedPatientList.
	 */
	public void start() {
		mode = Const.MODE.SIMUL;
		simulationTime = simulationFactory.getStartTime().toInt();
		// Synchronous run: ticks whichever simulation the factory reports as current until this
		// instance's four collections are empty. It then records the elapsed tick count, e.g.
		// start 0 and 5000 ticks run records 5000.
		if (experimentMode) {
			int i = simulationFactory.getStartTime().toInt();
			while (true) {
				if (unstartedPatientList.isEmpty() && activePatientList.isEmpty() &&
					waitingPatientList.isEmpty() && movingPatientList.isEmpty()) {
					simulationFactory.addExperimentNumber();
					simulationFactory.getCurrentSimulation().getEntityResult().setEndTime(i-simulationFactory.getStartTime().toInt());
					break;
				}
				simulationFactory.getCurrentSimulation().timeTick();
				i++;
			}			
		} else {
			// Display run: the log header and patient list are set up on the calling thread before
			// the task starts.
			mainFrameController.addTextArea("<Simulation Start> Total Patient :" + totalPatientNumber + "\n\r");
			mainFrameController.addTextArea("Time\t\t\tProcess Name\t\tPatient Num\t\tEntity\t\tEvent\n\r");
			mainFrameController.setPatientList(totalPatientNumber);
			// The task only paces and counts ticks; each timeTick posts its work to the JavaFX
			// thread, so the simulation state changes there.
			task = new Task<Void>() {
				@Override public Void call() throws InterruptedException {
					int i = simulationFactory.getStartTime().toInt();
					while (true) {
						// Read on every pass, so pause, restart and stop take effect within one
						// sleep or poll.
						Const.MODE _mode = simulationFactory.getCurrentSimulation().getMode();
						if (_mode == Const.MODE.STOP) {
							// Clears any pending interrupt left by stop before returning.
							Thread.interrupted();
							return null;
						} else if (_mode == Const.MODE.PAUSE) {
							// Paused: polls every 100 ms without advancing the tick count.
							Thread.sleep(100);
						} else if (_mode == Const.MODE.SIMUL) {
							String str = new Time(i).toString();
							// Feeds the time label bound below, one message per pass.
							updateMessage(str);
							// The loop ends once all four collections are empty; finished patients
							// are not counted.
							if (unstartedPatientList.isEmpty() && activePatientList.isEmpty() &&
								waitingPatientList.isEmpty() && movingPatientList.isEmpty()) {
								break;
							} else {
								simulationFactory.getCurrentSimulation().timeTick();
								// Waits until the tick posted above has run, so ticks do not pile
								// up and the lists are read after it.
								CountDownLatch ticked = new CountDownLatch(1);
								Platform.runLater(ticked::countDown);
								ticked.await();
								i++;
							}
							// Delay set by the speed level; an interrupt from stop during this
							// sleep ends call with InterruptedException instead of the STOP
							// branch.
							Thread.sleep(simulationFactory.getCurrentSimulation().getDelayMS(), simulationFactory.getCurrentSimulation().getDelayNS());
						}
					}
					// Natural completion: records the run length, switches to STOP, informs the
					// controller and calls stop, whose interrupt is cleared before returning.
					simulationFactory.addExperimentNumber();
					simulationFactory.getCurrentSimulation().getEntityResult().setEndTime(i-simulationFactory.getStartTime().toInt());
					mode = Const.MODE.STOP;
					Platform.runLater(() -> mainFrameController.setSimulMode(Const.MODE.STOP));
					simulationFactory.getCurrentSimulation().stop();
					Thread.interrupted();									
			        return null;
			    }
			};
			if (!experimentMode) timeLabel.textProperty().bind(task.messageProperty());
			thread = new Thread(task);
			// Minimum priority keeps the pacing thread from competing with the UI thread.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}		
	}
	
	/**
	 * Only flips mode; the experiment loop never reads it, so pause and restart affect display
	 * runs only.
	 */
	public void pause() {
		mode = Const.MODE.PAUSE;
	}
	
	public void restart() {
		mode = Const.MODE.SIMUL;
	}
	
	/**
	 * Sets STOP and interrupts the pacing thread so a sleeping loop wakes at once.
	 */
	public void stop() {
		mode = Const.MODE.STOP;
		thread.interrupt();
	}
	
	/**
	 * Private accessors read by the task through the factory's current simulation; access is
	 * allowed because the task is declared inside this class.
	 */
	private Const.MODE getMode() {
		return mode;
	}
	
	private long getDelayMS() {
		return delayMS;
	}
	
	private int getDelayNS() {
		return delayNS;
	}
	
	/**
	 * Advances the simulation by one time unit in a fixed order: complete due services, move
	 * travellers, hand freed units to waiters, admit new arrivals, add queue lengths, then
	 * increment the clock. Completions run first so a unit freed this tick goes to an existing
	 * waiter before a new arrival can claim it by round robin.
	 */
	private void timeTick() {
		if (experimentMode) {
			// Result bucket for this tick, e.g. start 0, interval 60 and clock 130 give page 2.
			int page = (simulationTime - simulationFactory.getStartTime().toInt()) / simulationFactory.getTimeInterval().toInt();
			
			/* ════════════════════════════════════════════════════════════════════════════════*/  
			/* Check active patient list */
			/* ════════════════════════════════════════════════════════════════════════════════ */
			while (!activePatientList.isEmpty()) {
				// The queue is ordered by end time, so the head is the only candidate; the first
				// head not yet due ends the scan.
				Patient p = activePatientList.peek();
				
				if (simulationTime >= p.getEndTime().toInt()) {
					// Service length is end minus arrival, and arrival was reset when this service
					// or its preceding wait began.
					p.addServiceTime(p.getEndTime().toInt()-p.getArrivedTime().toInt());
					processResult.addServiceTime(p.getProcess(), p.getEndTime().toDouble()-p.getArrivedTime().toDouble());

					/* Process has been done */
					entityResult.addServiceTime(p.getCurrentElement(), p.getEndTime().toDouble()-p.getArrivedTime().toDouble());
					// Entity results are indexed by element index, which is valid because units
					// occupy indices below totalEntityNumber.
					entityResult.addPatientNumber(p.getCurrentElement());
					int currentElement = p.getCurrentElement();
					int _entity = element.elementAt(currentElement);
					// Freed now so the waiting phase later in this same tick can start the next
					// patient here.
					elementBusy.set(currentElement, false);
					// Exactly one element is appended per completed step, so entry k records the
					// unit used at step k.
					p.getCompletedElementList().add(currentElement);
					p.addPathNumber();			
					
					int process = p.getProcess();
					int pathNumber = p.getPathNumber();	
					// pathNumber was just advanced, so pathNumber-1 selects the distribution of
					// the step that finished.
					int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber-1);
					TimeDistribution t = simulationFactory.getEntityList().elementAt(_entity).getTimeDistributionList().elementAt(timeDistribution);					

					if (p.getReserved()) {
						entityResult.addFinishedReservedPatient(p.getCurrentElement(), page);
					} else {
						entityResult.addFinishedNonReservedPatient(p.getCurrentElement(), page);
					}					
					
					String str = new Time(simulationTime).toString() + "\t\t";
					str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
					// IDs start at 0, so one is added for display.
					str += "Patient " + (p.getID()+1);
					if (p.getReserved()) {
						str += " (Reserved)\t";
					} else {
						str += "\t\t";
					}
					str += simulationFactory.getEntityList().elementAt(_entity).getName();
					str += "(" + (elementNumber.elementAt(currentElement)+1) + ")" + "\t\t\t";
					str += t.getName() + " Finished" + "\t\t";
					
					// The last step is done when pathNumber reaches the length of the process's
					// entity list; -2 then marks the patient as finished, just as -1 marks a
					// traveller.
					if (pathNumber >= simulationFactory.getProcessList().elementAt(process).getEntityList().size()) {
						finishedPatientList.add(p);
						activePatientList.poll();
						str += "Quit" + "\n\r";
						if (p.getReserved()) {
							patientResult.delRemainReservedPatient(page);
							patientResult.addFinishedReservedPatient(page);
						} else {
							patientResult.delRemainNonReservedPatient(page);
							patientResult.addFinishedNonReservedPatient(page);
						}
						// Patient has finished
						p.setCurrentElement(-2);
					} else {
						// Next entity on this patient's process route.
						int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);
						
						int selectedElement;
						Const.PROCESS_TYPE pt = simulationFactory.getEntityList().elementAt(entity).getProcessType();
						// FIFO entities take any free unit by round robin, else the shortest
						// queue. Other entities send the patient back to the unit it used when the
						// same entity appeared earlier in its route, e.g. a route A, B, A returns
						// to the first A unit.
						if (pt == Const.PROCESS_TYPE.FIFO) {
							selectedElement = selectElementRoundRobin(entity);
							if (selectedElement < 0) selectedElement = slelectElementMinWaiting(entity);
						} else {
							int index = -1;
							// The bound pathNumber-1 leaves out the step just finished, and the
							// first earlier match wins.
							for (int k=0; k<pathNumber-1; k++) {
								if (entity == simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(k)) {
									index = k;
									break;
								}
							}
							if (index < 0) {
								selectedElement = selectElementRoundRobin(entity);
								if (selectedElement < 0) selectedElement = slelectElementMinWaiting(entity);
							} else {
								// Valid because the completed list and the route share step
								// indices.
								selectedElement = p.getCompletedElementList().elementAt(index);
							}
						}
						
						int start = currentElement;
						// Travel is split into hops: only the first hop's end is taken here, and
						// its direct link length sets this segment's end time.
						int end = path.elementAt(currentElement).elementAt(selectedElement).elementAt(0);
						int movingTime = length.elementAt(start).elementAt(end);
						// During travel, arrived and end times mark the current hop's start and
						// finish, which the moving phase also uses to compute the drawn position.
						p.setArrivedTime(new Time(simulationTime));
						p.setEndTime(new Time(simulationTime+movingTime));
						p.setMovingStartElement(currentElement);
						p.setMovingEndElement(selectedElement);
						// Index of the current hop within path[start][selected].
						p.setMovingNumber(0);
						p.setCurrentElement(-1);
						movingPatientList.add(p);
						activePatientList.poll();	
						
						str += "Moving Start -> " + simulationFactory.getEntityList().elementAt(entity).getName();
						str += "(" + (elementNumber.elementAt(selectedElement)+1) + ")" + "\n\r";
					}
				} else {
					break;
				}
			}

			// Every traveller is charged one unit of moving time per tick, including patients that
			// started moving earlier in this tick.
			for (int i=0; i<movingPatientList.size(); i++) {
				Patient p = movingPatientList.elementAt(i);
				p.addMovingTime(1);			
				processResult.addMovingTime(p.getProcess(), 1);				
				if (simulationTime >= p.getEndTime().toInt()) {
					// Start processing after rearching to destination
					int startElement = p.getMovingStartElement();
					int endElement = p.getMovingEndElement();
					int n = p.getMovingNumber();
					// When the current hop ends at the destination, the patient has arrived;
					// otherwise the next hop starts.
					if (path.elementAt(startElement).elementAt(endElement).elementAt(n) == endElement) {
						int process = p.getProcess();
						int pathNumber = p.getPathNumber();
						int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);						
						int elementIndex = p.getMovingEndElement();
						String str = "";
						// A free unit starts service immediately; otherwise the patient joins that
						// unit's queue.
						if (elementBusy.elementAt(elementIndex) == false) {
							// If element has no patient, serviceing starts right now.
							int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber);
							TimeDistribution t = simulationFactory.getEntityList().elementAt(entity).getTimeDistributionList().elementAt(timeDistribution);
							// Efficiency is chosen by the unit number within the entity, so each
							// unit can serve at its own rate.
							double efficiency = simulationFactory.getEntityList().elementAt(entity).getEfficiencyList().elementAt(elementNumber.elementAt(elementIndex));
							Time endTime = getServiceEndTime(p, t, efficiency);
							p.setCurrentElement(elementIndex);
							p.setEndTime(endTime);
							activePatientList.add(p);
							elementBusy.set(elementIndex, true);	
							
							str = new Time(simulationTime).toString() + "\t\t";
							str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
							str += "Patinet " + (p.getID()+1);
							if (p.getReserved()) {
								str += " (Reserved)\t";
							} else {
								str += "\t\t";
							}							
							str += simulationFactory.getEntityList().elementAt(entity).getName();
							str += "(" + (elementNumber.elementAt(elementIndex)+1) + ")" + "\t\t\t";
							str += "Arrival\t\t\t";
							str += t.getName() + " Start\n\r";
						} else {
							p.setCurrentElement(elementIndex);
							elementWaitingNumber.set(elementIndex, elementWaitingNumber.elementAt(elementIndex)+1);
							
							if (p.getReserved()) {
								// Reserved patients go at the end of the reserved block and others
								// at the tail, e.g. [R1,R2,N1] with boundary 2 becomes
								// [R1,R2,R3,N1] with boundary 3.
								waitingPatientList.add(reservedPatientPoint, p);
								reservedPatientPoint ++;
							} else {
								waitingPatientList.add(p);
							}		
							
							str = new Time(simulationTime).toString() + "\t\t";
							str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
							str += "Patinet " + (p.getID()+1);
							if (p.getReserved()) {
								str += " (Reserved)\t";
							} else {
								str += "\t\t";
							}							
							str += simulationFactory.getEntityList().elementAt(entity).getName();
							str += "(" + (elementNumber.elementAt(elementIndex)+1) + ")" + "\t\t\t";
							str += "Arrival\t\t\t";
							str += "Waiting\n\r";
						}						
						movingPatientList.remove(i);
						// The next traveller has moved into slot i.
						i--;
					} else {
						// Moving continues
						int start = path.elementAt(startElement).elementAt(endElement).elementAt(n);
						int end = path.elementAt(startElement).elementAt(endElement).elementAt(n+1);
						int l = length.elementAt(start).elementAt(end);
						p.addMovingNumber();
						p.setArrivedTime(new Time(simulationTime));
						p.setEndTime(new Time(simulationTime+l));	
						// The traveller keeps its slot and checks the next hop on the next tick,
						// which charges its moving time, so each tick is charged once.
					}
				} else {
					// Position on the current segment; only drawn in display mode
					int movingStartElement = p.getMovingStartElement();
					int movingEndElement = p.getMovingEndElement();
					int movingNumber = p.getMovingNumber();
					int startElement;
					if (movingNumber == 0) {
						startElement = movingStartElement;
					} else {
						startElement = path.elementAt(movingStartElement).elementAt(movingEndElement).elementAt(movingNumber-1);
					}
					
					int endElement = path.elementAt(movingStartElement).elementAt(movingEndElement).elementAt(movingNumber);
					
					double l;
					// Fraction of the hop covered, e.g. hop from 10 to 20 at clock 14 gives 0.4; a
					// zero-length hop counts as complete to avoid dividing by zero.
					if (p.getEndTime().toInt()-p.getArrivedTime().toInt() != 0) {
						l = (simulationTime-p.getArrivedTime().toDouble()) / (p.getEndTime().toDouble()-p.getArrivedTime().toDouble());
					} else {
						l = 1;
					}
				}
			}

			/* ════════════════════════════════════════════════════════════════════════════════ */
			/* Check waiting patient list */
			/* ════════════════════════════════════════════════════════════════════════════════ */			
			for (int i=0; i<waitingPatientList.size(); i++) {
				Patient p = waitingPatientList.elementAt(i);
				p.addWaitingTime(1);
				processResult.addWaitingTime(p.getProcess(), 1);
				entityResult.addWaitingTime(p.getCurrentElement(), 1);
				int currentElement = p.getCurrentElement();
				if (elementBusy.elementAt(currentElement)==false) {
					// Waiting will finish from now
					int process = p.getProcess();
					int pathNumber = p.getPathNumber();
					int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);
					// Arrival is reset to now so the service time is measured from the end of the
					// wait.
					p.setArrivedTime(new Time(simulationTime));
					int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber);
					TimeDistribution t = simulationFactory.getEntityList().elementAt(entity).getTimeDistributionList().elementAt(timeDistribution);
					double efficiency = simulationFactory.getEntityList().elementAt(entity).getEfficiencyList().elementAt(elementNumber.elementAt(currentElement));
					Time endTime = getServiceEndTime(p, t, efficiency);
					p.setEndTime(endTime);
					activePatientList.add(p);
					waitingPatientList.remove(i);
					// The next waiter has moved into slot i.
					i--;
					elementBusy.set(currentElement, true);	
					elementWaitingNumber.set(currentElement, elementWaitingNumber.elementAt(currentElement)-1);
					// Keeps the reserved boundary in step with the removal from the front block.
					if (p.getReserved()) reservedPatientPoint--;
					
					String str = new Time(simulationTime).toString() + "\t\t";
					str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
					str += "Patient " + (p.getID()+1);
					if (p.getReserved()) {
						str += " (Reserved)\t";
					} else {
						str += "\t\t";
					}						
					str += simulationFactory.getEntityList().elementAt(entity).getName();
					str += "(" + (elementNumber.elementAt(currentElement)+1) + ")" + "\t\t\t";
					str += "Waiting Finished" + "\t\t";
					str += t.getName() + " Start\n\r";
				}
			}
			
			/* ════════════════════════════════════════════════════════════════════════════════*/  
			/* Check unstarted patient list */
			/* ════════════════════════════════════════════════════════════════════════════════ */
			while (!unstartedPatientList.isEmpty()) {
				Patient p = unstartedPatientList.peek();
				if (simulationTime >= p.getArrivedTime().toInt()) {
					int process = p.getProcess();
					int pathNumber = p.getPathNumber();
					int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);
					// IDs follow admission order.
					p.setID(currentPatientNumber++);
					
					String str;
					// Only a free unit is taken here; if all units are busy the patient queues at
					// the unit with the fewest waiters.
					int selectedElement = selectElementRoundRobin(entity);
					if (selectedElement >= 0) {
						// Entity has free space
						int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber);
						TimeDistribution t = simulationFactory.getEntityList().elementAt(entity).getTimeDistributionList().elementAt(timeDistribution);
						double efficiency = simulationFactory.getEntityList().elementAt(entity).getEfficiencyList().elementAt(elementNumber.elementAt(selectedElement));
						// Service end is measured from the generated arrival time, not from the
						// current clock.
						Time endTime = getServiceEndTime(p, t, efficiency);
						p.setCurrentElement(selectedElement);
						p.setEndTime(endTime);
						activePatientList.add(p);
						elementBusy.set(selectedElement, true);
						
						str = new Time(simulationTime).toString() + "\t\t";
						str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
						str += "Patient " + (p.getID()+1);
						if (p.getReserved()) {
							str += " (Reserved)\t";
						} else {
							str += "\t\t";
						}											
						str += simulationFactory.getEntityList().elementAt(entity).getName();
						str += "(" + (elementNumber.elementAt(selectedElement)+1) + ")" + "\t\t\t";
						str += "Finished" + "\t\t\t";
						str += t.getName() + " Start\n\r";
					} else {
						// Entity has no free space, patient moves to waitng list
						selectedElement = slelectElementMinWaiting(entity);
						p.setCurrentElement(selectedElement);					
						elementWaitingNumber.set(selectedElement, elementWaitingNumber.elementAt(selectedElement)+1);
						if (p.getReserved()) {
							waitingPatientList.add(reservedPatientPoint, p);
							reservedPatientPoint ++;
						} else {
							waitingPatientList.add(p);
						}
						
						str = new Time(simulationTime).toString() + "\t\t";
						str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
						str += "Patient " + (p.getID()+1);
						if (p.getReserved()) {
							str += " (Reserved)\t";
						} else {
							str += "\t\t";
						}						
						str += simulationFactory.getEntityList().elementAt(entity).getName();
						str += "(" + (elementNumber.elementAt(selectedElement)+1) + ")" + "\t\t\t";
						str += "Arrival\t\t\t";
						str += "Waiting\n\r";
					}					
					// Removed only after handling, because peek was used to read it.
					unstartedPatientList.poll();
					if (p.getReserved()) {
						patientResult.addArrivedReservedPatient(page);
						patientResult.addRemainReservedPatient(page);
						patientResult.addReservedPatient();
						processResult.addPatientNumber(p.getProcess());
					} else {
						patientResult.addArrivedNonReservedPatient(page);
						patientResult.addRemainNonReservedPatient(page);
						patientResult.addNonReservedPatient();
						processResult.addPatientNumber(p.getProcess());
					}				
				} else {
					break;
				}
			}		
			
			// Adds each unit's current queue length once per tick so the totals can later be
			// turned into averages over time.
			for (int i=0; i<totalEntityNumber; i++) {
				entityResult.sumWaitingLength(i, elementWaitingNumber.elementAt(i));
			}
			
			// The clock advances only here, once per tick.
			simulationTime++;			
		} else {
			// Display mode repeats the same phases inside a runnable on the JavaFX thread, adding
			// log and drawing calls; the clock is read and advanced when that runnable runs, not
			// when the task calls timeTick.
			Platform.runLater(new Runnable() {
				@Override
				public synchronized void run() {
					int page = (simulationTime - simulationFactory.getStartTime().toInt()) / simulationFactory.getTimeInterval().toInt();
					
					/* ════════════════════════════════════════════════════════════════════════════════*/  
					/* Check active patient list */
					/* ════════════════════════════════════════════════════════════════════════════════ */
					while (!activePatientList.isEmpty()) {
						Patient p = activePatientList.peek();
						
						if (simulationTime >= p.getEndTime().toInt()) {
							p.addServiceTime(p.getEndTime().toInt()-p.getArrivedTime().toInt());
							processResult.addServiceTime(p.getProcess(), p.getEndTime().toDouble()-p.getArrivedTime().toDouble());

							/* Process has been done */
							entityResult.addServiceTime(p.getCurrentElement(), p.getEndTime().toDouble()-p.getArrivedTime().toDouble());
							entityResult.addPatientNumber(p.getCurrentElement());
							int currentElement = p.getCurrentElement();
							int _entity = element.elementAt(currentElement);
							elementBusy.set(currentElement, false);
							p.getCompletedElementList().add(currentElement);
							p.addPathNumber();			
							
							int process = p.getProcess();
							int pathNumber = p.getPathNumber();	
							int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber-1);
							TimeDistribution t = simulationFactory.getEntityList().elementAt(_entity).getTimeDistributionList().elementAt(timeDistribution);					
							
							if (p.getReserved()) {
								entityResult.addFinishedReservedPatient(p.getCurrentElement(), page);
							} else {
								entityResult.addFinishedNonReservedPatient(p.getCurrentElement(), page);
							}	
							
							String str = new Time(simulationTime).toString() + "\t\t";
							str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
							str += "Patient " + (p.getID()+1);
							if (p.getReserved()) {
								str += " (Reserved)\t";
							} else {
								str += "\t\t";
							}						
							str += simulationFactory.getEntityList().elementAt(_entity).getName();
							str += "(" + (elementNumber.elementAt(currentElement)+1) + ")" + "\t\t\t";	
							str += t.getName() + " End" + "\t\t";
							
							if (pathNumber >= simulationFactory.getProcessList().elementAt(process).getEntityList().size()) {
								finishedPatientList.add(p);
								activePatientList.poll();
								str += "Quit" + "\n\r";
								// Removes the finished patient's figure from the display.
								mainFrameController.delPatient(p.getID());			
								if (p.getReserved()) {
									patientResult.delRemainReservedPatient(page);
									patientResult.addFinishedReservedPatient(page);
								} else {
									patientResult.delRemainNonReservedPatient(page);
									patientResult.addFinishedNonReservedPatient(page);
								}
								// Patient has finished
								p.setCurrentElement(-2);
							} else {
								int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);
								
								int selectedElement;
								Const.PROCESS_TYPE pt = simulationFactory.getEntityList().elementAt(entity).getProcessType();
								if (pt == Const.PROCESS_TYPE.FIFO) {
									selectedElement = selectElementRoundRobin(entity);
									if (selectedElement < 0) selectedElement = slelectElementMinWaiting(entity);
								} else {
									int index = -1; 
									for (int k=0; k<pathNumber-1; k++) {
										if (entity == simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(k)) {
											index = k;
											break;
										}
									}
									if (index < 0) {
										selectedElement = selectElementRoundRobin(entity);
										if (selectedElement < 0) selectedElement = slelectElementMinWaiting(entity);
									} else {
										selectedElement = p.getCompletedElementList().elementAt(index);
									}
								}
								
								int start = currentElement;
								int end = path.elementAt(currentElement).elementAt(selectedElement).elementAt(0);
								int movingTime = length.elementAt(start).elementAt(end);
								p.setArrivedTime(new Time(simulationTime));
								p.setEndTime(new Time(simulationTime+movingTime));
								p.setMovingStartElement(currentElement);
								p.setMovingEndElement(selectedElement);
								p.setMovingNumber(0);
								p.setCurrentElement(-1);
								movingPatientList.add(p);
								activePatientList.poll();	
								
								str += "Moving Start -> " + simulationFactory.getEntityList().elementAt(entity).getName();
								str += "(" + (elementNumber.elementAt(selectedElement)+1) + ")" + "\n\r";
								// Starts drawing the traveller at fraction 0 of the route from its
								// old unit to the selected one.
								mainFrameController.drawPatient(p.getID(), element.elementAt(currentElement), elementNumber.elementAt(currentElement), 
																element.elementAt(selectedElement), elementNumber.elementAt(selectedElement), 0);
							}							
							mainFrameController.addTextArea(str);
						} else {
							break;
						}
					}

					for (int i=0; i<movingPatientList.size(); i++) {
						Patient p = movingPatientList.elementAt(i);
						p.addMovingTime(1);			
						processResult.addMovingTime(p.getProcess(), 1);				
						if (simulationTime >= p.getEndTime().toInt()) {
							// Start processing after rearching to destination
							int startElement = p.getMovingStartElement();
							int endElement = p.getMovingEndElement();
							int n = p.getMovingNumber();
							if (path.elementAt(startElement).elementAt(endElement).elementAt(n) == endElement) {
								int process = p.getProcess();
								int pathNumber = p.getPathNumber();
								int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);						
								int elementIndex = p.getMovingEndElement();
								String str = "";
								if (elementBusy.elementAt(elementIndex) == false) {
									// If element has no patient, serviceing starts right now.
									int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber);
									TimeDistribution t = simulationFactory.getEntityList().elementAt(entity).getTimeDistributionList().elementAt(timeDistribution);
									double efficiency = simulationFactory.getEntityList().elementAt(entity).getEfficiencyList().elementAt(elementNumber.elementAt(elementIndex));
									Time endTime = getServiceEndTime(p, t, efficiency);
									p.setCurrentElement(elementIndex);
									p.setEndTime(endTime);
									activePatientList.add(p);
									elementBusy.set(elementIndex, true);	
									
									str = new Time(simulationTime).toString() + "\t\t";
									str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
									str += "Patient " + (p.getID()+1);
									if (p.getReserved()) {
										str += " (Reserved)\t";
									} else {
										str += "\t\t";
									}									
									str += simulationFactory.getEntityList().elementAt(entity).getName();
									str += "(" + (elementNumber.elementAt(elementIndex)+1) + ")" + "\t\t\t";
									str += "Arrival\t\t\t";
									str += t.getName() + " Start\n\r";
									// Draws the patient at the unit, passing the queue so the
									// controller can position waiters.
									mainFrameController.drawPatient(p.getID(), entity, elementNumber.elementAt(elementIndex), elementIndex, waitingPatientList);
								} else {
									p.setCurrentElement(elementIndex);
									elementWaitingNumber.set(elementIndex, elementWaitingNumber.elementAt(elementIndex)+1);
									if (p.getReserved()) {
										waitingPatientList.add(reservedPatientPoint, p);
										reservedPatientPoint ++;
									} else {
										waitingPatientList.add(p);	
									}
									str = new Time(simulationTime).toString() + "\t\t";
									str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
									str += "Patient " + (p.getID()+1);
									if (p.getReserved()) {
										str += " (Reserved)\t";
									} else {
										str += "\t\t";
									}									
									str += simulationFactory.getEntityList().elementAt(entity).getName();
									str += "(" + (elementNumber.elementAt(elementIndex)+1) + ")" + "\t\t\t";
									str += "Arrival\t\t\t";
									str += "Wait\n\r";
									
									// Counts reserved patients queued for this unit, including the
									// new one, for the controller's placement.
									int m = 0;
									for (int j=0; j<waitingPatientList.size(); j++) {
										Patient temp = waitingPatientList.elementAt(j);
										if (temp.getCurrentElement() == elementIndex && temp.getReserved()) m++; 
									}
										
									
									mainFrameController.drawPatient(p.getID(), entity, elementNumber.elementAt(elementIndex), 
																	elementWaitingNumber.elementAt(elementIndex), p.getReserved(), m);
								}
								mainFrameController.addTextArea(str);
								movingPatientList.remove(i);
								i--;
							} else {
								// Moving continues
								int start = path.elementAt(startElement).elementAt(endElement).elementAt(n);
								int end = path.elementAt(startElement).elementAt(endElement).elementAt(n+1);
								int l = length.elementAt(start).elementAt(end);
								p.addMovingNumber();
								p.setArrivedTime(new Time(simulationTime));
								p.setEndTime(new Time(simulationTime+l));	
							}
						} else {
							int movingStartElement = p.getMovingStartElement();
							int movingEndElement = p.getMovingEndElement();
							int movingNumber = p.getMovingNumber();
							int startElement;
							if (movingNumber == 0) {
								startElement = movingStartElement;
							} else {
								startElement = path.elementAt(movingStartElement).elementAt(movingEndElement).elementAt(movingNumber-1);
							}
							
							int endElement = path.elementAt(movingStartElement).elementAt(movingEndElement).elementAt(movingNumber);
							
							double l;
							if (p.getEndTime().toInt()-p.getArrivedTime().toInt() != 0) {
								l = (simulationTime-p.getArrivedTime().toDouble()) / (p.getEndTime().toDouble()-p.getArrivedTime().toDouble());
							} else {
								l = 1;
							}
							// Draws the traveller at fraction l along the current hop.
							mainFrameController.drawPatient(p.getID(), element.elementAt(startElement), elementNumber.elementAt(startElement), 
															element.elementAt(endElement), elementNumber.elementAt(endElement), l);							
						}
					}
					
					/* ════════════════════════════════════════════════════════════════════════════════ */
					/* Check waiting patient list */
					/* ════════════════════════════════════════════════════════════════════════════════ */			
					for (int i=0; i<waitingPatientList.size(); i++) {
						Patient p = waitingPatientList.elementAt(i);
						p.addWaitingTime(1);
						processResult.addWaitingTime(p.getProcess(), 1);
						entityResult.addWaitingTime(p.getCurrentElement(), 1);
						int currentElement = p.getCurrentElement();
						if (elementBusy.elementAt(currentElement)==false) {
							// Waiting will finish from now
							int process = p.getProcess();
							int pathNumber = p.getPathNumber();
							int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);
							p.setArrivedTime(new Time(simulationTime));
							int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber);
							TimeDistribution t = simulationFactory.getEntityList().elementAt(entity).getTimeDistributionList().elementAt(timeDistribution);
							double efficiency = simulationFactory.getEntityList().elementAt(entity).getEfficiencyList().elementAt(elementNumber.elementAt(currentElement));
							Time endTime = getServiceEndTime(p, t, efficiency);
							p.setEndTime(endTime);
							activePatientList.add(p);
							waitingPatientList.remove(i);
							i--;
							elementBusy.set(currentElement, true);	
							elementWaitingNumber.set(currentElement, elementWaitingNumber.elementAt(currentElement)-1);
							if (p.getReserved()) reservedPatientPoint--;
							
							String str = new Time(simulationTime).toString() + "\t\t";
							str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
							str += "Patient " + (p.getID()+1);
							if (p.getReserved()) {
								str += " (Reserved)\t";
							} else {
								str += "\t\t";
							}						
							str += simulationFactory.getEntityList().elementAt(entity).getName();
							str += "(" + (elementNumber.elementAt(currentElement)+1) + ")" + "\t\t\t";
							str += "Waiting Finish" + "\t\t";							
							str += t.getName() + " Start\n\r";
							
							mainFrameController.addTextArea(str);
							mainFrameController.drawPatient(p.getID(), entity, elementNumber.elementAt(currentElement), currentElement, waitingPatientList);
						}
					}
					
					/* ════════════════════════════════════════════════════════════════════════════════*/  
					/* Check unstarted patient list */
					/* ════════════════════════════════════════════════════════════════════════════════ */
					while (!unstartedPatientList.isEmpty()) {
						Patient p = unstartedPatientList.peek();
						if (simulationTime >= p.getArrivedTime().toInt()) {
							int process = p.getProcess();
							int pathNumber = p.getPathNumber();
							int entity = simulationFactory.getProcessList().elementAt(process).getEntityList().elementAt(pathNumber);
							p.setID(currentPatientNumber++);
							// Creates the patient's figure as soon as it is admitted, before its
							// unit is chosen.
							mainFrameController.drawPatient(p.getID(), p.getReserved());
							int selectedElement = selectElementRoundRobin(entity);
							
							String str;
							if (selectedElement >= 0) {
								// Entity has free space
								int timeDistribution = simulationFactory.getProcessList().elementAt(process).getEntityTimeDistributionList().elementAt(pathNumber);
								TimeDistribution t = simulationFactory.getEntityList().elementAt(entity).getTimeDistributionList().elementAt(timeDistribution);
								double efficiency = simulationFactory.getEntityList().elementAt(entity).getEfficiencyList().elementAt(elementNumber.elementAt(selectedElement));
								Time endTime = getServiceEndTime(p, t, efficiency);
								p.setCurrentElement(selectedElement);
								p.setEndTime(endTime);
								activePatientList.add(p);
								elementBusy.set(selectedElement, true);
								
								str = new Time(simulationTime).toString() + "\t\t";
								str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
								str += "Patient " + (p.getID()+1);
								if (p.getReserved()) {
									str += " (Reserved)\t";
								} else {
									str += "\t\t";
								}									
								str += simulationFactory.getEntityList().elementAt(entity).getName();
								str += "(" + (elementNumber.elementAt(selectedElement)+1) + ")" + "\t\t\t";
								str += "Arrival\t\t\t";
								str += t.getName() + " Start\n\r";
								// Arrivals that start service at once are drawn directly at the
								// chosen unit.
								mainFrameController.drawPatient(p.getID(), entity, elementNumber.elementAt(selectedElement), selectedElement, waitingPatientList);
							} else {
								// Entity has no free space, patient moves to waitng list
								selectedElement = slelectElementMinWaiting(entity);
								p.setCurrentElement(selectedElement);					
								elementWaitingNumber.set(selectedElement, elementWaitingNumber.elementAt(selectedElement)+1);
								if (p.getReserved()) {
									waitingPatientList.add(reservedPatientPoint, p);
									reservedPatientPoint ++;
								} else {
									waitingPatientList.add(p);
								}
								
								str = new Time(simulationTime).toString() + "\t\t";
								str += simulationFactory.getProcessList().elementAt(p.getProcess()).getName() + "\t\t\t";
								str += "Patient " + (p.getID()+1);
								if (p.getReserved()) {
									str += " (Reserved)\t";
								} else {
									str += "\t\t";
								}								
								str += simulationFactory.getEntityList().elementAt(entity).getName();
								str += "(" + (elementNumber.elementAt(selectedElement)+1) + ")" + "\t\t\t";
								str += "Arrival\t\t\t";
								str += "Waiting\n\r";
								
								// Same reserved-waiter count as in the moving phase, here for the
								// unit chosen for a new arrival.
								int m = 0;

								for (int j=0; j<waitingPatientList.size(); j++) {
							
									Patient temp = waitingPatientList.elementAt(j);
									if (temp.getCurrentElement() == selectedElement && temp.getReserved()) m++; 
									
								}
								
								mainFrameController.drawPatient(p.getID(), entity, elementNumber.elementAt(selectedElement), elementWaitingNumber.elementAt(selectedElement), p.getReserved(), m);
							}	
							mainFrameController.addTextArea(str);
							unstartedPatientList.poll();
							if (p.getReserved()) {
								patientResult.addArrivedReservedPatient(page);
								patientResult.addRemainReservedPatient(page);
								patientResult.addReservedPatient();
								processResult.addPatientNumber(p.getProcess());
							} else {
								patientResult.addArrivedNonReservedPatient(page);
								patientResult.addRemainNonReservedPatient(page);
								patientResult.addNonReservedPatient();
								processResult.addPatientNumber(p.getProcess());
							}				
						} else {
							break;
						}
					}
					
					for (int i=0; i<totalEntityNumber; i++) {
						entityResult.sumWaitingLength(i, elementWaitingNumber.elementAt(i));
					}					
					simulationTime++;
				}
			});
		}
	}
	
	/**
	 * Returns the first free unit of the entity, or -1 when all are busy, and moves the offset
	 * just past it. For example, a range of 2 to 5 with offset 2 and unit 4 busy tries 4, then
	 * wraps to 2, returns 2 and sets the offset to 1.
	 */
	public int selectElementRoundRobin(int entity) {
		// Search starts at the round-robin position and wraps around the entity's elements
		for (int j=0; j<simulationFactory.getEntityList().elementAt(entity).getNum(); j++) {
			int index = entityStart.elementAt(entity) + entityRoundRobin.elementAt(entity) + j;
			if (index >= entityEnd.elementAt(entity)) index -= (entityEnd.elementAt(entity) - entityStart.elementAt(entity));
			// compareTo(true) equals 0 exactly when the unit is busy.
			if (elementBusy.elementAt(index).compareTo(true) == 0) continue;
			else {
				// Choosing the last unit wraps the offset to 0; otherwise it points to the unit
				// after the choice.
				if (index == entityEnd.elementAt(entity)-1) entityRoundRobin.set(entity, 0);
				else entityRoundRobin.set(entity, index+1-entityStart.elementAt(entity));
				return index; 
			}
 		}
		
		return -1;
	}

	/**
	 * Picks the unit with the fewest waiters; among ties it takes the first tied unit past the
	 * round-robin position, or the last tied unit if none lies past it. For example, four units
	 * each with one waiter and offset 1 give unit 2. It then moves the offset past the choice, and
	 * it needs the entity to have at least one unit.
	 */
	private int slelectElementMinWaiting(int entity) {
		int start = entityStart.elementAt(entity);
		int end = entityEnd.elementAt(entity);
		int index = start;
		int waiting = elementWaitingNumber.elementAt(index);

		for (int i=start+1; i<end; i++) {
			if (elementWaitingNumber.elementAt(i) < waiting) {
				index = i;
				waiting = elementWaitingNumber.elementAt(i);
			} else if (elementWaitingNumber.elementAt(i) == waiting) {
				// While the current pick is at or before the round-robin position, a later tied
				// unit replaces it.
				if (index <= entityStart.elementAt(entity) + entityRoundRobin.elementAt(entity)) {
					index = i;
				}
			}
		}
		
		if (index == entityEnd.elementAt(entity)-1) entityRoundRobin.set(entity, 0);
		else entityRoundRobin.set(entity, index+1-entityStart.elementAt(entity));
		
		return index;			
	}
	
	/**
	 * Draws a service duration from the step's distribution type, scales it by 100/efficiency,
	 * truncates it and adds it to the arrival time. For example, a constant 30 at efficiency 50
	 * gives 60, and at efficiency 100 it stays 30. Any type other than the five handled falls
	 * through to the user-defined distribution.
	 */
	private Time getServiceEndTime(Patient p, TimeDistribution t, double efficiency) {
		if (t.getType() == Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL) {
			double parameter1 = t.getParameter1();
			double serviceTime = distribution.exponentialDistribution(parameter1);
			return new Time(p.getArrivedTime().toInt()+(int)(serviceTime*100/efficiency));
		} else if (t.getType() == Const.TIME_DISTRIBUTION_TYPE.CONST) {
			double parameter1 = t.getParameter1();
			return new Time(p.getArrivedTime().toInt()+(int)(parameter1*100/efficiency));			
		} else if (t.getType() == Const.TIME_DISTRIBUTION_TYPE.NORMAL) {
			double parameter1 = t.getParameter1();
			double parameter2 = t.getParameter2();
			
			return new Time(p.getArrivedTime().toInt()+(int)(distribution.normalDistribution(parameter1, parameter2)*100/efficiency));						
		} else if (t.getType() == Const.TIME_DISTRIBUTION_TYPE.UNIFORM) {
			double parameter1 = t.getParameter1();
			double parameter2 = t.getParameter2();
			
			return new Time(p.getArrivedTime().toInt()+(int)(distribution.uniformDistribution(parameter1, parameter2)*100/efficiency));
		} else if (t.getType() == Const.TIME_DISTRIBUTION_TYPE.TRIANGULAR) {
			double parameter1 = t.getParameter1();
			double parameter2 = t.getParameter2();
			double parameter3 = t.getParameter3();
			
			int temp = (int)(distribution.triangularDistribution(parameter1, parameter2, parameter3)*100/efficiency);

			return new Time(p.getArrivedTime().toInt()+temp);
		} else {
			double temp = distribution.UserDefineDistribution(t.getUserDefineDistributionNumber());
			return new Time(p.getArrivedTime().toInt()+(int)(temp*100/efficiency));
		}
	}
	
	public PatientResult getPatientResult() {
		return patientResult;
	}
	
	public EntityResult getEntityResult() {
		return entityResult;
	}
	
	public ProcessResult getProcessResult() {
		return processResult;
	}
	
	/**
	 * Must be set before start; timeTick also reads it on every tick to choose its branch.
	 */
	public void setExperimentMode(boolean flag) {
		experimentMode = flag;
	}
	
	/**
	 * Null until start runs in display mode.
	 */
	public Thread getThread() {
		return thread;
	}
	
	/**
	 * Strips a trailing .txt to get a base name and hands that base to each result object. It then
	 * writes an index file at the base plus .txt listing the three result files, e.g. run.txt
	 * gives base run and lists run_Patient_Result.txt.
	 */
	public void save(File file) {
		if (file == null) return;
		File newfile;
		
		String name = file.getName();
		// A name of exactly four characters, such as .txt itself, is used unchanged as the base.
		if (name.length() > 4 && name.substring(name.length()-4, name.length()).compareTo(".txt") == 0) {
			newfile = new File(file.toString().substring(0, file.toString().length()-4));
		} else {
			newfile = file;
		}		

		patientResult.save(newfile);
		entityResult.save(newfile);
		processResult.save(newfile);
		
		// Written as UTF-8 and closed by try-with-resources; a write failure shows error 10 after
		// the result files have already been saved.
		try (Writer f = new OutputStreamWriter(new FileOutputStream(newfile.toString()+".txt"), "UTF-8")) {
			f.write("Start Time : " + simulationFactory.getStartTime().toString() + "\r\n");
			// Reports the clock at the time of saving, which is the last tick reached.
			f.write("Finished Time : " + new Time(simulationTime).toString() + "\r\n");
			f.write("Time Gap : " + simulationFactory.getTimeInterval().toString() + "\r\n");
			f.write("Followin Files are result data\r\n\r\n");
			f.write(newfile.toString() + "_Patient_Result.txt\r\n");
			f.write(newfile.toString() + "_Entity_Result.txt\r\n");
			f.write(newfile.toString() + "_Process_Result.txt");
		} catch (IOException e) {
			new ErrorMessage(10);
		}		
	}
}
