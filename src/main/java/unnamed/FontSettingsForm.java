/*
 * A form for choosing the font used for text: the system font built from face, size and style
 * choices, or one of the fonts listed in the source choice, plus an editor for the text kept in
 * Config.text. OK writes the chosen indices and font into Config and returns to the main screen;
 * Save stores the text and opens an EffectCanvas when a font object is current; Cancel returns
 * without touching the font. Choosing the bundled "PPF" entry opens a FontSelectCanvas that
 * returns to this form. The choice indices line up with the entries appended in the constructor,
 * and the code maps them to fonts by index and by name.
 */
package unnamed;

import Main.Config;
import Main.PPM;
import Main.Strings;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class FontSettingsForm extends Form implements CommandListener, ItemStateListener {
	private Command cancelCommand;
	private Command okCommand;
	private Command saveCommand;
	private ChoiceGroup fontSourceChoice;
	/**
	 * Starts from Config.text with room for 1024 characters; constraint 0 is TextField.ANY.
	 */
	private TextField nameField = new TextField(Strings.values[30], Config.text, 1024, 0);
	private ChoiceGroup sizeChoice;
	private ChoiceGroup faceChoice;
	private ChoiceGroup styleChoice;

	public FontSettingsForm() {
		super(Strings.values[25]);
		this.cancelCommand = new Command(Strings.values[4], Command.BACK, 3);
		this.okCommand = new Command(Strings.values[5], Command.OK, 1);
		this.saveCommand = new Command(Strings.values[93], Command.SCREEN, 2);
		// Index 0 is always the system font; "PPF" follows only if the bundled resource exists,
		// then each loaded font whose object is non-null, so later indices shift with what is
		// available.
		this.fontSourceChoice = new ChoiceGroup(Strings.values[31], Choice.EXCLUSIVE);
		this.fontSourceChoice.append(Strings.values[34], null);

		if (PPM.host.getClass().getResourceAsStream("/fonts/1.ppf") != null) {
			this.fontSourceChoice.append("PPF", null);
		}

		if (Config.ppfFont != null) {
			this.fontSourceChoice.append(Config.ppfFontName, null);
		}

		if (Config.ttfFont != null) {
			this.fontSourceChoice.append(Config.ttfFontName, null);
		}

		if (Config.bitmapFont != null) {
			this.fontSourceChoice.append(Config.bitmapFontName, null);
		}

		this.fontSourceChoice.setSelectedIndex(Config.fontSourceIndex, true);
		this.faceChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
		this.faceChoice.append(Strings.values[35], null);
		this.faceChoice.append(Strings.values[36], null);
		this.faceChoice.append(Strings.values[37], null);
		this.faceChoice.setSelectedIndex(Config.faceIndex, true);
		this.sizeChoice = new ChoiceGroup(Strings.values[32], Choice.EXCLUSIVE);
		this.sizeChoice.append(Strings.values[38], null);
		this.sizeChoice.append(Strings.values[39], null);
		this.sizeChoice.append(Strings.values[40], null);
		this.sizeChoice.setSelectedIndex(Config.sizeIndex, true);
		this.styleChoice = new ChoiceGroup(Strings.values[33], Choice.EXCLUSIVE);
		this.styleChoice.append(Strings.values[41], null);
		this.styleChoice.append(Strings.values[42], null);
		this.styleChoice.append(Strings.values[43], null);
		this.styleChoice.append(Strings.values[44], null);
		this.styleChoice.setSelectedIndex(Config.styleIndex, true);
		this.append(this.nameField);
		this.append(this.fontSourceChoice);
		this.append(this.styleChoice);
		this.append(this.sizeChoice);
		this.append(this.faceChoice);
		this.addCommand(this.cancelCommand);
		this.addCommand(this.okCommand);
		this.addCommand(this.saveCommand);
		this.setCommandListener(this);
		this.setItemStateListener(this);
	}

	public final void commandAction(Command command, Displayable d) {
		if (command == this.cancelCommand) {
			// Cancel clears the main screen's dragging flag and leaves the font settings as they
			// are.
			PPM.host.mainScreen.dragging = false;
			PPM.display.setCurrent(PPM.host.mainScreen);
			return;
		} else if ((command == this.saveCommand) && (Config.currentFont != null)) {
			Config.text = this.nameField.getString();
			PPM.display.setCurrent(new EffectCanvas(PPM.host.mainScreen));
			return;
		}

		if (command != this.okCommand) {
			return;
		}

		if (this.fontSourceChoice.isSelected(0)) {
			int faceIndex = this.faceChoice.getSelectedIndex();
			Config.faceIndex = faceIndex;
			int face = 0;

			// Face index 0 gives FACE_MONOSPACE (32), 1 gives FACE_PROPORTIONAL (64), and 2 leaves
			// FACE_SYSTEM (0).
			if (faceIndex == 0) {
				face = 32;
			} else if (faceIndex == 1) {
				face = 64;
			}

			int sizeIndex = this.sizeChoice.getSelectedIndex();
			Config.sizeIndex = sizeIndex;
			int size = 0;

			// Size index 0 gives SIZE_SMALL (8), 2 gives SIZE_LARGE (16), and 1 leaves SIZE_MEDIUM
			// (0).
			if (sizeIndex == 0) {
				size = 8;
			} else if (sizeIndex == 2) {
				size = 16;
			}

			int styleIndex = this.styleChoice.getSelectedIndex();
			Config.styleIndex = styleIndex;
			int style = 0;

			if (styleIndex == 1) {
				style = Font.STYLE_BOLD;
			} else if (styleIndex == 2) {
				style = Font.STYLE_ITALIC;
			} else if (styleIndex == 3) {
				style = Font.STYLE_UNDERLINED;
			}

			// Only customFont and the flag change here; currentFont keeps whichever loaded font it
			// held.
			Config.customFont = Font.getFont(face, style, size);
			Config.useSystemFont = true;
		} else {
			String fontName = this.fontSourceChoice.getString(this.fontSourceChoice.getSelectedIndex());

			// Entries are matched by display name in the order ppf, ttf, bitmap, so the first
			// equal name wins; an entry equal to none of them leaves the font unchanged.
			if (fontName.equals(Config.ppfFontName)) {
				Config.currentFont = Config.ppfFont;
				Config.useSystemFont = false;
			} else if (fontName.equals(Config.ttfFontName)) {
				Config.currentFont = Config.ttfFont;
				Config.useSystemFont = false;
			} else if (fontName.equals(Config.bitmapFontName)) {
				Config.currentFont = Config.bitmapFont;
				Config.useSystemFont = false;
			}
		}

		Config.fontSourceIndex = this.fontSourceChoice.getSelectedIndex();
		Config.text = this.nameField.getString();
		PPM.display.setCurrent(PPM.host.mainScreen);
	}

	public final void itemStateChanged(Item item) {
		if (item == this.fontSourceChoice) {
			// Stored as soon as the selection changes, so the new source index persists even if
			// the form is later cancelled.
			Config.fontSourceIndex = this.fontSourceChoice.getSelectedIndex();

			switch (this.fontSourceChoice.getSelectedIndex()) {
				case 0:
					// Rebuilds the form with all five items in constructor order; other selections
					// leave the items as they are.
					this.deleteAll();
					this.append(this.nameField);
					this.append(this.fontSourceChoice);
					this.append(this.styleChoice);
					this.append(this.sizeChoice);
					this.append(this.faceChoice);
					break;

				case 1:
					// Without the bundled resource, index 1 is a loaded font and is only recorded.
					if (!this.fontSourceChoice.getString(1).equals("PPF")) {
						break;
					}
					// The text is stored first, so the font selection screen receives what was
					// typed so far.
					Config.text = this.nameField.getString();
					PPM.display.setCurrent(new FontSelectCanvas(Config.text, this));
					break;
			}
		}
	}
}
