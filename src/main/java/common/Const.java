/*
 * Enums shared across the program for simulation mode, process ordering and time distribution
 * kind.
 */
package common;

public class Const {
	public enum MODE {
		IDLE,
		SIMUL,
		PAUSE,
		STOP
	};
	
	public enum PROCESS_TYPE {
		FIFO,
		SELECTION
	};
	
	public enum TIME_DISTRIBUTION_TYPE {
		CONST,
		EXPONENTIAL,
		NORMAL,
		UNIFORM,
		TRIANGULAR,
		USER_DEFINE
	};
}
