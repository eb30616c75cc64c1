/*
 * Builds a multipart/form-data body once, in the constructor, from a table of string fields, and
 * posts it with send. buildFields produces the text part, and the constructor encodes it to bytes
 * and appends the closing delimiter. send writes those stored bytes to the URL and reads the reply
 * as UTF-8 through readUtf8Char. The boundary string is written both into the body and into the
 * Content-Type header of send, so the two copies must stay identical.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * MultipartPoster кодирует пары <CODE>[ fieldName, fieldData ]</CODE> из
 * <CODE>Hashtable</CODE> в формат multipart/form-data и отправляет их
 * POST-запросом.
 */
public final class MultipartPoster {
    // данные и адрес
    private byte[] body = null;

    private String url = null;

    /**
     * @param url
     * @param fields
     * @throws IOException
     */
    public MultipartPoster( final String url, final Hashtable fields ) throws IOException {
        this.url = url;

        // Must match the boundary given in the Content-Type header set in send, or the server
        // cannot split the parts.
        final String SEPARATOR = "----------V2ymHFg03ehbqgZCaKO6jy";

        String theFields = buildFields( SEPARATOR, fields );
        // The closing delimiter ends with two dashes; buildFields already wrote the last part's
        // opening delimiter, which this line closes.
        String theBoundary = "\r\n--" + SEPARATOR + "--\r\n";

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Each char of the field text goes through Windows1251.encode, so field names and values
        // are written in that encoding rather than in UTF-8.
        for( int i = 0; i < theFields.length(); ++i ) {
            char c = theFields.charAt( i );
            bos.write( Windows1251.encode( c ) );
        }
        // Uses the platform default encoding; the delimiter is ASCII.
        bos.write( theBoundary.getBytes() );
        body = bos.toByteArray();
        bos.close();
    }

    /**
     * @param boundary
     * @param fields
     */
    private static String buildFields( final String boundary, final Hashtable fields ) {
        StringBuffer newFieldsBuffer = new StringBuffer( "--" ).append( boundary ) //$NON-NLS-1$
                            .append( "\r\n" );

        String fieldName;
        String fieldValue;
        // Hashtable enumeration order is not fixed, so the parts may come out in any order; an
        // empty table yields only the opening delimiter.
        for( final Enumeration e = fields.keys(); e.hasMoreElements(); ) {
            fieldName = (String) e.nextElement();
            // Keys and values must both be Strings, or the casts throw ClassCastException.
            fieldValue = (String) fields.get( fieldName );
            newFieldsBuffer
                    .append( "Content-Disposition: form-data; " ) //$NON-NLS-1$
                    .append( "name=\"" ).append( fieldName ).append( "\"" ) //$NON-NLS-1$ //$NON-NLS-2$
                    .append( "\r\n" ) //$NON-NLS-1$
                    .append( "\r\n" ) //$NON-NLS-1$
                    .append( fieldValue )
                    .append( "\r\n" ) //$NON-NLS-1$
                    .append( "--" ).append( boundary ).append( "\r\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return newFieldsBuffer.toString();
    }

    /**
     * Виконує POST-запит і повертає відповідь сервера (або текст помилки).
     */
    public final String send() {
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        HttpConnection con = null;

        try {
            con = (HttpConnection) Connector.open( url );
            con.setRequestMethod( HttpConnection.POST );
            // The length is taken from the prebuilt body, so the header and the bytes written
            // below always agree.
            con.setRequestProperty( "Content-Length", String.valueOf( body.length ) ); //$NON-NLS-1$
            // Заголовок
            con.setRequestProperty( "Content-Type", //$NON-NLS-1$
                    "multipart/form-data; boundary=" //$NON-NLS-1$
                            + "----------V2ymHFg03ehbqgZCaKO6jy" ); //$NON-NLS-1$
            // тело пакета
            DataOutputStream os = con.openDataOutputStream();
            os.write( body );
            os.close();

            // On any status other than 200 the body is not read, and send returns an empty string.
            if( con.getResponseCode() == HttpConnection.HTTP_OK ) {
                is = con.openInputStream();

                int ch;
                while( ( ch = readUtf8Char( is ) ) != -1 )
                    sb.append( (char) ch );
            }
        } catch( Exception e ) {
            // Errors are returned as text, a newline followed by the exception, instead of being
            // thrown to the caller.
            sb.append( "\n" ); //$NON-NLS-1$
            sb.append( e.toString() );
            e.printStackTrace();
        } finally {
            try {
                if( is != null )
                    is.close();
                if( con != null )
                    con.close();
            }
            catch( Exception e ) {
                e.printStackTrace();
            }

        }

        return sb.toString();
    }

    /**
     * Читає з потоку один символ у UTF-8 і повертає його код Unicode, або -1
     * у кінці потоку.
     */
    private static int readUtf8Char( final InputStream is ) throws IOException {
        int used;
        try {
            used = is.read();
        }
        catch( IOException ex ) {
            used = -1;
        }
        if( used == -1 )
            return -1;

        int ch = used;

        // A lead byte with both top bits set starts a multibyte sequence; bytes below 0xC0 are
        // returned unchanged as one char.
        if( ( used | 0xC0 ) == used ) {
            // багатобайтова послідовність
            final int second = is.read();
            if( second == -1 )
                ch = -1;
            else {
                // Continuation bytes must have the top bit set.
                if( second < 128 )
                    throw new IOException( "Bad UTF-8 Encoding encountered" );
                if( ( used | 0xE0 ) == used ) {
                    // 3 байти
                    final int third = is.read();
                    if( third == -1 )
                        ch = -1;
                    else {
                        if( third < 128 )
                            throw new IOException( "Bad UTF-8 Encoding encountered" );
                        // For example E2 82 AC gives 0x2 shifted by 12, 0x02 shifted by 6 and
                        // 0x2C, which is 0x20AC.
                        ch = ( used & 0xF ) << 12;
                        ch |= ( second & 0x3F ) << 6;
                        ch |= ( third & 0x3F );
                    }
                }
                else {
                    // 2 байти
                    ch = ( used & 0x1F ) << 6;
                    // For example D0 9F gives 0x10 shifted by 6 combined with 0x1F, which is
                    // 0x41F.
                    ch |= ( second & 0x3F );
                }
            }
        }
        return ch;
    }
}
