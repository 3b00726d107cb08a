/*
 * Drives the modal dialog that creates or edits one Entity of the simulation: its name, instance
 * count, process type, icon, time distributions and per-instance efficiencies. After loading,
 * setStage, setOwnerController and setSelectedEntity must be called; setSelectedEntity takes -1
 * for a new entity or an index into the factory's entity list, and for an index it works directly
 * on the stored Entity object. Child dialogs for the icon, efficiencies and time distributions are
 * opened with this controller as their owner, and the public getter and update methods are there
 * for them to read and refresh the entity being edited. On OK the input is validated, the
 * efficiency list is sized to the instance count, and the entity is added to or replaced in the
 * factory list before the owning InfoEditDialogController refreshes its table.
 */
package symeren.dialog;

import common.CommonMethod;
import common.Const;
import common.ErrorMessage;
import common.TimeDistribution;
import common.YNDialog;

import elements.Entity;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;

import simulation.SimulationFactory;

public class EntityEditDialogController implements Initializable {

    private Stage stage;
    
    /**
     * Shared singleton that holds the entity and process lists read and changed here.
     */
    private SimulationFactory simulationFactory = SimulationFactory.getInstance();
    /**
     * Owner dialog set through setOwnerController; it must be set before OK is pressed, because
     * both branches of entityEditOk call it to refresh the entity table.
     */
    private InfoEditDialogController infoEditDialogController;

    /**
     * Negative means a new entity is being created; otherwise it is the index of the edited entity
     * in the factory's entity list.
     */
    private int selectedEntity;
    /**
     * Starts as a fresh Entity for the create case; setSelectedEntity replaces it with the list's
     * own object, so for an existing entity, changes such as deleting a time distribution land on
     * the stored entity at once.
     */
    private Entity tempEntity = new Entity();

    @FXML
    private TextField entityNameTextField;
    @FXML
    private TextField entityNumberTextField;
    @FXML
    private ChoiceBox processTypeChoiceBox;
    @FXML
    private ImageView entityIconImageView;
    
    @FXML
    private Button entityEditOkButton;
    @FXML
    private Button entityEditCancelButton;

    @FXML
    private Button timeDistCreateButton;
    @FXML
    private Button timeDistEditButton;
    @FXML
    private Button timeDistDeleteButton;
    @FXML
    private Button efficiencyEditButton;
    @FXML
    private Button entityIconSelectButton;

    @FXML
    private TableView timeDistributionTable;
    @FXML
    private TableColumn timeDistributionNameColumn;
    @FXML
    private TableColumn timeDistributionTypeColumn;
    @FXML
    private TableColumn timeDistributionParameter1Column;
    @FXML
    private TableColumn timeDistributionParameter2Column;
    @FXML
    private TableColumn timeDistributionParameter3Column;

    @FXML
    private void entityEditOk(ActionEvent event) {
        try {
            // Blank name, a count of zero or less, and an empty time-distribution list all show
            // the same message; a non-numeric count throws NumberFormatException, which the outer
            // catch turns into that message too.
            if (CommonMethod.isBlankInString(entityNameTextField.getText()))
                new ErrorMessage(2);
            else if (Integer.parseInt(entityNumberTextField.getText()) <= 0)
                new ErrorMessage(2);
            else if (tempEntity.getTimeDistributionList().isEmpty())
                new ErrorMessage(2);
            else {
                boolean flag = true;
                int n = Integer.parseInt(entityNumberTextField.getText());

                // Shrinking an existing entity's count drops its highest-numbered instances, so
                // each dropped instance must be unplaced (both coordinates -1); e.g. going from 4
                // to 2 checks instances 2 and 3.
                if (selectedEntity >= 0 && n < simulationFactory.getEntityList().elementAt(selectedEntity).getNum()) {
                    for (int i = n; i < simulationFactory.getEntityList().elementAt(selectedEntity).getNum(); i++) {
                        if (simulationFactory.getEntityList().elementAt(selectedEntity).getPositionList().elementAt(i).getX() > -1 ||    // a coordinate above -1 means this instance is still placed
                                simulationFactory.getEntityList().elementAt(selectedEntity).getPositionList().elementAt(i).getY() > -1) {
                            flag = false;
                        }
                    }
                }

                if (flag) {
                    tempEntity.setEntityName(entityNameTextField.getText());
                    tempEntity.setEntityNumber(Integer.parseInt(entityNumberTextField.getText()));
                    tempEntity.setEntityProcessType(Const.PROCESS_TYPE.SELECTION);

                    // Choice index 0 maps to FIFO; any other index, including -1 for no selection,
                    // maps to SELECTION.
                    if (processTypeChoiceBox.getSelectionModel().getSelectedIndex() == 0)
                        tempEntity.setEntityProcessType(Const.PROCESS_TYPE.FIFO);
                    else
                        tempEntity.setEntityProcessType(Const.PROCESS_TYPE.SELECTION);

                    // Resizes the efficiency list to exactly n entries: with n=3 and m=5 two
                    // entries are cut from the end, with n=5 and m=3 two entries of 100.0 are
                    // appended.
                    int m = tempEntity.getEfficiencyList().size();
                    if (n < m) {
                        for (int i = 0; i < m - n; i++)
                            tempEntity.getEfficiencyList().remove(n);
                    } else if (n > m) {
                        for (int i = 0; i < n - m; i++)
                            tempEntity.getEfficiencyList().add(100.0);
                    }

                    // A new entity is appended; an edited one is written back at its index, and
                    // the main frame is also told to refresh its drawn entities.
                    if (selectedEntity < 0) {
                        simulationFactory.getEntityList().add(tempEntity);
                        infoEditDialogController.updateEntityTable();
                        stage.close();
                    } else {
                        simulationFactory.getEntityList().set(selectedEntity, tempEntity);
                        infoEditDialogController.updateEntityTable();
                        infoEditDialogController.getMainFrameController().updateEntity();
                        stage.close();
                    }
                } else {
                    new ErrorMessage(15);
                }
            }
        } catch(Exception e) {
            new ErrorMessage(2);
        }
    }

    @FXML
    private void entityEditCancel(ActionEvent event) {
        // Closes without storing the typed fields; changes already made on tempEntity through
        // child dialogs or deletions stay on it.
        stage.close();
    }

    @FXML
    private void efficiencyEdit(ActionEvent event) {
        try {
            // Uses the count as currently typed, not the saved one, so the efficiency dialog
            // matches what OK would store.
            int n = Integer.parseInt(entityNumberTextField.getText());
            if (n > 0) {
                FXMLLoader fxmlLoader = new FXMLLoader();
                Stage newStage = new Stage();

                try {
                    Parent root;
                    root = (Parent) fxmlLoader.load(getClass().getResource("EfficiencyEditDialog.fxml").openStream());

                    EfficiencyEditDialogController efficiencyEditDialogController = (EfficiencyEditDialogController) fxmlLoader.getController();
                    efficiencyEditDialogController.setStage(newStage);

                    Scene scene = new Scene(root);
                    newStage.setScene(scene);
                    newStage.centerOnScreen();

                    newStage.setTitle("Efficiency");
                    efficiencyEditDialogController.setOwnerController(this);

                    // A new entity gets a fresh list of n entries at 100.0; an existing one passes
                    // its current list, whose size follows the saved count until OK resizes it.
                    if (selectedEntity < 0) {
                        Vector<Double> efficiencyList = new Vector<Double>();
                        for (int i = 0; i < n; i++)
                            efficiencyList.add(100.0);
                        efficiencyEditDialogController.setEfficiencyData(efficiencyList);
                    } else
                        efficiencyEditDialogController.setEfficiencyData(tempEntity.getEfficiencyList());
                    // Owner and modality are set before show, as JavaFX requires; the
                    // application-modal window blocks this dialog until it closes.
                    newStage.initOwner(stage);
                    newStage.initModality(Modality.APPLICATION_MODAL);
                    newStage.setResizable(false);
                    newStage.show();
                } catch (IOException ex) {
                    System.out.println("Error");
                }
            } else {
                new ErrorMessage(20);
            }
        } catch (Exception e) {
            new ErrorMessage(20);
        }
    }

    @FXML
    private void entityIconSelect(ActionEvent event) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        Stage newStage = new Stage();
        
        try {
            Parent root = (Parent) fxmlLoader.load(getClass().getResource("EnitityIconSelectDialog.fxml").openStream());
        
            EnitityIconSelectDialogController enitityIconSelectDialogController = (EnitityIconSelectDialogController) fxmlLoader.getController();
            enitityIconSelectDialogController.setStage(newStage);

            Scene scene = new Scene(root);
            newStage.setScene(scene);
            newStage.centerOnScreen();

            newStage.setTitle("Entity Image");
            enitityIconSelectDialogController.setOwnerController(this);
            // Preselects the entity's current image number in the icon chooser.
            enitityIconSelectDialogController.setSelectedIcon(tempEntity.getImageNumber());
            newStage.initOwner(stage);
            newStage.initModality(Modality.APPLICATION_MODAL);
            newStage.setResizable(false);
            newStage.show();
        } catch (IOException ex) {
            System.out.println("Error");
        }
    }

    @FXML
    private void timeDistCreate(ActionEvent event) {
        FXMLLoader fxmlLoader = new FXMLLoader();
        Stage newStage = new Stage();
        
        try {
            Parent root = (Parent) fxmlLoader.load(getClass().getResource("TimeDistributionEditDialog.fxml").openStream());
        
            TimeDistributionEditDialogController timeDistributionEditDialogController = (TimeDistributionEditDialogController) fxmlLoader.getController();
            timeDistributionEditDialogController.setStage(newStage);

            Scene scene = new Scene(root);
            newStage.setScene(scene);
            newStage.centerOnScreen();

            newStage.setTitle("Time Distribution Add");
            // Index -1 tells the time-distribution dialog to add a new entry rather than edit one.
            timeDistributionEditDialogController.setSelectedTimeDistribution(-1);
            timeDistributionEditDialogController.setOwnerController(this);

            newStage.initOwner(stage);
            newStage.initModality(Modality.APPLICATION_MODAL);
            newStage.setResizable(false);
            newStage.show();
        } catch (IOException ex) {
            System.out.println("Error");
        }
    }

    @FXML
    private void timeDistEdit(ActionEvent event) {
        // The selected row is looked up in the entity's list, since a sorted table shows another
        // order; it is -1 when no row is selected, which leads to the error branch.
        int row = tempEntity.getTimeDistributionList().indexOf(timeDistributionTable.getSelectionModel().getSelectedItem());

        if (row >= 0) {
            FXMLLoader fxmlLoader = new FXMLLoader();
            Stage newStage = new Stage();
        
            try {
                Parent root = (Parent) fxmlLoader.load(getClass().getResource("TimeDistributionEditDialog.fxml").openStream());

                TimeDistributionEditDialogController timeDistributionEditDialogController = (TimeDistributionEditDialogController) fxmlLoader.getController();
                timeDistributionEditDialogController.setStage(newStage);

                Scene scene = new Scene(root);
                newStage.setScene(scene);
                newStage.centerOnScreen();

                newStage.setTitle("Time Distribution Edit");
                timeDistributionEditDialogController.setOwnerController(this);
                timeDistributionEditDialogController.setSelectedTimeDistribution(row);

                newStage.initOwner(stage);
                newStage.initModality(Modality.APPLICATION_MODAL);
                newStage.setResizable(false);
                newStage.show();
            } catch (IOException ex) {
                System.out.println("Error");
            }
        } else {
            new ErrorMessage(5);
        }
    }

    @FXML
    private void timeDistDelete(ActionEvent event)  {
        int row = tempEntity.getTimeDistributionList().indexOf(timeDistributionTable.getSelectionModel().getSelectedItem());

        if (row < 0)
            new ErrorMessage(3);
        else {
            boolean flag = YNDialog.askYN(2);
            if (flag) {
                boolean flag2 = true;
                // Each process keeps parallel lists of entity indices and time-distribution
                // indices; the deletion is blocked if any pair equals (selectedEntity, row), e.g.
                // a process with entity list [1] and distribution list [0] blocks deleting row 0
                // of entity 1.
                int n = simulationFactory.getProcessList().size();

                for (int i = 0; i < n; i++) {
                    elements.Process p = simulationFactory.getProcessList().elementAt(i);

                    for (int j = 0; j < p.getEntityList().size(); j++)
                        if (selectedEntity == (int)(p.getEntityList().elementAt(j)) &&
                                row == (int)(p.getEntityTimeDistributionList().elementAt(j)))
                            flag2 = false;
                }

                if (flag2) {
                    // Removes the distribution from the entity and rebuilds the table, since the
                    // table holds a copy of the list.
                    tempEntity.delTimeDistribution(row);
                    // Later distributions move down one place, so the process steps on them
                    // follow.
                    for (int i = 0; i < n; i++) {
                        elements.Process p = simulationFactory.getProcessList().elementAt(i);

                        for (int j = 0; j < p.getEntityList().size(); j++)
                            if (selectedEntity == (int)(p.getEntityList().elementAt(j)) &&
                                    row < (int)(p.getEntityTimeDistributionList().elementAt(j)))
                                p.getEntityTimeDistributionList().set(j, p.getEntityTimeDistributionList().elementAt(j) - 1);
                    }
                    updateTimeDistributionTable();
                } else {
                    new ErrorMessage(17);
                }
            }
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory looks up each named property on TimeDistribution by its property
        // method or getter, so these strings must match those accessors exactly.
        timeDistributionNameColumn.setCellValueFactory(new PropertyValueFactory<TimeDistribution, String>("pTimeDistName"));
        timeDistributionTypeColumn.setCellValueFactory(new PropertyValueFactory<TimeDistribution, String>("pTimeDistType"));
        timeDistributionParameter1Column.setCellValueFactory(new PropertyValueFactory<TimeDistribution, Double>("pParameter1"));
        timeDistributionParameter2Column.setCellValueFactory(new PropertyValueFactory<TimeDistribution, Double>("pParameter2"));
        timeDistributionParameter3Column.setCellValueFactory(new PropertyValueFactory<TimeDistribution, Double>("pParameter3"));

        // Runs during FXML loading, before setSelectedEntity, so the table first shows the
        // placeholder entity's list and is rebuilt once the selection is known.
        updateTimeDistributionTable();
    }

    public void setStage(Stage _stage) {
        this.stage = _stage;
    }

    public void setSelectedEntity(int row) {
        selectedEntity = row;

        if (selectedEntity < 0) {
            processTypeChoiceBox.getSelectionModel().select(0);
            // A new entity starts with the icon image at "image/-1.png".
            entityIconImageView.setImage(new Image("image/-1.png"));
        } else {
            tempEntity = simulationFactory.getEntityList().elementAt(selectedEntity);
            entityNameTextField.setText(tempEntity.getName());
            entityNumberTextField.setText(Integer.toString(tempEntity.getNum()));

            if (tempEntity.getProcessType() == Const.PROCESS_TYPE.FIFO)
                processTypeChoiceBox.getSelectionModel().select(0);
            else
                processTypeChoiceBox.getSelectionModel().select(1);

            // The icon path is built from the image number, e.g. image number 3 gives
            // "image/3.png".
            String src = "image/" + tempEntity.getImageNumber() + ".png";
            entityIconImageView.setImage(new Image(src));
        }
        
        updateTimeDistributionTable();
    }

    public void setOwnerController(InfoEditDialogController c) {
        infoEditDialogController = c;
    }

    public Entity getEditingEntity() {
        return tempEntity;
    }

    public void updateTimeDistributionTable() {
        // Copies the entity's list into a new observable list, so the table only shows later
        // changes to the entity after this method is called again.
        ObservableList<TimeDistribution> data = FXCollections.observableArrayList(tempEntity.getTimeDistributionList());
        timeDistributionTable.setItems(data);
    }

    public void updateEntityIcon() {
        String src = "image/" + tempEntity.getImageNumber() + ".png";
        entityIconImageView.setImage(new Image(src));
    }

    public void setEfficiency(Vector<Double> data) {
        // Replaces the entity's efficiency list with the values returned by the efficiency dialog;
        // OK still resizes it to the instance count.
        tempEntity.setEfficiency(data);
    }
}
