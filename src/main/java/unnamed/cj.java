package unnamed;

/**
 * Link hosts offered by the tile picker's link slot.
 */
final class cj {
    static char[][] __ = { ServerConfig.host };
}
