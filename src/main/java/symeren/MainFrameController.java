/*
 * Provides the JavaFX controller for the main window, where the user places stations, crossings
 * and links on a pane with the mouse and drives a simulation run. Mouse handlers installed in
 * initialize read the radio buttons to decide whether a press, drag, release or click places,
 * moves, links or deletes an element. Each edit updates both the on-screen nodes and the model
 * held by the SimulationFactory singleton. Parallel vectors of image views, labels and lines must
 * keep their indexes aligned with the factory's entity, cross and link lists. Button handlers open
 * modal FXML dialogs, save and load project files, and switch a mode that setSimulMode maps onto
 * enabled controls; during a run the Simulation calls back into addTextArea and the drawPatient
 * and delPatient methods.
 */
package symeren;

import common.Const;
import common.Distribution;
import common.ErrorMessage;
import common.YNDialog;

import elements.Entity;
import elements.Patient;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import symeren.dialog.ExperimentDialogController;
import symeren.dialog.InfoEditDialogController;
import symeren.dialog.LinkLengthDialog;
import symeren.dialog.PropertyEditDialogController;
import symeren.dialog.TotalResultDialogController;

import simulation.Simulation;
import simulation.SimulationFactory;

public class MainFrameController implements Initializable {

	private SimulationFactory simulationFactory;			// シミュレーション生成・管理クラス
	private Distribution distribution;						// 分布管理クラス
	private SYMEREN mainApp;	// PIOS_FXクラス

	/**
	 * Current run state; simulStart branches on it to start, pause or resume, and setSimulMode
	 * turns it into enabled and disabled controls.
	 */
	private Const.MODE mode;
	
	/**
	 * Entity index taken from the combo box handler; -1 blocks placing an entity on click, and the
	 * delete branch overwrites it with the deleted image's entity.
	 */
	private int entity = -1;		// コンボボックスで選択された要素
	/**
	 * Position slot within that entity, stored as the placed image's id string so it can be
	 * recovered later.
	 */
	private int entityNumber = -1;	// 選択された要素の番号

	/**
	 * One image per placed entity slot, index-aligned with entityTextList; each image's userData
	 * holds the entity index and its id holds the slot number as text.
	 */
	private Vector<ImageView> entityImageList;
	private Vector<Label> entityTextList;
	private Vector<ImageView> crossImageList;
	/**
	 * linkLineList and linkTextList are index-aligned with each other and with the factory's link
	 * list, which the length edit and delete code rely on when they use one index for all three.
	 */
	private Vector<Line> linkLineList;
	private Vector<Label> linkTextList;
	/**
	 * Indexed by patient ID; a null slot means that patient has no icon on the pane.
	 */
	private Vector<ImageView> patientImageList;
	/**
	 * Image hit by the last mouse press; the drag and release handlers act on it, and null means
	 * the press missed every element.
	 */
	private ImageView selectedElement;
	private Label selectedText;
	/**
	 * Rubber-band line started on a press in link mode, then either kept as a link or removed on
	 * release.
	 */
	private Line selectedLine;

	/**
	 * Cleared by every drag so the click event JavaFX sends after a drag is ignored once; the
	 * click handler sets it back to true, and so does the next press, since JavaFX sends no click
	 * after a drag that ends off the pressed element.
	 */
	private boolean flag = true;

	@FXML
	private AnchorPane imagePane;
	@FXML
	private Button propertyButton;
	@FXML
	private Button infoButton;
	@FXML
	private Button saveButton;
	@FXML
	private Button loadButton;
	@FXML
	private Button resultSaveButton;
	@FXML
	private Button newButton;
	@FXML
	private Button startButton;
	@FXML
	private Button stopButton;
	@FXML
	private Button resultButton;
	@FXML
	private Button resetButton;
	@FXML
	private Button ExperimentButton;
	@FXML
	private Button slowButton;
	@FXML
	private Button fastButton;
	@FXML
	private ComboBox<String> entitySelectComboBox;
	@FXML
	private RadioButton entityRadioButton;
	@FXML
	private RadioButton crossRadioButton;
	@FXML
	private RadioButton linkRadioButton;
	@FXML
	private RadioButton deleteRadioButton;
	@FXML
	private Label speedLabel;
	@FXML
	private Label timeLabel;
	@FXML
	private TextArea progressTextArea;

	public MainFrameController() {
		simulationFactory = SimulationFactory.getInstance();
		distribution = Distribution.getInstance();
		entityImageList = new Vector<ImageView>();
		entityTextList = new Vector<Label>();
		crossImageList = new Vector<ImageView>();
		linkLineList = new Vector<Line>();
		linkTextList = new Vector<Label>();
		patientImageList = new Vector<ImageView>();
	}

	@FXML
	private void test(ActionEvent event) {

	}

	/**
	 * Opens the property dialog as an application-modal child of the main stage, so the main
	 * window takes no input while it is open; a load failure only prints a message.
	 */
	@FXML
	private void property(ActionEvent event) {
		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();

		try {
			// The resource path is resolved relative to this class's package, so the dialog FXML
			// has to sit in its dialog subfolder.
			Parent root = (Parent) fxmlLoader.load(getClass().getResource("dialog/PropertyEditDialog.fxml").openStream());
			// The controller is available only after load, so it is fetched here and given its
			// stage and this owner before being set up.
			PropertyEditDialogController propertyEditDialogController = (PropertyEditDialogController) fxmlLoader.getController();
			propertyEditDialogController.setStage(newStage);
			propertyEditDialogController.setOwnerController(this);
			propertyEditDialogController.setButton();

			Scene scene = new Scene(root);
			newStage.setScene(scene);
			newStage.centerOnScreen();
			newStage.setTitle("Property");
			newStage.initOwner(mainApp.getStage());
			newStage.initModality(Modality.APPLICATION_MODAL);
			newStage.setResizable(false);
			newStage.show();

		} catch (IOException ex) {
			System.out.println("Error");
		}
	}

	/**
	 * Opens the input-data dialog in the same modal way as property, handing it its own stage and
	 * this controller.
	 */
	@FXML
	private void input(ActionEvent event) {
		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();

		try {
			Parent root = (Parent) fxmlLoader.load(getClass().getResource("dialog/InfoEditDialog.fxml").openStream());
			InfoEditDialogController infoDialogController = (InfoEditDialogController) fxmlLoader.getController();
			infoDialogController.setStage(newStage);
			infoDialogController.setOwnerController(this);
			infoDialogController.setButton();

			Scene scene = new Scene(root);
			newStage.setScene(scene);
			newStage.centerOnScreen();
			newStage.setTitle("Input Data");
			newStage.initOwner(mainApp.getStage());
			newStage.initModality(Modality.APPLICATION_MODAL);
			newStage.setResizable(false);
			newStage.show();

		} catch (IOException ex) {
			System.out.println("Error");
		}
	}

	/**
	 * Writes both the simulation model and the distribution data to the one chosen file, after
	 * storing its directory so the next chooser opens there.
	 */
	@FXML
	private void save(ActionEvent event) {
		FileChooser saveDir = new FileChooser();
		saveDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("PIOS Project(*.project)", "*.project"));		// フィルター文字を設定する
		saveDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("All file", "*.*"));			// フィルター文字を設定する
		saveDir.setInitialDirectory(simulationFactory.getCurrentDirectory());
		File file = saveDir.showSaveDialog(mainApp.getStage());
		simulationFactory.setCurrentDirectory(file);
		simulationFactory.save(file);
		distribution.save(file);
	}

	@FXML
	private void load(ActionEvent event) {
		// Asks for confirmation first; the distribution and the model are each loaded, and the
		// pane is rebuilt only when both report success.
		boolean confirmed = YNDialog.askYN(4);
		if (confirmed) {
			FileChooser loadDir = new FileChooser();			// ファイル選択ダイアログを開く
			loadDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("PIOS Project(*.project)", "*.project"));	// フィルター文字を設定する
			loadDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("All file", "*.*"));			// フィルター文字を設定する
			loadDir.setInitialDirectory(simulationFactory.getCurrentDirectory());
			File file = loadDir.showOpenDialog(mainApp.getStage());
			simulationFactory.setCurrentDirectory(file);
			boolean distributionLoaded = distribution.load(file);
			boolean simulationLoaded = simulationFactory.load(file);
			if (simulationLoaded && distributionLoaded) {
				// Rebuilds every image, label and line from the freshly loaded factory lists, then
				// shows the loaded start time.
				load();
				updateStartTime();
			}

		}
	}

	@FXML
	private void resultSave(ActionEvent event) {
		// Saving is allowed only after simulated time has reached start time plus one interval;
		// with start 0 and interval 60, time 59 shows error 14 and time 60 opens the chooser.
		if (simulationFactory.getCurrentSimulation().getSimulationTime().toInt() >= simulationFactory.getStartTime().toInt() + simulationFactory.getTimeInterval().toInt()) {
			FileChooser saveDir = new FileChooser();
			saveDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("PIOS Result(*.txt)", "*.txt"));		// フィルター文字を設定する
			saveDir.getExtensionFilters().add(new FileChooser.ExtensionFilter("All file", "*.*"));			// フィルター文字を設定する
			saveDir.setInitialDirectory(simulationFactory.getCurrentDirectory());
			File file = saveDir.showSaveDialog(mainApp.getStage());
			simulationFactory.setCurrentDirectory(file);
			simulationFactory.getCurrentSimulation().save(file);
		} else {
			new ErrorMessage(14);
		}
	}

	/**
	 * After confirmation, returns to editing mode with an empty pane and a freshly initialized
	 * model and distribution.
	 */
	@FXML
	private void reset(ActionEvent event) {
		boolean confirmed = YNDialog.askYN(1);
		if (confirmed) {
			mode = Const.MODE.IDLE;
			setSimulMode(mode);

			// Removing the whole child range clears images, labels and lines in one call, so the
			// vectors are emptied right after to keep them matching the pane.
			imagePane.getChildren().remove(0, imagePane.getChildren().size());
			entityImageList.removeAllElements();
			entityTextList.removeAllElements();
			crossImageList.removeAllElements();
			linkLineList.removeAllElements();
			linkTextList.removeAllElements();

			// Model and distribution are reset before updateEntityList so the combo box is
			// refilled from the emptied model.
			simulationFactory.initialize();
			distribution.initialize();
			
			progressTextArea.clear();

			updateEntityList();
			updateStartTime();
		}
	}

	/**
	 * The start button doubles as Start, Pause and Continue; its label is set by setSimulMode for
	 * the mode being entered.
	 */
	@FXML
	private void simulStart(ActionEvent event) {
		if (mode == Const.MODE.IDLE) {
			// checkGraph fails while any entity slot is still unplaced or when the factory's own
			// graph check fails, and then error 11 is shown instead of starting.
			if (checkGraph()) {
				mode = Const.MODE.SIMUL;
				setSimulMode(mode);
				
				progressTextArea.clear();
				
				// A new Simulation is created on each start and given the time label and this
				// controller, so it can show the clock and call back to draw patients; experiment
				// mode is off for a single interactive run.
				simulationFactory.newSimulation();
				Simulation currentSimulation = simulationFactory.getCurrentSimulation();
				currentSimulation.setExperimentMode(false);
				currentSimulation.setTimeLabel(timeLabel);
				currentSimulation.setMainFrameController(this);
				currentSimulation.start();
			} else {
				new ErrorMessage(11);
			}
		} else if (mode == Const.MODE.SIMUL) {
			mode = Const.MODE.PAUSE;
			setSimulMode(mode);
			simulationFactory.getCurrentSimulation().pause();

		} else if (mode == Const.MODE.PAUSE) {
			mode = Const.MODE.SIMUL;
			setSimulMode(mode);
			simulationFactory.getCurrentSimulation().restart();
		}
	}
	
	/**
	 * STOP disables start and stop in setSimulMode, so a stopped run cannot be resumed, only
	 * inspected or reset.
	 */
	@FXML
	private void simulStop(ActionEvent event) {
		mode = Const.MODE.STOP;
		setSimulMode(mode);
		simulationFactory.getCurrentSimulation().stop();
	}

	/**
	 * Returns to editing mode, stops the current run, and takes every patient icon still held in
	 * the list off the pane.
	 */
	@FXML
	private void simulReset(ActionEvent event) {
		mode = Const.MODE.IDLE;
		setSimulMode(Const.MODE.IDLE);
		simulationFactory.getCurrentSimulation().stop();

		for (int i = 0; i < patientImageList.size(); i++) {
			if (patientImageList.elementAt(i) != null) {
				imagePane.getChildren().remove(patientImageList.elementAt(i));
			}
		}
	}

	/**
	 * The simulation returns its new speed value, which is shown as is; fast works the same way in
	 * the other direction.
	 */
	@FXML
	private void slow(ActionEvent event) {
		int speed = simulationFactory.getCurrentSimulation().slow();
		speedLabel.setText(Integer.toString(speed));
	}

	@FXML
	private void fast(ActionEvent event) {
		int speed = simulationFactory.getCurrentSimulation().fast();
		speedLabel.setText(Integer.toString(speed));
	}

	/**
	 * Uses the same time threshold as resultSave, here with error 12, and hands the dialog the
	 * patient, entity and process results of the current run.
	 */
	@FXML
	private void simulResult(ActionEvent event) {
		if (simulationFactory.getCurrentSimulation().getSimulationTime().toInt() >= simulationFactory.getStartTime().toInt() + simulationFactory.getTimeInterval().toInt()) {
			FXMLLoader fxmlLoader = new FXMLLoader();
			Stage newStage = new Stage();

			try {
				Parent root = (Parent) fxmlLoader.load(getClass().getResource("dialog/TotalResultDialog.fxml").openStream());
				TotalResultDialogController totalResultDialogController = (TotalResultDialogController) fxmlLoader.getController();
				totalResultDialogController.setStage(newStage);
				totalResultDialogController.setOwnerController(this);
				totalResultDialogController.setResultData(simulationFactory.getCurrentSimulation().getPatientResult(), simulationFactory.getCurrentSimulation().getEntityResult(), simulationFactory.getCurrentSimulation().getProcessResult());
				totalResultDialogController.setExperimentMode(false);
				totalResultDialogController.init();

				Scene scene = new Scene(root);
				newStage.setScene(scene);
				newStage.centerOnScreen();
				newStage.setTitle("Result");
				newStage.initOwner(mainApp.getStage());
				newStage.initModality(Modality.APPLICATION_MODAL);
				newStage.setResizable(false);
				newStage.show();

			} catch (IOException ex) {
				System.out.println("Error");
			}
		} else {
			new ErrorMessage(12);
		}
	}

	/**
	 * Opens the repetition-simulation dialog modally; init is called after the dialog knows its
	 * stage and owner.
	 */
	@FXML
	private void experiment(ActionEvent event) {
		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();

		try {
			Parent root = (Parent) fxmlLoader.load(getClass().getResource("dialog/ExperimentDialog.fxml").openStream());
			ExperimentDialogController experimentDialogController = (ExperimentDialogController) fxmlLoader.getController();
			experimentDialogController.setStage(newStage);
			experimentDialogController.setOwnerController(this);
			experimentDialogController.init();

			Scene scene = new Scene(root);
			newStage.setScene(scene);
			newStage.centerOnScreen();
			newStage.setTitle("Repetition Simulation");
			newStage.initOwner(mainApp.getStage());
			newStage.initModality(Modality.APPLICATION_MODAL);
			newStage.setResizable(false);
			newStage.show();

		} catch (IOException ex) {
			System.out.println("Error");
		}
	}

	/**
	 * Runs after FXML injection, so the controls exist; IDLE is set first so editing controls
	 * start enabled, then the combo box and pane handlers are installed.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		mode = Const.MODE.IDLE;
		setSimulMode(mode);

		entitySelectComboBox.setOnAction(new EventHandler<ActionEvent>() {		// ComboBoxのイベント設定
			@Override
			public void handle(ActionEvent t) {
				// The selected index is -1 when the combo box is empty; the factory maps the combo
				// position to an entity index and slot number, because the list shows only
				// unplaced slots.
				int index = -1;
				if (entitySelectComboBox.getSelectionModel().getSelectedIndex() >= 0) {
					index = entitySelectComboBox.getSelectionModel().getSelectedIndex();
				}
				entity = simulationFactory.getSelectedEntity(index);
				entityNumber = simulationFactory.getSelectedEntityNumber(index);
			}
		});

		// Hit tests treat each image as a 40 by 40 box from its top-left corner; an image at
		// (80,60) catches presses with x from 80 to 120 and y from 60 to 100.
		imagePane.setOnMousePressed(new EventHandler<MouseEvent>() {		// マウスが押されたときのイベント
			@Override
			public void handle(MouseEvent t) {
				double x = t.getX();
				double y = t.getY();
				flag = true;

				if (entityRadioButton.isSelected()) {

					// The first entity image hit wins, and the label at the same index is kept so
					// the drag handler can move the name with the image.
					selectedElement = null;

					for (int i = 0; i < entityImageList.size(); i++) {
						double _x = entityImageList.elementAt(i).getX();
						double _y = entityImageList.elementAt(i).getY();
						if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
							selectedElement = entityImageList.elementAt(i);
							selectedText = entityTextList.elementAt(i);
							return;
						}
					}
				} else if (crossRadioButton.isSelected()) {

					// Crossings have no label, so only the image is selected.
					selectedElement = null;

					for (int i = 0; i < crossImageList.size(); i++) {
						double _x = crossImageList.elementAt(i).getX();
						double _y = crossImageList.elementAt(i).getY();
						if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
							selectedElement = crossImageList.elementAt(i);
							return;
						}
					}
				} else if (linkRadioButton.isSelected()) {
					// Entities are searched first and crossings second, so when both overlap the
					// press point the crossing hit replaces the entity hit.
					selectedElement = null;
					for (int i = 0; i < entityImageList.size(); i++) {
						double _x = entityImageList.elementAt(i).getX();
						double _y = entityImageList.elementAt(i).getY();
						if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
							selectedElement = entityImageList.elementAt(i);
							break;
						}
					}

					for (int i = 0; i < crossImageList.size(); i++) {
						double _x = crossImageList.elementAt(i).getX();
						double _y = crossImageList.elementAt(i).getY();
						if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
							selectedElement = crossImageList.elementAt(i);
							break;
						}
					}

					if (selectedElement != null) {
						// The line runs from the element's centre, its top-left plus 20, to the
						// pointer, and is inserted at child index 0 so it draws beneath every
						// image.
						selectedLine = new Line();
						selectedLine.setStrokeWidth(10);
						selectedLine.setStrokeLineCap(StrokeLineCap.ROUND);
						selectedLine.setStroke(Color.web("#b0b0b0"));
						selectedLine.setStartX(selectedElement.getX() + 20);
						selectedLine.setStartY(selectedElement.getY() + 20);
						selectedLine.setEndX(x);
						selectedLine.setEndY(y);
						imagePane.getChildren().add(0, selectedLine);
					}
				}
			}
		});

		// Only link mode acts on release: it finds the element under the pointer and either keeps
		// the rubber-band line as a new link or discards it.
		imagePane.setOnMouseReleased(new EventHandler<MouseEvent>() {		// マウスから手を離したときのイベント
			@Override
			public void handle(MouseEvent t) {
				double x = t.getX();
				double y = t.getY();

				if (linkRadioButton.isSelected()) {
					ImageView selectedElement2 = null;
					for (int i = 0; i < entityImageList.size(); i++) {
						double _x = entityImageList.elementAt(i).getX();
						double _y = entityImageList.elementAt(i).getY();
						if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
							selectedElement2 = entityImageList.elementAt(i);
							break;
						}
					}

					for (int i = 0; i < crossImageList.size(); i++) {
						double _x = crossImageList.elementAt(i).getX();
						double _y = crossImageList.elementAt(i).getY();
						if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
							selectedElement2 = crossImageList.elementAt(i);
							break;
						}
					}

					// A press or release that missed every element leaves no link, so the
					// temporary line is removed from the pane.
					if (selectedElement2 == null || selectedElement == null) {
						imagePane.getChildren().remove(selectedLine);
						selectedLine = null;
						return;
					}

					if (selectedElement != selectedElement2) {
						int n, m;
						int left, right;

						// Crossing images carry no id, so a number of -1 marks a crossing end;
						// userData is the entity index or the crossing index. Entity 2 slot 0
						// gives left 2 and n 0, while crossing 5 gives left 5 and n -1.
						if (selectedElement.getId() == null) {
							n = -1;
							left = (Integer) selectedElement.getUserData();
						} else {
							n = Integer.parseInt(selectedElement.getId());
							left = (Integer) selectedElement.getUserData();
						}

						if (selectedElement2.getId() == null) {
							m = -1;
							right = (Integer) selectedElement2.getUserData();
						} else {
							m = Integer.parseInt(selectedElement2.getId());
							right = (Integer) selectedElement2.getUserData();
						}

						// A link is added only when the factory has none between these two ends.
						if (!simulationFactory.checkLinkExist(left, n, right, m)) {		// すでに同じリンクが存在しない場合は，リンクを作成する
							// The end snaps from the pointer to the target's centre before the
							// line is stored.
							selectedLine.setEndX(selectedElement2.getX() + 20);
							selectedLine.setEndY(selectedElement2.getY() + 20);
							linkLineList.add(selectedLine);

							// The length is asked with 0 as the default; the label is placed at
							// the midpoint of the two centres. Images at (0,0) and (100,40) put
							// the label at (70,40).
							int length = LinkLengthDialog.askLinkLength(0);
							Label text = new Label();
							text.setText(Integer.toString(length));
							text.setTextAlignment(TextAlignment.CENTER);
							text.setLayoutX((selectedElement.getX() + selectedElement2.getX()) / 2 + 20);
							text.setLayoutY((selectedElement.getY() + selectedElement2.getY()) / 2 + 20);
							imagePane.getChildren().add(text);
							linkTextList.add(text);
							// The line's userData refers to its length label.
							selectedLine.setUserData(text);

							// The factory receives the link list size after the add, so the first
							// link passes 1, together with both ends and the length.
							simulationFactory.addLink(linkLineList.size(), left, n, right, m, length);
							selectedLine = null;
						} else {		// 同じリンクが存在する場合は，選択して引いた線は消去する
							imagePane.getChildren().remove(selectedLine);
							selectedLine = null;
						}
					} else {		// 選んだ要素の始点と終点が同じである場合も，選択して引いた線は消去する
						imagePane.getChildren().remove(selectedLine);
						selectedLine = null;
					}

				}
			}
		});

		// Any drag clears flag, even when nothing is selected, so the following click is skipped.
		imagePane.setOnMouseDragged(new EventHandler<MouseEvent>() {		// マウスをドラッグしたときのイベント
			@Override
			public void handle(MouseEvent t) {
				MainFrameController.this.flag = false;
				if (selectedElement != null) {
					double x = t.getX();
					double y = t.getY();
					if (entityRadioButton.isSelected()) {		// 要素をドラッグしたときの処理(サービスステーションのみ)

						// 要素に繋がっているリンクがある場合，リンクの線の先端の座標も更新する
						for (int i = 0; i < linkLineList.size(); i++) {
							// A line end belongs to the dragged element when that end minus 20
							// equals the image's top-left corner. Lines are updated before the
							// image moves because the test uses the old position.
							if (linkLineList.elementAt(i).getStartX() - 20 == selectedElement.getX() && linkLineList.elementAt(i).getStartY() - 20 == selectedElement.getY()) {
								// The end moves to the pointer, which becomes the element's new
								// centre once the image is set to the pointer minus 20 below.
								linkLineList.elementAt(i).setStartX(x);
								linkLineList.elementAt(i).setStartY(y);
								// The label moves to the midpoint of the line ends; no 20 offset
								// is added here because the ends are already centres.
								linkTextList.elementAt(i).setLayoutX((x + linkLineList.elementAt(i).getEndX()) / 2);
								linkTextList.elementAt(i).setLayoutY((y + linkLineList.elementAt(i).getEndY()) / 2);
							}
							if (linkLineList.elementAt(i).getEndX() - 20 == selectedElement.getX() && linkLineList.elementAt(i).getEndY() - 20 == selectedElement.getY()) {
								linkLineList.elementAt(i).setEndX(x);
								linkLineList.elementAt(i).setEndY(y);
								linkTextList.elementAt(i).setLayoutX((x + linkLineList.elementAt(i).getStartX()) / 2);
								linkTextList.elementAt(i).setLayoutY((y + linkLineList.elementAt(i).getStartY()) / 2);
							}
						}

						selectedElement.setX(x - 20);
						selectedElement.setY(y - 20);

						// userData gives the entity index, whose name length shifts the label left
						// 8 pixels per character; a 5-character name with the pointer at x 200
						// puts the label at x 160, 18 pixels below the pointer.
						int entityIndex = (Integer) selectedElement.getUserData();

						int n = simulationFactory.getEntityList().elementAt(entityIndex).getName().length();
						selectedText.setLayoutX(x - (n) * 8);
						selectedText.setLayoutY(y + 18);

						// The model keeps the centre point, the pointer here, for the slot stored
						// in the image id.
						simulationFactory.getEntityList().elementAt((Integer) selectedElement.getUserData()).setPosition(Integer.parseInt(selectedElement.getId()), new Point2D(x, y));

					} else if (crossRadioButton.isSelected()) {		// 要素をドラッグしたときの処理(交差点)

						// 要素に繋がっているリンクがある場合，リンクの線の先端の座標も更新する
						for (int i = 0; i < linkLineList.size(); i++) {
							if (linkLineList.elementAt(i).getStartX() - 20 == selectedElement.getX() && linkLineList.elementAt(i).getStartY() - 20 == selectedElement.getY()) {
								linkLineList.elementAt(i).setStartX(x);
								linkLineList.elementAt(i).setStartY(y);
								linkTextList.elementAt(i).setLayoutX((x + linkLineList.elementAt(i).getEndX()) / 2);
								linkTextList.elementAt(i).setLayoutY((y + linkLineList.elementAt(i).getEndY()) / 2);
							}

							if (linkLineList.elementAt(i).getEndX() - 20 == selectedElement.getX() && linkLineList.elementAt(i).getEndY() - 20 == selectedElement.getY()) {
								linkLineList.elementAt(i).setEndX(x);
								linkLineList.elementAt(i).setEndY(y);
								linkTextList.elementAt(i).setLayoutX((x + linkLineList.elementAt(i).getStartX()) / 2);
								linkTextList.elementAt(i).setLayoutY((y + linkLineList.elementAt(i).getStartY()) / 2);
							}
						}

						selectedElement.setX(x - 20);
						selectedElement.setY(y - 20);

						// A crossing has a single position, always slot 0.
						simulationFactory.getCrossList().elementAt((Integer) selectedElement.getUserData()).setPosition(0, new Point2D(x, y));

					} else if (linkRadioButton.isSelected()) {		// リンクをドラッグしたときの処理
						// In link mode the drag only moves the rubber-band line's free end.
						selectedLine.setEndX(x);
						selectedLine.setEndY(y);
					}

					// プレーンのサイズを変更
					if (x > imagePane.getPrefWidth() - 20) {
						imagePane.setPrefWidth(x + 40);
					}
					if (y > imagePane.getPrefHeight() - 20) {
						imagePane.setPrefHeight(y + 40);
					}
				}
			}
		});

		// Click handling is skipped once after a drag; otherwise it places, edits or deletes
		// according to the radio button selected.
		imagePane.setOnMouseClicked(new EventHandler<MouseEvent>() {		// マウスがクリックされたときのイベント
			@Override
			public void handle(MouseEvent t) {
				if (flag) {
					double x = t.getX();
					double y = t.getY();

					// Placing needs a combo selection; entity stays -1 only when no undrawn slot
					// was selectable.
					if (entityRadioButton.isSelected() && entity != -1) {		// 要素を設置したときの処理(要素を選択して，Entityラジオボタンが選択された状態でプレーン上をクリック)
						// The model stores the click point as the centre, while the image's
						// top-left corner sits 20 pixels up and left of it.
						simulationFactory.getEntityList().elementAt(entity).setPosition(entityNumber, new Point2D(x, y));		// 要素の座標を設定

						int imageNumber = simulationFactory.getEntityList().elementAt(entity).getImageNumber();
						ImageView imageView = new ImageView();
						imageView.setImage(new Image("image/" + imageNumber + ".png"));
						imageView.setX(x - 20);		// イメージ位置を設定
						imageView.setY(y - 20);

						// The id holds the slot and userData the entity index, so the press,
						// release and delete code can map an image back to the model.
						imageView.setId(Integer.toString(entityNumber));		// 何番目の要素の何番目の要素か取得できるようにidとuserDataに番号を記入しておく
						imageView.setUserData(entity);

						imagePane.getChildren().add(imageView);
						entityImageList.add(imageView);

						Label text = new Label();
						// The label shows the name with a 1-based slot number, so slot 0 appears
						// as "(1)" after the name.
						text.setText(simulationFactory.getEntityList().elementAt(entity).getName() + "(" + (entityNumber + 1) + ")");	// 名前を表示
						text.setTextAlignment(TextAlignment.CENTER);
						int n = simulationFactory.getEntityList().elementAt(entity).getName().length();

						text.setLayoutX(x - (n) * 8);		// 名前の位置を指定
						text.setLayoutY(y + 18);

						imagePane.getChildren().add(text);
						entityTextList.add(text);

						simulationFactory.getEntityList().elementAt(entity).setPosition(entityNumber, new Point2D(x, y));

						// Refilling the combo box drops the slot just placed and selects the first
						// remaining one; that value change fires the combo action, which sets
						// entity and entityNumber again.
						updateEntityList();		// 選択肢を更新

					} else if (crossRadioButton.isSelected()) {			// 要素を設置したときの処理(Crossラジオボタンが選択された状態でプレーン上をクリック)
						// A crossing's userData and its factory index are both the list size
						// before the add, so they match the vector index.
						ImageView imageView = new ImageView();
						imageView.setImage(new Image("image/1000.png"));
						imageView.setX(x - 20);
						imageView.setY(y - 20);

						imageView.setUserData(crossImageList.size());

						simulationFactory.addCross(crossImageList.size(), x, y);

						imagePane.getChildren().add(imageView);
						crossImageList.add(imageView);

					} else if (linkRadioButton.isSelected()) {		// リンク長を変更したときの処理(Linkボタンが選択された状態でラベルをクリック)
						// A click within a 40 by 40 box around a line's midpoint edits that link;
						// the dialog starts at the current length, and both the label and the
						// model take the new value. There is no break, so overlapping midpoints
						// each prompt.
						for (int i = 0; i < linkLineList.size(); i++) {
							double _x = (linkLineList.elementAt(i).getStartX() + linkLineList.elementAt(i).getEndX()) / 2;
							double _y = (linkLineList.elementAt(i).getStartY() + linkLineList.elementAt(i).getEndY()) / 2;
							if (x >= _x - 20 && x <= _x + 20 && y >= _y - 20 && y <= _y + 20) {
								int length = LinkLengthDialog.askLinkLength(simulationFactory.getLinkList().elementAt(i).getLength());
								linkTextList.elementAt(i).setText(Integer.toString(length));
								simulationFactory.getLinkList().elementAt(i).setLength(length);
							}
						}

					} else if (deleteRadioButton.isSelected()) {		// 要素を削除したときの処理(Deleteボタンが選択されプレーン上をクリック)
						// Entities, crossings and links are each checked in turn, so one click can
						// delete one of each kind when their hit boxes overlap.
						for (int i = 0; i < entityImageList.size(); i++) {
							double _x = entityImageList.elementAt(i).getX();
							double _y = entityImageList.elementAt(i).getY();
							if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
								// The combo selection fields are overwritten here;
								// updateEntityList at the end resets them through the combo
								// action.
								entity = (Integer) entityImageList.elementAt(i).getUserData();
								entityNumber = Integer.parseInt(entityImageList.elementAt(i).getId());
								simulationFactory.getEntityList().elementAt(entity).getImageNumber();

								// Every link with an end at this entity slot is removed from the
								// pane, both vectors and the factory at the same index j; j is
								// stepped back so the link shifted into j is also checked.
								for (int j = 0; j < linkLineList.size(); j++) {		// 要素に繋がっているリンクがある場合，リンクも削除する

									int left = simulationFactory.getLinkList().elementAt(j).getLeft();
									int leftNum = simulationFactory.getLinkList().elementAt(j).getLeftNumber();
									int right = simulationFactory.getLinkList().elementAt(j).getRight();
									int rightNum = simulationFactory.getLinkList().elementAt(j).getRightNumber();

									if ((entity == left && entityNumber == leftNum) || (entity == right && entityNumber == rightNum)) {
										imagePane.getChildren().remove(linkLineList.elementAt(j));

										// Lines after j get userData k-1 before j is removed.
										for (int k = j + 1; k < linkLineList.size(); k++) {
											linkLineList.elementAt(k).setUserData(k - 1);
										}
										linkLineList.remove(j);

										imagePane.getChildren().remove(linkTextList.elementAt(j));
										linkTextList.remove(j);

										simulationFactory.delLink(j);

										j = j - 1;
									}
								}

								imagePane.getChildren().remove(entityImageList.elementAt(i));
								entityImageList.remove(i);

								imagePane.getChildren().remove(entityTextList.elementAt(i));
								entityTextList.remove(i);

								// The slot is marked unplaced with (-1,-1), which load and
								// updateEntity skip and the combo list offers again.
								simulationFactory.getEntityList().elementAt(entity).setPosition(entityNumber, new Point2D(-1, -1));

								updateEntityList();

								break;
							}
						}

						for (int i = 0; i < crossImageList.size(); i++) {		// 交差点を削除したときの処理(Deleteボタンが選択されプレーン上をクリック)
							double _x = crossImageList.elementAt(i).getX();
							double _y = crossImageList.elementAt(i).getY();
							if (x >= _x && x <= _x + 40 && y >= _y && y <= _y + 40) {
								int index = (Integer) crossImageList.elementAt(i).getUserData();

								for (int j = 0; j < linkLineList.size(); j++) {		// 要素に繋がっているリンクがある場合，リンクも削除する

									int left = simulationFactory.getLinkList().elementAt(j).getLeft();
									int leftNum = simulationFactory.getLinkList().elementAt(j).getLeftNumber();
									int right = simulationFactory.getLinkList().elementAt(j).getRight();
									int rightNum = simulationFactory.getLinkList().elementAt(j).getRightNumber();

									// Crossing ends are recognized by their number being -1
									// together with the crossing index.
									if ((index == left && leftNum == -1) || (index == right && rightNum == -1)) {
										imagePane.getChildren().remove(linkLineList.elementAt(j));

										for (int k = j + 1; k < linkLineList.size(); k++) {
											linkLineList.elementAt(k).setUserData(k - 1);
										}
										linkLineList.remove(j);

										imagePane.getChildren().remove(linkTextList.elementAt(j));
										linkTextList.remove(j);

										simulationFactory.delLink(j);

										j = j - 1;
									}
								}

								imagePane.getChildren().remove(crossImageList.elementAt(i));
								// Later crossings get userData one lower so each userData matches
								// its vector index after removal, in step with delCross on the
								// same index.
								for (int j = i + 1; j < crossImageList.size(); j++) {
									crossImageList.elementAt(j).setUserData(j - 1);
								}
								crossImageList.remove(i);

								simulationFactory.delCross(i);

								break;
							}
						}

						// A link is deleted by clicking within 20 pixels of its midpoint, from the
						// pane, both vectors and the factory at one index.
						for (int i = 0; i < linkLineList.size(); i++) {		// リンクを削除したときの処理(Deleteボタンが選択されプレーン上をクリック)
							double _x = (linkLineList.elementAt(i).getStartX() + linkLineList.elementAt(i).getEndX()) / 2;
							double _y = (linkLineList.elementAt(i).getStartY() + linkLineList.elementAt(i).getEndY()) / 2;
							if (x >= _x - 20 && x <= _x + 20 && y >= _y - 20 && y <= _y + 20) {
								imagePane.getChildren().remove(linkLineList.elementAt(i));
								for (int j = i + 1; j < linkLineList.size(); j++) {
									linkLineList.elementAt(j).setUserData(j - 1);
								}
								linkLineList.remove(i);

								imagePane.getChildren().remove(linkTextList.elementAt(i));
								linkTextList.remove(i);

								simulationFactory.delLink(i);

								break;
							}
						}
					}
				} else {
					// This click came right after a drag, so it is ignored and the next click is
					// handled again.
					flag = true;
				}
			}
		});
	}

	/**
	 * Must be called before any dialog or file chooser opens, since they all use the main stage as
	 * owner.
	 */
	public void setMain(SYMEREN app) {
		mainApp = app;
	}

	public Const.MODE getSimulMode() {
		return mode;
	}

	/**
	 * IDLE enables editing, SIMUL allows only pause and stop, PAUSE adds result viewing and
	 * saving, and STOP allows results, saving and reset but no restart. SIMUL and PAUSE leave the
	 * start button's disabled state as IDLE set it.
	 */
	public void setSimulMode(Const.MODE mode) {
		if (mode == Const.MODE.IDLE) {
			propertyButton.setDisable(false);		// プロパティボタン
			infoButton.setDisable(false);			// 入力情報ボタン
			saveButton.setDisable(false);			// 保存ボタン
			loadButton.setDisable(false);			// 読込みボタン
			resultSaveButton.setDisable(true);		// 結果保存ボタン
			newButton.setDisable(false);			// 新規作成ボタン
			entitySelectComboBox.setDisable(false);	// コンボボックス
			entityRadioButton.setDisable(false);	// ステーションラジオボタン
			crossRadioButton.setDisable(false);		// 交差点ラジオボタン
			linkRadioButton.setDisable(false);		// リンクラジオボタン
			deleteRadioButton.setDisable(false);	// デリートラジオボタン
			startButton.setText("Start");			// スタートボタンの名前
			startButton.setDisable(false);			// スタートボタン
			stopButton.setDisable(true);			// ストップボタン
			resultButton.setDisable(true);			// リザルトボタン
			resetButton.setDisable(true);			// リセットボタン
			ExperimentButton.setDisable(false);		// 実験ボタン
		} else if (mode == Const.MODE.SIMUL) {
			propertyButton.setDisable(true);		// プロパティボタン
			infoButton.setDisable(true);			// 入力情報ボタン
			saveButton.setDisable(true);			// 保存ボタン
			loadButton.setDisable(true);			// 読込みボタン
			resultSaveButton.setDisable(true);		// 結果保存ボタン
			newButton.setDisable(true);				// 新規作成ボタン
			entitySelectComboBox.setDisable(true);	// コンボボックス
			entityRadioButton.setDisable(true);		// ステーションラジオボタン
			crossRadioButton.setDisable(true);		// 交差点ラジオボタン
			linkRadioButton.setDisable(true);		// リンクラジオボタン
			deleteRadioButton.setDisable(true);		// デリートラジオボタン
			startButton.setText("Pause");
			stopButton.setDisable(false);			// ストップボタン
			resultButton.setDisable(true);			// リザルトボタン
			resetButton.setDisable(true);			// リセットボタン
			ExperimentButton.setDisable(true);		// 実験ボタン
		} else if (mode == Const.MODE.PAUSE) {
			propertyButton.setDisable(true);		// プロパティボタン
			infoButton.setDisable(true);			// 入力情報ボタン
			saveButton.setDisable(true);			// 保存ボタン
			loadButton.setDisable(true);			// 読込みボタン
			resultSaveButton.setDisable(false);		// 結果保存ボタン
			newButton.setDisable(true);				// 新規作成ボタン
			entitySelectComboBox.setDisable(true);	// コンボボックス
			entityRadioButton.setDisable(true);		// ステーションラジオボタン
			crossRadioButton.setDisable(true);		// 交差点ラジオボタン
			linkRadioButton.setDisable(true);		// リンクラジオボタン
			deleteRadioButton.setDisable(true);		// デリートラジオボタン
			startButton.setText("Continue");
			stopButton.setDisable(false);			// ストップボタン
			resultButton.setDisable(false);			// リザルトボタン
			resetButton.setDisable(true);			// リセットボタン
			ExperimentButton.setDisable(true);		// 実験ボタン
		} else if (mode == Const.MODE.STOP) {
			propertyButton.setDisable(false);		// プロパティボタン
			infoButton.setDisable(false);			// 入力情報ボタン
			saveButton.setDisable(false);			// 保存ボタン
			loadButton.setDisable(false);			// 読込みボタン
			resultSaveButton.setDisable(false);		// 結果保存ボタン
			newButton.setDisable(false);			// 新規作成ボタン
			entitySelectComboBox.setDisable(true);	// コンボボックス
			entityRadioButton.setDisable(true);		// ステーションラジオボタン
			crossRadioButton.setDisable(true);		// 交差点ラジオボタン
			linkRadioButton.setDisable(true);		// リンクラジオボタン
			deleteRadioButton.setDisable(true);		// デリートラジオボタン
			startButton.setDisable(true);			// スタートボタン
			stopButton.setDisable(true);			// ストップボタン
			resultButton.setDisable(false);			// リザルトボタン
			resetButton.setDisable(false);			// リセットボタン
			ExperimentButton.setDisable(true);		// 実験ボタン
		}
	}

	public void updateEntityList() {
		// Lists only entity slots the factory reports as undrawn, and selects the first so a click
		// right away places it.
		ObservableList<String> data = FXCollections.observableArrayList(simulationFactory.getUnDrawnEntityNameList());		// ComboBoxに未配置のEntityの名前を設定
		entitySelectComboBox.setItems(data);
		entitySelectComboBox.getSelectionModel().selectFirst();
	}

	/**
	 * Rebuilds only the entity images and labels from the model; crossings and links are left
	 * untouched. Slots with a coordinate at -1 or below are treated as not placed.
	 */
	public void updateEntity() {

		for (int i = 0; i < entityImageList.size(); i++) {		// 要素(ステーション)のイメージを全て消去
			imagePane.getChildren().remove(entityImageList.elementAt(i));
			imagePane.getChildren().remove(entityTextList.elementAt(i));
		}
		entityImageList.removeAllElements();
		entityTextList.removeAllElements();

		for (int i = 0; i < simulationFactory.getEntityList().size(); i++) {
			for (int j = 0; j < simulationFactory.getEntityList().elementAt(i).getPositionList().size(); j++) {
				int imageNumber = simulationFactory.getEntityList().elementAt(i).getImageNumber();
				double x = simulationFactory.getEntityList().elementAt(i).getPositionList().elementAt(j).getX();	// 要素の地理座標を取得
				double y = simulationFactory.getEntityList().elementAt(i).getPositionList().elementAt(j).getY();
				if (x > -1 && y > -1) {			// マップ上に表示されている要素のみ更新する
					ImageView imageView = new ImageView();		// 要素(ステーション)のイメージを貼り付け
					imageView.setImage(new Image("image/" + imageNumber + ".png"));
					imageView.setX(x - 20);
					imageView.setY(y - 20);
					imageView.setId(Integer.toString(j));
					imageView.setUserData(i);

					imagePane.getChildren().add(imageView);
					entityImageList.add(imageView);

					Label text = new Label();
					text.setText(simulationFactory.getEntityList().elementAt(i).getName() + "(" + (j + 1) + ")");
					text.setTextAlignment(TextAlignment.CENTER);
					int n = simulationFactory.getEntityList().elementAt(i).getName().length();

					text.setLayoutX(x - (n) * 8);
					text.setLayoutY(y + 18);

					imagePane.getChildren().add(text);
					entityTextList.add(text);

					// プレーンのサイズを変更
					if (x + 20 >= imagePane.getPrefWidth()) {
						imagePane.setPrefWidth(x + 40);
					}
					if (y + 30 >= imagePane.getPrefHeight()) {
						imagePane.setPrefHeight(y + 40);
					}
				}
			}

		}
	}

	/**
	 * Clears the pane and rebuilds links, entities and crossings from the factory lists; links are
	 * drawn first so the images added later sit on top of them.
	 */
	public void load() {
		mode = Const.MODE.IDLE;
		setSimulMode(mode);		// モードを変更する

		// プレーン内を全て消去する
		imagePane.getChildren().remove(0, imagePane.getChildren().size());
		entityImageList.removeAllElements();
		entityTextList.removeAllElements();
		crossImageList.removeAllElements();
		linkLineList.removeAllElements();
		linkTextList.removeAllElements();

		for (int i = 0; i < simulationFactory.getLinkList().size(); i++) {		// 線の位置を指定
			int left = simulationFactory.getLinkList().elementAt(i).getLeft();
			int leftNumber = simulationFactory.getLinkList().elementAt(i).getLeftNumber();
			int right = simulationFactory.getLinkList().elementAt(i).getRight();
			int rightNumber = simulationFactory.getLinkList().elementAt(i).getRightNumber();
			int length = simulationFactory.getLinkList().elementAt(i).getLength();

			double x1 = 0;
			double x2 = 0;
			double y1 = 0;
			double y2 = 0;
			// A number above -1 selects an entity slot, and -1 selects a crossing's single
			// position.
			if (leftNumber > -1) {
				x1 = simulationFactory.getEntityList().elementAt(left).getPositionList().elementAt(leftNumber).getX();
				y1 = simulationFactory.getEntityList().elementAt(left).getPositionList().elementAt(leftNumber).getY();

			} else if (leftNumber == -1) {
				x1 = simulationFactory.getCrossList().elementAt(left).getPositionList().elementAt(0).getX();
				y1 = simulationFactory.getCrossList().elementAt(left).getPositionList().elementAt(0).getY();

			}
			if (rightNumber > -1) {
				x2 = simulationFactory.getEntityList().elementAt(right).getPositionList().elementAt(rightNumber).getX();
				y2 = simulationFactory.getEntityList().elementAt(right).getPositionList().elementAt(rightNumber).getY();

			} else if (rightNumber == -1) {
				x2 = simulationFactory.getCrossList().elementAt(right).getPositionList().elementAt(0).getX();
				y2 = simulationFactory.getCrossList().elementAt(right).getPositionList().elementAt(0).getY();
			}

			// A link with either end unplaced is not drawn.
			if (x1 <= -1 || y1 <= -1 || x2 <= -1 || y2 <= -1) {
				continue;
			}

			Line line = new Line();
			line.setStrokeWidth(10);
			line.setStrokeLineCap(StrokeLineCap.ROUND);
			line.setStroke(Color.web("#b0b0b0"));
			line.setStartX(x1);
			line.setStartY(y1);
			line.setEndX(x2);
			line.setEndY(y2);

			imagePane.getChildren().add(line);
			linkLineList.add(line);

			Label text = new Label();
			text.setText(Integer.toString(length));
			text.setTextAlignment(TextAlignment.CENTER);
			// Stored positions are centres, so the label goes at the plain midpoint of the two
			// ends.
			text.setLayoutX((x1 + x2) / 2);
			text.setLayoutY((y1 + y2) / 2);

			imagePane.getChildren().add(text);
			linkTextList.add(text);

			line.setUserData(text);

		}

		for (int i = 0; i < simulationFactory.getEntityList().size(); i++) {		// 要素(エンティティ)のイメージを貼り付け
			for (int j = 0; j < simulationFactory.getEntityList().elementAt(i).getPositionList().size(); j++) {
				int imageNumber = simulationFactory.getEntityList().elementAt(i).getImageNumber();
				double x = simulationFactory.getEntityList().elementAt(i).getPositionList().elementAt(j).getX();
				double y = simulationFactory.getEntityList().elementAt(i).getPositionList().elementAt(j).getY();

				// Slots marked (-1,-1) have not been placed and get no image.
				if (x == -1 && y == -1) {
					continue;
				}

				ImageView imageView = new ImageView();
				imageView.setImage(new Image("image/" + imageNumber + ".png"));
				imageView.setX(x - 20);
				imageView.setY(y - 20);

				imageView.setId(Integer.toString(j));		// 何番目の要素の何番目の要素か取得できるようにidとuserDataに番号を記入しておく
				imageView.setUserData(i);

				imagePane.getChildren().add(imageView);
				entityImageList.add(imageView);

				Label text = new Label();
				text.setText(simulationFactory.getEntityList().elementAt(i).getName() + "(" + (j + 1) + ")");	// 要素の名前をいれる
				text.setTextAlignment(TextAlignment.CENTER);
				int n = simulationFactory.getEntityList().elementAt(i).getName().length();

				text.setLayoutX(x - (n) * 8);		// 名前の場所を指定
				text.setLayoutY(y + 18);

				imagePane.getChildren().add(text);
				entityTextList.add(text);

				// プレーンのサイズを変更
				if (x + 20 >= imagePane.getPrefWidth()) {
					imagePane.setPrefWidth(x + 40);
				}
				if (y + 30 >= imagePane.getPrefHeight()) {
					imagePane.setPrefHeight(y + 40);
				}
			}
		}

		for (int i = 0; i < simulationFactory.getCrossList().size(); i++) {		// 交差点のイメージを貼り付け
			double x = simulationFactory.getCrossList().elementAt(i).getPositionList().elementAt(0).getX();
			double y = simulationFactory.getCrossList().elementAt(i).getPositionList().elementAt(0).getY();

			ImageView imageView = new ImageView();
			imageView.setImage(new Image("image/1000.png"));
			imageView.setX(x - 20);
			imageView.setY(y - 20);

			imageView.setUserData(i);

			imagePane.getChildren().add(imageView);
			crossImageList.add(imageView);

			// プレーンのサイズを変更
			if (x + 20 >= imagePane.getPrefWidth()) {
				imagePane.setPrefWidth(x + 40);
			}
			if (y + 30 >= imagePane.getPrefHeight()) {
				imagePane.setPrefHeight(y + 40);
			}
		}

		updateEntityList();		// 選択肢を最新化する
	}

	/**
	 * Any remaining combo selection means an entity slot is still unplaced, so the graph fails
	 * before the factory's check is asked.
	 */
	public boolean checkGraph() {
		if (!entitySelectComboBox.getSelectionModel().isEmpty()) {
			return false;
		}
		return simulationFactory.checkGraph();
	}
	
	/**
	 * setText on a bound property throws, so any binding on the time label is dropped before the
	 * start time is shown.
	 */
	public void updateStartTime() {
		timeLabel.textProperty().unbind();
		timeLabel.setText(simulationFactory.getStartTime().toString());
	}
	
	/**
	 * Appends as is, without adding a line break.
	 */
	public void addTextArea(String text) {
		progressTextArea.appendText(text);
	}

	public void setPatientList(int totalPatientNumber) {
		patientImageList.setSize(totalPatientNumber);
		for (int i = 0; i < totalPatientNumber; i++) {
			patientImageList.add(null);
		}
	}

	/**
	 * Creates a patient icon, with the image chosen by reservation, parked at (-20,-20) until it
	 * is moved; null userData and id mark it as not queued at any entity.
	 */
	public void drawPatient(int ID, boolean isReserved) {		// パティエント画像を貼り付け
		ImageView imageView = new ImageView();
		if (!isReserved) {
			imageView.setImage(new Image("image/3001.png"));
		} else {
			imageView.setImage(new Image("image/3002.png"));
		}
		imageView.setX(-20);
		imageView.setY(-20);

		patientImageList.set(ID, imageView);
		imageView.setUserData(null);
		imageView.setId(null);

		imagePane.getChildren().add(imageView);
	}

	/**
	 * Puts the icon 10 pixels up-left of the entity centre, then moves every waiting patient at
	 * the same element 22 pixels right; a centre of (200,100) gives (190,90).
	 */
	public void drawPatient(int ID, int entity, int entityNum, int currentElement, Vector<Patient> waitingPatientList) {		// 要素の位置にパティエント画像を移動

		ImageView imageView = patientImageList.elementAt(ID);
		double x = simulationFactory.getEntityList().elementAt(entity).getPositionList().elementAt(entityNum).getX() - 10;
		double y = simulationFactory.getEntityList().elementAt(entity).getPositionList().elementAt(entityNum).getY() - 10;

		imageView.setX(x);
		imageView.setY(y);

		imageView.setUserData(null);
		imageView.setId(null);

		for (int i = 0; i < waitingPatientList.size(); i++) {
			Patient p = waitingPatientList.elementAt(i);
			if (p.getCurrentElement() == currentElement) {
				imageView = patientImageList.elementAt(p.getID());
				imageView.setX(imageView.getX() + 22);
			}
		}
	}

	/**
	 * Places the icon by linear interpolation between the two ends; from (0,0) to (100,50) a ratio
	 * of 0.25 gives (25,12.5).
	 */
	public void drawPatient(int ID, int left, int leftNum, int right, int rightNum, double ratio) {		// パティエント画像をアニメーションで動かす

		ImageView imageView = patientImageList.elementAt(ID);

		double x1, y1;
		if (leftNum >= 0) {
			x1 = simulationFactory.getEntityList().elementAt(left).getPositionList().elementAt(leftNum).getX();
			y1 = simulationFactory.getEntityList().elementAt(left).getPositionList().elementAt(leftNum).getY();
		} else {
			x1 = simulationFactory.getCrossList().elementAt(left).getPositionList().elementAt(0).getX();
			y1 = simulationFactory.getCrossList().elementAt(left).getPositionList().elementAt(0).getY();
		}

		double x2, y2;
		if (rightNum >= 0) {
			x2 = simulationFactory.getEntityList().elementAt(right).getPositionList().elementAt(rightNum).getX();
			y2 = simulationFactory.getEntityList().elementAt(right).getPositionList().elementAt(rightNum).getY();
		} else {
			x2 = simulationFactory.getCrossList().elementAt(right).getPositionList().elementAt(0).getX();
			y2 = simulationFactory.getCrossList().elementAt(right).getPositionList().elementAt(0).getY();
		}

		double x, y;
		x = x1 + (ratio * (x2 - x1));
		y = y1 + (ratio * (y2 - y1));

		imageView.setX(x);
		imageView.setY(y);

	}

	/**
	 * Lines up the icon under the entity, 22 pixels left per queue index; with centre (200,100)
	 * and index 2 it lands at (136,120).
	 */
	public void drawPatient(int ID, int entity, int entityNum, int nonReservedIndex, boolean isReserved, int reservedIndex) {		// 要素の下側にパティエント画像を並べる

		ImageView imageView = patientImageList.elementAt(ID);

		double x = 0, y = 0;
		if (!isReserved) {
			x = simulationFactory.getEntityList().elementAt(entity).getPositionList().elementAt(entityNum).getX() - 20 - 22 * nonReservedIndex;
			y = simulationFactory.getEntityList().elementAt(entity).getPositionList().elementAt(entityNum).getY() + 20;
		} else {
			x = simulationFactory.getEntityList().elementAt(entity).getPositionList().elementAt(entityNum).getX() - 20 - 22 * reservedIndex;
			y = simulationFactory.getEntityList().elementAt(entity).getPositionList().elementAt(entityNum).getY() + 20;
			// A reserved arrival shifts every non-reserved icon queued at the same entity slot 22
			// pixels left.
			for (int i = 0; i < patientImageList.size(); i++) {
				if (patientImageList.elementAt(i) != null) {
					ImageView img = patientImageList.elementAt(i);
					int e = -1;
					int eNum = -1;
					boolean eIsReserved = true;
					if (img.getUserData() != null) {
						e = (Integer) img.getUserData();
					}
					if (img.getId() != null) {
						// The id's first character marks reserved or not, and the rest is the slot
						// number; userData holds the entity index.
						eNum = Integer.parseInt(img.getId().substring(1));
						if (img.getId().substring(0, 1).compareTo("R") == 0) {
							eIsReserved = true;
						} else {
							eIsReserved = false;
						}
					}

					if (e == entity && eNum == entityNum && eIsReserved == false) {
						img.setX(img.getX() - 22);
					}
				}
			}
		}

		// Tags and the final position are set after the loop, so any shift applied to this icon in
		// the loop is overwritten.
		imageView.setUserData(entity);
		if (isReserved) {
			imageView.setId("R" + Integer.toString(entityNum));
		} else {
			imageView.setId("N" + Integer.toString(entityNum));
		}

		imageView.setX(x);
		imageView.setY(y);
	}

	/**
	 * Removes the icon from the pane and clears its slot so later scans see no icon for this ID.
	 */
	public void delPatient(int ID) {		// パティエント画像を消去
		ImageView image = patientImageList.elementAt(ID);
		imagePane.getChildren().remove(image);
		patientImageList.set(ID, null);
	}
}
