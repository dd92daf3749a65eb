/*
 * A game client that plays at random. start() launches a thread whose run() keeps calling
 * NetworkController.connect on localhost at the knock port until it gets a controller, then calls
 * readMessages in a loop, passing itself as the listener for the handleMessage overloads. The
 * game-start handler sets board, clientId and objectives, which the turn, kick and move handlers
 * then rely on. On its turn the client picks a random legal tile insertion, tries it on a board
 * copy, and heads for a reachable objective or else a random reachable cell. Game end, being
 * kicked, fail() or a null controller clear isRunning, which ends both loops.
 */
package client;

import core.LufBoard;
import core.Position;
import core.TileMove;
import core.TileType;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;
import network.NetworkController;

import tools.TileTools;

public class LufClient implements Runnable, NetworkController.Listener {
    /**
     * While this is false, debug() returns before printing, so all debug output is off.
     */
    private static final boolean PRINT_DEBUG = false;

    /**
     * Drives the free-tile variant, the insertion side and index, and the fallback target cell.
     */
    private Random rnd;

    /** Indicates whether client is running */
    private boolean isRunning = false;
    private int knockPort;
    private String name;
    private NetworkController controller = null;
    /**
     * Stays -1 until the game start message supplies the id the server gave this client.
     */
    private int clientId = -1;
    /**
     * A TreeSet, so the turn handler tries objectives in ascending id order and targets the
     * lowest-numbered reachable one.
     */
    private Set<Integer> objectives = null;
    /**
     * Local mirror of the server board, kept in step by applying every MessageMove and kick.
     */
    private LufBoard board = null;

    public LufClient(String name, int knockPort) {
        this.name = name;
        this.knockPort = knockPort;
        rnd = new Random();
    }
    
    public void start() {
        // The assert only rejects a second start when assertions are enabled.
        assert (!isRunning);
        isRunning = true;
        System.out.println("Starting Client \'" + name + "\'");
        (new Thread(this)).start();
    }
    
    private void debug(String msg) {
        if (!PRINT_DEBUG)
            return;
        System.out.println("Client " + name + ": " + msg);
    }
    
    @Override
    public void run() {
        try {
            boolean connected = false;
            while ( isRunning && !connected ) {
                try {
                    controller = NetworkController.connect("localhost",knockPort, name);
                    // A null controller stops the client: both loops are then skipped and run
                    // returns without closing anything.
                    if ( controller == null ) {
                        stop();
                    }
                    else connected = true;
                } catch (ConnectException ex) {
                    // keep retrying until the server accepts the connection
                }
            }

            while ( isRunning ) {
                // Each call hands incoming messages to the handlers; the loop ends once a handler
                // calls stop().
                controller.readMessages(this);
            }
            if ( controller != null )
                controller.close();
            
        } catch (UnknownHostException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedMessageException ex) {
            Logger.getLogger(LufClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @Override
    public void handleMessage(MessageGameStart msg) throws IOException {
        // Must arrive before any other game message, since the other handlers dereference board
        // and objectives.
        board = msg.createBoard();
        clientId = msg.getPlayerId();
        // Copied into a set owned by this client, so the removals in the move handler do not touch
        // the message's data.
        objectives = new TreeSet<Integer>();
        objectives.addAll(msg.getPlayerObjectives());
        debug("Got game start message, my objectives are (" + objectives.size() + "): " + objectives);
    }
    
    @Override
    public void handleMessage(MessageGameEnd msg) throws IOException {
        if ( msg.getWinners().contains(clientId) )
            debug("Game ended. I won.");
        else
            debug("Game ended. I lost.");
        stop();
    }
    
    @Override
    public void handleMessage(MessageYourTurn msg) throws IOException {
        debug("My turn! I currently sit at " + board.getPlayerPosition(clientId));
        TileMove move = randomMove();
        // The insertion is only tried on a copy; the real board changes when the server broadcasts
        // the resulting MessageMove.
        LufBoard testBoard = board.copy();
        testBoard.insertTile(move);
        // Read from the test board after the insertion, so it reflects any shift the insertion
        // causes.
        Position currentPosition = testBoard.getPlayerPosition(clientId);
        Position targetPosition = null;

        // Look for objectives that are reachable
        for ( Integer objective : objectives ) {
            Position objPosition = testBoard.getObjectivePosition(objective);
            // Objectives with no position on the test board are skipped.
            if (objPosition != null && testBoard.isReachable(currentPosition,objPosition)){
            	targetPosition = objPosition;
            	debug("Yeah! I can reach objective " + objective + " at " + objPosition);
            	break;
            }
            	
        }
        // if no objective was reachable, just go anywhere
        if (targetPosition == null) {
           // Draws cells across the whole board until isReachable accepts one; each draw is
           // independent, so few reachable cells can mean many draws.
           do {
                targetPosition = Position.create(rnd.nextInt(board.getWidth()),
                                                 rnd.nextInt(board.getHeight()) );
            } while ( !testBoard.isReachable(currentPosition, targetPosition) );
        }


        debug("Inserting tile " + move + " and moving from " + currentPosition + " to " + targetPosition);
        // Sends the free tile's type from the unchanged board, while move carries the variant
        // chosen in randomMove.
        controller.announceMove(move, board.getFreeTile().getType(),
                                clientId, targetPosition);
    }
    
    @Override
    public void handleMessage(MessageKickPlayer msg) throws IOException {
        // A kick aimed at this client only stops it; the board is left as it was.
        if ( msg.playerId == clientId ) {
            debug("Oh shit, I was kicked!");
            stop();
            return;
        }
        debug("Player " + msg.playerId + " was kicked.");
        // Keeps the local board in step with the server, which removes the same player.
        board.removePlayer(msg.playerId);
    }
    
    @Override
    public void handleMessage(MessageMove msg) throws IOException {
        // Tile first, then player, the same order the server used when it validated the move.
        board.insertTile(msg.getTileMove());
        board.movePlayer(msg.getPlayer(), msg.getPlayerMove());
        for ( Map.Entry<Integer, Set<Integer>> entry : msg.getCollectionEvents().entrySet() ) {
            int playerId = entry.getKey();
            Set<Integer> collected = entry.getValue();
            board.collectObjectives(playerId, collected);
            // Events for every player update the board; only this client's ids are also dropped
            // from objectives, so later turns stop targeting them.
            if ( playerId == clientId ) {
                assert (objectives.containsAll(collected));
                objectives.removeAll(collected);
                debug("I collected objectives " + collected + ", only " +
                      objectives.size() + " remain.");
             }
        }
    }
    
    @Override
    public void handleMessage(MessagePlayerInfo msg) throws IOException {
    }

    @Override
    public void fail() {
        stop();
    }

    private void stop() {
        isRunning = false;
    }
    
    /**
     * The tile variant is drawn once, before the loop, so retries vary only the side and index
     * until isMoveLegal accepts a move on the real board.
     */
    private TileMove randomMove() {
        TileMove move = null;
        
        // choose next tile randomly
        TileType freeTile = board.getFreeTile().getType();
        TileType[] trace = TileTools.getTrace(freeTile);
        freeTile = trace[rnd.nextInt(trace.length)];

        do {
            int width = board.getWidth();
            int height = board.getHeight();
            // 1 picks left, 2 right, 3 top, and 0 falls through to bottom.
            int dir = rnd.nextInt(4);
            if ( dir == 1 ) move = TileMove.left(rnd.nextInt(width), freeTile);
            else if ( dir == 2 ) move = TileMove.right(rnd.nextInt(width), freeTile);
            else if ( dir == 3 ) move = TileMove.top(rnd.nextInt(height), freeTile);
            else move = TileMove.bottom(rnd.nextInt(height), freeTile);
        } while ( !board.isMoveLegal(move) );
        return move;
    }
   
}
