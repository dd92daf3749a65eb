/*
 * Holds the maze state and applies each change to it: tile insertion, player moves, objective
 * collection and player removal. Each change ends by handing one LufBoardEvent to every registered
 * visitor, so visitors always see the board after the change. The constructor leaves every array
 * null, so setBoard must run before any method that reads the board. insertTile carries players
 * and objectives along the shifted line. Objectives pushed off the board wait in
 * objectivesOnFreeTile until the next insertion puts them back at the entry cell. isReachable does
 * a breadth-first search that both movePlayer and callers use, and the getters hand out copies of
 * the arrays rather than the arrays themselves.
 */
package core;

import exceptions.IllegalMoveException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import tools.TileTools;

/**
 * The maze: width x height tiles indexed [x][y], the free tile, the players and the objectives.
 * Players and objectives are numbered by their index in the arrays given to setBoard.
 */
public class LufBoard {
    private final int width, height;
    /**
     * Indexed [x][y], so the outer array has width entries, each holding height tiles.
     */
    private TileType[][] tiles;
    private TileType freeTile;
    /**
     * Any row or column that contains one of these cells cannot be shifted (see isMoveLegal).
     */
    private Position[] fixedTiles;
    private Position[] playerPositions;
    /** null while the objective rides the free tile or once it is collected */
    private Position[] objectivePositions;
    /**
     * Objective indices whose position is null because they left with the pushed-out tile; the
     * next insertTile places them on its entry cell.
     */
    private final Set<Integer> objectivesOnFreeTile = new TreeSet<Integer>();
    /**
     * A player without an entry is treated as having no objectives.
     */
    private final Map<Integer, Set<Integer>> playerObjectives = new HashMap<Integer, Set<Integer>>();
    /**
     * Notified in the order they were added.
     */
    private final List<LufBoardEvent.Visitor> visitors = new ArrayList<LufBoardEvent.Visitor>();

    public LufBoard(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBoard(TileType[][] tiles, TileType freeTile, Position[] objectivePositions,
                         Position[] playerPositions, Position[] fixedTiles) {
        // copyOf copies both levels, so the caller's columns and the board's stay apart; the
        // Position arrays are copied only one level deep.
        this.tiles = copyOf(tiles);
        this.freeTile = freeTile;
        this.objectivePositions = objectivePositions.clone();
        this.playerPositions = playerPositions.clone();
        this.fixedTiles = fixedTiles.clone();
    }

    public void addVisitor(LufBoardEvent.Visitor visitor) {
        visitors.add(visitor);
    }

    private void notifyVisitors(LufBoardEvent event) {
        for (LufBoardEvent.Visitor visitor : visitors) {
            event.accept(visitor);
        }
    }

    public void setPlayerObjectives(int player, Collection<Integer> objectives) {
        // A sorted copy, so later removals leave the caller's collection alone and iteration runs
        // in ascending order.
        playerObjectives.put(player, new TreeSet<Integer>(objectives));
    }

    /** The player's objectives not yet collected. */
    public Set<Integer> getPlayerObjectives(int player) {
        Set<Integer> objectives = playerObjectives.get(player);
        // Hands out a copy, so callers cannot change the stored set.
        return objectives == null ? new TreeSet<Integer>() : new TreeSet<Integer>(objectives);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Tile getFreeTile() {
        return new Tile(freeTile);
    }

    public TileType[][] getTiles() {
        return copyOf(tiles);
    }

    private static TileType[][] copyOf(TileType[][] tiles) {
        // clone copies only the outer array, so each column is cloned as well.
        TileType[][] res = tiles.clone();
        for (int x = 0; x < res.length; x++) {
            res[x] = res[x].clone();
        }
        return res;
    }

    public Position[] getFixedTiles() {
        return fixedTiles.clone();
    }

    public Position[] getPlayerPositions() {
        return playerPositions.clone();
    }

    public Position[] getObjectivePositions() {
        return objectivePositions.clone();
    }

    /** null once the player is removed */
    public Position getPlayerPosition(int player) {
        return playerPositions[player];
    }

    /** null while the objective is off the board */
    public Position getObjectivePosition(int objective) {
        return objectivePositions[objective];
    }

    private boolean isOnBoard(Position pos) {
        // A null position counts as off the board, so a removed player reaches nothing.
        return pos != null && pos.x >= 0 && pos.x < width && pos.y >= 0 && pos.y < height;
    }

    public boolean isMoveLegal(TileMove move) {
        // A row index must lie below height and a column index below width; on a 7-wide board,
        // top(7, ...) is rejected.
        if (move.getIndex() < 0 || move.getIndex() >= (move.isRow() ? height : width)) {
            return false;
        }
        for (Position fixed : fixedTiles) {
            // A row move compares the fixed cell's y and a column move its x.
            if ((move.isRow() ? fixed.y : fixed.x) == move.getIndex()) {
                return false;
            }
        }
        // The inserted type must appear in TileTools.getTrace of the current free tile, the same
        // list that MessageMove indexes by rotation.
        return Arrays.asList(TileTools.getTrace(freeTile)).contains(move.getType());
    }

    /**
     * The cells of the move's row or column, starting at the end where the tile goes in.
     */
    private List<Position> line(TileMove move) {
        int length = move.isRow() ? width : height;
        boolean fromStart = move.getSide() == TileMove.Side.LEFT || move.getSide() == TileMove.Side.TOP;
        List<Position> line = new ArrayList<Position>();
        for (int i = 0; i < length; i++) {
            // For right(2, ...) on a width of 5, k runs 4, 3, 2, 1, 0. The entry cell (4,2) comes
            // first and (0,2), the cell pushed out, comes last.
            int k = fromStart ? i : length - 1 - i;
            line.add(move.isRow() ? new Position(k, move.getIndex()) : new Position(move.getIndex(), k));
        }
        return line;
    }

    /**
     * Shifts the row or column by one. The tile pushed out becomes the free tile and takes the
     * objectives on it along; a player pushed out lands on the inserted tile.
     */
    public void insertTile(TileMove move) {
        if (!isMoveLegal(move)) {
            throw new IllegalMoveException("Illegal tile move " + move);
        }
        List<Position> line = line(move);
        int last = line.size() - 1;
        // Saved before the shift overwrites the last cell.
        TileType pushedOut = tiles[line.get(last).x][line.get(last).y];
        // Walks from the exit end back toward the entry, so each cell copies a neighbour that has
        // not been overwritten yet.
        for (int i = last; i > 0; i--) {
            tiles[line.get(i).x][line.get(i).y] = tiles[line.get(i - 1).x][line.get(i - 1).y];
        }
        tiles[line.get(0).x][line.get(0).y] = move.getType();
        freeTile = pushedOut;

        // Each player on the line moves one cell toward the exit, and one on the exit cell wraps
        // to index 0, the new tile. A removed player's null matches no cell.
        for (int player = 0; player < playerPositions.length; player++) {
            int k = line.indexOf(playerPositions[player]);
            if (k >= 0) {
                playerPositions[player] = line.get(k == last ? 0 : k + 1);
            }
        }
        // Snapshotted and cleared before the loop, so objectives pushed out by this move are not
        // placed back at once.
        Set<Integer> returning = new TreeSet<Integer>(objectivesOnFreeTile);
        objectivesOnFreeTile.clear();
        for (int objective = 0; objective < objectivePositions.length; objective++) {
            int k = line.indexOf(objectivePositions[objective]);
            // An objective on the exit cell leaves with the tile and gets a null position.
            if (k == last) {
                objectivePositions[objective] = null;
                objectivesOnFreeTile.add(objective);
            } else if (k >= 0) {
                objectivePositions[objective] = line.get(k + 1);
            }
        }
        // These have null positions, so the loop above skipped them. They ride the inserted tile
        // and land on its entry cell.
        for (int objective : returning) {
            objectivePositions[objective] = line.get(0);
        }
        notifyVisitors(new LufBoardEvent.TileInserted(move));
    }

    /**
     * True when a path leads from one cell to the other over neighbours whose facing sides both
     * have exits.
     */
    public boolean isReachable(Position from, Position to) {
        if (!isOnBoard(from) || !isOnBoard(to)) {
            return false;
        }
        boolean[][] seen = new boolean[width][height];
        Deque<Position> todo = new ArrayDeque<Position>();
        todo.add(from);
        // Cells are marked when queued, so each cell enters the queue at most once.
        seen[from.x][from.y] = true;
        while (!todo.isEmpty()) {
            Position pos = todo.poll();
            // from equal to to is reachable at once, whatever exits the tile has.
            if (pos.equals(to)) {
                return true;
            }
            for (Position next : neighbours(pos)) {
                if (!seen[next.x][next.y]) {
                    seen[next.x][next.y] = true;
                    todo.add(next);
                }
            }
        }
        return false;
    }

    private List<Position> neighbours(Position pos) {
        List<Position> res = new ArrayList<Position>();
        TileType type = tiles[pos.x][pos.y];
        // A step needs exits on both facing sides, and the bound is checked first to stay inside
        // the array.
        if (pos.x + 1 < width && TileTools.hasExitRight(type) && TileTools.hasExitLeft(tiles[pos.x + 1][pos.y])) {
            res.add(new Position(pos.x + 1, pos.y));
        }
        if (pos.x > 0 && TileTools.hasExitLeft(type) && TileTools.hasExitRight(tiles[pos.x - 1][pos.y])) {
            res.add(new Position(pos.x - 1, pos.y));
        }
        if (pos.y + 1 < height && TileTools.hasExitBottom(type) && TileTools.hasExitTop(tiles[pos.x][pos.y + 1])) {
            res.add(new Position(pos.x, pos.y + 1));
        }
        if (pos.y > 0 && TileTools.hasExitTop(type) && TileTools.hasExitBottom(tiles[pos.x][pos.y - 1])) {
            res.add(new Position(pos.x, pos.y - 1));
        }
        return res;
    }

    public void movePlayer(int player, Position to) {
        Position from = playerPositions[player];
        // A removed player has a null position, which isReachable rejects, so it throws here.
        if (!isReachable(from, to)) {
            throw new IllegalMoveException("Player " + player + " cannot reach " + to + " from " + from);
        }
        // Stores a new Position, so later changes to the caller's object do not move the player.
        playerPositions[player] = new Position(to.x, to.y);
        notifyVisitors(new LufBoardEvent.PlayerMoved(player, from, to));
    }

    /**
     * Takes the player's own objectives that lie on the player's cell off the board and out of
     * the player's list.
     * @return the objectives collected
     */
    public Set<Integer> collectObjectives(int player) {
        Set<Integer> collected = new TreeSet<Integer>();
        for (int objective : getPlayerObjectives(player)) {
            // Only the player's own remaining objectives count, and a removed player collects
            // nothing.
            if (playerPositions[player] != null && playerPositions[player].equals(objectivePositions[objective])) {
                collected.add(objective);
            }
        }
        // The overload sends no event when nothing was collected.
        collectObjectives(player, collected);
        return collected;
    }

    /**
     * Applies collections that the server announced.
     */
    public void collectObjectives(int player, Set<Integer> objectives) {
        // An empty set changes nothing and sends no event.
        if (objectives.isEmpty()) {
            return;
        }
        for (int objective : objectives) {
            objectivePositions[objective] = null;
            // Removed here so that the next insertTile does not put the objective back on the
            // board.
            objectivesOnFreeTile.remove(objective);
        }
        // Positions are cleared even for a player without an objective list.
        if (playerObjectives.containsKey(player)) {
            playerObjectives.get(player).removeAll(objectives);
        }
        // The event gets its own copy of the set.
        notifyVisitors(new LufBoardEvent.ObjectivesCollected(player, new TreeSet<Integer>(objectives)));
    }

    public void removePlayer(int player) {
        // The index stays taken, so the other players keep their numbers; insertTile then skips
        // this player.
        playerPositions[player] = null;
        notifyVisitors(new LufBoardEvent.PlayerRemoved(player));
    }

    /**
     * An independent board in the same state, told to the same visitors.
     */
    public LufBoard copy() {
        LufBoard res = new LufBoard(width, height);
        // setBoard copies the arrays, so moves on the copy leave this board unchanged.
        res.setBoard(tiles, freeTile, objectivePositions, playerPositions, fixedTiles);
        res.objectivesOnFreeTile.addAll(objectivesOnFreeTile);
        for (Map.Entry<Integer, Set<Integer>> entry : playerObjectives.entrySet()) {
            res.setPlayerObjectives(entry.getKey(), entry.getValue());
        }
        // The copy has its own visitor list holding the same visitors, so its changes reach them
        // too.
        res.visitors.addAll(visitors);
        return res;
    }
}
