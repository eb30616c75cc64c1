// Stand-in for the web album server that the upload form (UploadForm, MultipartPoster) posts to. The real
// server is outside this program and can't be had; this one answers the same two requests on a port of
// this machine: POST /albums/ppmload.php?act=getrazd (album list, lines "title//id\n") and
// POST /albums/ppmload.php (multipart fields login, pass, ppmcode, load, opis, file = name|size|base64),
// storing the image in a folder and answering with its http:// address, where GET serves it.
// Start: java stubs/unnamed/AlbumServer.java PORT LOGIN PASSWORD FOLDER
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class AlbumServer {
    /** The albums every account has, in the order the list answers them. */
    static final String[][] ALBUMS = { { "Drawings", "11" }, { "Photos", "12" } };

    final HttpServer server;
    final String login, password;
    final File folder;

    public AlbumServer(int port, String login, String password, File folder) throws IOException {
        this.login = login;
        this.password = password;
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/albums/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AlbumServer s = new AlbumServer(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("album server on port " + s.port() + ", files in " + s.folder.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("GET") && path.startsWith("/albums/files/")) {
            File f = new File(folder, new File(path.substring(14)).getName());
            byte[] data = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            reply(ex, f.isFile() ? 200 : 404, data);
            return;
        }
        Map<String, String> fields = parse(ex);
        boolean list = "act=getrazd".equals(ex.getRequestURI().getQuery());
        if (!path.equals("/albums/ppmload.php") || fields == null) {
            answer = "Bad request";
        } else if (!login.equalsIgnoreCase(fields.get("login")) || !password.equals(fields.get("pass"))) {
            answer = "Wrong login or password";
        } else if (list) {
            StringBuilder sb = new StringBuilder();
            for (String[] album : ALBUMS) {
                sb.append(album[0]).append("//").append(album[1]).append('\n');
            }
            answer = sb.toString();
        } else {
            answer = store(fields, ex.getRequestHeaders().getFirst("Host"));
        }
        reply(ex, 200, answer.getBytes("UTF-8"));
    }

    /** Stores the image of an upload; answers its address, or an error text without "//". */
    private String store(Map<String, String> fields, String host) throws IOException {
        boolean album = false;
        for (String[] a : ALBUMS) {
            album |= a[1].equals(fields.get("load"));
        }
        String file = fields.get("file");
        String[] parts = file == null ? new String[0] : file.split("\\|", 3);
        if (!album || parts.length != 3) {
            return "No such album or no file";
        }
        byte[] data;
        try {
            data = java.util.Base64.getDecoder().decode(parts[2].trim());
        } catch (IllegalArgumentException e) {
            return "Bad file data";
        }
        if (!parts[1].equals(String.valueOf(data.length))) {
            return "File size differs: " + parts[1] + " announced, " + data.length + " received";
        }
        String name = new File(parts[0]).getName();
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        out.write(data);
        out.close();
        String opis = fields.get("opis");
        if (opis != null && opis.length() > 0) {
            FileOutputStream text = new FileOutputStream(new File(folder, name + ".txt"));
            text.write(opis.getBytes("UTF-8"));
            text.close();
        }
        return "http://" + host + "/albums/files/" + name;
    }

    /**
     * Decodes a multipart/form-data body (the text is windows-1251, as MultipartPoster writes it).
     * Parts without a name, such as the empty one MultipartPoster puts before the closing boundary,
     * are passed over. Null when the body is not multipart.
     */
    static Map<String, String> parse(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String body = new String(readAll(ex.getRequestBody()), "windows-1251");
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + java.util.regex.Pattern.quote(type.substring(b + 9).trim()), -1)) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) {
                continue;
            }
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4);
            fields.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
