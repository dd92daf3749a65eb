package core;

import java.io.Serializable;

/**
 * Inserts a tile of the given type at one end of a row (left, right) or a column (top, bottom).
 */
public class TileMove implements Serializable {

    /**
     * LEFT and TOP insert at index 0, RIGHT and BOTTOM at the far end. Ordinals go on the wire, so
     * reordering changes the protocol.
     */
    public enum Side { LEFT, RIGHT, TOP, BOTTOM }

    private final Side side;
    /**
     * A row for LEFT and RIGHT, a column for TOP and BOTTOM. The range is not checked here but in
     * LufBoard.isMoveLegal.
     */
    private final int index;
    private final TileType type;

    public TileMove(Side side, int index, TileType type) {
        this.side = side;
        this.index = index;
        this.type = type;
    }

    public static TileMove left(int row, TileType type) {
        return new TileMove(Side.LEFT, row, type);
    }

    public static TileMove right(int row, TileType type) {
        return new TileMove(Side.RIGHT, row, type);
    }

    public static TileMove top(int column, TileType type) {
        return new TileMove(Side.TOP, column, type);
    }

    public static TileMove bottom(int column, TileType type) {
        return new TileMove(Side.BOTTOM, column, type);
    }

    public Side getSide() {
        return side;
    }

    /** True when a row shifts, false for a column. */
    public boolean isRow() {
        return side == Side.LEFT || side == Side.RIGHT;
    }

    public int getIndex() {
        return index;
    }

    public TileType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TileMove{" + side + " " + index + ", " + type + '}';
    }
}
