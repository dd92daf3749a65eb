/*
 * write sends type byte 5, the player and the side ordinal. Then come the index, the free tile's
 * ordinal, the rotation byte, the target cell and the collection events. The inserted type itself
 * is never sent: parse rebuilds it as TileTools.getTrace(freeTile)[rotation]. So
 * TileTools.calculateRotation and getTrace must agree for the type to survive the trip.
 */
package network;

import core.Position;
import core.TileMove;
import core.TileType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import tools.TileTools;

/**
 * A player's move: the tile it inserts and the cell it walks to. The inserted type travels as the
 * free tile's type before the move and the rotation from it. The server adds the objectives that
 * each player collected through the move.
 */
public class MessageMove implements Message {

    private int player;
    private TileMove tileMove;
    /**
     * The free tile before the insertion, which the rotation is counted from; it is not the
     * inserted type.
     */
    private TileType freeTile;
    private Position playerMove;
    /**
     * Keyed by collecting player. A TreeMap, so the events are written in ascending player order.
     */
    private Map<Integer, Set<Integer>> collectionEvents = new TreeMap<Integer, Set<Integer>>();

    public MessageMove(int player, TileMove tileMove, TileType freeTile, Position playerMove) {
        this.player = player;
        this.tileMove = tileMove;
        this.freeTile = freeTile;
        this.playerMove = playerMove;
    }

    public int getPlayer() {
        return player;
    }

    public TileMove getTileMove() {
        return tileMove;
    }

    public Position getPlayerMove() {
        return playerMove;
    }

    public void clearCollectionEvents() {
        collectionEvents.clear();
    }

    public void addCollectionEvents(int player, Set<Integer> objectives) {
        // Replaces any earlier set for the same player, storing a sorted copy.
        collectionEvents.put(player, new TreeSet<Integer>(objectives));
    }

    public Map<Integer, Set<Integer>> getCollectionEvents() {
        // Returns the live map, so changes through it alter what write sends.
        return collectionEvents;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.write(5);
        out.writeInt(player);
        out.writeByte(tileMove.getSide().ordinal());
        out.writeInt(tileMove.getIndex());
        out.writeByte(freeTile.ordinal());
        out.writeByte(TileTools.calculateRotation(freeTile, tileMove.getType()));
        MessageFactory.writePosition(out, playerMove);
        out.writeInt(collectionEvents.size());
        for (Map.Entry<Integer, Set<Integer>> entry : collectionEvents.entrySet()) {
            out.writeInt(entry.getKey());
            out.writeInt(entry.getValue().size());
            for (int objective : entry.getValue()) {
                out.writeInt(objective);
            }
        }
    }

    public static MessageMove parse(DataInputStream in) throws IOException, MalformedMessageException {
        int player = in.readInt();
        TileMove.Side side = MessageFactory.readEnum(in, TileMove.Side.values());
        int index = in.readInt();
        TileType freeTile = MessageFactory.readEnum(in, TileType.values());
        TileType[] trace = TileTools.getTrace(freeTile);
        byte rotation = in.readByte();
        // The rotation must index into the free tile's trace; a rotation equal to trace.length
        // throws.
        if (rotation < 0 || rotation >= trace.length) {
            throw new MalformedMessageException("Rotation " + rotation + " of " + freeTile);
        }
        TileMove tileMove = new TileMove(side, index, trace[rotation]);
        // The target may read back as null when (-1,-1) was sent.
        MessageMove res = new MessageMove(player, tileMove, freeTile, MessageFactory.readPosition(in));
        // Reads each event as the collector, a count, then that many objective ints; a count of
        // zero or less reads nothing.
        for (int events = in.readInt(); events > 0; events--) {
            int collector = in.readInt();
            Set<Integer> objectives = new TreeSet<Integer>();
            for (int i = in.readInt(); i > 0; i--) {
                objectives.add(in.readInt());
            }
            res.collectionEvents.put(collector, objectives);
        }
        return res;
    }

    @Override
    public String toString() {
        return "MessageMove{" + "player=" + player + ", tileMove=" + tileMove + ", freeTile=" + freeTile
                + ", playerMove=" + playerMove + ", collectionEvents=" + collectionEvents + '}';
    }
}
