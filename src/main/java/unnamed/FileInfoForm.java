/*
 * Builds a form titled with the file name that lists the file's full path and formatted size and,
 * for a file whose lowercased name ends in a known image extension, the results of the matching
 * format reader. The readers take an input stream from the same FileConnection. Any exception
 * while opening or reading adds its message to the form instead. The Back command is added after
 * that block in both cases, and it returns to parent.
 */
package unnamed;

import Main.PPM;
import Main.Strings;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FileInfoForm extends Form implements CommandListener {

	private Displayable parent;
	private String directory, fileName;
	private Command backCommand;
	
	public FileInfoForm(Displayable parent, String dir, String name) {
		super(name);
		this.directory = dir;
		this.fileName = name;
		this.parent = parent;
		try {
			FileConnection fc = (FileConnection)Connector.open("file://" + directory + fileName, Connector.READ);
			String info = ImageTools.formatSize(fc.fileSize());
		
			// Полный путь и размер файла
			this.append(new TextField("", directory + fileName, 512, TextField.ANY));
			// The maximum size is set to the text's own length.
			this.append(new TextField(Strings.values[32],
					info, info.length(), TextField.UNEDITABLE));

			// Разрешение и т.п. об изображении
			InputStream in = fc.openInputStream();
			String[] imageInfo = null;
			String low = fileName.toLowerCase();
			// Extensions are matched on the lowercased name. For an unmatched extension the stream
			// is opened and closed, and no image field is added.
			if (low.endsWith(".jpg") || low.endsWith(".jpeg"))
				imageInfo = ImageWarper.readJpegSize(in);
			else if (low.endsWith(".gif"))
				imageInfo = ImageWarper.readGifSize(in);
			else if (low.endsWith(".png"))
				imageInfo = ImageWarper.readPngSize(in);
			else if (low.endsWith(".bmp"))
				imageInfo = ImageWarper.readBmpSize(in);
			else if (low.endsWith(".ppm") || low.endsWith(".pbm") || low.endsWith(".pgm"))
				imageInfo = new PnmDecoder().readInfo(in);
			else if (low.endsWith(".psd"))
				imageInfo = new PsdReader().readInfo(in);
			in.close();

			if (imageInfo != null) {
				StringBuffer buf = new StringBuffer();
				buf.append(Strings.values[54]).append(": ").append(imageInfo[0]).append('\n');
				buf.append(Strings.values[55]).append(": ").append(imageInfo[1]);
				// Element 0 and element 1 go under their labels; a third element is shown only
				// when present and not empty.
				if ((imageInfo.length > 2) && (imageInfo[2].length() != 0))
					buf.append('\n').append(imageInfo[2]);
				this.append(new TextField(Strings.values[2], buf.toString(), buf.length(), TextField.UNEDITABLE));
			}
			fc.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			this.append(ex.getMessage() != null ? ex.getMessage() : ex.toString());
		}

		backCommand = new Command(Strings.values[4], Command.BACK, 3);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			PPM.display.setCurrent(parent);
		}
	}
}
