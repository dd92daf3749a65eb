/*
 * Runs core.Main end to end as separate JVM processes over real sockets. start() launches a
 * server, clients or a demo with command-line options, and finish() waits for the exit code. The
 * tests then read the captured console output or the server's log, which is a sequence of
 * serialized messages. Some tests also join in-process through NetworkController, either as a
 * Recorder spectator or as a scripted Player that answers its turns, and they loop on readMessages
 * until their done flag is set. Ports come from freePort(), so the tests do not share a fixed
 * port.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.Message;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;
import network.NetworkController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as its users do, in a process of its own: the server ends the JVM.
 */
public class MainTest {

    /**
     * Gives each test fresh files for output and logs, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void demoPlaysToAWinnerAndLogsEveryBroadcast() throws Exception {
        File log = folder.newFile();
        File out = folder.newFile();
        // The demo runs without any client processes and must exit with 0.
        assertEquals(0, finish(start(out, "--demo", "--logFile=" + log)));
        assertTrue(read(out).contains("Serv: Game ended."));

        // The log holds the broadcast messages in order: player info first, game start second,
        // game end last.
        List<Object> messages = readLog(log);
        List<String> names = Arrays.asList(((MessagePlayerInfo) messages.get(0)).getNames());
        assertTrue(names.containsAll(Arrays.asList("Olive", "Magenta", "Teal", "Raspberry")));
        assertTrue(messages.get(1) instanceof MessageGameStart);
        assertFalse(((MessageGameEnd) messages.get(messages.size() - 1)).getWinners().isEmpty());
    }

    @Test
    public void serverPlaysTwoClientsToTheEndWhileASpectatorWatches() throws Exception {
        int port = freePort();
        File out = folder.newFile();
        Process server = start(out, "--knockPort=" + port, "-n=2", "--boardSize=7*6", "-d=1");
        Process ann = start(folder.newFile(), "--client", "--knockPort=" + port, "--name=Ann");
        Process bob = start(folder.newFile(), "--client", "--knockPort=" + port, "--name=Bob");
        // Polls the server's output, so the spectator connects only after the game has started and
        // has to be caught up.
        while (!read(out).contains("broadcasting game start")) {
            Thread.sleep(20);
        }
        Recorder spectator = new Recorder();
        // Joins with an empty name and only records; it never answers a turn.
        NetworkController connection = connect(port, "");
        while (!spectator.done) {
            connection.readMessages(spectator);
        }
        assertEquals(0, finish(server));
        assertEquals(0, finish(ann));
        assertEquals(0, finish(bob));
        // The late spectator gets a replay of the earlier broadcasts, which shows both in the
        // server output and in the recorded messages that begin with player info and game start.
        assertTrue(read(out).contains("Replay: MessagePlayerInfo"));

        List<Message> messages = spectator.messages;
        assertTrue(Arrays.asList(((MessagePlayerInfo) messages.get(0)).getNames()).containsAll(Arrays.asList("Ann", "Bob")));
        assertEquals(-1, ((MessageGameStart) messages.get(1)).getPlayerId());
        assertTrue(messages.get(2) instanceof MessageMove);
        assertFalse(((MessageGameEnd) messages.get(messages.size() - 1)).getWinners().isEmpty());
    }

    @Test
    public void silentAndCheatingPlayersAreKickedAndTheBotWins() throws Exception {
        int port = freePort();
        File log = folder.newFile();
        Process server = start(folder.newFile(), "--knockPort=" + port, "-n=3", "--timeout=500", "--logFile=" + log);
        // Silent never reads its connection, so it never answers a turn; Cheat answers with a
        // legal insertion but a target off the board.
        connect(port, "Silent");
        Player cheat = new Player(connect(port, "Cheat")) {
            @Override
            Position walk(Position here, int turn) {
                return Position.create(-5, -5);
            }
        };
        Process bot = start(folder.newFile(), "--client", "--knockPort=" + port, "--name=Bot");
        // Only Cheat's connection is read here; the loop ends when Cheat is kicked, when the game
        // ends or when the connection fails.
        while (!cheat.done) {
            cheat.connection.readMessages(cheat);
        }
        assertEquals(0, finish(server));
        assertEquals(0, finish(bot));

        List<Object> messages = readLog(log);
        List<String> names = Arrays.asList(((MessagePlayerInfo) messages.get(0)).getNames());
        List<String> kicks = new ArrayList<String>();
        for (Object message : messages) {
            if (message instanceof MessageKickPlayer) {
                MessageKickPlayer kick = (MessageKickPlayer) message;
                kicks.add(names.get(kick.playerId) + " " + kick.reason);
            }
            if (message instanceof MessageMove) {
                assertEquals("only the bot's moves are broadcast", names.indexOf("Bot"), ((MessageMove) message).getPlayer());
            }
        }
        // Sorting makes the check independent of the order of the two kicks; each entry is a name
        // followed by a reason code.
        Collections.sort(kicks);
        assertEquals(Arrays.asList("Cheat 3", "Silent 0"), kicks);
        assertEquals(Arrays.asList(names.indexOf("Bot")), ((MessageGameEnd) messages.get(messages.size() - 1)).getWinners());
    }

    @Test
    public void theTurnOfAKickedPlayerPassesToTheNextOne() throws Exception {
        int port = freePort();
        File log = folder.newFile();
        Process server = start(folder.newFile(), "--knockPort=" + port, "-n=3", "--timeout=500", "--boardSize=7*6", "--logFile=" + log);
        Player sleepy = new Player(connect(port, "Sleepy")) {
            @Override
            Position walk(Position here, int turn) {
                // Answers the first turn by staying where the insertion left it, then returns null
                // so it stays silent on every later turn.
                return turn == 0 ? here : null;
            }
        };
        // a knocker that leaves at once must not stop the server from taking the others
        new Socket("localhost", port).close();
        Process ann = start(folder.newFile(), "--client", "--knockPort=" + port, "--name=Ann");
        Process bob = start(folder.newFile(), "--client", "--knockPort=" + port, "--name=Bob");
        while (!sleepy.done) {
            sleepy.connection.readMessages(sleepy);
        }
        assertEquals(0, finish(server));
        assertEquals(0, finish(ann));
        assertEquals(0, finish(bob));

        List<Object> messages = readLog(log);
        int kick = 0;
        // Finds the first kick in the log; the casts below need a move directly before it and
        // directly after it.
        while (!(messages.get(kick) instanceof MessageKickPlayer)) {
            kick++;
        }
        // the two left alternate, so the one who moved before the kick is not the one right after it
        assertNotEquals(((MessageMove) messages.get(kick - 1)).getPlayer(), ((MessageMove) messages.get(kick + 1)).getPlayer());
    }

    @Test
    public void argumentErrorPrintsTheHelpAndExits255() throws Exception {
        File out = folder.newFile();
        // A non-numeric port is an argument error: the exit code is 255 and the help text follows
        // the message.
        assertEquals(255, finish(start(out, "--knockPort=abc", "-n=2")));
        assertTrue(read(out).contains("Parameter knockPort was not a number!"));
        assertTrue(read(out).contains("usage: java -jar labyrinth.jar"));
    }

    /**
     * Keeps every message it is handed, in arrival order; done becomes true on game end or when
     * fail() is called, which ends the read loops in the tests.
     */
    private static class Recorder implements NetworkController.Listener {
        final List<Message> messages = new ArrayList<Message>();
        boolean done = false;

        public void handleMessage(MessageGameStart msg) throws IOException {
            messages.add(msg);
        }

        public void handleMessage(MessageYourTurn msg) throws IOException {
            messages.add(msg);
        }

        public void handleMessage(MessageKickPlayer msg) throws IOException {
            messages.add(msg);
        }

        public void handleMessage(MessageGameEnd msg) throws IOException {
            messages.add(msg);
            done = true;
        }

        public void handleMessage(MessageMove msg) throws IOException {
            messages.add(msg);
        }

        public void handleMessage(MessagePlayerInfo msg) throws IOException {
            messages.add(msg);
        }

        public void fail() {
            done = true;
        }
    }

    /** Follows the board and answers its turns with a legal insertion and the walk it chooses. */
    private abstract static class Player extends Recorder {
        final NetworkController connection;
        /**
         * Local replica of the game, built from the game start and kept in step by each broadcast
         * move.
         */
        private LufBoard board;
        private int id;
        /**
         * Counts the turns answered so far and is passed to walk() as 0, 1, 2 and so on.
         */
        private int turns = 0;

        Player(NetworkController connection) {
            this.connection = connection;
        }

        /** Where to go from the cell the insertion left it on, or null to stay silent. */
        abstract Position walk(Position here, int turn);

        @Override
        public void handleMessage(MessageGameStart msg) {
            board = msg.createBoard();
            id = msg.getPlayerId();
        }

        @Override
        public void handleMessage(MessageMove msg) {
            // Replays a move in the order of a turn: first the insertion, then the walk from
            // wherever the insertion left the player.
            board.insertTile(msg.getTileMove());
            board.movePlayer(msg.getPlayer(), msg.getPlayerMove());
        }

        @Override
        public void handleMessage(MessageYourTurn msg) throws IOException {
            TileType free = board.getFreeTile().getType();
            // Tries left insertions of the free tile's type from row 0 downward until one is
            // legal; row has no upper bound.
            int row = 0;
            while (!board.isMoveLegal(TileMove.left(row, free))) {
                row++;
            }
            // Inserts on a copy so the replica changes only when a MessageMove arrives; the copy
            // tells walk() where the insertion leaves this player.
            LufBoard after = board.copy();
            after.insertTile(TileMove.left(row, free));
            Position target = walk(after.getPlayerPosition(id), turns++);
            if (target != null) {
                connection.announceMove(TileMove.left(row, free), free, id, target);
            }
        }

        @Override
        public void handleMessage(MessageKickPlayer msg) {
            // Only a kick of this player ends its loop; |= keeps done true once game end has set
            // it.
            done |= msg.playerId == id;
        }
    }

    private static Process start(File output, String... args) throws IOException {
        // Reuses the running JVM binary and the test classpath, so the child process runs the same
        // classes.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "core.Main"));
        command.addAll(Arrays.asList(args));
        // Merges stderr into the output file, so read() sees both streams.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
    }

    private static int finish(Process process) throws InterruptedException {
        // A process still running after 120 s is killed, and the test fails instead of hanging.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("still running after 120 s");
        }
        return process.exitValue();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick an unused port; the socket is closed on return so the server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static NetworkController connect(int port, String name) throws Exception {
        // Retries every 100 ms while nothing is listening yet, 101 attempts in all, then rethrows
        // the last ConnectException.
        for (int tries = 0; ; tries++) {
            try {
                return NetworkController.connect("localhost", port, name);
            } catch (ConnectException ex) {
                if (tries == 100) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }

    private static List<Object> readLog(File log) throws Exception {
        List<Object> res = new ArrayList<Object>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(log))) {
            while (true) {
                // Reads until the end of the file raises EOFException; an empty file fails already
                // in the ObjectInputStream constructor and also yields an empty list.
                res.add(in.readObject());
            }
        } catch (EOFException end) {
            return res;
        }
    }
}
