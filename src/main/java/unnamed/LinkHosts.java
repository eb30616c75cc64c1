package unnamed;

/**
 * Link hosts offered by the tile picker's link slot.
 */
final class LinkHosts {
    static char[][] hosts = { ServerConfig.host };
}
