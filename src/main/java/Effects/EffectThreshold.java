package Effects;

public final class EffectThreshold extends Effect {
  final String getLabel() { return Main.Strings.values[74]; }

  final Amount getAmount() {
    return new Amount(0, 255, 128);
  }

  final void applyEffect() {
    int t = amount.cur[0];

    progressMax = pix.length;
    for (int i=0; i<pix.length; ++i) {
      progress = i;

      int grey = ((pix[i] >> 16 & 255) + (pix[i] >> 8 & 255) + (pix[i] & 255)) / 3;

      // Alpha is kept; grey at or above t gives white, below gives black.
      pix[i] = (pix[i] & 0xFF000000) | (grey >= t ? 0xFFFFFF : 0);
    }
  }
}
