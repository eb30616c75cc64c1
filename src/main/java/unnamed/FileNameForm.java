/*
 * A native Form version of the file-name step: a TextField for the name with Save and Back
 * commands, and one listener serving both the form and an overwrite Alert. Saving a name whose
 * file already exists shows the Alert. The Alert's Save creates the file and starts ImageWriter
 * with the name kept from the form, and its Back returns to the form.
 */
package unnamed;

import Main.PPM;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FileNameForm
extends Form
implements CommandListener {

    private Displayable returnScreen;
    private Command saveCommand;
    private Command backCommand;
    private TextField nameField;
    private Alert overwriteAlert;
    /**
     * Holds the name last accepted by the form's Save. The Alert's Save uses this copy and does
     * not reread the field.
     */
    private String fileName = PPM.host.baseName;

    public FileNameForm( Displayable returnScreen ) {
        super( Main.Strings.values[58] );
        // Allows at most 48 characters; constraint 0 is TextField.ANY.
        nameField = new TextField( Main.Strings.values[58], fileName, 48, TextField.ANY );
        backCommand = new Command( Main.Strings.values[4], Command.BACK, 3 );
        saveCommand = new Command( Main.Strings.values[5], Command.OK, 1 );
        this.returnScreen = returnScreen;
        append( nameField );
        addCommand( backCommand );
        addCommand( saveCommand );
        setCommandListener( this );
    }

    public final void commandAction( Command command, Displayable displayable ) {
        // The same two Command objects sit on both the form and the Alert, so the displayable
        // tells the cases apart.
        if ( command == saveCommand && displayable == overwriteAlert ) {
            String extension = getExtension();
            ImageTools.deleteFile( Main.Config.lastDirectory + fileName + extension );
            new ImageWriter( this, fileName, ( byte ) 0 );

            return;
        }

        if ( command == backCommand && displayable == overwriteAlert ) {
            PPM.display.setCurrent( this );

            return;
        }

        if ( command == backCommand && displayable == this ) {
            PPM.display.setCurrent( returnScreen );

            return;
        }

        if ( command == saveCommand && displayable == this ) {
            fileName = nameField.getString();

            // With an empty name, Save does nothing.
            if ( fileName.length() > 0 ) {
                String extension = getExtension();

                // ask before overwriting an existing file
                if ( ImageTools.fileExists( Main.Config.lastDirectory + fileName + extension ) ) {
                    overwriteAlert = new Alert( Main.Strings.values[58], Main.Strings.values[145], null, AlertType.ERROR );
                    overwriteAlert.addCommand( saveCommand );
                    overwriteAlert.addCommand( backCommand );
                    overwriteAlert.setCommandListener( this );
                    // Passing this as the next screen makes the form reappear once the Alert is
                    // dismissed.
                    PPM.display.setCurrent( overwriteAlert, this );

                    return;
                }

                new ImageWriter( this, fileName, ( byte ) 0 );
            }
        }
    }

    /**
     * Maps Main.Config.saveFormat to a file extension; a format outside 0..5 gives an empty
     * string.
     */
    private static String getExtension() {
        String extension = "";

        switch ( Main.Config.saveFormat ) {
            case 0:
                extension = ".jpg";
                break;

            case 1:
                extension = ".bmp";
                break;

            case 2:
                extension = ".png";
                break;

            case 3:
            case 4:
                extension = ".gif";
                break;

            case 5:
                extension = ".ppm";
        }

        return extension;
    }
}
