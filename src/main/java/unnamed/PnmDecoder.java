/*
 * Decodes PBM, PGM and PPM images in both text (P1 to P3) and binary (P4 to P6) forms into an
 * opaque Image. readHeader reads the magic, the size and the maximum value into fields that decode
 * then uses row by row. readNumber and readChar skip whitespace and comment lines, and readByte
 * turns end of stream into an exception. decode returns null on any IOException, and readInfo
 * reads only the header to report the size.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PnmDecoder {
  private int width = -1, height = -1, maxValue;
  private int format;

  /**
   * bitPos is -1 when the next P4 pixel needs a fresh byte.
   */
  private int bitPos = -1, currentByte;
  private int[][] pixels;
  private boolean[] rowDone;

  /** Декодирует изображение; при ошибке чтения возвращает null. */
  public final Image decode(InputStream pnm) {
    try {
      readHeader(pnm);

      rowDone = new boolean[height];
      for (int i = 0; i < height; i++)
        rowDone[i] = false;
      pixels = new int[height][width];

      for (int y = 0; y < height; y++) {
        final int[] row = pixels[y];
        for (int x = 0, color = 0; x < width; x++) {
          switch (format) {
            case 1:
              // Text bitmaps use '1' for black; any other char after skipped whitespace counts as
              // white.
              char c; while ((c = readChar(pnm)) <= ' ') ; // pixels may be split by white space
              color = c == '1' ? 0xFF000000 : 0xFFFFFFFF;
              break;

            case 2:
              {
                int value = readNumber(pnm);
                color = toArgb(scale(value), scale(value), scale(value));
                break;
              }

            case 3:
              {
                int
                    r = readNumber(pnm),
                    g = readNumber(pnm),
                    b = readNumber(pnm);
                color = toArgb(scale(r), scale(g), scale(b));
                break;
              }

            case 4:
              {
                // по одному биту на пиксель, старший бит байта первым
                if (bitPos == -1) {
                  currentByte = readByte(pnm);
                  bitPos = 7;
                }
                // For byte 0xA0 the pixels are black, white, black, then five whites.
                final int value = currentByte >> bitPos & 1;
                bitPos--;
                color = value != 0 ? 0xFF000000 : 0xFFFFFFFF;
                break;
              }

            case 5:
              {
                int value = readByte(pnm);
                // Values are used as they are when the maximum is already 255.
                if (maxValue != 255)
                  value = scale(value);
                color = toArgb(value, value, value);
                break;
              }

            case 6:
              {
                int
                    r = readByte(pnm),
                    g = readByte(pnm),
                    b = readByte(pnm);
                if (maxValue != 255) {
                  r = scale(r);
                  g = scale(g);
                  b = scale(b);
                }
                color = toArgb(r, g, b);
                break;
              }
          }
          row[x] = color;
        }
        rowDone[y] = true;
        bitPos = -1; // P4 rows start on a byte boundary
      }

      // The rows are copied into one flat array because createRGBImage takes a single row-major
      // array.
      final int[] flat = new int[pixels.length * width];
      for (int y = 0; y < height; y++)
        System.arraycopy(pixels[y], 0, flat, y * width, width);
      return Image.createRGBImage(flat, width, height, false);
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Возвращает информацию об изображении в формате { ширина, высота, "" }.
   */
  public final String[] readInfo(InputStream pnm) {
    try {
      readHeader(pnm);
      return new String[] { String.valueOf(width), String.valueOf(height), "" };
    }
    catch (IOException ex) {
      return null;
    }
  }

  /** Читает заголовок изображения. */
  private void readHeader(InputStream pnm) throws IOException {
    // первым идёт символ P
    // второй символ: 1-6 - формат, остальные - ошибка

    char magic = (char) readByte(pnm);
    char format = (char) readByte(pnm);
    if (magic != 'P')
      throw new IOException("не PBM/PGM/PPM");
    switch (format) {
      case '1': this.format = 1; break;
      case '2': this.format = 2; break;
      case '3': this.format = 3; break;
      case '4': this.format = 4; break;
      case '5': this.format = 5; break;
      case '6': this.format = 6; break;
      default: throw new IOException("ошибка структуры");
    }

    // ширина и высота
    width = readNumber(pnm);
    height = readNumber(pnm);
    // The division check keeps width times height within int range; for example width 100000
    // allows height at most 21474.
    if (width <= 0 || height <= 0 || height > Integer.MAX_VALUE / width)
      throw new IOException("ошибка структуры");
    // максимальное значение цвета
    if (this.format != 1 && this.format != 4) {
      maxValue = readNumber(pnm);
      if (maxValue <= 0)
        throw new IOException("ошибка структуры");
    }
  }
  
  private int scale(int v) {
    // Scales to 0..255 with rounding; for example with maxValue 15 the value 7 gives (1785 + 7) /
    // 15 = 119.
    return (v * 255 + maxValue / 2) / maxValue;
  }

  /** Переводит 3 числовых значения цвета в ARGB-цвет. */
  private static int toArgb(int r, int g, int b) {
    // Components are not clamped, so they must already lie in 0..255.
    return 0xFF000000 | (r << 16) | (g << 8) | b;
  }

  /**
   * Читает следующий символ, пропуская комментарий.
   * 
   * @return char
   */
  private static char readChar(InputStream pnm) throws IOException {
    char ch;
    // ignoring comments if we meet them
    if ((ch = (char) readByte(pnm)) == '#')
      while ((ch = (char) readByte(pnm)) != '\n' && ch != '\r') ;
    return ch;
  }

  /**
   * Пропускает пробельные символы и комментарии, затем читает число.
   * 
   * @throws IOException
   */
  private static int readNumber(InputStream pnm) throws IOException {
    char ch;
    // skip whitespace
    while ((ch = readChar(pnm)) == ' ' || ch == '\t' || ch == '\n' || ch == '\r') ;
    // reading
    int n = 0;
    do {
      // Rejects numbers that would overflow int before the next digit is added.
      if (n > (Integer.MAX_VALUE - 9) / 10)
        throw new IOException("ошибка структуры");
      n = n * 10 + (ch - '0');
    }
    while ((ch = readChar(pnm)) >= '0' && ch <= '9');
    return n;
  }

  /** Возвращает следующий байт; в конце потока бросает EOFException. */
  private static int readByte(InputStream pnm) throws IOException {
    int b;
    if ((b = pnm.read()) == -1)
      throw new EOFException();
    return b;
  }
}
