/*
 * Lets the user pick an entity icon from 29 fixed choices, numbered -1 and 0 to 27, each shown as
 * image/N.png beside a radio button. FXML loading injects the views and buttons and then runs
 * initialize, which fills every image view. The opener must then call setStage and
 * setOwnerController, and may call setSelectedIcon to preselect the current number. On OK the
 * first selected button's number is written to the owner's editing entity and the owner redraws
 * its icon; Cancel only closes the stage, leaving the entity untouched.
 */
package symeren.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class EnitityIconSelectDialogController implements Initializable{
	/**
	 * Owner dialog whose editing entity receives the chosen number and whose updateEntityIcon is
	 * called on OK; it is null until setOwnerController runs, so pressing OK before that throws a
	 * NullPointerException.
	 */
	private EntityEditDialogController entityEditDialogController;
	/**
	 * Window closed by both OK and Cancel; set through setStage, and null until then.
	 */
	private Stage stage;
	
	@FXML private Button entityIconSelectOkButton;
	@FXML private Button entityIconSelectCancelButton;
	
	/**
	 * Image views follow one naming rule: the suffix _1 stands for icon -1 and a two-digit suffix
	 * NN for icon NN, so iconImageView05 shows image/5.png.
	 */
	@FXML private ImageView iconImageView_1;
	@FXML private ImageView iconImageView00;
	@FXML private ImageView iconImageView01;
	@FXML private ImageView iconImageView02;
	@FXML private ImageView iconImageView03;
	@FXML private ImageView iconImageView04;
	@FXML private ImageView iconImageView05;
	@FXML private ImageView iconImageView06;
	@FXML private ImageView iconImageView07;
	@FXML private ImageView iconImageView08;
	@FXML private ImageView iconImageView09;
	@FXML private ImageView iconImageView10;
	@FXML private ImageView iconImageView11;
	@FXML private ImageView iconImageView12;
	@FXML private ImageView iconImageView13;
	@FXML private ImageView iconImageView14;
	@FXML private ImageView iconImageView15;
	@FXML private ImageView iconImageView16;
	@FXML private ImageView iconImageView17;
	@FXML private ImageView iconImageView18;
	@FXML private ImageView iconImageView19;
	@FXML private ImageView iconImageView20;
	@FXML private ImageView iconImageView21;
	@FXML private ImageView iconImageView22;
	@FXML private ImageView iconImageView23;
	@FXML private ImageView iconImageView24;
	@FXML private ImageView iconImageView25;
	@FXML private ImageView iconImageView26;
	@FXML private ImageView iconImageView27;
	
	/**
	 * Radio buttons use the same suffix rule as the image views, so iconRadioButton_1 maps to
	 * number -1 and iconRadioButton27 to 27 in both entityIconSelectOk and setSelectedIcon.
	 */
	@FXML private RadioButton iconRadioButton_1;
	@FXML private RadioButton iconRadioButton00;
	@FXML private RadioButton iconRadioButton01;
	@FXML private RadioButton iconRadioButton02;
	@FXML private RadioButton iconRadioButton03;
	@FXML private RadioButton iconRadioButton04;
	@FXML private RadioButton iconRadioButton05;
	@FXML private RadioButton iconRadioButton06;
	@FXML private RadioButton iconRadioButton07;
	@FXML private RadioButton iconRadioButton08;
	@FXML private RadioButton iconRadioButton09;
	@FXML private RadioButton iconRadioButton10;
	@FXML private RadioButton iconRadioButton11;
	@FXML private RadioButton iconRadioButton12;
	@FXML private RadioButton iconRadioButton13;
	@FXML private RadioButton iconRadioButton14;
	@FXML private RadioButton iconRadioButton15;
	@FXML private RadioButton iconRadioButton16;
	@FXML private RadioButton iconRadioButton17;
	@FXML private RadioButton iconRadioButton18;
	@FXML private RadioButton iconRadioButton19;
	@FXML private RadioButton iconRadioButton20;
	@FXML private RadioButton iconRadioButton21;
	@FXML private RadioButton iconRadioButton22;
	@FXML private RadioButton iconRadioButton23;
	@FXML private RadioButton iconRadioButton24;
	@FXML private RadioButton iconRadioButton25;
	@FXML private RadioButton iconRadioButton26;
	@FXML private RadioButton iconRadioButton27;
	
	/**
	 * Handler for the OK button, bound by name from the FXML.
	 */
	@FXML
	private void entityIconSelectOk(ActionEvent event) {
		// Buttons are tested in order -1, 0, 1 up to 27 and only the first selected one counts; if
		// none is selected the entity keeps its old number, yet the icon update and close below
		// still happen.
		if(iconRadioButton_1.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(-1);
		else if(iconRadioButton00.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(0);
		else if(iconRadioButton01.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(1);
		else if(iconRadioButton02.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(2);
		else if(iconRadioButton03.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(3);
		else if(iconRadioButton04.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(4);
		else if(iconRadioButton05.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(5);
		else if(iconRadioButton06.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(6);
		else if(iconRadioButton07.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(7);
		else if(iconRadioButton08.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(8);
		else if(iconRadioButton09.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(9);
		else if(iconRadioButton10.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(10);
		else if(iconRadioButton11.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(11);
		else if(iconRadioButton12.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(12);
		else if(iconRadioButton13.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(13);
		else if(iconRadioButton14.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(14);
		else if(iconRadioButton15.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(15);
		else if(iconRadioButton16.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(16);
		else if(iconRadioButton17.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(17);
		else if(iconRadioButton18.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(18);
		else if(iconRadioButton19.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(19);
		else if(iconRadioButton20.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(20);
		else if(iconRadioButton21.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(21);
		else if(iconRadioButton22.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(22);
		else if(iconRadioButton23.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(23);
		else if(iconRadioButton24.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(24);
		else if(iconRadioButton25.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(25);
		else if(iconRadioButton26.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(26);
		else if(iconRadioButton27.isSelected())
			entityEditDialogController.getEditingEntity().setImageNumber(27);
		
		// The owner refreshes its shown icon from the entity, so this call must stay after the
		// chain above that sets the number; the stage is closed last.
		entityEditDialogController.updateEntityIcon();
		stage.close();
	}
	
	/**
	 * Cancel closes the window without touching the entity or the owner's icon.
	 */
	@FXML
	private void entityIconSelectCancel(ActionEvent event) {
		stage.close();
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Each path has no scheme, so Image resolves it as a classpath resource; a missing file
		// makes the constructor throw IllegalArgumentException, which makes loading the dialog
		// fail.
		iconImageView_1.setImage(new Image("image/-1.png"));
		iconImageView00.setImage(new Image("image/0.png"));
		iconImageView01.setImage(new Image("image/1.png"));
		iconImageView02.setImage(new Image("image/2.png"));
		iconImageView03.setImage(new Image("image/3.png"));
		iconImageView04.setImage(new Image("image/4.png"));
		iconImageView05.setImage(new Image("image/5.png"));
		iconImageView06.setImage(new Image("image/6.png"));
		iconImageView07.setImage(new Image("image/7.png"));
		iconImageView08.setImage(new Image("image/8.png"));
		iconImageView09.setImage(new Image("image/9.png"));
		iconImageView10.setImage(new Image("image/10.png"));
		iconImageView11.setImage(new Image("image/11.png"));
		iconImageView12.setImage(new Image("image/12.png"));
		iconImageView13.setImage(new Image("image/13.png"));
		iconImageView14.setImage(new Image("image/14.png"));
		iconImageView15.setImage(new Image("image/15.png"));
		iconImageView16.setImage(new Image("image/16.png"));
		iconImageView17.setImage(new Image("image/17.png"));
		iconImageView18.setImage(new Image("image/18.png"));
		iconImageView19.setImage(new Image("image/19.png"));
		iconImageView20.setImage(new Image("image/20.png"));
		iconImageView21.setImage(new Image("image/21.png"));
		iconImageView22.setImage(new Image("image/22.png"));
		iconImageView23.setImage(new Image("image/23.png"));
		iconImageView24.setImage(new Image("image/24.png"));
		iconImageView25.setImage(new Image("image/25.png"));
		iconImageView26.setImage(new Image("image/26.png"));
		// Last choice is 27; adding an icon needs a new image view, radio button, matching fx:id
		// in the FXML and a branch in each of the two chains.
		iconImageView27.setImage(new Image("image/27.png"));
	}
	
	/**
	 * Must be called by the opener before OK or Cancel can be pressed, since both close this
	 * stage.
	 */
	public void setStage(Stage _stage) {
		stage = _stage;
	}
	
	/**
	 * Stores the dialog whose entity is edited; required before OK is pressed.
	 */
	public void setOwnerController(EntityEditDialogController c) {
		entityEditDialogController = c;
	}
	
	/**
	 * Preselects the radio button for the given number, for example 12 selects iconRadioButton12,
	 * so pressing OK without a change writes 12 back.
	 */
	public void setSelectedIcon(int imageNumber) {
		// Numbers outside -1 to 27 match no branch and leave the current selection as it is; call
		// only after loading, once the buttons are injected.
		if(imageNumber == -1)
			iconRadioButton_1.setSelected(true);
		else if(imageNumber == 0)
			iconRadioButton00.setSelected(true);
		else if(imageNumber == 1)
			iconRadioButton01.setSelected(true);
		else if(imageNumber == 2)
			iconRadioButton02.setSelected(true);
		else if(imageNumber == 3)
			iconRadioButton03.setSelected(true);
		else if(imageNumber == 4)
			iconRadioButton04.setSelected(true);
		else if(imageNumber == 5)
			iconRadioButton05.setSelected(true);
		else if(imageNumber == 6)
			iconRadioButton06.setSelected(true);
		else if(imageNumber == 7)
			iconRadioButton07.setSelected(true);
		else if(imageNumber == 8)
			iconRadioButton08.setSelected(true);
		else if(imageNumber == 9)
			iconRadioButton09.setSelected(true);
		else if(imageNumber == 10)
			iconRadioButton10.setSelected(true);
		else if(imageNumber == 11)
			iconRadioButton11.setSelected(true);
		else if(imageNumber == 12)
			iconRadioButton12.setSelected(true);
		else if(imageNumber == 13)
			iconRadioButton13.setSelected(true);
		else if(imageNumber == 14)
			iconRadioButton14.setSelected(true);
		else if(imageNumber == 15)
			iconRadioButton15.setSelected(true);
		else if(imageNumber == 16)
			iconRadioButton16.setSelected(true);
		else if(imageNumber == 17)
			iconRadioButton17.setSelected(true);
		else if(imageNumber == 18)
			iconRadioButton18.setSelected(true);
		else if(imageNumber == 19)
			iconRadioButton19.setSelected(true);
		else if(imageNumber == 20)
			iconRadioButton20.setSelected(true);
		else if(imageNumber == 21)
			iconRadioButton21.setSelected(true);
		else if(imageNumber == 22)
			iconRadioButton22.setSelected(true);
		else if(imageNumber == 23)
			iconRadioButton23.setSelected(true);
		else if(imageNumber == 24)
			iconRadioButton24.setSelected(true);
		else if(imageNumber == 25)
			iconRadioButton25.setSelected(true);
		else if(imageNumber == 26)
			iconRadioButton26.setSelected(true);
		else if(imageNumber == 27)
			iconRadioButton27.setSelected(true);
	}
}
