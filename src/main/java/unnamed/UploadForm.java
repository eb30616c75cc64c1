package unnamed;

import Main.AppState;
import Main.Config;
import Main.PPM;
import Main.Strings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
*
* @descr форма загрузки и вывода ответа сервера
*/
public final class UploadForm extends Form implements CommandListener {
	
	/** комманды */
	private Command uploadCommand;
	private Command backCommand;
	private Command siteCommand;
	/** экран возврата */
	private Displayable returnScreen;
	/** обьект этикетки сообщений */
	private TextField messageField;
	/** поля логин и пароль*/
	private TextField loginField;
	private TextField passwordField;
	/** описание изображения */
	private TextField descriptionField;
	/** имя файла */
	private TextField nameField;
	/** список альбомов */
	private ChoiceGroup albumChoice;
	/** формат картинки */
	private String imageFormat;
	/** поток закодированного изображения */
	private byte[] imageData;
	/** строка ответа сервера */
	private String response;
	/** названия альбомов */
	private String[] albumTitles;
	/** идентификаторы альбомов */
	private String[] albumIds;
	
	/** конструктор */
	public UploadForm(Displayable returnScreen){
		super(Strings.values[153]);
		this.returnScreen = returnScreen;
		/** формат изображения */
		imageFormat = "png";
		response = "";
		albumTitles = null;
		/*
		 * Command(String label,int commandType,int priority)
		 */		
		uploadCommand = new Command(Strings.values[5], Command.OK, 1);	
		siteCommand = new Command(Strings.values[121], Command.HELP, 2);
		backCommand = new Command(Strings.values[4], Command.BACK , 3);
		/*
		 * создаем форму  TextField часть
		 */		
		
		loginField = new TextField( Strings.values[154], AppState.login, 64, TextField.ANY);
		passwordField = new TextField( Strings.values[155], AppState.password, 64, TextField.PASSWORD);	
		messageField = new TextField("", "Thanks to sample_user\n" + Strings.values[156] + " " + new String(ServerConfig.host), 1024, TextField.ANY);

		// The default name is baseName cut to at most 19 characters, inside the field's limit of
		// 20: a 25-character name keeps its first 19.
		nameField = new TextField( Strings.values[58], PPM.host.baseName.substring(0, (PPM.host.baseName.length() >= 20) ? 19 : PPM.host.baseName.length()) , 20, TextField.ANY);
		descriptionField = new TextField( Strings.values[30], "", 70, TextField.ANY);

		Image image = Config.savedImage;
	
		/** создаем и заполняем потоки бинарными образами кадра в указанном формате */
		switch(Config.saveFormat) {

			// Codes 1, 2 and 5 give PNG, 0 gives JPEG, and 3 and 4 give GIF. Any other code leaves
			// imageData null, so no byte count is shown. Encoding errors are written into the
			// message field.
			case 1: 
			case 2: 
			case 5:

				try {
					imageFormat ="png";
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					/** создаеи выходной поток данных **/
					DataOutputStream outputDataStream = new DataOutputStream(byteStream);
					// Quality below 20 uses PngEncoder, passing true only for quality 0; 20 and
					// above uses FastPngEncoder.
					if (Config.saveQuality < 20){
						PngEncoder pngEncoder = new PngEncoder();
						pngEncoder.encode(outputDataStream, image, (Config.saveQuality == 0));					
					}else{
						FastPngEncoder pngEncoder = new FastPngEncoder();
						pngEncoder.encode(image, outputDataStream);
					}
					// Closing the data stream flushes it before the bytes are copied out.
					outputDataStream.close();
					imageData = byteStream.toByteArray();
					byteStream.close();

				} catch(Exception e) { 
					messageField.setString(e.toString());
				}
				break;
			case 0: 
				try {
					imageFormat = "jpg";
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					(new JpegEncoder(Config.saveQuality)).encode(image, new DataOutputStream(byteStream));
					byteStream.flush();
					imageData = byteStream.toByteArray();
					byteStream.close();

				} catch(Exception e) { 
					messageField.setString(e.toString());
				}
				break;
			case 3:
			case 4:
				encodeGif(image, Config.saveQuality);
				break;
			}

			System.gc();

		if (imageData != null)
			messageField.setString(messageField.getString() + "\n" + imageData.length + " bytes");

			/**
			 * добавляем элементы  на форму  и назначаем комманды
			 */
		
		append(loginField);
		// The form starts with only the login, password and message fields; name, description and
		// albums are added once the album list arrives.
		append(passwordField);
		append(messageField);

		addCommand(uploadCommand);
		addCommand(backCommand);
		addCommand(siteCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d){
		/** назад */
		if( c==backCommand && response.startsWith("http://")){
			PPM.display.setCurrent(PPM.host.mainScreen);
		} else if( c==backCommand){
			PPM.display.setCurrent(returnScreen);
		}

		/** перейти на сайт */
		if (c == siteCommand){
		
		try {
			// The reply is opened as a link only when the stored login and password are each
			// longer than one character; otherwise the server root is opened.
			if(AppState.login.length() > 1 && AppState.password.length() > 1 && response.startsWith("http://")){
					PPM.host.platformRequest(response);
				} else {
					PPM.host.platformRequest("http://"+new String(ServerConfig.host));
				}
			} catch(ConnectionNotFoundException cnfe ) { 
				// If the platform cannot open the link, the form is shown again.
				PPM.display.setCurrent(this);
			}

		}
		
			if( c == uploadCommand ){
				// A null album list means the first step. If its reply is rejected, the list stays
				// null and the next press repeats this step.
				if(albumTitles == null){
					
			// Typed credentials are stored in AppState, so they serve as defaults later and are
			// reused by the second step.
			try {
				/**
				 * Собираем параметры в Hashtable
				 */
				AppState.login = loginField.getString();
				AppState.password = passwordField.getString();
				
				Hashtable postValues = new Hashtable();

				postValues.put("login", transliterate(AppState.login));
				postValues.put("pass", AppState.password);
				postValues.put("ppmcode", "YOUR_PPM_CODE");

				MultipartPoster postClient = new MultipartPoster("http://"+new String(ServerConfig.host)+"/albums/ppmload.php?act=getrazd",postValues);
				/** 
				* ответ сервера
				*/
				response = postClient.send();				
				// A reply where "//" is missing, or only starts the reply, is taken as an error
				// and shown with an added message.
				if(response.indexOf("//") <= 0){
					response = response+"\n" + Strings.values[157];
					messageField.setString(response);
					return;
				}
				/**
				 * разбираем ответ
				 */
					albumTitles=split(response, "\n");
					int r = albumTitles.length;	
					albumIds = new String[r];

				// Each trimmed line splits at its first "//": "Photos//12" gives the title
				// "Photos" and the id "12".
				for(int i=0; i<r; i++){
					String title = albumTitles[i].trim();
					int ind = title.indexOf("//");
					albumTitles[i] = title.substring(0, ind);
					albumIds[i] = title.substring(ind+2);
				}	

				// Removes the message and login fields; the new album list uses the login as its
				// label.
				deleteAll();
			
				albumChoice =  new ChoiceGroup(AppState.login, ChoiceGroup.EXCLUSIVE,albumTitles,null);
				/** отобразить форму  */
				append(nameField);
				append(descriptionField);

				/** список альбомов */
				append(albumChoice);

			} catch(Exception e) {
				messageField.setString(e.toString()+response);
				e.printStackTrace();
			}


			// Returns so the same press does not also upload.
			return;

			}
			try {
				/**
				 * Собираем параметры в Hashtable
				 */
				Hashtable postValues = new Hashtable();
				int n = albumChoice.getSelectedIndex();
				String fn = nameField.getString()+"."+imageFormat;
				// '|' separates the fields of data, so it is replaced in the name. data reads
				// name|byte count|Base64, for example "pic.png|1234|...".
				fn = fn.replace('|', '_');
				String description = descriptionField.getString();
				String data = fn +"|"+imageData.length+"|"+(new Base64Encoder()).encode(imageData);

				postValues.put("login", transliterate(AppState.login));
				postValues.put("pass", AppState.password);
				postValues.put("ppmcode", "YOUR_PPM_CODE");
				// The id is taken at the selected title's index, because both arrays were filled
				// in the same order.
				postValues.put("load", albumIds[n]);
				postValues.put("opis", description);
				postValues.put("file", data);

				MultipartPoster postClient = new MultipartPoster("http://"+new String(ServerConfig.host)+"/albums/ppmload.php",postValues);
				/** 
				* ответ сервера
				*/
				response = postClient.send();				
				if(response.indexOf("//") <= 0){
					response = response+"\n" + Strings.values[157];
				}
				messageField.setString(response);
				
			} catch(Exception e) {
				messageField.setString(e.toString()+response);
				e.printStackTrace();
			}
		
				// After the upload, only the message field with the reply remains.
				deleteAll();
				append(messageField);
			}
	}
	/** транслитерация логина латиницей, пробелы заменяются на '_' */
	private static String transliterate(String s) {
		String in = s.trim();
		String out = "";
		// The tables are parallel: a character found in ru is replaced by en at the same index.
		// Hard and soft signs drop out, a space becomes '_', and other characters are copied.
		// "Иван Петров" ends as "ivan_petrov" after lower-casing.
		String ru[] = {"а","б","в","г","д","е","ё","ж","з","и","й","к","л","м","н","о","п","р","с","т","у","ф","х","ц","ч","ш","щ","ъ","ь","ы","э","ю","я","А","Б","В","Г","Д","Е","Ё","Ж","З","И","Й","К","Л","М","Н","О","П","Р","С","Т","У","Ф","Х","Ц","Ч","Ш","Щ","Ъ","Ь","Ы","Э","Ю","Я", " "};
		String en[] = {"a","b","v","g","d","e","e","j","z","i","i","k","l","m","n","o","p","r","s","t","u","f","h","c","ch","sh","sch","","","y","ye","yu","ya","A","B","V","G","D","E","E","J","Z","I","I","K","L","M","N","O","P","R","S","T","U","F","H","C","CH","SH","SCH","","","Y","YE","YU","YA","_"};
		for(int i=0; i<in.length(); i++){
			boolean tr = false;
			for(int j=0; j<ru.length; j++){
				if(in.substring(i,i+1).equals(ru[j])){
					out += en[j];
					tr = true;
					break;
				}
			}
			if(!tr) out += in.substring(i,i+1);
		}
		return out.toLowerCase();
	}
	/** разбивает строку на подстроки */
	private static String[] split(String s, String sub) {
		// Empty input or an empty separator returns the whole string as one element.
		if(s.length() == 0 || sub == null || sub.length() == 0) {
			return(new String[] { s });
		}

		java.util.Vector all = new java.util.Vector();
		int i = 0;
		int j = s.indexOf(sub, 0);
	
		// Adjacent separators yield empty strings, and a trailing separator adds no empty last
		// element: "a\nb\n" gives "a" and "b".
		while(j != -1) {
			all.addElement(s.substring(i, j));
			i = j + sub.length();
			j = s.indexOf(sub, i);
		}
		if(i < s.length()) all.addElement(s.substring(i));
	
		String[] result = new String[all.size()];
		all.copyInto(result);
		return(result);
	}
	/** кодирование изображения в gif */
	private void encodeGif(Image image, int quality) {

		try {
			imageFormat = "gif";
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

			GifEncoder gifEncoder = new GifEncoder();
			// The encoder writes to the byte stream from start until finish, with one frame added
			// in between.
			gifEncoder.start(byteStream);

			gifEncoder.setQuality(quality);
			gifEncoder.setTransparent(-10102751);
			gifEncoder.addFrame(image);
			gifEncoder.finish();

			byteStream.flush();

			imageData = byteStream.toByteArray();
			byteStream.close();

		} catch(Exception e) { 
			messageField.setString(e.toString());
		}
	}



}
