/*
 * Checks MessageFactory's wire format. Every message type must come back from copy() as a new
 * object with the same toString(), and parse() must reject bad input with
 * MalformedMessageException.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import setup.DebugBoardBuilder;

public class MessageFactoryTest {

    @Test
    public void everyMessageTypeSurvivesARoundTrip() {
        LufBoard board = new DebugBoardBuilder().setWidth(5).setHeight(3).setNumPlayers(2).build();
        // Removing player 1 makes the start message carry a board with a missing player.
        board.removePlayer(1);
        MessageGameStart start = MessageGameStart.fromBoard(board);
        start.setPlayerId(0);
        start.setPlayerObjectives(Arrays.asList(4, 2));
        MessageYourTurn turn = new MessageYourTurn();
        turn.timeout = 1234;
        MessageKickPlayer kick = new MessageKickPlayer();
        kick.playerId = 1;
        kick.reason = 3;
        MessageGameEnd end = new MessageGameEnd();
        end.setWinners(Arrays.asList(0, 2));
        MessageMove move = new MessageMove(1, TileMove.bottom(2, TileType.TRB), TileType.LTB, Position.create(3, 1));
        move.addCollectionEvents(1, Collections.singleton(7));
        MessagePlayerInfo info = new MessagePlayerInfo(2);
        info.setPlayerName(0, "Ann");
        info.setPlayerName(1, "Bob");

        // toString() is the only comparison here, so the loop does not check a field that
        // toString() leaves out.
        for (Message message : new Message[]{start, turn, kick, end, move, info}) {
            Message copy = MessageFactory.copy(message);
            assertNotSame(message, copy);
            assertEquals(message.toString(), copy.toString());
        }
        // Rebuilding the board from the copied start shows that the tiles survive the trip and
        // that the removed player still has no position.
        LufBoard received = ((MessageGameStart) MessageFactory.copy(start)).createBoard();
        assertEquals(Arrays.deepToString(board.getTiles()), Arrays.deepToString(received.getTiles()));
        assertEquals(null, received.getPlayerPosition(1));
        // The tile move's own type TRB must survive, apart from the free tile type LTB in the same
        // message.
        assertEquals(TileType.TRB, ((MessageMove) MessageFactory.copy(move)).getTileMove().getType());
    }

    @Test
    public void unknownTypesAndValuesAreMalformed() throws Exception {
        // Each array must make parse() throw MalformedMessageException; any other exception
        // escapes the test as an error.
        for (byte[] bytes : new byte[][]{{9}, {5, 0, 0, 0, 1, 7}, {5, 0, 0, 0, 1, 0, 0, 0, 0, 0, 2, 2}}) {
            try {
                MessageFactory.parse(new DataInputStream(new ByteArrayInputStream(bytes)));
                fail(Arrays.toString(bytes));
            } catch (MalformedMessageException expected) {
            }
        }
    }
}
