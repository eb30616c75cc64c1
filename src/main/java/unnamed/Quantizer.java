/*
 * Holds the tuning values and lookup tables for color quantization. quantize builds a ColorCube
 * over the pixels and runs classify, reduce and assign in that order before reading back the
 * palette. The package-level static getters give ColorCube access to these settings.
 */
package unnamed;

public final class Quantizer {
    private boolean fastMapping = true;
    private int maxValue = 255;
    private int maxNodes = 266817;
    private int levels = 8;
    /**
     * Index d + maxValue holds d * d for d from -255 to 255, so a squared channel difference is
     * one lookup.
     */
    private int[] squares = new int[maxValue + maxValue + 1];
    private int[] weights;


    public Quantizer() {

        for (int i = -maxValue; i <= maxValue; i++) {
            squares[i + maxValue] = i * i;
        }

        weights = new int[levels + 1];

        for (int k = 0; k < levels + 1; k++) {
            // Weights run from 32768 at level 0, halving at each level, down to 128 at level 8.
            weights[k] = 1 << (15 - k);
        }
    }

    /**
     * A new cube is built for each call, so no state carries over between images.
     */
    public final int[] quantize(int[][] image, int paletteSize) {
    	ColorCube cube = new ColorCube(this, image, paletteSize);

        ColorCube.classify(cube);
        ColorCube.reduce(cube);
        ColorCube.assign(cube);

        return ColorCube.getPalette(cube);
    }

    static int getLevels(Quantizer quantizer) {
        return quantizer.levels;
    }

    static int getMaxNodes(Quantizer quantizer) {
        return quantizer.maxNodes;
    }

    static int[] getWeights(Quantizer quantizer) {
        return quantizer.weights;
    }

    static boolean isFastMapping(Quantizer quantizer) {
        return quantizer.fastMapping;
    }

    static int getMaxValue(Quantizer quantizer) {
        return quantizer.maxValue;
    }

    static int[] getSquares(Quantizer quantizer) {
        return quantizer.squares;
    }
}
