package exceptions;

/**
 * Thrown by LufBoard for a tile insertion or a player move that the rules do not allow.
 */
public class IllegalMoveException extends RuntimeException {

    /**
     * Unchecked, so callers of insertTile and movePlayer need not catch it.
     */
    public IllegalMoveException(String message) {
        super(message);
    }
}
