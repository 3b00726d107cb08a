/*
 * Runs a batch of repeated simulations on a background thread, then shows or saves their combined
 * results. experimentRun reads the run count and, inside a Task, creates one factory simulation
 * per run in experiment mode, starts it and waits for it to finish before starting the next, while
 * feeding the progress bar. Each finished Simulation is kept in simulationList, which
 * experimentResult and experimentResultSave merge into PatientResult, EntityResult and
 * ProcessResult aggregates. isRun decides whether the Cancel/Close button stops the runs or closes
 * the window, and init should be called after loading to set the starting button states.
 */
package symeren.dialog;

import common.ErrorMessage;
import common.Time;

import elements.EntityResult;
import elements.PatientResult;
import elements.ProcessResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import symeren.MainFrameController;

import simulation.Simulation;
import simulation.SimulationFactory;

public class ExperimentDialogController implements Initializable {

    private Stage stage;
    private SimulationFactory simulationFactory = SimulationFactory.getInstance();
    private Simulation currentSimulation = null;
    private MainFrameController mainFrameController;

    /**
     * Set from the text field on the task thread and read again by experimentResultSave to name
     * the per-run files.
     */
    int maxRun = 0;
    /**
     * Every simulation of the current batch is appended here; the result and save handlers
     * aggregate over all of its entries.
     */
    private Vector<Simulation> simulationList = new Vector<Simulation>();

    private Thread thread = null;
    private Task task = null;

    /**
     * True while the batch runs; it switches the last button between stopping the runs and closing
     * the dialog.
     */
    private boolean isRun = false;

    @FXML
    TextField runNumberTextField;
    @FXML
    ProgressBar experimentProgressBar;
    @FXML
    Button experimentRunButton;
    @FXML
    Button experimentResultButton;
    @FXML
    Button experimentResultSaveButton;
    @FXML
    Button experimentCancelButton;

    @FXML
    private void experimentRun(ActionEvent event) {
        // Resets the factory's experiment counter, which the wait loop below compares with the run
        // index starting from zero.
        simulationFactory.resetExperimentNumber();
        experimentRunButton.setDisable(true);
        experimentResultButton.setDisable(true);
        experimentResultSaveButton.setDisable(true);
        experimentCancelButton.setText("Cancel");
        isRun = true;
        simulationList.clear();

        task = new Task<Void>() {
            @Override
            public Void call() throws InterruptedException {
                try {
                    // If the text is not a number, maxRun is 0, so the loop below makes no run.
                    maxRun = Integer.parseInt(runNumberTextField.getText());
                } catch (Exception e) {
                    maxRun = 0;
                    // A message window must be opened on the FX thread, not on this task's.
                    Platform.runLater(() -> new ErrorMessage(13));
                }

                updateProgress(0, maxRun);

                // Cancel stops the batch before its next run.
                for (int i = 0; i < maxRun && !isCancelled(); i++) {
                    simulationFactory.newSimulation();
                    currentSimulation = simulationFactory.getCurrentSimulation();
                    simulationList.add(currentSimulation);

                    currentSimulation.setExperimentMode(true);
                    // Each run is started in experiment mode at speed setting 7.
                    currentSimulation.setSpeed(7);
                    currentSimulation.start();

                    // Polls once a second until the factory's experiment count passes i, so runs
                    // execute one after another rather than in parallel.
                    while (simulationFactory.getExperimentNumber() <= i) {
                        Thread.sleep(1000);
                    }

                    // Progress is runs finished over runs requested, e.g. 3 of 5 done shows 0.6.
                    updateProgress(i+1, maxRun);
                }
                
                if (isCancelled()) return null;
                isRun = false;
                Platform.runLater(() -> {
                    experimentResultButton.setDisable(false);
                    experimentResultSaveButton.setDisable(false);
                    experimentCancelButton.setText("Close");
                });

                return null;
            }
        };

        // The bar is bound to the task's progress before the thread starts, so the first
        // updateProgress call is shown.
        experimentProgressBar.progressProperty().bind(task.progressProperty());
        thread = new Thread(task);
        thread.start();
    }

    @FXML
    private void experimentResult(ActionEvent event) {
        Vector<PatientResult> patientResultList = new Vector<PatientResult>();
        Vector<EntityResult> entityResultList = new Vector<EntityResult>();
        Vector<ProcessResult> processResultList = new Vector<ProcessResult>();

        // Collects one result of each kind per run; the aggregate constructors below combine the
        // lists.
        for (int i = 0; i < simulationList.size(); i++) {
            patientResultList.add(simulationList.elementAt(i).getPatientResult());
            entityResultList.add(simulationList.elementAt(i).getEntityResult());
            processResultList.add(simulationList.elementAt(i).getProcessResult());
        }

        PatientResult patientResult = new PatientResult(patientResultList);
        EntityResult entityResult = new EntityResult(entityResultList);
        ProcessResult processResult = new ProcessResult(processResultList);

        FXMLLoader fxmlLoader = new FXMLLoader();
        Stage newStage = new Stage();

        try {
            Parent root = (Parent) fxmlLoader.load(getClass().getResource("TotalResultDialog.fxml").openStream());

            TotalResultDialogController totalResultDialogController = (TotalResultDialogController)fxmlLoader.getController();
            totalResultDialogController.setStage(newStage);
            totalResultDialogController.setOwnerController(this);
            totalResultDialogController.setResultData(patientResult, entityResult, processResult);
            totalResultDialogController.init();

            Scene scene = new Scene(root);
            newStage.setScene(scene);
            newStage.centerOnScreen();

            newStage.setTitle("Repeated Simulation Result");
            newStage.initOwner(this.stage);
            newStage.initModality(Modality.APPLICATION_MODAL);
            newStage.setResizable(false);
            newStage.show();
        } catch (IOException ex) {
            System.out.println("Error");
        }
    }

    @FXML
    private void experimentResultSave(ActionEvent event) {
        FileChooser saveDir = new FileChooser();
        saveDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("PIOS Result(*.txt)", "*.txt"));
        saveDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("All files", "*.*"));
        saveDir.setInitialDirectory(simulationFactory.getCurrentDirectory());

        // showSaveDialog returns null when the user cancels, so nothing is written.
        File file = saveDir.showSaveDialog(stage);
        // the dialog was cancelled
        if (file == null)
            return;
        simulationFactory.setCurrentDirectory(file);

        // Each run is saved under the chosen name plus a suffix, e.g. "results" gives
        // "results_Experiment_1", "results_Experiment_2" and so on.
        for (int i = 0; i < maxRun; i++) {
            simulationList.elementAt(i).save(new File(file.toString() + "_Experiment_" + Integer.toString(i+1)));
        }

        Vector<PatientResult> patientResultList = new Vector<PatientResult>();
        Vector<EntityResult> entityResultList = new Vector<EntityResult>();
        Vector<ProcessResult> processResultList = new Vector<ProcessResult>();

        for (int i = 0; i < simulationList.size(); i++) {
            patientResultList.add(simulationList.elementAt(i).getPatientResult());
            entityResultList.add(simulationList.elementAt(i).getEntityResult());
            processResultList.add(simulationList.elementAt(i).getProcessResult());
        }

        PatientResult patientResult = new PatientResult(patientResultList);
        EntityResult entityResult = new EntityResult(entityResultList);
        ProcessResult processResult = new ProcessResult(processResultList);

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toString() + "_Experiment_Result.txt"), "UTF-8")) {
            // The reported end time is the mean simulation time over all runs, e.g. runs of 100
            // and 200 give 150.
            double simulationTime = 0;
            for (int i = 0; i < simulationList.size(); i++)
                simulationTime += simulationList.elementAt(i).getSimulationTime().toDouble();

            writer.write("Start Time : " + simulationFactory.getStartTime().toString() + "\r\n");
            writer.write("End Time : " + new Time(simulationTime/simulationList.size()).toString() + "\r\n");
            writer.write("Time Gap : " + simulationFactory.getTimeInterval().toString() + "\r\n\r\n");
            writer.write("Following files are result data\r\n");
            writer.write(file.toString() + "_Experiment_Patient_Result.txt\r\n");
            writer.write(file.toString() + "_Experiment_Entity_Result.txt\r\n");
            writer.write(file.toString() + "_Experiment_Process_Result.txt");
        } catch (IOException e) {
            new ErrorMessage(10);
        }

        // The three aggregates write their own files, using "_Experiment" appended to the chosen
        // name as the base; the summary above lists the names expected from them.
        patientResult.experimentSave(new File(file.toString() + "_Experiment"));
        entityResult.experimentSave(new File(file.toString() + "_Experiment"));
        processResult.experimentSave(new File(file.toString() + "_Experiment"));
    }

    @FXML
    private void experimentCancel(ActionEvent event) {
        // Cancels the batch task and interrupts the thread of every run that has one, then resets
        // the buttons so a new batch can be started.
        if (isRun) {
            task.cancel();
            for (int i = 0; i < simulationList.size(); i++) {
                Thread t = simulationList.elementAt(i).getThread();
                if (t != null) {
                    if (!t.isInterrupted()) {
                        t.interrupt();
                    }
                }
            }
            
            experimentRunButton.setDisable(false);
            experimentResultButton.setDisable(true);
            experimentResultSaveButton.setDisable(true);
            experimentCancelButton.setText("Close");
            isRun = false;
            // Thread.interrupted clears the interrupt status of the calling thread, which here is
            // the JavaFX application thread.
            Thread.interrupted();
        } else {
            stage.close();
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    
    }

    /**
     * Sets the idle state: results cannot be viewed or saved and the last button closes the
     * dialog.
     */
    public void init() {
        experimentResultButton.setDisable(true);
        experimentResultSaveButton.setDisable(true);
        experimentCancelButton.setText("Close");
        isRun = false;
    }

    public void setStage(Stage _stage) {
        this.stage = _stage;
    }

    public void setOwnerController(MainFrameController c) {
        mainFrameController = c;
    }
}
