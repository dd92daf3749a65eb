package core;

/**
 * A tile of the board, as LufBoard.getFreeTile hands it out.
 */
public class Tile {
    /**
     * Fixed at construction; a Tile never changes type.
     */
    private final TileType type;

    public Tile(TileType type) {
        this.type = type;
    }

    public TileType getType() {
        return type;
    }
}
