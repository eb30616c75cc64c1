/*
 * Shows a form for a frame delay and an output name, then builds an animated GIF from numbered
 * frame files in the chosen file's directory. On OK, commandAction switches to the main screen in
 * splash mode and starts a worker thread. That thread writes dir + name + ".gif" and adds dir +
 * "1" + ext, dir + "2" + ext and so on until a frame cannot be read. It then hands control back to
 * the previous screen. The static ProgressBar label and total and the main screen's showingSplash
 * flag are the state shared with the display while the thread runs.
 */
package unnamed;

import Main.PPM;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class GifSaveForm extends Form implements CommandListener
{
	
	private Command cancelCommand;
	private Command okCommand;
	private TextField delayField; 
	private TextField pathField;
	/**
	 * Cancel returns here, and the worker casts it to FileBrowser when done, so OK needs a
	 * FileBrowser as the previous screen.
	 */
	private Displayable previous;
	/**
	 * Directory prefix joined to file names with no separator added.
	 */
	private String path;
	/**
	 * Only its extension is used, to name the frames.
	 */
	private String fileName;
	
	public GifSaveForm(Displayable previous, final String filePath, final String fileName)
	{
		super(Main.Strings.values[124]);
		
		this.path = filePath;
		this.fileName = fileName;
		this.previous = previous;
		
		// Defaults to 1000, up to six characters.
		delayField = new TextField(Main.Strings.values[125], "1000", 6, TextField.NUMERIC);
		pathField = new TextField(Main.Strings.values[58], PPM.host.baseName, 60, TextField.ANY);
		
		cancelCommand = new Command(Main.Strings.values[4], Command.BACK, 3);
		okCommand = new Command(Main.Strings.values[5], Command.OK, 1);
		
		append(delayField);
		append(pathField);
        
        addCommand(cancelCommand);
        addCommand(okCommand);
        setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == cancelCommand)
		{
			PPM.display.setCurrent(previous);
		}
		
		// A list selection is handled the same as OK.
		if (command == okCommand || command == List.SELECT_COMMAND)
		{
			PPM.host.mainScreen.showingSplash = true;
			ProgressBar.label = Main.Strings.values[149];
			PPM.display.setCurrent(PPM.host.mainScreen);
			
			new Thread(new Runnable()
			{
				public final void run()
				{
					// An empty delay field gives no delay.
					int delay = delayField.size() == 0 ? 0 : Integer.parseInt(delayField.getString());
					
					String dir = path;
					// The extension keeps its dot: "3.png" gives ".png". fileName must contain a
					// dot.
					String ext = fileName.substring(fileName.lastIndexOf('.'));
					
					String name = pathField.getString();
					
					// Do the saving of the GIF
					
	
					IOException failure = null;
					try 
					{
						FileConnection connection;
						// FileConnection.create throws if the file exists, so an old GIF with that
						// name is removed first.
						if ((connection = (FileConnection) Connector.open("file://" + dir + name + ".gif")).exists())
						{
							connection.delete();
						}
						connection.create();
						
						OutputStream outputStream = connection.openOutputStream();
						
						GifEncoder encoder;	
						(encoder = new GifEncoder()).start(outputStream);
						encoder.setQuality(30); 
						encoder.setDelay(delay);
						encoder.setTransparent(16646397); 
						encoder.setLoop();

						
						ProgressBar.label = Main.Strings.values[149];
						ProgressBar.total = 2;
						ProgressBar.setProgress(0);
			            
			            
						boolean moreFrames = true;
						// Frames start at 1: with files 1 to 3 present, three frames are added and
						// opening 4 ends the loop.
						int i = 1;	
						
						// Add the numbered frames until one can't be opened
						while (moreFrames)
						{
							try
							{
								FileConnection frameFile;
								InputStream frameStream = (frameFile = (FileConnection) Connector.open("file://" + dir + i + ext, Connector.READ)).openInputStream();
								
								ProgressBar.label = String.valueOf(i);
								ProgressBar.setProgress(0);
								
								encoder.addFrame(Image.createImage(frameStream));
								
								
								frameStream.close();
								frameFile.close();
								
								// Lets the decoded frame be reclaimed before the next one is
								// loaded.
								System.gc();
								i++;
							
							}
							catch (Exception e)
							{
								// Any failure on a frame, whether opening or decoding, ends the
								// sequence there; frames already added stay in the GIF.
								e.printStackTrace();
								
								ProgressBar.label = Main.Strings.values[5];
								ProgressBar.setProgress(4);
								
								moreFrames = false;
							}
							
						}
						
						// An encoder that cannot finish is reported through the same path as a
						// failed open.
						if (!encoder.finish())
							throw new IOException("GIF not written");
						
						outputStream.close();
						connection.close();
						
						System.gc();
						
					}
					catch (IOException e)
					{
						// Kept so the alert can be shown after the browser is back on screen.
						failure = e;
						// The frame loop above ends the editor's progress screen; a failure before it must too.
						PPM.host.mainScreen.showingSplash = false;
					}
					
					
					// Drops references once the save is done; the form is not used again after
					// this.
					path = null;
					delayField = null;
					pathField = null;
					
					((FileBrowser) previous).show(true);
					// Set after the browser, so the alert shows over it and then returns to it.
					if (failure != null)
						PPM.display.setCurrent(new Alert("Error", failure.toString(), null, AlertType.ERROR));
				}		
			}).start();
		}
	}
}
