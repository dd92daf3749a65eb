/*
 * A board cell with value equality, so positions work in List.indexOf and as hash keys.
 */
package core;

import java.io.Serializable;

/**
 * A cell of the board: x grows to the right, y downwards.
 */
public class Position implements Serializable {
    /**
     * equals and hashCode read these fields, so a Position must not change while it is stored in a
     * hash set or map.
     */
    public int x, y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Position create(int x, int y) {
        return new Position(x, y);
    }

    @Override
    public int hashCode() {
        // (1,2) hashes to 33; (0,31) and (1,0) share a hash, and equals tells them apart.
        return 31 * x + y;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Position)) {
            return false;
        }
        final Position other = (Position) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
