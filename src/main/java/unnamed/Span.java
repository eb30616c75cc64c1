/*
 * Records a run of pixels from left to right on a row, plus the step, 1 or -1, toward the row
 * FloodFill fills next; fields are set only in the constructor.
 */
package unnamed;

final class Span {
	private int row;
	private int left;
	private int right;
	private int direction;

	Span(int newRow, int leftBoundary, int rightBoundary, int dir) {
		row = newRow;
		left = leftBoundary;
		right = rightBoundary;
		direction = dir;
	}

	static int getDirection(Span span) {
		return span.direction;
	}

	static int getRow(Span span) {
		return span.row;
	}

	static int getLeft(Span span) {
		return span.left;
	}

	static int getRight(Span span) {
		return span.right;
	}
}
