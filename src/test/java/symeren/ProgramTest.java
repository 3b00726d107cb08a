/*
 * Starts the program for each test the way it starts itself, symeren.SYMEREN on the primary
 * stage, and closes every window afterwards.
 */
package symeren;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

public abstract class ProgramTest extends FxRobot {

	protected SYMEREN app;

	@BeforeEach
	void startProgram() throws Exception {
		FxToolkit.registerPrimaryStage();
		app = (SYMEREN) FxToolkit.setupApplication(SYMEREN.class);
	}

	@AfterEach
	void closeProgram() throws Exception {
		FxToolkit.cleanupStages();
		FxToolkit.cleanupApplication(app);
	}
}
