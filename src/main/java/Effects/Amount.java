/*
 * Stores each parameter's minimum, maximum and current value in parallel arrays; the scalar
 * constructor wraps a single parameter.
 */
package Effects;

public class Amount {
  int min[];
  int max[];
  int cur[];

  Amount(int min, int max, int cur)
  {
    this.min = new int[]{min};
    this.max = new int[]{max};
    this.cur = new int[]{cur};
  }

  Amount(int min[], int max[], int cur[])
  {
    this.min = min;
    this.max = max;
    this.cur = cur;
  }
}
