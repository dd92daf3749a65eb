/*
 * A snapshot of a board for the wire. fromBoard reads it off a LufBoard, and createBoard builds a
 * new LufBoard from it. write sends type byte 1, the size, each tile's ordinal column by column,
 * the free tile, the fixed, player and objective positions, the player id and the objective list.
 * parse reads them back in the same order. The player id and objectives do not come from the board
 * and must be set for each recipient before writing.
 */
package network;

import core.LufBoard;
import core.Position;
import core.TileType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Starts the game with the whole board. A player's copy also names its id and its objectives;
 * spectators get id -1 and no objectives.
 */
public class MessageGameStart implements Message {

    private int width, height;
    private TileType[][] tiles;
    private TileType freeTile;
    private Position[] fixedTiles, playerPositions, objectivePositions;
    /**
     * Stays -1 unless setPlayerId is called.
     */
    private int playerId = -1;
    private List<Integer> playerObjectives = new ArrayList<Integer>();

    /**
     * Leaves the player id and objectives at their defaults. Objectives off the board have null
     * positions, which travel as (-1,-1).
     */
    public static MessageGameStart fromBoard(LufBoard board) {
        MessageGameStart res = new MessageGameStart();
        res.width = board.getWidth();
        res.height = board.getHeight();
        res.tiles = board.getTiles();
        res.freeTile = board.getFreeTile().getType();
        res.fixedTiles = board.getFixedTiles();
        res.playerPositions = board.getPlayerPositions();
        res.objectivePositions = board.getObjectivePositions();
        return res;
    }

    /**
     * Sets no player objectives and no visitors; getPlayerObjectives carries the list for
     * LufBoard.setPlayerObjectives.
     */
    public LufBoard createBoard() {
        LufBoard board = new LufBoard(width, height);
        board.setBoard(tiles, freeTile, objectivePositions, playerPositions, fixedTiles);
        return board;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerObjectives(Collection<Integer> objectives) {
        playerObjectives = new ArrayList<Integer>(objectives);
    }

    public List<Integer> getPlayerObjectives() {
        return playerObjectives;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.write(1);
        out.writeInt(width);
        out.writeInt(height);
        // x outer and y inner, matching parse. For a 2x2 board the order is (0,0), (0,1), (1,0),
        // (1,1).
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Ordinals in one byte, so both ends need the same TileType order.
                out.writeByte(tiles[x][y].ordinal());
            }
        }
        out.writeByte(freeTile.ordinal());
        MessageFactory.writePositions(out, fixedTiles);
        MessageFactory.writePositions(out, playerPositions);
        MessageFactory.writePositions(out, objectivePositions);
        out.writeInt(playerId);
        out.writeInt(playerObjectives.size());
        for (int objective : playerObjectives) {
            out.writeInt(objective);
        }
    }

    public static MessageGameStart parse(DataInputStream in) throws IOException, MalformedMessageException {
        MessageGameStart res = new MessageGameStart();
        res.width = in.readInt();
        res.height = in.readInt();
        // Zero is accepted and gives an empty tile array.
        if (res.width < 0 || res.height < 0) {
            throw new MalformedMessageException("Board size " + res.width + "*" + res.height);
        }
        res.tiles = new TileType[res.width][res.height];
        for (int x = 0; x < res.width; x++) {
            for (int y = 0; y < res.height; y++) {
                res.tiles[x][y] = MessageFactory.readEnum(in, TileType.values());
            }
        }
        res.freeTile = MessageFactory.readEnum(in, TileType.values());
        res.fixedTiles = MessageFactory.readPositions(in);
        res.playerPositions = MessageFactory.readPositions(in);
        res.objectivePositions = MessageFactory.readPositions(in);
        res.playerId = in.readInt();
        // Zero or a negative count reads no objectives.
        for (int i = in.readInt(); i > 0; i--) {
            res.playerObjectives.add(in.readInt());
        }
        return res;
    }

    @Override
    public String toString() {
        return "MessageGameStart{" + width + "*" + height + ", freeTile=" + freeTile
                + ", tiles=" + Arrays.deepToString(tiles)
                + ", fixedTiles=" + Arrays.toString(fixedTiles)
                + ", playerPositions=" + Arrays.toString(playerPositions)
                + ", objectivePositions=" + Arrays.toString(objectivePositions)
                + ", playerId=" + playerId + ", playerObjectives=" + playerObjectives + '}';
    }
}
