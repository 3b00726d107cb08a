/*
 * Fills a results dialog for a finished simulation run: three time labels, then four tabs of
 * charts and tables covering patients overall, all entities side by side, one chosen entity, and
 * processes. The owner loads the FXML, passes the stage with setStage and the three result objects
 * with setResultData, and then calls init once. initialize does nothing, so no control holds data
 * before that call. init hands off to paired graph and table builders, each reading one stored
 * result object plus name lists from the shared SimulationFactory singleton. Each graph builder
 * creates its chart in code, adds it to a pane, and wires checkboxes, radio buttons or choice
 * boxes whose handlers capture the chart, its series and the data vectors as effectively final
 * locals, so later clicks edit the same chart in place.
 */
package symeren.dialog;

import common.CommonMethod;

import elements.EntityResult;
import elements.PatientResult;
import elements.ProcessResult;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import symeren.MainFrameController;

import simulation.Simulation;
import simulation.SimulationFactory;

public class TotalResultDialogController implements Initializable {

    /**
     * Window that hosts this dialog; totalResultClose closes it, so setStage must run before the
     * close button is pressed.
     */
    private Stage stage;
    /**
     * Singleton shared with the rest of the program. init and the builders read the run's start
     * and end times, the current simulation, the entity name list and the process list from it, so
     * these must describe the same run as the stored result objects.
     */
    private SimulationFactory simulationFactory = SimulationFactory.getInstance();
    private Simulation currentSimulation = null;
    private MainFrameController mainFrameController;
    private ExperimentDialogController experimentDialogController;
    private CommonMethod commonMethod = new CommonMethod();

    private boolean experimentMode = true;
    /**
     * Result objects supplied by setResultData. Every builder dereferences them, so they must be
     * set before init. patientResult also supplies the time categories that the single-entity
     * graph reuses.
     */
    private PatientResult patientResult;
    private EntityResult entityResult;
    private ProcessResult processResult;

    /**
     * The controls below are injected by FXMLLoader from fx:id attributes that match these field
     * names; renaming a field without changing the FXML leaves it null, and init then fails when
     * it touches it.
     */
    @FXML
    Button totalResultCloseButton;

    @FXML
    Label startTimeLabel;

    @FXML
    Label endTimeLabel;

    @FXML
    Label finishedTimeLabel;

    @FXML
    AnchorPane patientGraphPane;

    @FXML
    Label totalPatientNumberLabel1;

    @FXML
    Label nonReservedPatientNumberLabel1;

    @FXML
    Label reservedPatientNumberLabel1;

    @FXML
    CheckBox arrivedTotalPatientCheckBox;

    @FXML
    CheckBox arrivedNonReservedPatientCheckBox;

    @FXML
    CheckBox arrivedReservedPatientCheckBox;

    @FXML
    CheckBox finishedTotalPatientCheckBox;

    @FXML
    CheckBox finishedNonReservedPatientCheckBox;

    @FXML
    CheckBox finishedReservedPatientCheckBox;

    @FXML
    CheckBox remainTotalPatientCheckBox;

    @FXML
    CheckBox remainNonReservedPatientCheckBox;

    @FXML
    CheckBox remainReservedPatientCheckBox;

    @FXML
    Label totalPatientNumberLabel2;

    @FXML
    Label nonReservedPatientNumberLabel2;

    @FXML
    Label reservedPatientNumberLabel2;

    /**
     * Tables and columns use raw types, so the PropertyValueFactory calls below can bind whatever
     * row class each result object returns without generic checks.
     */
    @FXML
    TableView patientTableView;

    @FXML
    TableColumn patientStartTimeColumn;

    @FXML
    TableColumn patientEndTimeColumn;

    @FXML
    TableColumn arrivedTotalPatientColumn;

    @FXML
    TableColumn arrivedNonReservedPatientColumn;

    @FXML
    TableColumn arrivedReservedPatientColumn;

    @FXML
    TableColumn finishedTotalPatienColumn;

    @FXML
    TableColumn finishedNonReservedPatientColumn;

    @FXML
    TableColumn finishedReservedPatientColumn;

    @FXML
    TableColumn remainTotalPatientColumn;

    @FXML
    TableColumn remainNonReservedPatientColumn;

    @FXML
    TableColumn remainReservedPatientColumn;

    @FXML
    AnchorPane entityTotalGraphPane;

    @FXML
    RadioButton entityTotalServiceTimeRadioButton;

    @FXML
    RadioButton entityTotalPatientNumberRadioButton;

    @FXML
    RadioButton entityTotalAverageTimeRadioButton;

    @FXML
    RadioButton entityTotalAverageWaitingLengthRadioButton;

    @FXML
    RadioButton entityTotalUtilityRadioButton;

    @FXML
    CheckBox entityTotalAverageServiceTimeCheckBox;

    @FXML
    CheckBox entityTotalAverageWaitingTimeCheckBox;

    @FXML
    TableView entityTotalTableView;

    @FXML
    TableColumn entityTotalNameColumn;

    @FXML
    TableColumn entityTotalServiceTimeColumn;

    @FXML
    TableColumn entityTotalPatientNumberColumn;

    @FXML
    TableColumn entityTotalAverageServiceTimeColumn;

    @FXML
    TableColumn entityTotalAverageWaitingTimeColumn;

    @FXML
    TableColumn entityTotalAverageWaitingLengthColumn;

    @FXML
    TableColumn entityTotalUtilityColumn;

    @FXML
    AnchorPane entityGraphPane;

    @FXML
    Label entityAverageWaitingTimeLabel1;

    @FXML
    Label entityServiceTimeLabel1;

    @FXML
    Label entityAverageServiceTimeLabel1;

    @FXML
    Label entityAverageWaitingLengthLabel1;

    @FXML
    Label entityUtilityLabel1;

    @FXML
    ChoiceBox entityGraphChoiceBox;

    @FXML
    TableView entityTableView;

    @FXML
    TableColumn entityStartTimeColumn;

    @FXML
    TableColumn entityEndTimeColumn;

    @FXML
    TableColumn entityTotalColumn;

    @FXML
    TableColumn entityNonReservedColumn;

    @FXML
    TableColumn entityReservedColumn;

    @FXML
    Label entityAverageWaitingTimeLabel2;

    @FXML
    Label entityServiceTimeLabel2;

    @FXML
    Label entityAverageServiceTimeLabel2;

    @FXML
    Label entityAverageWaitingLengthLabel2;

    @FXML
    Label entityUtilityLabel2;

    @FXML
    ChoiceBox entityTableChoiceBox;

    @FXML
    CheckBox entityTotalPatientCheckBox;

    @FXML
    CheckBox entityNonReservedPatientCheckBox;

    @FXML
    CheckBox entityReservedPatientCheckBox;

    @FXML
    AnchorPane processGraphPane;

    @FXML
    CheckBox processTotalTimeCheckBox;

    @FXML
    CheckBox processWaitingTimeCheckBox;

    @FXML
    CheckBox processMovingTimeCheckBox;

    @FXML
    CheckBox processServiceTimeCheckBox;

    @FXML
    TableView processTableView;

    @FXML
    TableColumn processNameColumn;

    @FXML
    TableColumn processPatientNumberColumn;

    @FXML
    TableColumn processTotalTimeColumn;

    @FXML
    TableColumn processWaitingTimeColumn;

    @FXML
    TableColumn processMovingTimeColumn;

    @FXML
    TableColumn processServiceTimeColumn;


    /**
     * Action handler for the close button, bound from the FXML; it closes the stage given to
     * setStage.
     */
    @FXML
    private void totalResultClose(ActionEvent event) {
        stage.close();
    }

    /**
     * Runs while the FXML is being loaded, before the owner can call setResultData. It therefore
     * leaves every control empty, and all filling is done in init.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
    
    /**
     * Call once, after setStage and setResultData. Each graph builder adds a new chart to its pane
     * and each choice box gets another listener, so a second call would stack a second chart on
     * every pane and run two listeners per selection.
     */
    public void init() {
        // Start and end times come from the factory, while the finished time comes from the
        // current simulation's own clock. Each is shown through toString, so none of them may be
        // null.
        startTimeLabel.setText(simulationFactory.getStartTime().toString());
        endTimeLabel.setText(simulationFactory.getEndTime().toString());
        finishedTimeLabel.setText(simulationFactory.getCurrentSimulation().getSimulationTime().toString());
        
        // The builders do not depend on each other; the order only decides which tab is filled
        // first. Each graph builder is followed by the table builder that reads the same result
        // object.
        setPatientGraph();
        setPatientTable();
        
        setTotalEntityGraph();
        setTotalEntityTable();
        
        setEntityGraph();
        setEntityTable();
        
        setProcessGraph();
        setProcessTable();
    }
    
    //환자
    public void setPatientGraph() {
        // The summary counts on the graph tab end with a bare space, while the copies filled by
        // setPatientTable end with the counter word 명.
        totalPatientNumberLabel1.setText(commonMethod.DoubleToString(patientResult.getTotalPatientNumber(), 5) + " ");
        nonReservedPatientNumberLabel1.setText(commonMethod.DoubleToString(patientResult.getNonReservedPatientNumber(), 5) + " ");
        reservedPatientNumberLabel1.setText(commonMethod.DoubleToString(patientResult.getReservedPatientNumber(), 5) + " ");
        
        
        // A category x axis turns each time point into a text category taken from the interval end
        // time, so points are spaced evenly whatever the real gap between times.
        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();
        final LineChart<String, Number> patientLineChart
                = new LineChart<String, Number>(xAxis, yAxis);

        // The chart is built here rather than in the FXML, and it is placed at fixed layout values
        // inside the anchor pane.
        patientGraphPane.getChildren().add(patientLineChart);
        
        patientLineChart.setLayoutX(25);
        patientLineChart.setLayoutY(55);
        patientLineChart.setPrefWidth(700);
        patientLineChart.setPrefHeight(650);
        
        xAxis.setLabel("Time");
        yAxis.setLabel("Patient");
        
        // Series names, in the same order as the columns of each graph data row: 0 to 2 arrived, 3
        // to 5 departed, 6 to 8 still in hospital, each group ordered as total, non-reserved,
        // reserved.
        Vector<String> nameList = new Vector<>();
        nameList.add("Total Arrived");
        nameList.add("Non-resv Arrived");
        nameList.add("Reserved Arrived");
        nameList.add("Total Departed");
        nameList.add("Non-resv Departed");
        nameList.add("Reserved Departed");
        nameList.add("Total in Hospital");
        nameList.add("Non-resv in Hospital");
        nameList.add("Reserved in Hospital");
        
        Vector<String> xList = new Vector<>();
        // The bound is inclusive because getMaxIndex is the last valid row, so a maxIndex of 3
        // gives four categories; getEndTime must hold at least that many elements.
        for (int j = 0; j <= patientResult.getMaxIndex(); j++) {
            xList.add(patientResult.getEndTime().elementAt(j).toString());
        }
        // Row j holds the nine counts for time point j; the loop below reads column i of it for
        // series i, so every row needs at least nine entries.
        Vector<Vector<Number>> xyData = patientResult.getGraphData();
        // Keeps every series built here, so the checkbox handlers can add or remove the very same
        // series object instead of rebuilding it.
        Vector<XYChart.Series<String, Number>> patientData = new Vector<>();
        
        // Builds one series per name by pairing category j with row j, column i, and puts all nine
        // series on the chart at once.
        for (int i = 0; i < 9; i++) {
            XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
            series.setName(nameList.elementAt(i));
            Vector<XYChart.Data<String, Number>> d = new Vector<>();
            for (int j = 0; j <= patientResult.getMaxIndex(); j++) { 
                d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(i)));
            }
            series.setData(FXCollections.observableArrayList(d));
            patientData.add(series);
            patientLineChart.getData().add(patientData.elementAt(i));
        }
        
        // Each of the nine checkboxes controls the stored series with its own index. Unticking
        // removes that series object from the chart; ticking appends it to the end of the chart's
        // data list, so the legend order can change after toggling.
        arrivedTotalPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (arrivedTotalPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(0));
                else patientLineChart.getData().remove(patientData.elementAt(0));
            }
        });
        
        // Index 1: non-reserved arrivals.
        arrivedNonReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (arrivedNonReservedPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(1));
                else patientLineChart.getData().remove(patientData.elementAt(1));
            }
        });
        
        // Index 2: reserved arrivals.
        arrivedReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (arrivedReservedPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(2));
                else patientLineChart.getData().remove(patientData.elementAt(2));
            }
        });
        
        // The departed group starts here at index 3.
        finishedTotalPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (finishedTotalPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(3));
                else patientLineChart.getData().remove(patientData.elementAt(3));
            }
        });
        
        finishedNonReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (finishedNonReservedPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(4));
                else patientLineChart.getData().remove(patientData.elementAt(4));
            }
        });
        
        finishedReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (finishedReservedPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(5));
                else patientLineChart.getData().remove(patientData.elementAt(5));
            }
        });
        
        // The in-hospital group starts here at index 6.
        remainTotalPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (remainTotalPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(6));
                else patientLineChart.getData().remove(patientData.elementAt(6));
            }
        });
        
        remainNonReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (remainNonReservedPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(7));
                else patientLineChart.getData().remove(patientData.elementAt(7));
            }
        });
        
        remainReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (remainReservedPatientCheckBox.isSelected()) patientLineChart.getData().add(patientData.elementAt(8));
                else patientLineChart.getData().remove(patientData.elementAt(8));
            }
        });
    }
    
    /**
     * Fills the patient table tab: three summary labels and one row per time interval from
     * getTableData.
     */
    public void setPatientTable() {
        totalPatientNumberLabel2.setText(commonMethod.DoubleToString(patientResult.getTotalPatientNumber(), 5) + " 명");
        nonReservedPatientNumberLabel2.setText(commonMethod.DoubleToString(patientResult.getNonReservedPatientNumber(), 5) + " 명");
        reservedPatientNumberLabel2.setText(commonMethod.DoubleToString(patientResult.getReservedPatientNumber(), 5) + " 명");
        
        // PropertyValueFactory looks up a pStartTimeProperty method on each row object by
        // reflection, then falls back to a getPStartTime getter; a misspelled name leaves the
        // column blank instead of failing at compile time.
        patientStartTimeColumn.setCellValueFactory(new PropertyValueFactory("pStartTime"));
        patientEndTimeColumn.setCellValueFactory(new PropertyValueFactory("pEndTime"));
        arrivedTotalPatientColumn.setCellValueFactory(new PropertyValueFactory("pArrivedTotalPatient"));
        arrivedNonReservedPatientColumn.setCellValueFactory(new PropertyValueFactory("pArrivedNonReservedPatient"));
        arrivedReservedPatientColumn.setCellValueFactory(new PropertyValueFactory("pArrivedReservedPatient"));
        finishedTotalPatienColumn.setCellValueFactory(new PropertyValueFactory("pFinishedTotalPatient"));
        finishedNonReservedPatientColumn.setCellValueFactory(new PropertyValueFactory("pFinishedNonReservedPatient"));
        finishedReservedPatientColumn.setCellValueFactory(new PropertyValueFactory("pFinishedReservedPatient"));
        remainTotalPatientColumn.setCellValueFactory(new PropertyValueFactory("pRemainTotalPatient"));
        remainNonReservedPatientColumn.setCellValueFactory(new PropertyValueFactory("pRemainNonReservedPatient"));
        remainReservedPatientColumn.setCellValueFactory(new PropertyValueFactory("pRemainReservedPatient"));
        
        // observableArrayList copies the rows into a new list, so later changes to the collection
        // behind getTableData do not reach the table.
        patientTableView.setItems(FXCollections.observableArrayList(patientResult.getTableData()));
    }
    
    /**
     * Builds the bar chart comparing all entities. The radio buttons choose the measure, and under
     * the average-time choice two checkboxes show or hide its two series.
     */
    public void setTotalEntityGraph() {
        
        // Number of bars per series. Graph data rows and entity names are both read by this index,
        // so both must hold at least this many entries and list the entities in the same order.
        int entitySize = entityResult.getEntitySize();
        
        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();
        final BarChart<String, Number> entityTotalBarChart
                = new BarChart<String, Number>(xAxis, yAxis);

        entityTotalGraphPane.getChildren().add(entityTotalBarChart);
        
        entityTotalBarChart.setLayoutX(25);
        entityTotalBarChart.setLayoutY(55);
        entityTotalBarChart.setPrefWidth(700);
        entityTotalBarChart.setPrefHeight(650);
        
        xAxis.setLabel("Entity Name");
        
        // Columns of each entity row, as the handlers below read them: 0 total service time, 1
        // patient count, 2 average service time, 3 average waiting time, 4 average queue length, 5
        // utility.
        Vector<String> xList = simulationFactory.getEntityNameList();
        Vector<Vector<Number>> xyData = entityResult.getGraphData();
        
        // Starts on the total service time view. The two average-time checkboxes only apply to the
        // average view, so they are disabled here and again by every other radio handler.
        entityTotalServiceTimeRadioButton.setSelected(true);
        entityTotalAverageServiceTimeCheckBox.setDisable(true);
        entityTotalAverageWaitingTimeCheckBox.setDisable(true);
        yAxis.setLabel("Second");
        entityTotalBarChart.getData().clear();
        
        XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
        series.setName("Total Service Time");
        Vector<XYChart.Data<String, Number>> d = new Vector<>();
        for (int j = 0; j < entitySize; j++) { 
            d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(0).doubleValue()));
        }
        series.setData(FXCollections.observableArrayList(d));
        entityTotalBarChart.getData().add(series);
        
        // Repeats the initial view so that returning to this radio button rebuilds a fresh series
        // from column 0 after another view has cleared the chart.
        entityTotalServiceTimeRadioButton.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                entityTotalAverageServiceTimeCheckBox.setDisable(true);
                entityTotalAverageWaitingTimeCheckBox.setDisable(true);
                yAxis.setLabel("Second");
                entityTotalBarChart.getData().clear();

                XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                series.setName("Total Service Time");
                Vector<XYChart.Data<String, Number>> d = new Vector<>();
                for (int j = 0; j < entitySize; j++) { 
                    d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(0).doubleValue()));
                }
                series.setData(FXCollections.observableArrayList(d));
                entityTotalBarChart.getData().add(series);
            }
        });
        
        // The patient count view reads column 1 and relabels the y axis in persons.
        entityTotalPatientNumberRadioButton.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                entityTotalAverageServiceTimeCheckBox.setDisable(true);
                entityTotalAverageWaitingTimeCheckBox.setDisable(true);
                yAxis.setLabel("Persons");
                entityTotalBarChart.getData().clear();

                XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                series.setName("Patient");
                Vector<XYChart.Data<String, Number>> d = new Vector<>();
                for (int j = 0; j < entitySize; j++) { 
                    d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(1).doubleValue()));
                }
                series.setData(FXCollections.observableArrayList(d));
                entityTotalBarChart.getData().add(series);
            }
        });
        
        // Enables and ticks both checkboxes, then shows service time at index 0 and waiting time
        // at index 1; the checkbox handlers depend on this position order. setSelected fires no
        // action event, so ticking here adds no extra series.
        entityTotalAverageTimeRadioButton.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                entityTotalAverageServiceTimeCheckBox.setDisable(false);
                entityTotalAverageWaitingTimeCheckBox.setDisable(false);
                entityTotalAverageServiceTimeCheckBox.setSelected(true);
                entityTotalAverageWaitingTimeCheckBox.setSelected(true);
                yAxis.setLabel("Second");
                entityTotalBarChart.getData().clear();

                XYChart.Series<String, Number> series1 = new XYChart.Series<String, Number>();
                XYChart.Series<String, Number> series2 = new XYChart.Series<String, Number>();
                series1.setName("Average Service Time");
                series2.setName("Average Waiting Time");
                Vector<XYChart.Data<String, Number>> d1 = new Vector<>();
                Vector<XYChart.Data<String, Number>> d2 = new Vector<>();
                for (int j = 0; j < entitySize; j++) { 
                    d1.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(2).doubleValue()));
                    d2.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(3).doubleValue()));
                }
                series1.setData(FXCollections.observableArrayList(d1));
                series2.setData(FXCollections.observableArrayList(d2));
                entityTotalBarChart.getData().addAll(series1, series2);
            }
        });
        
        
        // Re-ticking builds a fresh series from column 2 and inserts it at index 0, ahead of
        // waiting time. Unticking removes whatever is at index 0, which is service time while it
        // is shown.
        entityTotalAverageServiceTimeCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (entityTotalAverageServiceTimeCheckBox.isSelected()) {
                    XYChart.Series<String, Number> series1 = new XYChart.Series<String, Number>();
                    series1.setName("Average Service Time");
                    Vector<XYChart.Data<String, Number>> d1 = new Vector<>();
                    for (int j = 0; j < entitySize; j++) { 
                        d1.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(2).doubleValue()));
                    }
                    series1.setData(FXCollections.observableArrayList(d1));
                    entityTotalBarChart.getData().add(0, series1);
                }
                else entityTotalBarChart.getData().remove(0);
            }
        });
        
        // Re-ticking appends a fresh column 3 series after service time, or alone when service time
        // is hidden. On untick, a two-series chart
        // drops index 1, and a one-series chart drops index 0, because service time is already
        // gone. Example: with both shown, unticking service leaves waiting alone at index 0;
        // unticking waiting then finds size 1 and removes index 0.
        entityTotalAverageWaitingTimeCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (entityTotalAverageWaitingTimeCheckBox.isSelected()) {
                    XYChart.Series<String, Number> series2 = new XYChart.Series<String, Number>();
                    series2.setName("Average Waiting Time");
                    Vector<XYChart.Data<String, Number>> d2 = new Vector<>();
                    for (int j = 0; j < entitySize; j++) { 
                        d2.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(3).doubleValue()));
                    }
                    series2.setData(FXCollections.observableArrayList(d2));
                    entityTotalBarChart.getData().add(series2);
                }
                else if (entityTotalBarChart.getData().size() == 2) entityTotalBarChart.getData().remove(1);
                else if (entityTotalBarChart.getData().size() == 1) entityTotalBarChart.getData().remove(0);
            }
        });
        
        // Average queue length reads column 4 and shares the persons axis label with the patient
        // count view.
        entityTotalAverageWaitingLengthRadioButton.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                entityTotalAverageServiceTimeCheckBox.setDisable(true);
                entityTotalAverageWaitingTimeCheckBox.setDisable(true);
                yAxis.setLabel("Persons");
                entityTotalBarChart.getData().clear();

                XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                series.setName("Average Queue Length");
                Vector<XYChart.Data<String, Number>> d = new Vector<>();
                for (int j = 0; j < entitySize; j++) { 
                    d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(4).doubleValue()));
                }
                series.setData(FXCollections.observableArrayList(d));
                entityTotalBarChart.getData().add(series);
            }
        });
        
        // Utility reads column 5 and sets an empty y axis label.
        entityTotalUtilityRadioButton.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                entityTotalAverageServiceTimeCheckBox.setDisable(true);
                entityTotalAverageWaitingTimeCheckBox.setDisable(true);
                yAxis.setLabel("");
                entityTotalBarChart.getData().clear();

                XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                series.setName("Utitliy");
                Vector<XYChart.Data<String, Number>> d = new Vector<>();
                for (int j = 0; j < entitySize; j++) { 
                    d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(5).doubleValue()));
                }
                series.setData(FXCollections.observableArrayList(d));
                entityTotalBarChart.getData().add(series);
            }
        });
    }
    
    /**
     * Binds the all-entities table through typed factories whose row type is
     * EntityResult.EntityTotalResultData. The service time name is spelled pEntityTotalServieTime
     * because it must match the pEntityTotalServieTimeProperty method that setEntityGraph also
     * calls.
     */
    public void setTotalEntityTable() {
        entityTotalNameColumn.setCellValueFactory(new PropertyValueFactory<EntityResult.EntityTotalResultData, String>("pEntityTotalName"));
        entityTotalServiceTimeColumn.setCellValueFactory(new PropertyValueFactory<EntityResult.EntityTotalResultData, String>("pEntityTotalServieTime"));
        entityTotalPatientNumberColumn.setCellValueFactory(new PropertyValueFactory<EntityResult.EntityTotalResultData, String>("pEntityTotalPatientNumber"));
        entityTotalAverageServiceTimeColumn.setCellValueFactory(new PropertyValueFactory<EntityResult.EntityTotalResultData, String>("pEntityTotalAverageServiceTime"));
        entityTotalAverageWaitingTimeColumn.setCellValueFactory(new PropertyValueFactory<EntityResult.EntityTotalResultData, String>("pEntityTotalAverageWaitingTime"));
        entityTotalAverageWaitingLengthColumn.setCellValueFactory(new PropertyValueFactory<EntityResult.EntityTotalResultData, String>("pEntityTotalAverageWaitingLength"));
        entityTotalUtilityColumn.setCellValueFactory(new PropertyValueFactory<EntityResult.EntityTotalResultData, String>("pEntityTotalUtility"));
        
        // The rows are copied into a new observable list, one row per entity, as getTableData
        // returns them.
        entityTotalTableView.setItems(FXCollections.observableArrayList(entityResult.getTableData()));
    }
    
    /**
     * Builds the single-entity tab: five summary labels and a line chart of finished patient
     * counts over time for the entity chosen in the choice box, starting with entity 0.
     */
    public void setEntityGraph() {
        
        // Label data has one row per entity, in the same order as the factory's entity name list,
        // so a choice box index picks the matching row.
        Vector<EntityResult.EntityTotalResultData> data = entityResult.getLabelData();
        
        entityAverageWaitingTimeLabel1.setText(data.elementAt(0).pEntityTotalAverageWaitingTimeProperty().getValue());
        entityServiceTimeLabel1.setText(data.elementAt(0).pEntityTotalServieTimeProperty().getValue());
        entityAverageServiceTimeLabel1.setText(data.elementAt(0).pEntityTotalAverageServiceTimeProperty().getValue());
        entityAverageWaitingLengthLabel1.setText(data.elementAt(0).pEntityTotalAverageWaitingLengthProperty().getValue());
        entityUtilityLabel1.setText(data.elementAt(0).pEntityTotalUtilityProperty().getValue());
        
        // observableList wraps the factory's vector instead of copying it, so the choice box lists
        // exactly the names the factory holds.
        entityGraphChoiceBox.setItems(FXCollections.observableList(simulationFactory.getEntityNameList()));

        // The first entity is selected before the listener below is attached, so this selection
        // fires nothing and entity 0 is drawn directly by the code that follows.
        entityGraphChoiceBox.getSelectionModel().selectFirst();
        
        // All three series start on the chart, so the checkboxes start ticked to match.
        entityTotalPatientCheckBox.setSelected(true);
        entityNonReservedPatientCheckBox.setSelected(true);
        entityReservedPatientCheckBox.setSelected(true);
        
        
        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();
        final LineChart<String, Number> entityLineChart
                = new LineChart<String, Number>(xAxis, yAxis);

        entityGraphPane.getChildren().add(entityLineChart);
        
        entityLineChart.setLayoutX(25);
        entityLineChart.setLayoutY(55);
        entityLineChart.setPrefWidth(700);
        entityLineChart.setPrefHeight(650);
        
        xAxis.setLabel("시각");
        yAxis.setLabel("환자수");
        
        Vector<String> nameList = new Vector<>();
        nameList.add("환자 합계");
        nameList.add("비예약 환자");
        nameList.add("예약 환자");
        
        // Time categories come from the overall patient result, so every entity shares one x axis.
        // An entity's own maxIndex must not exceed patientResult's, because each point looks up
        // its category here by the same index.
        Vector<String> xList = new Vector<>();
        for (int j = 0; j <= patientResult.getMaxIndex(); j++) {
            xList.add(patientResult.getEndTime().elementAt(j).toString());
        }
        // Columns 3, 4 and 5 of each row hold the total, non-reserved and reserved counts, read
        // below as i + 3.
        Vector<Vector<Number>> xyData = entityResult.getGraphData(0);
        Vector<XYChart.Series<String, Number>> entityData = new Vector<>();
        
        for (int i = 0; i < 3; i++) {
            XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
            series.setName(nameList.elementAt(i));
            // Each entity has its own PatientResult, whose maxIndex bounds the loop inclusively; a
            // maxIndex of 5 gives six points.
            int maxIndex = entityResult.getEntityPatientResult().elementAt(0).getMaxIndex();
            Vector<XYChart.Data<String, Number>> d = new Vector<>();
            for (int j = 0; j <= maxIndex; j++) { 
                d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(i + 3)));
            }
            series.setData(FXCollections.observableArrayList(d));
            entityData.add(series);
            entityLineChart.getData().add(entityData.elementAt(i));
        }
        
        // The handlers read entityData when clicked, not when wired, so they always act on the
        // series of the entity chosen at that moment.
        entityTotalPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (entityTotalPatientCheckBox.isSelected()) entityLineChart.getData().add(entityData.elementAt(0));
                else entityLineChart.getData().remove(entityData.elementAt(0));
            }
        });
        
        entityNonReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (entityNonReservedPatientCheckBox.isSelected()) entityLineChart.getData().add(entityData.elementAt(1));
                else entityLineChart.getData().remove(entityData.elementAt(1));
            }
        });
        
        entityReservedPatientCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (entityReservedPatientCheckBox.isSelected()) entityLineChart.getData().add(entityData.elementAt(2));
                else entityLineChart.getData().remove(entityData.elementAt(2));
            }
        });
        
        // On a new entity this ticks all three checkboxes, refreshes the labels, empties the chart
        // and refills entityData in place. Refilling the same vector rather than creating a new
        // one is what keeps the checkbox handlers above pointing at the new series.
        entityGraphChoiceBox.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov, Number oldIndex, Number newIndex) {
                // setSelected fires no action event. Ticking here only brings the boxes in line
                // with the three series that are re-added below.
                entityTotalPatientCheckBox.setSelected(true);
                entityNonReservedPatientCheckBox.setSelected(true);
                entityReservedPatientCheckBox.setSelected(true);
                
                int index = newIndex.intValue();
                entityAverageWaitingTimeLabel1.setText(data.elementAt(index).pEntityTotalAverageWaitingTimeProperty().getValue());
                entityServiceTimeLabel1.setText(data.elementAt(index).pEntityTotalServieTimeProperty().getValue());
                entityAverageServiceTimeLabel1.setText(data.elementAt(index).pEntityTotalAverageServiceTimeProperty().getValue());
                entityAverageWaitingLengthLabel1.setText(data.elementAt(index).pEntityTotalAverageWaitingLengthProperty().getValue());
                entityUtilityLabel1.setText(data.elementAt(index).pEntityTotalUtilityProperty().getValue());
                
                // Clears every series now on the chart. Series hidden by unticked boxes are not on
                // it, and the stored copies are discarded by removeAllElements just after.
                entityLineChart.getData().remove(0, entityLineChart.getData().size());
                Vector<Vector<Number>> xyData = entityResult.getGraphData(index);
                entityData.removeAllElements();
                
                for (int i = 0; i < 3; i++) {
                    XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                    series.setName(nameList.elementAt(i));
                    int maxIndex = entityResult.getEntityPatientResult().elementAt(index).getMaxIndex();
                    Vector<XYChart.Data<String, Number>> d = new Vector<>();
                    for (int j = 0; j <= maxIndex; j++) { 
                        d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(i + 3)));
                    }
                    series.setData(FXCollections.observableArrayList(d));
                    entityData.add(series);
                    entityLineChart.getData().add(entityData.elementAt(i));
                }
            }
        });
    }
    
    /**
     * Fills the single-entity table tab. Its choice box is separate from the one on the graph tab,
     * so the two tabs can show different entities.
     */
    public void setEntityTable() {
        
        Vector<EntityResult.EntityTotalResultData> data = entityResult.getLabelData();
        
        entityAverageWaitingTimeLabel2.setText(data.elementAt(0).pEntityTotalAverageWaitingTimeProperty().getValue());
        entityServiceTimeLabel2.setText(data.elementAt(0).pEntityTotalServieTimeProperty().getValue());
        entityAverageServiceTimeLabel2.setText(data.elementAt(0).pEntityTotalAverageServiceTimeProperty().getValue());
        entityAverageWaitingLengthLabel2.setText(data.elementAt(0).pEntityTotalAverageWaitingLengthProperty().getValue());
        entityUtilityLabel2.setText(data.elementAt(0).pEntityTotalUtilityProperty().getValue());
        
        entityTableChoiceBox.setItems(FXCollections.observableList(simulationFactory.getEntityNameList()));
        
        entityTableChoiceBox.getSelectionModel().selectFirst();
        
        // Reuses the interval and finished-count property names of the patient table rows, so the
        // rows from getTableData(index) must expose these same property methods.
        entityStartTimeColumn.setCellValueFactory(new PropertyValueFactory("pStartTime"));
        entityEndTimeColumn.setCellValueFactory(new PropertyValueFactory("pEndTime"));
        entityTotalColumn.setCellValueFactory(new PropertyValueFactory("pFinishedTotalPatient"));
        entityNonReservedColumn.setCellValueFactory(new PropertyValueFactory("pFinishedNonReservedPatient"));
        entityReservedColumn.setCellValueFactory(new PropertyValueFactory("pFinishedReservedPatient"));
        
        // As on the graph tab, entity 0 is loaded directly because selectFirst ran before the
        // listener existed.
        entityTableView.setItems(FXCollections.observableList(entityResult.getTableData(0)));

        // Refreshes the five labels from the chosen entity's label row and swaps in a new wrapped
        // list of that entity's table rows.
        entityTableChoiceBox.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number> ov, Number oldIndex, Number newIndex) {
                int index = newIndex.intValue();
                entityAverageWaitingTimeLabel2.setText(data.elementAt(index).pEntityTotalAverageWaitingTimeProperty().getValue());
                entityServiceTimeLabel2.setText(data.elementAt(index).pEntityTotalServieTimeProperty().getValue());
                entityAverageServiceTimeLabel2.setText(data.elementAt(index).pEntityTotalAverageServiceTimeProperty().getValue());
                entityAverageWaitingLengthLabel2.setText(data.elementAt(index).pEntityTotalAverageWaitingLengthProperty().getValue());
                entityUtilityLabel2.setText(data.elementAt(index).pEntityTotalUtilityProperty().getValue());
                entityTableView.setItems(FXCollections.observableList(entityResult.getTableData(newIndex.intValue())));
            }
        });
    }
    
    /**
     * Builds the process bar chart with four series, one per average time, across every process in
     * the factory's process list.
     */
    public void setProcessGraph() {
        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();
        final BarChart<String, Number> processBarChart
                = new BarChart<String, Number>(xAxis, yAxis);

        processGraphPane.getChildren().add(processBarChart);;
        
        processBarChart.setLayoutX(25);
        processBarChart.setLayoutY(55);
        processBarChart.setPrefWidth(700);
        processBarChart.setPrefHeight(650);
        
        xAxis.setLabel("프로세스 타입");
        yAxis.setLabel("초");
        
        // Series names in column order: 0 average time spent, 1 average waiting time, 2 average
        // moving time, 3 average treatment time.
        Vector<String> nameList = new Vector<>();
        nameList.add("평균 머무른 시간");
        nameList.add("평균 대기 시간");
        nameList.add("평균 이동 시간");
        nameList.add("평균 진료 시간");
        
        Vector<String> xList = new Vector<>();
        // Row j of the graph data must describe process j.
        for (int j = 0; j < simulationFactory.getProcessList().size(); j++) {
            xList.add(simulationFactory.getProcessList().elementAt(j).getName());
        }
        Vector<Vector<Number>> xyData = processResult.getGraphData();
        Vector<XYChart.Series<String, Number>> processData = new Vector<>();
        
        // All four series start on the chart at positions 0 to 3, equal to their column numbers.
        for (int i = 0; i < 4; i++) {
            XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
            series.setName(nameList.elementAt(i));
            Vector<XYChart.Data<String, Number>> d = new Vector<>();
            for (int j = 0; j < simulationFactory.getProcessList().size(); j++) {
                d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(i).doubleValue()));
            }
            series.setData(FXCollections.observableArrayList(d));
            processData.add(series);
            processBarChart.getData().add(processData.elementAt(i));
        }
        
        // Each handler rebuilds a fresh series on re-tick and inserts it after the shown series of
        // lower columns, and on untick removes it from that same position. Example: with all four
        // shown, unticking waiting removes index 1 and leaves total, moving, service; re-ticking
        // inserts a new waiting series back at index 1.
        processTotalTimeCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (processTotalTimeCheckBox.isSelected()) {
                    XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                    series.setName(nameList.elementAt(0));
                    Vector<XYChart.Data<String, Number>> d = new Vector<>();
                    for (int j = 0; j < simulationFactory.getProcessList().size(); j++) {
                        d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(0).doubleValue()));
                    }
                    series.setData(FXCollections.observableArrayList(d));
                    processBarChart.getData().add(0, series);
                }
                else processBarChart.getData().remove(0);
            }
        });
        
        // Waiting time: column 1, after total time when it is shown.
        processWaitingTimeCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                int position = processTotalTimeCheckBox.isSelected() ? 1 : 0;
                if (processWaitingTimeCheckBox.isSelected()) {
                    XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                    series.setName(nameList.elementAt(1));
                    Vector<XYChart.Data<String, Number>> d = new Vector<>();
                    for (int j = 0; j < simulationFactory.getProcessList().size(); j++) {
                        d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(1).doubleValue()));
                    }
                    series.setData(FXCollections.observableArrayList(d));
                    processBarChart.getData().add(position, series);
                }
                else processBarChart.getData().remove(position);
            }
        });
        
        // Moving time: column 2, after the shown total and waiting times.
        processMovingTimeCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                int position = (processTotalTimeCheckBox.isSelected() ? 1 : 0) + (processWaitingTimeCheckBox.isSelected() ? 1 : 0);
                if (processMovingTimeCheckBox.isSelected()) {
                    XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                    series.setName(nameList.elementAt(2));
                    Vector<XYChart.Data<String, Number>> d = new Vector<>();
                    for (int j = 0; j < simulationFactory.getProcessList().size(); j++) {
                        d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(2).doubleValue()));
                    }
                    series.setData(FXCollections.observableArrayList(d));
                    processBarChart.getData().add(position, series);
                }
                else processBarChart.getData().remove(position);
            }
        });
        
        // Treatment time: column 3, always the last series.
        processServiceTimeCheckBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
            public void handle(ActionEvent t) {
                if (processServiceTimeCheckBox.isSelected()) {
                    XYChart.Series<String, Number> series = new XYChart.Series<String, Number>();
                    series.setName(nameList.elementAt(3));
                    Vector<XYChart.Data<String, Number>> d = new Vector<>();
                    for (int j = 0; j < simulationFactory.getProcessList().size(); j++) {
                        d.add(new XYChart.Data(xList.elementAt(j), xyData.elementAt(j).elementAt(3).doubleValue()));
                    }
                    series.setData(FXCollections.observableArrayList(d));
                    processBarChart.getData().add(series);
                }
                else processBarChart.getData().remove(processBarChart.getData().size() - 1);
            }
        });
    }
    
    /**
     * Binds the process table. The order of these calls does not matter, because each call only
     * sets the factory of one column.
     */
    public void setProcessTable() {
        processNameColumn.setCellValueFactory(new PropertyValueFactory("pProcessName"));
        processPatientNumberColumn.setCellValueFactory(new PropertyValueFactory("pProcessPatientNumber"));
        processTotalTimeColumn.setCellValueFactory(new PropertyValueFactory("pProcessTotalTime"));
        processServiceTimeColumn.setCellValueFactory(new PropertyValueFactory("pProcessServiceTime"));
        processWaitingTimeColumn.setCellValueFactory(new PropertyValueFactory("pProcessWaitingTime"));
        processMovingTimeColumn.setCellValueFactory(new PropertyValueFactory("pProcessMovingTime"));
        
        // One row per process, copied into a new observable list.
        processTableView.setItems(FXCollections.observableArrayList(processResult.getTableData()));
    }
    
     /**
      * Takes the dialog's own stage; totalResultClose calls close on it.
      */
     public void setStage(Stage _stage) {
        stage = _stage;
    }
    
     public void setOwnerController(MainFrameController c) {
         mainFrameController = c;
     }
     
     /**
      * Package-private overload for the experiment dialog; Java picks between the two overloads by
      * the argument's static type.
      */
     void setOwnerController(ExperimentDialogController c) {
         experimentDialogController = c;
     }
     
     /**
      * Stores the three result objects by reference. This must run before init, which reads all
      * three, and a null here makes the builders that read it fail.
      */
     public void setResultData(PatientResult patientResult, EntityResult entityResult, ProcessResult processResult) {
         this.patientResult = patientResult;
         this.entityResult = entityResult;
         this.processResult = processResult;
     }
     
     public void setExperimentMode(boolean flag) {
         experimentMode = flag;
     }
    
}
