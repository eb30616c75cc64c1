/*
 * Reduces an image, held as pixels[x][y] of RGB ints, to a small palette with an octree over the
 * RGB cube. classify builds the tree, reduce merges light nodes until the colour count fits, and
 * assign builds the palette and overwrites the pixel array in place with palette indices, which
 * getPalette then exposes; the code needs that order, since each step reads the counts or tree the
 * one before left. Each node splits its cube into eight by comparing every channel with its
 * centre. The counters nodes and colors are shared between the cube and its nodes, which update
 * them as they are created and pruned.
 */
package unnamed;

/**
 * Octree colour cube of Quantizer: classifies the pixels, prunes the tree to at most maxColors
 * colours and rewrites every pixel with the index of its palette colour.
 */
final class ColorCube {
    private final Quantizer quantizer;
    private final int[][] pixels;
    private final int maxColors;
    /**
     * Null until assign fills it, one entry per node that holds pixels.
     */
    private int[] palette;
    private final Node root;
    /**
     * Deepest level classify inserts to; it drops by one each time the node limit forces a level
     * to be pruned.
     */
    private int depth;
    /**
     * Leaves at depth while building, then nodes holding pixels after each reduce pass; assign
     * reuses it as the running palette index.
     */
    private int colors;
    /**
     * Count of non-root nodes, checked against the quantizer's node limit.
     */
    private int nodes;

    ColorCube(Quantizer q, int[][] px, int maxColors) {
        quantizer = q;
        pixels = px;
        // At least one colour is kept, so the reduction never prunes the root.
        this.maxColors = maxColors < 1 ? 1 : maxColors;

        // The depth grows with log4 of the colour count, within 2..levels.
        int i = this.maxColors;
        // Example: maxColors 256 divides to 64, 16, 4, 1, 0 and leaves depth 6, which the
        // decrement makes 5; maxColors 1 ends at 2, then 1, and is raised to 2 below.
        for (depth = 1; i != 0; depth++) {
            i /= 4;
        }
        if (depth > 1) {
            --depth;
        }
        if (depth > Quantizer.getLevels(q)) {
            depth = Quantizer.getLevels(q);
        } else if (depth < 2) {
            depth = 2;
        }
        root = new Node(this);
    }

    /**
     * Adds every pixel to the tree down to depth; the node limit drops the deepest level.
     */
    static void classify(ColorCube cube) {
        final int[] weights = Quantizer.getWeights(cube.quantizer);
        final int width = cube.pixels.length;
        final int height = cube.pixels[0].length;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final int pixel = cube.pixels[x][y];
                final int red = (pixel >> 16) & 0xFF;
                final int green = (pixel >> 8) & 0xFF;
                final int blue = pixel & 0xFF;

                // The check runs before each pixel, so the count may pass the limit by a pixel's
                // worth of nodes before the deepest level is merged into its parents.
                if (cube.nodes > Quantizer.getMaxNodes(cube.quantizer)) {
                    cube.root.pruneLevel();
                    --cube.depth;
                }

                Node node = cube.root;
                // A missing child is created and links itself into node.child[id]; every node on
                // the path gains its level's weight, so heavier nodes saw more pixels.
                for (int level = 1; level <= cube.depth; ++level) {
                    final int id = node.childId(red, green, blue);
                    if (node.child[id] == null) {
                        new Node(node, id, level);
                    }
                    node = node.child[id];
                    node.weight += weights[level];
                }
                // Only the final node records the pixel count and channel sums that later average
                // into a palette colour.
                ++node.unique;
                node.totalRed += red;
                node.totalGreen += green;
                node.totalBlue += blue;
            }
        }
    }

    /**
     * Merges the lightest nodes into their parents until at most maxColors remain.
     */
    static void reduce(ColorCube cube) {
        // Each pass prunes every node at or below threshold, recounts colors and raises threshold
        // to the lightest weight left, so passes repeat with growing thresholds until the count
        // fits.
        int threshold = 1;
        while (cube.colors > cube.maxColors) {
            cube.colors = 0;
            threshold = cube.root.reduce(threshold, Integer.MAX_VALUE);
        }
    }

    /**
     * Builds the palette and replaces each pixel with its palette index.
     */
    static void assign(ColorCube cube) {
        // colors from the last reduce sizes the palette, then is reset so colormap can use it as
        // the next free index.
        cube.palette = new int[cube.colors];
        cube.colors = 0;
        cube.root.colormap();

        final boolean quick = Quantizer.isFastMapping(cube.quantizer);
        final int width = cube.pixels.length;
        final int height = cube.pixels[0].length;
        final int[] best = new int[2];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final int pixel = cube.pixels[x][y];
                final int red = (pixel >> 16) & 0xFF;
                final int green = (pixel >> 8) & 0xFF;
                final int blue = pixel & 0xFF;

                // The walk stops at the deepest surviving node on the pixel's path, where the
                // child for its octant is missing.
                Node node = cube.root;
                for (;;) {
                    final int id = node.childId(red, green, blue);
                    if (node.child[id] == null) {
                        break;
                    }
                    node = node.child[id];
                }

                // Fast mapping takes that node's own colour number; otherwise every colour node
                // under its parent is searched for the smallest distance, and the strict
                // comparison keeps the first one found on ties.
                if (quick) {
                    cube.pixels[x][y] = node.colorNumber;
                } else {
                    // best holds the smallest distance and its colour number.
                    best[0] = Integer.MAX_VALUE;
                    node.parent.closestColor(red, green, blue, best);
                    cube.pixels[x][y] = best[1];
                }
            }
        }
    }

    /**
     * The palette, opaque ARGB, in colour-number order.
     */
    static int[] getPalette(ColorCube cube) {
        return cube.palette;
    }

    /**
     * A cube of colour space; the root is level 0 and each child covers one eighth of its parent's
     * cube.
     */
    private static final class Node {
        private final ColorCube cube;
        private final Node parent;
        final Node[] child = new Node[8];
        private int children;
        private final int id;
        private final int level;
        private final int midRed, midGreen, midBlue;
        /**
         * Sum of the per-level weights of every pixel that passed through this node.
         */
        int weight;
        /**
         * Pixels ending here, including those merged from pruned children; non-zero marks a
         * palette colour.
         */
        int unique;
        int totalRed, totalGreen, totalBlue;
        int colorNumber;

        /**
         * The root: centre of the whole cube, heavier than any threshold.
         */
        Node(ColorCube cube) {
            this.cube = cube;
            parent = this;
            id = 0;
            level = 0;
            weight = Integer.MAX_VALUE;
            // The centre is the midpoint of 0 to max; for example a max of 255 gives 128 on each
            // axis.
            midRed = midGreen = midBlue = (Quantizer.getMaxValue(cube.quantizer) + 1) >> 1;
        }

        Node(Node parent, int id, int level) {
            cube = parent.cube;
            this.parent = parent;
            this.id = id;
            this.level = level;
            ++cube.nodes;
            if (level == cube.depth) {
                ++cube.colors;
            }
            ++parent.children;
            parent.child[id] = this;
            // Half the edge of this node's cube.
            final int half = (1 << (Quantizer.getLevels(cube.quantizer) - level)) >> 1;
            // Bit 1 of id picks the upper red half, bit 2 green and bit 4 blue, matching childId.
            // Example: with 8 levels a level-1 node has half 64, so id 1 under centre 128 gets red
            // 192 and green and blue 64.
            midRed = parent.midRed + ((id & 1) != 0 ? half : -half);
            midGreen = parent.midGreen + ((id & 2) != 0 ? half : -half);
            midBlue = parent.midBlue + ((id & 4) != 0 ? half : -half);
        }

        int childId(int red, int green, int blue) {
            // A channel equal to the centre falls in the lower half.
            return (red > midRed ? 1 : 0) | (green > midGreen ? 2 : 0) | (blue > midBlue ? 4 : 0);
        }

        /**
         * Hands the pixels of this node to its parent and unlinks it.
         */
        void pruneChild() {
            // The pixel sums move up so no pixel is lost, while the parent loses a child and the
            // cube a node.
            --parent.children;
            parent.unique += unique;
            parent.totalRed += totalRed;
            parent.totalGreen += totalGreen;
            parent.totalBlue += totalBlue;
            parent.child[id] = null;
            --cube.nodes;
        }

        /**
         * Post-order, so deeper nodes are handled before their parent; only nodes at the current
         * depth are removed.
         */
        void pruneLevel() {
            if (children != 0) {
                for (int i = 0; i < 8; i++) {
                    if (child[i] != null) {
                        child[i].pruneLevel();
                    }
                }
            }
            if (level == cube.depth) {
                pruneChild();
            }
        }

        /**
         * Prunes nodes not heavier than threshold, counts the colours left and returns the next
         * threshold: the lightest weight that remains.
         */
        int reduce(int threshold, int nextThreshold) {
            // Children go first, so their pixels are merged here before this node's own weight is
            // tested.
            if (children != 0) {
                for (int i = 0; i < 8; i++) {
                    if (child[i] != null) {
                        nextThreshold = child[i].reduce(threshold, nextThreshold);
                    }
                }
            }
            if (weight <= threshold) {
                pruneChild();
            } else {
                if (unique != 0) {
                    cube.colors++;
                }
                if (weight < nextThreshold) {
                    nextThreshold = weight;
                }
            }
            return nextThreshold;
        }

        void colormap() {
            if (children != 0) {
                for (int i = 0; i < 8; i++) {
                    if (child[i] != null) {
                        child[i].colormap();
                    }
                }
            }
            if (unique != 0) {
                // Rounds the mean to nearest. Example: red sums of 21 over 2 pixels give (21 + 1)
                // / 2 = 11.
                final int r = (totalRed + (unique >> 1)) / unique;
                final int g = (totalGreen + (unique >> 1)) / unique;
                final int b = (totalBlue + (unique >> 1)) / unique;
                // Each colour node takes the next palette index in post-order and keeps it in
                // colorNumber for assign.
                cube.palette[cube.colors] = 0xFF000000 | (r << 16) | (g << 8) | b;
                colorNumber = cube.colors++;
            }
        }

        void closestColor(int red, int green, int blue, int[] best) {
            if (children != 0) {
                for (int i = 0; i < 8; i++) {
                    if (child[i] != null) {
                        child[i].closestColor(red, green, blue, best);
                    }
                }
            }
            if (unique != 0) {
                final int color = cube.palette[colorNumber];
                final int[] squares = Quantizer.getSquares(cube.quantizer);
                final int max = Quantizer.getMaxValue(cube.quantizer);
                // The table is indexed by each channel difference plus max, so a negative
                // difference still gives a non-negative index; the three entries are summed as the
                // distance.
                final int distance = squares[((color >> 16) & 0xFF) - red + max]
                        + squares[((color >> 8) & 0xFF) - green + max]
                        + squares[(color & 0xFF) - blue + max];
                if (distance < best[0]) {
                    best[0] = distance;
                    best[1] = colorNumber;
                }
            }
        }
    }
}
