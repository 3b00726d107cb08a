/*
 * Builds a small modal window that asks for an integer "Moving Time" and blocks until the window
 * closes. askLinkLength returns the typed value if OK was pressed. On Cancel, or if the window is
 * closed some other way, it returns the length it was given.
 */
package symeren.dialog;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class LinkLengthDialog {
	
	/**
	 * Set to true only by OK. It stays false on Cancel or when the window is closed, and that
	 * makes askLinkLength fall back to _length.
	 */
	public boolean flag;
	public int length;
	/**
	 * The value passed in, returned whenever OK was not pressed.
	 */
	public int _length;
	
	public  LinkLengthDialog(int length){
		
		this._length = length;
		Stage stage = new Stage();
		Group root = new Group(); /* Create a group instance */
		Scene scene = new Scene(root,350,90);
		
		Button yesButton = new Button();
		Button noButton = new Button();
		
		Label lb = new Label(); /* Create a label instance */
		lb.setText("Moving Time");
		lb.setFont(new Font(15));
		lb.setPrefHeight(20); //label size
		lb.setLayoutX(90);
		lb.setLayoutY(15);
		lb.setTextAlignment(TextAlignment.CENTER);	
		lb.setAlignment(Pos.CENTER);
		root.getChildren().add(lb);
		
		
		TextField txt = new TextField(); /* Create a text field instance */
		// The field starts at the length passed in, so pressing OK without typing keeps it.
		txt.setText(Integer.toString(length));
		txt.setPrefHeight(20);
		txt.setLayoutX(190);
		txt.setLayoutY(15);
		root.getChildren().add(txt);

		yesButton.setText("OK"); /* Set up the OK button */
		yesButton.setFont(new Font(15));
		yesButton.setPrefHeight(20);
		yesButton.setPrefWidth(80);
		yesButton.setLayoutX(80);
		yesButton.setLayoutY(50);
		yesButton.setFocusTraversable(false);
		root.getChildren().add(yesButton);

		noButton.setText("Cancel");
		noButton.setFont(new Font(15));
		noButton.setPrefHeight(20);
		noButton.setPrefWidth(80);
		noButton.setLayoutX(190);
		noButton.setLayoutY(50);
		noButton.setFocusTraversable(false);
		root.getChildren().add(noButton);
		
		stage.setScene(scene);
		stage.centerOnScreen();
		stage.setTitle("Link Edit");
		// No owner is set, so the modality blocks every other window of the application.
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setResizable(false); //prohibit from resizing stage size
		
		
		yesButton.setOnAction( new EventHandler<ActionEvent>() {

			@Override public void handle(ActionEvent event) {	
													
				// The handler reads the local txt and stage, which the anonymous class can capture
				// because they are effectively final. Text that is not a number throws before
				// flag is set, so the window stays open and still falls back to _length.
				LinkLengthDialog.this.length=Integer.parseInt(txt.getText());
				
				flag=true;
				
				stage.close();
				
			}
			
		});
		
		
		noButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override public void handle(ActionEvent event) {
				
				flag=false;
				
				stage.close(); //keep the previous length when "Cancel" is clicked
				
			}
			
		});
		
		// showAndWait blocks until the window closes, so by the time the constructor returns, flag
		// and length hold their final values.
		stage.showAndWait();	
		
	}

	/**
	 * For example, called with 5: if the user types 12 and presses OK, it returns 12; on Cancel it
	 * returns 5.
	 */
	public static int askLinkLength(int length) {

		LinkLengthDialog linkLengthDialog= new LinkLengthDialog(length);
		
		if (linkLengthDialog.flag) {
			
			return linkLengthDialog.length;
			
		}else {
			
			return linkLengthDialog._length;
			
		}
		
	}
	

}
