/*
 * Runs models the way a repetition run does: experiment mode, synchronously on the calling thread.
 */
package simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import common.Const;
import common.Distribution;
import common.Time;
import common.TimeDistribution;
import common.TimeDistribution2;

import elements.Entity;

import java.time.Duration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimulationTest {

	/**
	 * SimulationFactory is a singleton, so the model it holds must be reset before each test.
	 */
	private final SimulationFactory factory = SimulationFactory.getInstance();

	@BeforeEach
	void emptyModel() {
		// The model and the distributions are both cleared, so no entity, process or distribution
		// carries over from an earlier test.
		factory.initialize();
		Distribution.getInstance().initialize();
	}

	/**
	 * One desk of one unit serving for a minute, and a process whose patients come evenly from
	 * 09:00 until the given time, none after it, and visit the desk once per route step.
	 */
	private void deskVisits(Time until, int patients, int... route) throws Exception {
		// With the run ending at 10:00, the model covers one hour after its 09:00 start.
		factory.setEndTime(new Time(10, 0, 0));
		Entity desk = new Entity("Desk", 1, Const.PROCESS_TYPE.FIFO, 0);
		// CONST with 60 gives a service time of one minute per visit.
		desk.addTimeDistribution(new TimeDistribution("d", Const.TIME_DISTRIBUTION_TYPE.CONST, -1, 60, 0, 0));
		desk.getEfficiencyList().add(100.0);
		factory.getEntityList().add(desk);
		elements.Process visit = new elements.Process();
		visit.setProcessName("Visit");
		visit.addTimeDistribution2(new TimeDistribution2(factory.getStartTime(), until, patients, 0, Const.TIME_DISTRIBUTION_TYPE.CONST, -1));
		// This second period brings 0 patients from the given time to the end, so no arrivals come
		// after it.
		visit.addTimeDistribution2(new TimeDistribution2(until, factory.getEndTime(), 0, 0, Const.TIME_DISTRIBUTION_TYPE.CONST, -1));
		// Each route entry is one visit to entity 0, the desk. Passing 0, 0 means two visits in a
		// row.
		for (int entity : route) {
			visit.addEntity(entity, 0);
		}
		visit.setNonReservedPatient();
		visit.setReservedPatient();
		factory.getProcessList().add(visit);
	}

	private Simulation run() {
		// A new Simulation is built from the current model and kept as the current one.
		factory.newSimulation();
		Simulation run = factory.getCurrentSimulation();
		// start is called directly on this thread, so the run is over before the result is read.
		run.start();
		return run;
	}

	private double finished(Simulation run) {
		// Sums every entry of the finished-patient list to get the total count of patients who
		// finished.
		return run.getPatientResult().getFinishedTotalPatient().stream().mapToDouble(Double::doubleValue).sum();
	}

	@Test
	void constantPeriodShorterThanItsPatientCountStillEnds() throws Exception {
		// Asks for 100 patients in the 60 s between 09:00 and 09:01.
		deskVisits(new Time(9, 1, 0), 100, 0);
		// The preemptive timeout fails the test if the run never ends, instead of hanging.
		Simulation run = assertTimeoutPreemptively(Duration.ofSeconds(20), this::run);
		// Only 60 of the 100 requested patients are counted.
		assertEquals(60, run.getPatientResult().getTotalPatientNumber());
	}

	@Test
	void routeBackToTheUnitJustLeftIsServedThere() throws Exception {
		// Four patients, each routed to the desk twice.
		deskVisits(new Time(9, 30, 0), 4, 0, 0);
		Simulation run = run();
		assertEquals(4, finished(run));
		// The desk serves 4 × 2 = 8 visits.
		assertEquals(8, run.getEntityResult().getPatientNumber().elementAt(0));
	}
}
