/*
 * Shows a modal yes/no prompt and reports the choice. The constructor builds the window, wires
 * both buttons to set flag and close it, then blocks in showAndWait until the window closes. askYN
 * wraps that sequence and returns flag.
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

public class YNDialog {
	/**
	 * Stays false, its default, if the window closes any way other than the first button, such as
	 * from the title bar.
	 */
	public boolean flag ;
	
	public YNDialog () {
	}
	
	public YNDialog (int messageIndex){
		final Stage stage = new Stage();
		Group root = new Group();
		Scene scene = new Scene(root, 350, 90);
		final Button yesButton = new Button();
		final Button noButton = new Button();
		final Label lb = new Label();
		
		// Indexes 0 to 5 pick fixed texts; any other index shows a fallback text.
		if (messageIndex == 0) {
			lb.setText("test");
		}
		else if (messageIndex == 1) {
			lb.setText("Do you wnato to delte all and to restart?");
		}
		else if ( messageIndex == 2) {
			lb.setText("Do you want to delete");
		}
		else if ( messageIndex == 3) {
			lb.setText("Do you want to delete all?");
		}
		else if ( messageIndex == 4) {
			lb.setText("Do you want to delete all and load file?");
		}
		else if ( messageIndex == 5) {
			lb.setText("");
		}
		else {
			lb.setText("???");
		}
		
		lb.setFont(new Font(15));
		lb.setPrefHeight(20);
		lb.setPrefWidth(350);
		lb.setLayoutX(0);
		lb.setLayoutY(15);
		lb.setTextAlignment(TextAlignment.CENTER);
		lb.setAlignment(Pos.CENTER);		
		root.getChildren().add(lb);
		
		yesButton.setText("확인");
		yesButton.setFont(new Font(15));
		yesButton.setPrefHeight(20);
		yesButton.setPrefWidth(70);
		// In the 350-wide scene the buttons span 90 to 160 and 190 to 260, each 90 from its nearer
		// edge, so the pair sits centered.
		yesButton.setLayoutX(90);
		yesButton.setLayoutY(50);
		yesButton.setFocusTraversable(false);
		root.getChildren().add(yesButton);
		
		noButton.setText("취소");
		noButton.setFont(new Font(15));
		noButton.setPrefHeight(20);
		noButton.setPrefWidth(70);
		noButton.setLayoutX(190);
		noButton.setLayoutY(50);
		noButton.setFocusTraversable(false);
		root.getChildren().add(noButton);
		
		stage.setScene(scene);
		stage.centerOnScreen();
		stage.setTitle("경고");
		// Must be set before the stage is first shown; while the prompt is open it blocks input to
		// the application's other windows.
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setResizable(false);
		
		yesButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle (ActionEvent event) {
				flag = true;
				stage.close();
			}
		});
	
		noButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle (ActionEvent event) {
				flag = false;
				stage.close();
			}
		});
		
		// Blocks the caller until a button closes the stage or the window is closed; JavaFX
		// requires this call on the FX application thread.
		stage.showAndWait();	
	}
	
	public static boolean askYN(int messageIndex) {
		YNDialog ynDialog = new YNDialog(messageIndex);

		return ynDialog.flag;
	}
}
