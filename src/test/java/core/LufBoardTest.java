/*
 * Exercises LufBoard on one small layout that board() builds afresh for each test. The tests cover
 * which insertions are refused, how an insertion shifts a line and carries players and objectives
 * with their tiles, which cells connect, how objectives are collected, and that copy() shares no
 * state with its source. Each test changes only its own board, so the tests do not depend on each
 * other.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import exceptions.IllegalMoveException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class LufBoardTest {

    /**
     * 3 wide, 2 high. Row 0: LR LR LB, row 1: TB BLANK TB. Player 0 at (0,0), player 1 at (2,1).
     * Objective 0 at (2,0), objective 1 at (0,1). Fixed tile at (1,1), free tile LT.
     */
    private static LufBoard board() {
        LufBoard board = new LufBoard(3, 2);
        // Indexed [x][y]: each inner array is one column from top to bottom, so tiles[2][0] is LB
        // at (2,0), matching the row layout described above.
        TileType[][] tiles = {{TileType.LR, TileType.TB}, {TileType.LR, TileType.BLANK}, {TileType.LB, TileType.TB}};
        board.setBoard(tiles, TileType.LT,
                new Position[]{Position.create(2, 0), Position.create(0, 1)},
                new Position[]{Position.create(0, 0), Position.create(2, 1)},
                new Position[]{Position.create(1, 1)});
        board.setPlayerObjectives(0, Arrays.asList(0));
        board.setPlayerObjectives(1, Arrays.asList(1));
        return board;
    }

    @Test
    public void refusesMovesIntoFixedLinesOffTheBoardOrWithAnotherType() {
        LufBoard board = board();
        // Left 1 and top 1 both cross the fixed tile at (1,1), left 2 and bottom -1 name lines
        // outside a 3x2 board, and left 0 with LR offers a type other than the free LT.
        for (TileMove move : new TileMove[]{TileMove.left(1, TileType.LT), TileMove.top(1, TileType.LT),
                TileMove.left(2, TileType.LT), TileMove.bottom(-1, TileType.LT), TileMove.left(0, TileType.LR)}) {
            assertFalse(move.toString(), board.isMoveLegal(move));
            try {
                board.insertTile(move);
                fail(move.toString());
            } catch (IllegalMoveException expected) {
            }
        }
        // RB in row 0 is accepted though it is not LT, so the type check is looser than equality,
        // while LR above is refused.
        assertTrue(board.isMoveLegal(TileMove.left(0, TileType.RB)));
    }

    @Test
    public void playersAndObjectivesRideAndWrap() {
        LufBoard board = board();
        // Row 0 goes from LR LR LB to TR LR LR: LB drops out as the new free tile, player 0 moves
        // from x 0 to 1, and objective 0, which sat on LB, leaves the board with it.
        board.insertTile(TileMove.left(0, TileType.TR));
        assertEquals(TileType.LB, board.getFreeTile().getType());
        assertEquals(TileType.TR, board.getTiles()[0][0]);
        assertEquals(Position.create(1, 0), board.getPlayerPosition(0));
        assertNull(board.getObjectivePosition(0));

        // Inserting the ejected LB from the right shifts row 0 back, so objective 0 returns to
        // (2,0), still riding its tile.
        board.insertTile(TileMove.right(0, TileType.LB));
        assertEquals(Position.create(2, 0), board.getObjectivePosition(0));
        assertEquals(Position.create(0, 0), board.getPlayerPosition(0));

        // Column 0 shifts up: TB with objective 1 goes from y 1 to 0, and player 0, on the ejected
        // tile at y 0, wraps to y 1.
        board.insertTile(TileMove.bottom(0, TileType.TR));
        assertEquals("a player pushed out lands on the inserted tile", Position.create(0, 1), board.getPlayerPosition(0));
        assertEquals(Position.create(0, 0), board.getObjectivePosition(1));
    }

    @Test
    public void reachesOnlyOverFacingExits() {
        LufBoard board = board();
        // A cell reaches itself even when it holds the fixed BLANK tile.
        assertTrue(board.isReachable(Position.create(1, 1), Position.create(1, 1)));
        assertTrue(board.isReachable(Position.create(0, 0), Position.create(2, 1)));
        assertFalse("TB leads up, but LR has no bottom exit", board.isReachable(Position.create(0, 1), Position.create(0, 0)));
        assertFalse(board.isReachable(Position.create(0, 0), Position.create(3, 0)));

        // Player 1 already stands on (2,1), so two players may share a cell.
        board.movePlayer(0, Position.create(2, 1));
        assertEquals(Position.create(2, 1), board.getPlayerPosition(0));
        try {
            board.movePlayer(0, Position.create(0, 1));
            fail();
        } catch (IllegalMoveException expected) {
        }
    }

    @Test
    public void collectsOnlyThePlayersOwnObjectivesOnItsCell() {
        LufBoard board = board();
        board.movePlayer(0, Position.create(2, 0));
        assertEquals(Collections.emptySet(), board.collectObjectives(1));
        assertEquals(Collections.singleton(0), board.collectObjectives(0));
        assertTrue(board.getPlayerObjectives(0).isEmpty());
        assertNull(board.getObjectivePosition(0));

        Set<Integer> announced = new TreeSet<Integer>(Arrays.asList(1));
        // The two-argument form removes the given objectives even though player 1 stands at (2,1),
        // not on objective 1 at (0,1).
        board.collectObjectives(1, announced);
        assertNull(board.getObjectivePosition(1));
        assertTrue(board.getPlayerObjectives(1).isEmpty());
    }

    @Test
    public void copyStaysIndependent() {
        LufBoard board = board();
        LufBoard copy = board.copy();
        copy.movePlayer(1, Position.create(2, 0));
        copy.insertTile(TileMove.left(0, TileType.TR));
        copy.collectObjectives(1, Collections.singleton(1));
        copy.removePlayer(0);

        assertEquals(TileType.LT, board.getFreeTile().getType());
        assertEquals(TileType.LR, board.getTiles()[0][0]);
        assertEquals(Position.create(0, 0), board.getPlayerPosition(0));
        assertEquals(Position.create(2, 1), board.getPlayerPosition(1));
        assertEquals(Position.create(2, 0), board.getObjectivePosition(0));
        assertEquals(Collections.singleton(1), board.getPlayerObjectives(1));
    }
}
