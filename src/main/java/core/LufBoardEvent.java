/*
 * Each concrete event's accept calls the Visitor overload for its own class, so a visitor receives
 * the exact event type without casts. LufBoard builds one event per change and passes it to each
 * of its visitors.
 */
package core;

import java.util.Set;

/**
 * A change that a LufBoard made, handed to each of the board's visitors after the change.
 */
public abstract class LufBoardEvent {

    /**
     * Has one overload per event class, so any new event class needs its own overload here.
     */
    public interface Visitor {
        void visit(TileInserted event);

        void visit(PlayerMoved event);

        void visit(ObjectivesCollected event);

        void visit(PlayerRemoved event);
    }

    public abstract void accept(Visitor visitor);

    public static class TileInserted extends LufBoardEvent {
        public final TileMove move;

        public TileInserted(TileMove move) {
            this.move = move;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }
    }

    public static class PlayerMoved extends LufBoardEvent {
        public final int player;
        /**
         * from is the player's cell before the move and to is the cell the caller asked for.
         */
        public final Position from, to;

        public PlayerMoved(int player, Position from, Position to) {
            this.player = player;
            this.from = from;
            this.to = to;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }
    }

    public static class ObjectivesCollected extends LufBoardEvent {
        public final int player;
        /**
         * LufBoard hands in a fresh copy, so later changes to the board's sets do not reach it.
         */
        public final Set<Integer> objectives;

        public ObjectivesCollected(int player, Set<Integer> objectives) {
            this.player = player;
            this.objectives = objectives;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }
    }

    public static class PlayerRemoved extends LufBoardEvent {
        public final int player;

        public PlayerRemoved(int player) {
            this.player = player;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }
    }
}
