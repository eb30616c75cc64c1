/*
 * Precomputes lookup tables that are read through static accessors: squares for offsets from
 * -radius to radius, and a power of two that halves at each level.
 */
package Effects;

public final class Tables {
  private boolean enabled = true;
  private int radius = 255;
  private int limit = 266817;
  private int levels = 8;

  private int squares[] = new int[radius + radius + 1];
  private int powers[];

  public Tables()
  {
    for (int i = -radius; i <= radius; i++)
        squares[i + radius] = i * i;

    powers = new int[levels + 1];
    for (int i = 0; i < levels + 1; i++)
        powers[i] = (1 << (15 - i));
  }

  static int levels(Tables tables)
  {
    return tables.levels;
  }

  static int limit(Tables tables)
  {
    return tables.limit;
  }

  static int[] powers(Tables tables)
  {
    return tables.powers;
  }

  static boolean enabled(Tables tables)
  {
    return tables.enabled;
  }

  static int radius(Tables tables)
  {
    return tables.radius;
  }

  static int[] squares(Tables tables)
  {
    return tables.squares;
  }
}
