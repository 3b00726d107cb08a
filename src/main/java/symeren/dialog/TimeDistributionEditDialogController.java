/*
 * Backs a dialog that adds a time distribution to the entity being edited in
 * EntityEditDialogController, or edits one of its rows, and can register or delete user-defined
 * distributions. The type choice box always lists the five built-in types first, then the names
 * from the shared Distribution singleton, so choice index minus 5 is the user-defined distribution
 * number. The owner must call setOwnerController before setSelectedTimeDistribution, because the
 * edit branch reads the owner's editing entity. OK writes the result back to the owner's entity,
 * refreshes its table and closes the stage.
 */
package symeren.dialog;

import common.CommonMethod;
import common.Const;
import common.Distribution;
import common.ErrorMessage;
import common.TimeDistribution;

import elements.Entity;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;

import simulation.SimulationFactory;

public class TimeDistributionEditDialogController implements Initializable {

	private Stage stage;
	
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private Distribution distribution = Distribution.getInstance();
	
	/**
	 * Receives the finished distribution on OK; it must be set before setSelectedTimeDistribution
	 * or OK is used.
	 */
	private EntityEditDialogController entityEditDialogController;// 호출한 컨트롤러
	/**
	 * Row of the entity's time distribution list being edited; a negative value means OK appends a
	 * new distribution instead of replacing a row.
	 */
	private int selectedTimeDistribution;// 테이블 뷰에서 선택된 시간분포
	/**
	 * Filled from the form on OK; in edit mode it is the object taken from the entity's list.
	 */
	private TimeDistribution tempTimeDistribution = new TimeDistribution();// 수정용 시간분포
	
	@FXML
	private TextField timeDistributionNameTextField;
	@FXML
	private TextField timeDistributionParameter1TextField;
	@FXML
	private TextField timeDistributionParameter2TextField;
	@FXML
	private TextField timeDistributionParameter3TextField;
	@FXML
	private ChoiceBox timeDistributionTypeChoiceBox;
	@FXML
	private Button timeDistibutionEditOkButton;
	@FXML
	private Button timeDistibutionEditCancelButton;
	@FXML
	private Button addTimeDistributionButton;
	@FXML
	private Button delTimeDistributionButton;
	
	/**
	 * Opens the user-defined distribution dialog as an application-modal child of this stage,
	 * registering this controller as its owner so its OK can refresh this choice box.
	 */
	@FXML
	private void addTimeDistribution(ActionEvent event) {
		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();

		try {
			Parent root = fxmlLoader.load(getClass().getResource("UserDefineTimeDistribution.fxml").openStream());
			UserDefineTimeDistributionController userDefineTimeDistributionController = fxmlLoader.getController();
			userDefineTimeDistributionController.setStage(newStage);
			Scene scene = new Scene(root);
			newStage.setScene(scene);
			newStage.centerOnScreen();
			newStage.setTitle("Add Distribution");// 리소스로 안 해놓아서 변경이 될 수도 있다.
			userDefineTimeDistributionController.setOwnerController(this);
			newStage.initOwner(stage);
			newStage.initModality(Modality.APPLICATION_MODAL);
			newStage.setResizable(false);
			newStage.show();
		} catch (IOException ex) {
			// A load failure only prints to the console, so no dialog opens.
			System.out.println("Error");
		}
	}
	
	@FXML
	private void delTimeDistribution(ActionEvent event) {
		// Indices 0 to 4 are the built-in types; anything at 5 or above maps to user-defined
		// number index-5, e.g. index 6 is number 1.
		int index = timeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex();
		if(index >= 5) {
			// Cleared when any entity or process distribution refers to the selected number; every
			// one of them is checked before deciding.
			boolean flag = true;
			for(int i = 0 ; i < simulationFactory.getEntityList().size(); i++) {
				Entity e =  simulationFactory.getEntityList().elementAt(i);
				for(int j = 0; j < e.getTimeDistributionList().size(); j++) {
					if(e.getTimeDistributionList().elementAt(j).getUserDefineDistributionNumber() == (index-5)) {
						flag = false;// 등록된 엔티티의 타입분포에서 쓰는 분포임
					}
				}
			}
			for(int i = 0 ; i < simulationFactory.getProcessList().size(); i++) {
				elements.Process p =  simulationFactory.getProcessList().elementAt(i);
				for(int j = 0; j < p.getTimeDistribution2List().size(); j++) {
					if(p.getTimeDistribution2List().elementAt(j).getUserDefineDistributionNumber() == (index-5)) {
						flag = false;// 등록된 프로세스의 타입분포에서 쓰는 분포임
					}
				}
			}
			// Only an unreferenced distribution is removed, and the choice box is rebuilt so the
			// remaining user names shift to match their new numbers.
			if(flag) {
				distribution.delUserDefineDistribution(index-5);
				updateTimeDistributionTypeChoiceBox();
			}else {
				new ErrorMessage(19);// 프로세스나 엔티티의 타입분포에서 쓰고 있는 분포입니다.
			}
		}else {
			new ErrorMessage(18);// 사용자정의 분포만 삭제할 수 있습니다.
		}
	}
	
	@FXML
	private void timeDistibutionEditOk(ActionEvent event) {
		// Any NumberFormatException from an empty or non-numeric parameter field, or any other
		// failure below, falls through to error 4.
		try {
			if (CommonMethod.isBlankInString(timeDistributionNameTextField.getText())) {
				new ErrorMessage(4);
			} else {

				// All three fields are parsed and must be non-negative, even ones disabled for the
				// chosen type; their text is still read.
				if (Double.parseDouble(timeDistributionParameter1TextField.getText()) < 0) {
					new ErrorMessage(4);
				} else if (Double.parseDouble(timeDistributionParameter2TextField.getText()) < 0) {
					new ErrorMessage(4);
				} else if (Double.parseDouble(timeDistributionParameter3TextField.getText()) < 0) {
					new ErrorMessage(4);
				} else {
					tempTimeDistribution.setName(timeDistributionNameTextField.getText());
					
					// Maps the choice index back to a type; built-in types pass -1 as the user
					// number, while index 7, for example, stores USER_DEFINE with number 2.
					if(timeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex() == 0) {
						tempTimeDistribution.setType(Const.TIME_DISTRIBUTION_TYPE.CONST, -1);
					}else if(timeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex() == 1) {
						tempTimeDistribution.setType(Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL, -1);
					}else if(timeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex() == 2) {
						tempTimeDistribution.setType(Const.TIME_DISTRIBUTION_TYPE.NORMAL, -1);
					}else if(timeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex() == 3) {
						tempTimeDistribution.setType(Const.TIME_DISTRIBUTION_TYPE.UNIFORM, -1);
					}else if(timeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex() == 4) {
						tempTimeDistribution.setType(Const.TIME_DISTRIBUTION_TYPE.TRIANGULAR, -1);
					}else {
						tempTimeDistribution.setType(Const.TIME_DISTRIBUTION_TYPE.USER_DEFINE, (timeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex()-5));
					}

					tempTimeDistribution.setParameter1(Double.parseDouble(timeDistributionParameter1TextField.getText()));
					tempTimeDistribution.setParameter2(Double.parseDouble(timeDistributionParameter2TextField.getText()));
					tempTimeDistribution.setParameter3(Double.parseDouble(timeDistributionParameter3TextField.getText()));

					// A negative row means the dialog was opened to add, so the distribution is
					// appended; otherwise it replaces the row it was loaded from.
					if (selectedTimeDistribution < 0) {// 처음 열릴 때
						entityEditDialogController.getEditingEntity().addTimeDistribution(tempTimeDistribution);
						entityEditDialogController.updateTimeDistributionTable();
						stage.close();
					} else {
						entityEditDialogController.getEditingEntity().setTimeDistribution(selectedTimeDistribution, tempTimeDistribution);
						entityEditDialogController.updateTimeDistributionTable();
						stage.close();
					}
				}
			}
		} catch (Exception e) {
			new ErrorMessage(4);
		}
	}
	
	@FXML
	private void timeDistibutionEditCancel(ActionEvent event) {
		stage.close();
	}

	public void initialize(URL url, ResourceBundle rb) {
		// Enables only the parameter fields the chosen type uses: one for Const and Exponential,
		// two for Normal and Uniform, three for Triangular, none for user-defined.
		timeDistributionTypeChoiceBox.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {// choicebox의 index값의 change이벤트를 처리
			@Override
			public void changed(ObservableValue<? extends Number> ov, Number oldIndex, Number newIndex) {
				int index = newIndex.intValue();
				if (index == 0) {// Const
					timeDistributionParameter1TextField.setDisable(false);
					timeDistributionParameter2TextField.setDisable(true);
					timeDistributionParameter3TextField.setDisable(true);
				} else if(index == 1){// Exponential
					timeDistributionParameter1TextField.setDisable(false);
					timeDistributionParameter2TextField.setDisable(true);
					timeDistributionParameter3TextField.setDisable(true);
				} else if(index == 2){// Normal
					timeDistributionParameter1TextField.setDisable(false);
					timeDistributionParameter2TextField.setDisable(false);
					timeDistributionParameter3TextField.setDisable(true);
				} else if(index == 3){// Uniform
					timeDistributionParameter1TextField.setDisable(false);
					timeDistributionParameter2TextField.setDisable(false);
					timeDistributionParameter3TextField.setDisable(true);
				} else if(index == 4){// Triangular
					timeDistributionParameter1TextField.setDisable(false);
					timeDistributionParameter2TextField.setDisable(false);
					timeDistributionParameter3TextField.setDisable(false);
				} else{// user define
					timeDistributionParameter1TextField.setDisable(true);
					timeDistributionParameter2TextField.setDisable(true);
					timeDistributionParameter3TextField.setDisable(true);
				}
			}
		});
		// Filling the box selects index 0, which fires the listener above and sets the fields for
		// Const.
		updateTimeDistributionTypeChoiceBox();
	}

	public void setStage(Stage _stage) {
		stage = _stage;
	}

	// 컨트롤러 설정하면서 윈도우 열릴 때 테이블에서 선택된 것에 따라 초기화가 다르게 됨
	public void setSelectedTimeDistribution(int row) {
		selectedTimeDistribution = row;
		if (selectedTimeDistribution < 0) {
			timeDistributionTypeChoiceBox.getSelectionModel().select(0);
			timeDistributionParameter1TextField.setText(Double.toString(0.0));
			timeDistributionParameter2TextField.setText(Double.toString(0.0));
			timeDistributionParameter3TextField.setText(Double.toString(0.0));
		} else {
			tempTimeDistribution = entityEditDialogController.getEditingEntity().getTimeDistributionList().elementAt(selectedTimeDistribution);
			timeDistributionNameTextField.setText(tempTimeDistribution.getName());
			if(tempTimeDistribution.getType() == Const.TIME_DISTRIBUTION_TYPE.CONST) {
				timeDistributionTypeChoiceBox.getSelectionModel().select(0);
			}else if(tempTimeDistribution.getType() == Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL) {
				timeDistributionTypeChoiceBox.getSelectionModel().select(1);
			}else if(tempTimeDistribution.getType() == Const.TIME_DISTRIBUTION_TYPE.NORMAL) {
				timeDistributionTypeChoiceBox.getSelectionModel().select(2);
			}else if(tempTimeDistribution.getType() == Const.TIME_DISTRIBUTION_TYPE.UNIFORM) {
				timeDistributionTypeChoiceBox.getSelectionModel().select(3);
			}else if(tempTimeDistribution.getType() == Const.TIME_DISTRIBUTION_TYPE.TRIANGULAR) {
				timeDistributionTypeChoiceBox.getSelectionModel().select(4);
			}else {
				// User-defined types sit after the five built-ins, so number n is at choice index
				// 5+n.
				timeDistributionTypeChoiceBox.getSelectionModel().select(5+tempTimeDistribution.getUserDefineDistributionNumber());
			}
			
			timeDistributionParameter1TextField.setText(Double.toString(tempTimeDistribution.getParameter1()));
			timeDistributionParameter2TextField.setText(Double.toString(tempTimeDistribution.getParameter2()));
			timeDistributionParameter3TextField.setText(Double.toString(tempTimeDistribution.getParameter3()));
		}
	}

	// 호출한 컨트롤러를 설정해주어야 한다.
	public void setOwnerController(EntityEditDialogController c) {
		entityEditDialogController = c;
	}
	
	/**
	 * Rebuilds the choice list from scratch; the built-ins must stay first and in this order
	 * because OK, delete and edit all rely on the fixed offset of 5.
	 */
	public void updateTimeDistributionTypeChoiceBox() {
		timeDistributionTypeChoiceBox.getItems().remove(0, timeDistributionTypeChoiceBox.getItems().size());
		timeDistributionTypeChoiceBox.setItems(FXCollections.observableArrayList(
				"Const",
				"Exponential",
				"Normal",
				"Uniform",
				"Triangular"
		));
		timeDistributionTypeChoiceBox.getItems().addAll(FXCollections.observableArrayList(distribution.getUserDefineDistributionList()));
		// Any rebuild, including one after adding or deleting a user distribution, resets the
		// selection to Const.
		timeDistributionTypeChoiceBox.getSelectionModel().selectFirst();
	}

}
