package unnamed;

public final class ColorGradient {
	private int pointCount = 0;
	private int[] gradientColors;
	private int[] points = new int[10];

	public ColorGradient() {
		pointCount = 0;
	}

	/**
	 * At most 10 colours are allowed; the eleventh call throws.
	 */
	public final void addPoint(int color) {
		if (pointCount >= 10) {
			throw new IllegalArgumentException("Only 10 points allowed");
		}

		points[pointCount++] = color;
	}

	public final void build(int size) {
		// At least two points are needed, because a single point divides by zero. With size 100
		// and 3 points, each segment gets 50 steps. With size 10 and 4 points, each segment gets 3
		// steps, and the last entry takes the last point.
		int divisions = size / (pointCount - 1);

		double[] currentColor = {
				red(points[0]),
				green(points[0]),
				(points[0] & 0xFF),
				(points[0] >>> 24)
		};
		gradientColors = new int[size];
		double[] diff;

		int m = 0;

		for (int j = 0; j < (pointCount - 1); j++) {
			int finalColor = points[j + 1];
			int startColor = points[j];
			diff = new double[] {
					((double) (red(finalColor) - red(startColor)) / divisions),
					((double) (green(finalColor) - green(startColor)) / divisions),
					((double) ((finalColor & 0xFF) - (startColor & 0xFF)) / divisions),
					((double) ((finalColor >>> 24) - (startColor >>> 24)) / divisions)
			};

			// Each step adds one increment before it is stored. A segment therefore starts one
			// step past its first colour and ends on the next point.
			for (int i = 0; i < divisions; i++) {
				currentColor[0] += diff[0];
				currentColor[1] += diff[1];
				currentColor[2] += diff[2];
				currentColor[3] += diff[3];

				if (currentColor[0] > 255) {
					currentColor[0] = 255;
				}

				if (currentColor[1] > 255) {
					currentColor[1] = 255;
				}

				if (currentColor[2] > 255) {
					currentColor[2] = 255;
				}

				if (currentColor[3] > 255) {
					currentColor[3] = 255;
				}

				int red = (int) ColorUtil.roundToLong(currentColor[0]);
				int green = (int) ColorUtil.roundToLong(currentColor[1]);
				int blue = (int) ColorUtil.roundToLong(currentColor[2]);
				int alpha = (int) ColorUtil.roundToLong(currentColor[3]);
				int color = ColorUtil.argb(alpha, red, green, blue);
				gradientColors[m] = color;
				m++;
			}
		}

		// Entries left over by the rounding of divisions take the last point.
		for (; m < size; m++) {
			gradientColors[m] = points[pointCount - 1];
		}
	}

	/**
	 * n is 1-based and clamped to 1..length-1, so the last entry is never returned. With a length
	 * of 100, n = 100 gives index 98, and any n of 1 or less gives index 0.
	 */
	public final int getColor(int n) {
		n--;

		if (n >= (gradientColors.length - 1)) {
			n = (gradientColors.length - 2);
		}

		if (n < 0) {
			n = 0;
		}

		return gradientColors[n];
	}

	private static int red(int clr) {
		return ((clr >> 16) & 0x0000ff);
	}

	private static int green(int clr) {
		return ((clr >> 8) & 0x0000ff);
	}
}
