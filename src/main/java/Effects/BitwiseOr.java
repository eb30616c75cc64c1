/*
 * ORs each pixel's colour channels in place with one chosen value, leaving alpha unchanged.
 */
package Effects;

public final class BitwiseOr extends Effect {
  final String getLabel() {
    return "OR";
  }

  final Amount getAmount() {
    return new Amount(0, 255, 64);
  }

  final void applyEffect() {
    int op = amount.cur[0];
    progressMax = pix.length;
    
    for (int i=0; i<pix.length; ++i) {
      progress = i;

      int a = pix[i]>>>24;
      int r = pix[i]>>16&255;
      int g = pix[i]>>8&255;
      int b = pix[i]&255;

      // Each channel is at most 255, so red 0x12 ORed with op 64 gives 0x52.
      pix[i] = (a<<24)|((r|op)<<16)|((g|op)<<8)|(b|op);
    }
  }
}
