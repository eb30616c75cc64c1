/*
 * Asks for a folder name and creates the folder under the given path with FileConnection.mkdir. On
 * success the name and a slash are appended to Config.lastDirectory. OK then shows the browser at
 * Config.lastDirectory, while Back shows it unchanged.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class NewFolderForm extends Form implements CommandListener
{
	
	private Command okCommand;
	private Command backCommand;
	private FileBrowser browser;
	private TextField nameField;
	private String path;
	
	public NewFolderForm(String caption, FileBrowser browser, String path)
	{
		super(caption);
		
		this.path = path;
		this.browser = browser;
		
		// Constraint 0 is TextField.ANY.
		nameField = new TextField("", "NewFolder", 60, 0);
		
		okCommand = new Command(Main.Strings.values[5], Command.OK, 1);
		backCommand = new Command(Main.Strings.values[4], Command.BACK, 3);
		
		append(nameField);
        
        addCommand(backCommand);
        addCommand(okCommand);
        setCommandListener(this);
	}
	
	
	
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand) { browser.show(false); return; }
		
		if (command == okCommand || command == List.SELECT_COMMAND)
		{	
			String dir = path;
			String name = nameField.getString();
			
			try 
			{
				FileConnection connection =
						(FileConnection) Connector.open("file://" + dir + name);
				// If mkdir throws, the next line is skipped and the error is dropped, so the
				// browser reopens at the unchanged lastDirectory.
				connection.mkdir();
				// Extends Config.lastDirectory, not path: "/e:/pics/" with "NewFolder" gives
				// "/e:/pics/NewFolder/".
				Main.Config.lastDirectory = Main.Config.lastDirectory + name + "/";
				connection.close();
			}
			catch (IOException e) {}

			path = null;
			nameField = null;
			
			browser.currentPath = Main.Config.lastDirectory;
			browser.show(true);
						
		}
	}

}
