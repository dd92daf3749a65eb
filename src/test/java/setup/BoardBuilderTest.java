/*
 * Checks the two board builders. The debug layout connects each starting player to objective 0 and
 * fills every cell, and the random builder repeats its layout for a given seed and reports
 * insertions to the visitors added to it.
 */
package setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.LufBoard;
import core.LufBoardEvent;
import core.TileMove;
import core.TileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BoardBuilderTest {

    @Test
    public void debugBoardLeadsFromEveryCornerToTheCentre() {
        LufBoard board = new DebugBoardBuilder().setWidth(9).setHeight(9).setNumPlayers(4).build();
        for (int player = 0; player < 4; player++) {
            // Reachability is checked from the start cells as built, before any insertion.
            assertTrue(board.isReachable(board.getPlayerPosition(player), board.getObjectivePosition(0)));
        }
        // the default 14*14 has spans two cells wide and none high
        for (TileType[] column : new DebugBoardBuilder().setNumPlayers(2).build().getTiles()) {
            assertFalse(Arrays.asList(column).contains(null));
        }
    }

    @Test
    public void seededRandomBoardTellsItsVisitorsOfAnInsertion() {
        final List<TileMove> heard = new ArrayList<TileMove>();
        LufBoard board = new RandomBoardBuilder().setSeed(7).setNumPlayers(2).addVisitor(new LufBoardEvent.Visitor() {
            public void visit(LufBoardEvent.TileInserted event) {
                heard.add(event.move);
            }

            public void visit(LufBoardEvent.PlayerMoved event) {
            }

            public void visit(LufBoardEvent.ObjectivesCollected event) {
            }

            public void visit(LufBoardEvent.PlayerRemoved event) {
            }
        }).build();
        // Two builds with seed 7 must give deeply equal tile arrays, so adding a visitor does not
        // change the layout.
        assertArrayEquals(new RandomBoardBuilder().setSeed(7).setNumPlayers(2).build().getTiles(), board.getTiles());

        int row = 0;
        // Finds the first row where inserting the free tile's type from the left is legal.
        while (!board.isMoveLegal(TileMove.left(row, board.getFreeTile().getType()))) {
            row++;
        }
        TileMove move = TileMove.left(row, board.getFreeTile().getType());
        board.insertTile(move);
        // Exactly one TileInserted with the same move arrives: build() itself reports no
        // insertion, and a single insertTile() reports once.
        assertEquals(Arrays.asList(move), heard);
    }
}
