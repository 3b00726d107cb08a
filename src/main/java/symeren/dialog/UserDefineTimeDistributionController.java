/*
 * Builds a user-defined time distribution from a text file holding one number per line. The file
 * is read into a vector and shown in the list; OK registers that vector under the typed name with
 * the Distribution singleton, in Raw Data or Interpolation mode. It then asks whichever owner
 * dialog opened it, entity or process, to rebuild its type choice box, and closes. The caller sets
 * the stage and exactly one owner before showing it.
 */
package symeren.dialog;

import common.Distribution;
import common.ErrorMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import simulation.SimulationFactory;

public class UserDefineTimeDistributionController implements Initializable {

	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private Distribution distribution = Distribution.getInstance();
	
	private Stage stage;
	private TimeDistributionEditDialogController timeDistributionEditDialogController;
	private ProcessTimeDistributionEditDialogController processTimeDistributionEditDialogController;
	/**
	 * Values from the last file loaded; empty until a file is read, which blocks OK.
	 */
	Vector<Double> data = new Vector<Double>();
	
	@FXML
	private Button fileOpenButton;
	@FXML
	private Button addTimeDistributionOKButton;
	@FXML
	private Button addTimeDistributionCancelButton;
	@FXML
	private TextField nameTextFiled;
	@FXML
	private ListView dataListView;
	@FXML
	private ChoiceBox modeChoiceBox;
	
	@FXML
	private void fileOpen(ActionEvent event) {
		
		FileChooser loadDir = new FileChooser();
		loadDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("Text File(*.txt)", "*.txt"));// 확장자에 따른 확장자 필터링
		loadDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("모든 파일", "*.*"));// 확장자에 따른 확장자 필터링

		// Starts in the factory's current directory and updates it with the chosen file, so the
		// next chooser opens where this one ended.
		loadDir.setInitialDirectory(simulationFactory.getCurrentDirectory());// 첫 디렉토리 지정
		File file = loadDir.showOpenDialog(stage);// 파일 선택
		if (file == null) {// 선택 취소
			return;
		}
		simulationFactory.setCurrentDirectory(file);
		try (// 자동닫기
				Reader fileReader = new InputStreamReader(new FileInputStream(file.toString()), "UTF-8");
				BufferedReader reader = new BufferedReader(fileReader);) {

			// Each load replaces the vector; a file with no lines leaves it empty and OK then
			// refuses.
			data = new Vector<Double>();
			while (reader.ready()) {
				String str = reader.readLine();
				double temp = 0;
				try {
					// A line that does not parse shows error 16 once per such line and is still
					// stored as 0.
					temp = Double.parseDouble(str);
				} catch (NumberFormatException e) {
					new ErrorMessage(16);// Error loading file. You are not in proper format.
				}
				data.add(temp);
			}
			// The list is cleared and refilled so it shows exactly the values just loaded.
			dataListView.getItems().remove(0, dataListView.getItems().size());
			dataListView.getItems().addAll(FXCollections.observableArrayList(data));


		} catch (IOException e) {
			new ErrorMessage(16);// Error loading file. You are not in proper format.
		}
	}
	
	@FXML
	private void addTimeDistributionOK(ActionEvent event) {
		if(data.size() > 0) {
			String name = nameTextFiled.getText();
			// The start value is -1 for Raw Data and 0 for Interpolation; both are passed on with
			// the mode flag.
			double start = -1;
			boolean isInterpolation;
			if(modeChoiceBox.getSelectionModel().getSelectedIndex() == 1) {// Interpolation
				start = 0;
				isInterpolation = true;
			}else {// Raw Data
				isInterpolation = false;
			}
			distribution.addUserDefineDistribution(name, data, isInterpolation, start);
			// The entity owner is tried first; when it is unset, the process owner must have been
			// set instead.
			if(timeDistributionEditDialogController != null) {
				timeDistributionEditDialogController.updateTimeDistributionTypeChoiceBox();
			}else {
				processTimeDistributionEditDialogController.updateTimeDistributionTypeChoiceBox();
			}
			stage.close();
		}else {
			new ErrorMessage(16);// 파일을 불러옵센.
		}
	}
	
	@FXML
	private void addTimeDistributionCancel(ActionEvent event) {
		stage.close();
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		modeChoiceBox.setItems(FXCollections.observableArrayList(
				"Raw Data",
				"Interpolation"
		));
		modeChoiceBox.getSelectionModel().selectFirst();
		
	}
	
	void setOwnerController(TimeDistributionEditDialogController c) {
		timeDistributionEditDialogController = c;
	}
	
	void setStage(Stage newStage) {
		stage = newStage;
		
	}

	void setOwnerController(ProcessTimeDistributionEditDialogController c) {
		processTimeDistributionEditDialogController = c;
	}
}
