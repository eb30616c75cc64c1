/*
 * Shows a settings form built from the current Config and Palette values, and on OK copies the
 * entries back. Numeric fields left empty keep their old values. The colour text is read as hex,
 * and parse errors in it are caught. Undo depth and size are held at 1 or more. Saving always
 * creates a new, empty undo history of the chosen depth. Both commands return to the Displayable
 * given to the constructor.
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
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * This class represents the form for specifying
 * the application settings.
 */
public final class SettingsForm extends Form implements CommandListener

{
    // declarations
    private Displayable returnDisplay;
    private Command backCommand;
    private Command okCommand;
    private TextField magnifierField;
    private TextField speedField;
    private TextField limitField;
    private TextField colorField;
    private TextField sizeField;
    private TextField maxItemsField;
    private ChoiceGroup modeGroup;
    private ChoiceGroup optionsGroup;


    /**
     * Constructor.
     * 
     * @param returnTo Displayable to return
     */
    public SettingsForm(Displayable returnTo)
    {
        // The form is built from the current Config and Palette values and shown at once.
        // Nothing is written back until OK.
        super (Strings.values[65] );
        
        returnDisplay = returnTo;
        backCommand = new Command (Strings.values[4], Command.BACK, 3);
        okCommand = new Command (Strings.values[5], Command.OK, 1);
        // A magnifier size with more than two digits starts as "0".
        magnifierField = new TextField
        (Strings.values[60] + ":",
         String.valueOf (Config.magnifierSize).length() > 2 ? "0" : String.valueOf (Config.magnifierSize),
         3,
         TextField.NUMERIC);
        speedField = new TextField
        (Strings.values[61] + ":",
         String.valueOf (Config.speed),
         2,
         TextField.NUMERIC);
        limitField = new TextField
        (Strings.values[62] + ":",
         String.valueOf (Config.undoDepth),
         2,
         TextField.NUMERIC);
        // toHexString writes no leading zeros, so a colour such as 0x0000FF appears as "ff" and
        // not as six digits.
        colorField = new TextField
        (Strings.values[63] + ":",
         Integer.toHexString (Config.colorValue),
         6,
         TextField.ANY);
        sizeField = new TextField
        (Strings.values[122],
         String.valueOf (Config.sizeValue),
         2,
         TextField.NUMERIC);
        maxItemsField = new TextField
        (Strings.values[106] + ":",
         String.valueOf (Config.maxItems),
         3,
         TextField.NUMERIC);
        // Both groups are MULTIPLE, so each entry is a checkbox read on its own by isSelected.
        modeGroup = new ChoiceGroup ("", Choice.MULTIPLE);
        optionsGroup = new ChoiceGroup ("", Choice.MULTIPLE);
        
        // create mode choice group
        modeGroup.append (Strings.values[64], null);
        modeGroup.append (Strings.values[163], null);
        // Checkbox 0 is on exactly when Palette.strokeStyle is 1, and OK writes it back the same way.
        modeGroup.setSelectedIndex (0, Palette.strokeStyle == 1);
        // Checkbox 1 mirrors Config.loopPlayback.
        modeGroup.setSelectedIndex (1, Config.loopPlayback);
        
        // create options choice group
        optionsGroup.append (Strings.values[97], null);
        optionsGroup.append (Strings.values[98], null);
        optionsGroup.append (Strings.values[100], null);
        optionsGroup.append (Strings.values[120], null);
        optionsGroup.append (Strings.values[123], null);
        // Options are set and later read by the same positions 0 to 4: help, grid, border, auto
        // repeat and useOriginal.
        optionsGroup.setSelectedIndex (0, Config.showHelp);
        optionsGroup.setSelectedIndex (1, Config.showGrid);
        optionsGroup.setSelectedIndex (2, Config.showBorder);
        optionsGroup.setSelectedIndex (3, Config.autoRepeat);
        optionsGroup.setSelectedIndex (4, Config.useOriginal);
        
        // add the items to the form
        append (modeGroup);
        append (magnifierField);
        append (speedField);
        append (colorField);
        append (sizeField);
        append (maxItemsField);
        append (optionsGroup);
        // The undo limit field comes last on the form, although it is built before the others.
        append (limitField);
        addCommand (okCommand); 
        addCommand (backCommand);
        setCommandListener (this);
        PPM.display.setCurrent (this);
    }


    /**
     * Handle a command.
     * 
     * @param command command ID
     * @param sender command sender
     */
    public final void commandAction(Command command, Displayable sender)
    {
        if (command == backCommand)
        {
            PPM.display.setCurrent (returnDisplay);
        }
        else if (command == okCommand || command == List.SELECT_COMMAND)
        {
            Palette.strokeStyle = (byte)(modeGroup.isSelected(0) ? 1 : 0);
            Config.loopPlayback = modeGroup.isSelected (1);
            // A numeric field left empty keeps its old value.
            Palette.previewSize = Config.magnifierSize = magnifierField.size() == 0 ? Config.magnifierSize : Integer.parseInt (magnifierField.getString() );
            Config.speed = speedField.size() == 0 ? Config.speed : Integer.parseInt (speedField.getString() );
            
            try
            {
                String colorSt = colorField.getString().trim();
                
                // Six digits are read as RRGGBB, so "ff8000" gives 0xFF8000. Any other length is
                // read as four hex pairs, the first shifted into the top byte. A string shorter
                // than eight digits makes substring throw, and the empty catch below then leaves
                // both colours unchanged.
                if (colorSt.length() == 6)
                {
                    Config.colorValue = Integer.parseInt (colorSt.substring (0, 2), 16) << 16 |
                                            Integer.parseInt (colorSt.substring (2, 4), 16) << 8 |
                                                Integer.parseInt (colorSt.substring (4, 6), 16);
                }
                else
                {
                    Config.colorValue = Integer.parseInt (colorSt.substring (0, 2), 16) << 24 |
                                            Integer.parseInt (colorSt.substring (2, 4), 16) << 16 |
                                                Integer.parseInt (colorSt.substring (4, 6), 16) << 8 |
                                                    Integer.parseInt (colorSt.substring (6, 8), 16);
                }
                // The cursor colour and its custom flag change only when the colour text parsed
                // without error.
                Config.cursorColor = Config.colorValue;
                Config.customCursorColor = true;
            }
            catch (Exception e)
            {}
            
            // Zero or a negative size is raised to 1.
            Config.sizeValue = sizeField.size() == 0 ? Config.sizeValue : Integer.parseInt (sizeField.getString() );
            if (Config.sizeValue <= 0)
            {
                Config.sizeValue = 1;
            }
            
            try
            {
                // This field has no check for an empty value: an empty string fails to parse and
                // sets 999.
                Config.maxItems = Integer.parseInt (maxItemsField.getString() );
            }
            catch (NumberFormatException e)
            {
                Config.maxItems = 999;
            }
            
            Config.showHelp = optionsGroup.isSelected (0);
            Config.showGrid = optionsGroup.isSelected (1);
            Config.showBorder = optionsGroup.isSelected (2);
            Config.autoRepeat = optionsGroup.isSelected (3);
            Config.useOriginal = optionsGroup.isSelected (4);
            Config.undoDepth = limitField.size() == 0 ? Config.undoDepth : Integer.parseInt (limitField.getString() );
            // The limit is kept at 1 or more, as the history needs a slot.
            if (Config.undoDepth <= 0)
            {
                Config.undoDepth = 1;
            }
            // A new history array of the chosen depth with a count of 0 drops all earlier undo
            // steps, even when the depth is unchanged.
            Palette.undoHistory = new PixelBuffer[Config.undoDepth];
            Palette.undoCount = 0;
            PPM.display.setCurrent (returnDisplay);
        }
    }
}
