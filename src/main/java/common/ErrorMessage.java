/*
 * Shows a modal JavaFX error window with a one-line message picked by an integer code.
 * Constructing the object opens the window, and callers keep no reference to it. The window closes
 * from its single button.
 */
package common;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ErrorMessage {

	private ErrorMessage() {}

	/**
	 * Must run on the JavaFX application thread, since it creates a Stage. Codes 0 to 20 map to
	 * fixed messages, and any other code shows a generic one. Distribution.load uses 16 and
	 * Time.toString uses 1.
	 */
	public ErrorMessage(int i) {
		final Stage stage = new Stage();

		Group root = new Group();
		final Scene scene = new Scene(root, 400, 90);

		Button button = new Button();
		Label label = new Label();

		if (i == 0) {
			label.setText("test");
		}
		else if (i == 1) {
			label.setText("Input correct time.");
		}
		else if (i == 2) {
			label.setText("Input correct entity information.");
		}
		else if (i == 3) {
			label.setText("Select a entity.");
		}
		else if (i == 4) {
			label.setText("Input corrent time distribution.");
		}
		else if (i == 5) {
			label.setText("Select a time distribution.");
		}
		else if (i == 6) {
			label.setText("Input correct process information.");
		}
		else if (i == 7) {
			label.setText("Select a process.");
		}
		else if (i == 8) {
			label.setText("Input correct patient number.");
		}
		else if (i == 9) {
			label.setText("This entiti is using in process.");
		}
		else if (i == 10) {
			label.setText("Wrong save file.");
		}
		else if (i == 11) {
			label.setText("Wrong entity connection.");
		}
		else if (i == 12) {
			label.setText("It is needed more simulation time to see the result.");
		}
		else if (i == 13) {
			label.setText("Input correct value.");
		}
		else if (i == 14) {
			label.setText("It is needed more simulation time to save the result.");
		}
		else if (i == 15) {
			label.setText("There exist using entity.");
		}
		else if (i == 16) {
			label.setText("Wrong distribution file");
		}
		else if (i == 17) {
			label.setText("There exist using time distribution.");
		}
		else if (i == 18) {
			label.setText("It is not user distribution.");
		}
		else if (i == 19) {
			label.setText("It is used user distribution.");
		}
		else if (i == 20) {
			label.setText("Input correct entity number.");
		}
		else {
			label.setText("Error");
		}
		
		// The label spans the full 400-pixel scene width and centres its text; the 70-pixel button
		// at x = 165 is centred too, since 165 + 35 = 200.
		label.setFont(new Font(15));
		label.setPrefHeight(20);
		label.setPrefWidth(400);
		label.setLayoutX(0);
		label.setLayoutY(15);
		label.setTextAlignment(TextAlignment.CENTER);
		label.setAlignment(Pos.CENTER);
		root.getChildren().add(label);

		button.setText("확인");
		button.setFont(new Font(15));
		// As the cancel button it fires on Escape as well as on a click.
		button.setCancelButton(true);
		button.setPrefHeight(20);
		button.setPrefWidth(70);
		button.setLayoutX(165);
		button.setLayoutY(50);
		button.setFocusTraversable(false);
		root.getChildren().add(button);

		stage.setScene(scene);
		stage.centerOnScreen();
		stage.setTitle("오류");
		// Application-modal blocks input to the program's other windows until this one closes;
		// show returns at once, so the constructor never waits for the user.
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setResizable(false);
		stage.show();

		// Registering after show still works because clicks are handled later on the same thread.
		button.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				stage.close();
			}

		});
	}
}
