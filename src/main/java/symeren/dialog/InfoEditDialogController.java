/*
 * Shows the simulation's entities and processes in two tables, both built from the shared
 * SimulationFactory singleton, with buttons to add, edit and delete them. Add and edit open a
 * modal child dialog loaded from FXML, give it -1 for a new item or the selected row index, and
 * pass this controller as its owner so it can call back. Deletes ask for confirmation, change the
 * factory's lists directly, then rebuild the table items. The caller must call setStage and
 * setOwnerController before the handlers, updateEntityTable or setButton run. Entity changes also
 * refresh the main frame; process changes do not.
 */
package symeren.dialog;

import common.Const;
import common.ErrorMessage;
import common.YNDialog;

import elements.Entity;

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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Modality;
import javafx.stage.Stage;

import symeren.MainFrameController;

import simulation.SimulationFactory;

public class InfoEditDialogController implements Initializable {
	

	/**
	 * The window that infoEditClose closes; it is also the owner of every child dialog opened
	 * here, so they stay tied to this window.
	 */
	private Stage stage;
	/**
	 * The one shared factory. Both tables are copies of its lists, and every delete here changes
	 * those lists directly.
	 */
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	/**
	 * Null until setOwnerController is called; updateEntityTable and setButton dereference it.
	 */
	private MainFrameController mainFrameController;
	
	@FXML
	private Button infoEditCloseButton;
	
	@FXML
	private Button entityCreateButton;
	@FXML
	private Button entityEditButton;
	@FXML
	private Button entityDeleteButton;
	@FXML
	private Button entityDeleteAllButton;
	
	@FXML
	private Button processCreateButton;
	@FXML
	private Button processEditButton;
	@FXML
	private Button processDeleteButton;
	@FXML
	private Button processDeleteAllButton;
	
	
	@FXML
	private TableView entityTable; //entity table
	@FXML
	private TableColumn entityNameColumn; 
	@FXML
	private TableColumn entityProcessTypeColumn;
	@FXML
	private TableColumn entityNumberColumn;
	@FXML
	private TableColumn entityImageNumberColumn;
	
	@FXML
	private TableView processTable; //process table
	@FXML
	private TableColumn processNameColumn;
	@FXML
	private TableColumn nonreservedPatientNumberColumn;
	@FXML
	private TableColumn reservedPatientNumberColumn;
	
	
	/*
	 * ENTITY CREATE BUTTON HANDLER
	 */
	@FXML
	private void entityCreate(ActionEvent event) {
		
		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();
		
		try{
			
			// The controller must be taken from this same loader after load, because FXMLLoader
			// creates it while it parses the file.
			Parent root = (Parent) fxmlLoader.load(getClass().getResource("EntityEditDialog.fxml").openStream()); //loading fxml file
			EntityEditDialogController entityEditDialogController = (EntityEditDialogController) fxmlLoader.getController(); //loading controller to pass infomation
			entityEditDialogController.setStage(newStage);
			Scene scene = new Scene(root);
			newStage.setScene(scene); //setting new stage
			newStage.centerOnScreen();
			newStage.setTitle("Entity Add"); //setting title
			// -1 tells the child dialog to create a new entity rather than edit an existing row.
			entityEditDialogController.setSelectedEntity(-1);
			entityEditDialogController.setOwnerController(this);
			// Owner and modality must be set before the stage is first shown; JavaFX rejects
			// changing them after that. APPLICATION_MODAL blocks input to all other windows until
			// the child closes.
			newStage.initOwner(stage);
			newStage.initModality(Modality.APPLICATION_MODAL); //set child window modul to application modal(disenabling parent window)
			newStage.setResizable(false);
			// show() returns at once, so this handler ends while the dialog is still open. Any
			// table refresh has to come later through the owner reference passed above.
			newStage.show();
			
		}catch(IOException ex){
			
			// If loading fails, no window opens and only "Error" is printed.
			System.out.println("Error");
			
		}
		
	}
	
	/*
	 * ENTITY EDIT BUTTON HANDLER
	 */
	@FXML
	private void entityEdit(ActionEvent event) {
		
		// The selected entity is looked up in the factory's list, because a table sorted by a
		// column shows another order; with nothing selected the row is -1.
		int row = simulationFactory.getEntityList().indexOf(entityTable.getSelectionModel().getSelectedItem());
		
		if (row>=0) {
			
			FXMLLoader fxmlLoader = new FXMLLoader();
			Stage newStage = new Stage();
			
			try{
				
				Parent root = (Parent) fxmlLoader.load(getClass().getResource("EntityEditDialog.fxml").openStream()); //loading fxml file
				EntityEditDialogController entityEditDialogController = (EntityEditDialogController) fxmlLoader.getController(); //loading controller to pass infomation
				entityEditDialogController.setStage(newStage);
				Scene scene = new Scene(root);
				newStage.setScene(scene); //setting new stage
				newStage.centerOnScreen();
				newStage.setTitle("Entity Edit"); // setting title
				entityEditDialogController.setSelectedEntity(row);
				entityEditDialogController.setOwnerController(this);
				newStage.initOwner(stage);
				newStage.initModality(Modality.APPLICATION_MODAL); //set child window modul to application modal(disenabling parent window)
				newStage.setResizable(false);
				newStage.show();
				
			}catch(IOException ex){
				
				System.out.println("Error");
				
			}
			
		}else{
			
			new ErrorMessage(3); //alert error message
			
		}

	}
	
	
	/*
	 * ENTITY DELETE BUTTON HANDLER
	 */
	@FXML
	private void entityDelete(ActionEvent event) {
		
		int row = simulationFactory.getEntityList().indexOf(entityTable.getSelectionModel().getSelectedItem());
		
		if (row<0) {
			
			new ErrorMessage(3);
			
		}else {
			
			// Nothing is removed unless the user answers yes.
			boolean flag= YNDialog.askYN(2);
			
			if (flag) {
				
				simulationFactory.delEntity(row);
				// The table holds a copy of the list, so it must be rebuilt after the removal;
				// this also refreshes the main frame, whose map is redrawn for the shifted indices.
				updateEntityTable();
				mainFrameController.load();
				
			}
			
		}

	}
	
	/*
	 * ENTITY DELETE ALL BUTTON HANDLER
	 */
	@FXML
	private void entityDeleteAll(ActionEvent event) {
		
		// No selection is needed here; after confirmation the whole entity list is cleared.
		boolean flag = YNDialog.askYN(3);
		
		if (flag) {
			
			simulationFactory.delAllEntity();
			updateEntityTable();
			mainFrameController.load();
			
		}
		
	}
	
	/*
	 * PROCESS CREATE BUTTON HANDLER
	 */
	@FXML
	private void processCreate(ActionEvent event) {
	
		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();
		
		try{
			
			Parent root = (Parent) fxmlLoader.load(getClass().getResource("ProcessEditDialog.fxml").openStream()); //loading fxml file
			ProcessEditDialogController processEditDialogController = (ProcessEditDialogController) fxmlLoader.getController(); //loading controller to pass infomation
			processEditDialogController.setStage(newStage);
			Scene scene = new Scene(root);
			newStage.setScene(scene); //setting new stage
			newStage.centerOnScreen();
			newStage.setTitle("Process Add"); //setting title
			processEditDialogController.setSelectedProcess(-1);
			processEditDialogController.setOwnerController(this);
			newStage.initOwner(stage);
			newStage.initModality(Modality.APPLICATION_MODAL); //set child window modul to application modal(disenabling parent window)
			newStage.setResizable(false); 
			newStage.show();
			
		}catch(IOException ex){
			
			System.out.println("Error");
			
		}	
		
	}
	
	
	/*
	 * PROCESS EDIT BUTTON HANDLER
	 */
	@FXML
	private void processEdit(ActionEvent event) {
		
		int row = simulationFactory.getProcessList().indexOf(processTable.getSelectionModel().getSelectedItem());
		
		if (row>=0) {
			
			FXMLLoader fxmlLoader = new FXMLLoader();
			Stage newStage = new Stage();
			
			try{
				
				Parent root = (Parent) fxmlLoader.load(getClass().getResource("ProcessEditDialog.fxml").openStream()); //loading fxml file
				ProcessEditDialogController processEditDialogController = (ProcessEditDialogController) fxmlLoader.getController(); //loading controller to pass infomation
				processEditDialogController.setStage(newStage);
				Scene scene = new Scene(root);
				newStage.setScene(scene); //setting new stage
				newStage.centerOnScreen();
				newStage.setTitle("Process Edit"); //setting title
				processEditDialogController.setSelectedProcess(row);
				processEditDialogController.setOwnerController(this);
				newStage.initOwner(stage);
				newStage.initModality(Modality.APPLICATION_MODAL); //set child window modul to application modal(disenabling parent window)
				newStage.setResizable(false);
				newStage.show();
				
			}catch(IOException ex){
				
				System.out.println("Error");
				
			}
			
		}else{
			
			new ErrorMessage(7); //alert error message
			
		}
		
	}
	
	
	/*
	 * PROCESS DELETE BUTTON HANDLER
	 */
	@FXML
	private void processDelete(ActionEvent event) {
	
		int row = simulationFactory.getProcessList().indexOf(processTable.getSelectionModel().getSelectedItem());
		
		if (row<0) {
			
			new ErrorMessage(7);
			
		}else {
			
			boolean flag= YNDialog.askYN(2);
			
			if (flag) {
				
				// Removes by table index straight from the factory's process list. Unlike the
				// entity deletes, the main frame is not refreshed.
				simulationFactory.getProcessList().remove(row);
				updateProcessTable();
				
			}
			
		}
		
	}

	
	/*
	 * PROCESS DELETE ALL BUTTON HANDLER
	 */
	@FXML
	private void processDeleteAll(ActionEvent event) {

		boolean flag = YNDialog.askYN(3);
		
		if (flag) {
			
			// Empties the shared process list in place, so any other holder of that list sees it
			// empty too.
			simulationFactory.getProcessList().removeAllElements();
			updateProcessTable();
			
		}
		
	}
	
	
	/*
	 * INFORMATION EDIT DIALOG CLOSE BUTTON
	 */
	@FXML
	private void infoEditClose(ActionEvent event) {
		
		stage.close();
		
	}

	

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
		//identifying column name and property
		entityNameColumn.setCellValueFactory(new PropertyValueFactory("pName"));
		entityProcessTypeColumn.setCellValueFactory(new PropertyValueFactory("pProcessType"));
		entityNumberColumn.setCellValueFactory(new PropertyValueFactory("pNum"));
		entityImageNumberColumn.setCellValueFactory(new PropertyValueFactory("pImageNumber"));
		
		//bind data to table
		ObservableList<Entity> data = FXCollections.observableArrayList(simulationFactory.getEntityList());
		entityTable.setItems(data);
		
		//identifying column name and property
		processNameColumn.setCellValueFactory(new PropertyValueFactory("pName"));
		nonreservedPatientNumberColumn.setCellValueFactory(new PropertyValueFactory("pNonReservedPatient"));
		reservedPatientNumberColumn.setCellValueFactory(new PropertyValueFactory("pReservedPatient"));
				
		//bind data to table
		updateProcessTable();
		
	}

	public void setStage(Stage _stage) {

		this.stage=_stage;
	
	}

	/**
	 * observableArrayList copies the current elements, so later changes to the factory list show
	 * only after this is called again. It also asks the main frame to refresh its entity list.
	 */
	public void updateEntityTable() {
		
		ObservableList<Entity> data = FXCollections.observableArrayList(simulationFactory.getEntityList());
		entityTable.setItems(data);
		
		mainFrameController.updateEntityList();
		
	}
	
	/**
	 * Same snapshot rebuild for processes. ProcessEditDialogController calls this after OK; the
	 * main frame is not notified.
	 */
	public void updateProcessTable() {
		
		ObservableList<elements.Process> data = FXCollections.observableArrayList(simulationFactory.getProcessList());
		processTable.setItems(data);
		
	}

	public void setOwnerController(MainFrameController c) {
		
		mainFrameController =c;
		
	}

	public MainFrameController getMainFrameController() {

		return mainFrameController;
		
	}

	/**
	 * All eight add/edit/delete buttons are enabled only when the simulation mode is IDLE; any
	 * other mode disables them all, so the lists cannot change while the simulation is not idle.
	 * The close button is never touched. The caller must set the owner first.
	 */
	public void setButton() {
		
		Const.MODE mode=mainFrameController.getSimulMode();
		
		if (mode==Const.MODE.IDLE) {
			
			entityCreateButton.setDisable(false);
			entityEditButton.setDisable(false);
			entityDeleteButton.setDisable(false);
			entityDeleteAllButton.setDisable(false);
			
			processCreateButton.setDisable(false);
			processEditButton.setDisable(false);
			processDeleteButton.setDisable(false);
			processDeleteAllButton.setDisable(false);
			
			
		}else {
			
			entityCreateButton.setDisable(true);
			entityEditButton.setDisable(true);
			entityDeleteButton.setDisable(true);
			entityDeleteAllButton.setDisable(true);
			
			processCreateButton.setDisable(true);
			processEditButton.setDisable(true);
			processDeleteButton.setDisable(true);
			processDeleteAllButton.setDisable(true);
			
		}
		
	}
	
}
