/*
 * Edits one process held in tempProcess: its name, its time distributions, and an ordered list of
 * entity/time-distribution pairs. For a new process (index -1), a fresh Process receives one
 * default time distribution. For an existing one, tempProcess becomes the very object stored in
 * the factory's list, so time-distribution and entity changes reach it before OK is pressed. OK
 * checks the input, then appends the process or replaces it at its index, and refreshes the
 * owner's process table. The caller must call setStage, setOwnerController and setSelectedProcess
 * after the FXML is loaded.
 */
package symeren.dialog;

import common.CommonMethod;
import common.Const;
import common.ErrorMessage;
import common.TimeDistribution2;
import common.YNDialog;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Modality;
import javafx.stage.Stage;

import simulation.SimulationFactory;

public class ProcessEditDialogController implements Initializable {

	private Stage stage;
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	/**
	 * OK calls updateProcessTable on this owner, so setOwnerController must run before the user
	 * can press OK.
	 */
	private InfoEditDialogController infoEditDialogController;
	/**
	 * Negative means add; otherwise this is an index into the factory's process list.
	 */
	private int selectedProcess;

	/**
	 * Starts as a new, empty Process; setSelectedProcess replaces it with the stored process when
	 * editing.
	 */
	private elements.Process tempProcess = new elements.Process();

	@FXML
	private TextField processNameTextField;

	@FXML
	private Button processEditOkButton;
	@FXML
	private Button processEditCancelButton;

	@FXML
	private Button timeDistCreateButton;
	@FXML
	private Button timeDistEditButton;
	@FXML
	private Button timeDistDeleteButton;
	@FXML
	private TableView timeDistributionTable;
	@FXML
	private TableColumn timeDistributionStartTimeColumn;
	@FXML
	private TableColumn timeDistributionEndTimeColumn;
	@FXML
	private TableColumn timeDistributionNonReservedColumn;
	@FXML
	private TableColumn timeDistributionReservedColumn;
	@FXML
	private TableColumn timeDistributionTypeColumn;

	@FXML
	private Button entityAddButton;
	@FXML
	private Button entityDeleteButton;
	@FXML
	private Button entityMoveUpButton;
	@FXML
	private Button entityMoveDownButton;

	@FXML
	private ListView<String> selectedEntityListView;
	@FXML
	private ListView<String> totalEntityListView;
	
	
	
	@FXML
	private void processEditOk(ActionEvent event) { // final click edit_ok
		
		try {
			
			// Rejects a blank name, then requires at least one time distribution and at least one
			// entity. Any failure shows message 6 and keeps the dialog open.
			if (CommonMethod.isBlankInString(processNameTextField.getText())) {
				new ErrorMessage(6);
			} else {
				
				if (tempProcess.getTimeDistribution2List().isEmpty() || tempProcess.getEntityList().isEmpty()) {
				
					new ErrorMessage(6);
				
				}else {
			
					tempProcess.setProcessName(processNameTextField.getText());
					tempProcess.setNonReservedPatient();
					tempProcess.setReservedPatient();
					
					// A negative index appends. Otherwise the element at that index is replaced;
					// when editing, tempProcess is already that element, so set stores the same
					// object again.
					if (selectedProcess < 0) {
					
						simulationFactory.getProcessList().add(tempProcess);
						infoEditDialogController.updateProcessTable();
						stage.close();
				
					}else {
				
						simulationFactory.getProcessList().set(selectedProcess, tempProcess);
						infoEditDialogController.updateProcessTable();
						stage.close();
				
					}
			
				}
		
			}
			
		}catch (Exception e) {
			
			// Any exception thrown above leads to the same message as a validation failure, and
			// the window stays open.
			new ErrorMessage(6);
			
		}

	}

	@FXML
	private void processEditCancel(ActionEvent event) {

		// Closes without saving the name. When editing, time-distribution and entity changes were
		// already made on the stored process.
		stage.close();

	}

	@FXML
	private void timeDistCreate(ActionEvent event) {

		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();

		try {

			Parent root = (Parent) fxmlLoader
					.load(getClass().getResource("ProcessTimeDistributionEditDialog.fxml").openStream()); // loading fxml file
			ProcessTimeDistributionEditDialogController processTimeDistributionEditDialogController = (ProcessTimeDistributionEditDialogController) fxmlLoader
					.getController(); // loading controller to pass infomation
			processTimeDistributionEditDialogController.setStage(newStage);
			Scene scene = new Scene(root);
			newStage.setScene(scene); // setting new stage
			newStage.centerOnScreen();
			newStage.setTitle("Time Distribution Add"); // setting title
			// -1 tells the child dialog to add a new time distribution.
			processTimeDistributionEditDialogController.setSelectedTimeDistribution(-1);
			processTimeDistributionEditDialogController.setOwnerController(this);
			newStage.initOwner(stage);
			newStage.initModality(Modality.APPLICATION_MODAL); // set child window modul to application modal(disenabling parent window)
			newStage.setResizable(false); // prohibit from resizing stage size
			newStage.show();

		} catch (IOException ex) {

			System.out.println("Error");

		}

	}

	@FXML
	private void timeDistEdit(ActionEvent event) {

		int row = tempProcess.getTimeDistribution2List().indexOf(timeDistributionTable.getSelectionModel().getSelectedItem());

		if (row >= 0) {

			FXMLLoader fxmlLoader = new FXMLLoader();
			Stage newStage = new Stage();

			try {

				Parent root = (Parent) fxmlLoader
						.load(getClass().getResource("ProcessTimeDistributionEditDialog.fxml").openStream()); // loading fxml file
				ProcessTimeDistributionEditDialogController processTimeDistributionEditDialogController = (ProcessTimeDistributionEditDialogController) fxmlLoader
						.getController(); // loading controller to pass infomation
				processTimeDistributionEditDialogController.setStage(newStage);
				Scene scene = new Scene(root);
				newStage.setScene(scene); // setting new stage
				newStage.centerOnScreen();
				newStage.setTitle("Time Distribution Edit"); // setting title
				// Here the owner is set before the row, the reverse of the order used in
				// timeDistCreate.
				processTimeDistributionEditDialogController.setOwnerController(this);
				processTimeDistributionEditDialogController.setSelectedTimeDistribution(row);
				newStage.initOwner(stage);
				newStage.initModality(Modality.APPLICATION_MODAL); // set child window modul to application modal(disenabling parent window)
				newStage.setResizable(false);
				newStage.show();

			} catch (IOException ex) {

				System.out.println("Error");

			}

		} else {

			new ErrorMessage(5); // alert error message

		}

	}

	@FXML
	private void timeDistDelete(ActionEvent event) {

		int row = tempProcess.getTimeDistribution2List().indexOf(timeDistributionTable.getSelectionModel().getSelectedItem());

		if (row < 0) {

			new ErrorMessage(5);

		} else {

			boolean flag = YNDialog.askYN(2);

			if (flag) {

				// The row is the selected period's index in tempProcess's list.
				tempProcess.delTimeDistribution2(row);
				updateTimeDistributionTable();

			}

		}

	}

	@FXML
	private void entityAdd(ActionEvent event) {

		int entity = 0;
		int entityTimeDistribution = 0;
		int row = totalEntityListView.getSelectionModel().getSelectedIndex();

		if (row >= 0) {
			// map the flat list index to an entity and its time distribution index
			while (true) {
				// Treats the total list as every entity's time distributions laid out in a row,
				// entity by entity, and subtracts each entity's count until the row falls inside
				// one. Example: counts 2 and 3, row 3: entity 0 has 2, 1 >= 3 fails, so entity
				// becomes 1 and row becomes 1; then 2 >= 1 holds, giving entity 1, distribution 1.
				int temp = simulationFactory.getEntityList().elementAt(entity).getTimeDistributionList().size();
				if (temp - 1 >= row) {
					entityTimeDistribution = row;
					break;
				} else {
					entity++;
					row -= temp;
				}
			}
			tempProcess.addEntity(entity, entityTimeDistribution); // entity number, row
			// -2 is outside every valid index, so the last row is selected.
			updateEntityList(-2);
		} else {

			new ErrorMessage(3); // alert error message

		}

	}

	@FXML
	private void entityDelete(ActionEvent event) {

		int row = selectedEntityListView.getSelectionModel().getSelectedIndex();

		if (row < 0) {

			new ErrorMessage(3);

		} else {

			tempProcess.delEntity(row);
			// Passing the same index selects the item that moved into that slot. If the last item
			// was removed, the index is out of range and the last row is selected.
			updateEntityList(row);

		}

	}

	@FXML
	private void entityMoveUp(ActionEvent event) {

		int row = selectedEntityListView.getSelectionModel().getSelectedIndex();

		if (row < 0) {

			new ErrorMessage(3);

		} else {

			tempProcess.moveUpEntity(row);
			// From row 0 this passes -1, which selects the first row.
			updateEntityList(row - 1);

		}

	}

	@FXML
	private void entityMoveDown(ActionEvent event) {

		int row = selectedEntityListView.getSelectionModel().getSelectedIndex();

		if (row < 0) {

			new ErrorMessage(3);

		} else {

			tempProcess.moveDownEntity(row);
			// From the last row this passes an index past the end, so the last row stays selected.
			updateEntityList(row + 1);

		}

	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		timeDistributionStartTimeColumn.setCellValueFactory(new PropertyValueFactory("pStartTime"));
		timeDistributionEndTimeColumn.setCellValueFactory(new PropertyValueFactory("pEndTime"));
		timeDistributionNonReservedColumn.setCellValueFactory(new PropertyValueFactory("pNonReservedPatient"));
		timeDistributionReservedColumn.setCellValueFactory(new PropertyValueFactory("pReservedPatient"));
		timeDistributionTypeColumn.setCellValueFactory(new PropertyValueFactory("pTimeDistType"));

		// initialize runs during load while tempProcess is still empty; setSelectedProcess fills
		// both lists again once the real process is known.
		updateTimeDistributionTable();

		// control data list
		selectedEntityListView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		updateEntityList(-1);

		// total data list
		ObservableList<String> data = FXCollections
				.observableArrayList(simulationFactory.getEntityNameAndTimeDistributionList());
		// Built once at load and never refreshed while this dialog is open.
		totalEntityListView.setItems(data);
		totalEntityListView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

	}

	public void setStage(Stage _stage) {

		this.stage = _stage;

	}

	/**
	 * Must run after the FXML is loaded, because it writes into processNameTextField.
	 */
	public void setSelectedProcess(int row) {

		selectedProcess = row;

		if (selectedProcess < 0) {

			// A new process starts with one default time distribution spanning the factory's start
			// and end time.
			tempProcess.addTimeDistribution2(
					new TimeDistribution2(simulationFactory.getStartTime(), simulationFactory.getEndTime(), 0, 0,
							Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL, -1)); // default settings

		} else {

			// elementAt returns the stored object itself, not a copy, so every later edit acts on
			// the process in the list.
			tempProcess = simulationFactory.getProcessList().elementAt(selectedProcess);
			processNameTextField.setText(tempProcess.getName());

		}

		updateTimeDistributionTable();
		updateEntityList(-1);

	}

	public void setOwnerController(InfoEditDialogController c) {

		this.infoEditDialogController = c;

	}

	public elements.Process getEditingProcess() {

		return tempProcess;

	}

	public void updateTimeDistributionTable() {

		// Takes a snapshot copy, so it must be called again after any change to the time
		// distributions.
		ObservableList<TimeDistribution2> data = FXCollections
				.observableArrayList(tempProcess.getTimeDistribution2List());
		timeDistributionTable.setItems(data);

	}

	/**
	 * -1 selects the first row, an index within range selects that row, and anything else selects
	 * the last row.
	 */
	public void updateEntityList(int row) { // control data table

		ObservableList<String> data = FXCollections
				.observableArrayList(tempProcess.getEntityNameAndTimeDistributionList());
		selectedEntityListView.setItems(data);
		if (row == -1) {
			selectedEntityListView.getSelectionModel().selectFirst();
		} else if (row >= 0 && row <= selectedEntityListView.getItems().size() - 1) {
			selectedEntityListView.getSelectionModel().select(row);
		} else {
			selectedEntityListView.getSelectionModel().selectLast();
		}

	}

	
}
