/*
 * Collects board settings and observers through chained setters and leaves the tile layout to
 * subclasses. build creates the board at the configured size, attaches every registered visitor,
 * and only then hands the board to buildInternal.
 */
package setup;

import core.LufBoard;
import core.LufBoardEvent;

import java.util.LinkedList;
import java.util.List;

public abstract class BoardBuilder {

    protected int width, height, numPlayers, numObjectives;

    protected List<LufBoardEvent.Visitor> visitors = new LinkedList<LufBoardEvent.Visitor>();

    public BoardBuilder() {
        // Until set, a board is 14*14 with zero players and zero objectives.
        width = height = 14;
        numObjectives = numPlayers = 0;
    }

    public BoardBuilder addVisitor(LufBoardEvent.Visitor visitor) {
        visitors.add(visitor);
        return this;
    }

    public BoardBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public BoardBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public BoardBuilder setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        return this;
    }

    public BoardBuilder setNumObjectives(int numObjectives) {
        this.numObjectives = numObjectives;
        return this;
    }

    /**
     * Final so every subclass follows the same order: size first, then visitors, then layout.
     */
    public final LufBoard build() {
        LufBoard res = new LufBoard(width, height);

        for (LufBoardEvent.Visitor visitor : visitors) {
            res.addVisitor(visitor);
        }

        return buildInternal(res);
    }

    protected abstract LufBoard buildInternal(LufBoard res);

}
