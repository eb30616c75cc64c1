/*
 * Base for image effects: readPixels copies an Image into the row-major ARGB array pix, a
 * subclass's applyEffect works on it, and toImage builds an Image back from it. The Amount arrays
 * share one selected index, which nextIndex and previousIndex move cyclically and adjust changes.
 * Without an Amount, every parameter method returns at once, or returns an empty string or null.
 */
package Effects;

import javax.microedition.lcdui.Image;

public abstract class Effect {
  Amount amount;
  int pix[];
  int w;
  int h;
  int progress;
  int progressMax;
  private int index;
  private int maxIndex;

  public Effect()
  {
    // This runs before subclass field initializers, so getAmount must not depend on them.
    amount = getAmount();
    if(amount != null)
      maxIndex = amount.cur.length - 1;
    index = 0;
  }

  abstract Amount getAmount();
  abstract String getLabel();
  abstract void applyEffect();

  public final void readPixels(Image image)
  {
    w = image.getWidth();
    h = image.getHeight();
    pix = new int[w * h];
    int[] tmp = new int[w];

    for(int i = 0; i < h; i++) {
      image.getRGB(tmp, 0, w, 0, i, w, 1);
      // Row i is placed at offset i * w.
      System.arraycopy(tmp, 0, pix, i * w, tmp.length);
    }
    System.gc();
  }

  public final Image toImage()
  {
    try {
      return Image.createRGBImage(pix, w, h, true);
    }
    catch(Exception e) {}

    // If creation fails, a 1x1 image is returned instead.
    return Image.createImage(1, 1);
  }

  public final void adjust(int value)
  {
    if(amount == null)
      return;

    amount.cur[index] += value;
    // The value wraps to the opposite bound rather than clamping: with min 0, max 10 and cur 9,
    // adjust(3) gives 12, which becomes 0.
    if(amount.cur[index] > amount.max[index])
      amount.cur[index] = amount.min[index];
    else if(amount.cur[index] < amount.min[index])
      amount.cur[index] = amount.max[index];
  }

  public final void nextIndex()
  {
    if(amount == null)
      return;

    index++;
    if(index > maxIndex)  index = 0;
  }

  public final void previousIndex()
  {
    if(amount == null)
      return;

    index--;
    if(index < 0)  index = maxIndex;
  }

  public final String valuesText()
  {
    if(amount == null)
      return "";

    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < amount.cur.length; i++) {
      if(index == i)  sb.append('<');

      sb.append(amount.cur[i]);
      if(index == i)  sb.append('>');

      sb.append(' ');
    }

    return sb.toString();
  }

  public final int[] currentRange()
  {
    if(amount == null)
      return null;

    return new int []{amount.min[index], amount.cur[index], amount.max[index]};
  }

  public final String label()
  {
    return getLabel();
  }

  public final void apply()
  {
    applyEffect();
  }

  public final String progressText()
  {
    // This also prevents division by zero when progressMax is 0. With progressMax 100, progress 49
    // gives "49 %" and progress 99 gives "".
    if(progressMax <= progress + 1)
      return "";

    return (progress * 100 / progressMax) + " %";
  }
}
