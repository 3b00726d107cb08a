/*
 * Starts the JavaFX hospital simulation window: the constructor fetches the SimulationFactory and
 * Distribution instances, and start initializes both, loads MainFrame.fxml, hands this object to
 * its controller and shows the stage.
 */
package symeren;

import common.Distribution;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import simulation.SimulationFactory;

public class SYMEREN extends Application{
	private Stage stage;	
	private MainFrameController mainFrameController;
	private FXMLLoader fxmlLoader;
	
	private SimulationFactory simulationFactory;
	private Distribution distribution;
	
	public SYMEREN() {
		simulationFactory = SimulationFactory.getInstance();
		distribution = Distribution.getInstance();
	}
	@Override
	public void start(Stage primaryStage) throws Exception {
		
		// Both initialize calls run before the FXML load, so they finish before any controller
		// code, including updateStartTime, runs.
		simulationFactory.initialize();
		distribution.initialize();
		
		fxmlLoader = new FXMLLoader();
		Parent mainFrame = fxmlLoader.load(getClass().getResource("MainFrame.fxml").openStream());
		mainFrameController = (MainFrameController) fxmlLoader.getController();
		mainFrameController.setMain(this);
		mainFrameController.updateStartTime();
		
		Scene scene = new Scene(mainFrame);
		primaryStage.setScene(scene);
		// Stored for close and getStage; close fails and getStage returns null until start has
		// run.
		this.stage = primaryStage;
		
		primaryStage.setTitle("Hospital Simulation");
		primaryStage.show();
	}
	
	public static void main(String[] args) {
		launch(args);
	}
	
	public void close() {
		stage.close();
	}
	
	public Stage getStage() {
		return stage;
	}
}
