/*
 * Runs a single game. Chained setters configure it, and start() launches a KnockServer that calls
 * acceptClient or acceptSpectator after each handshake. Once the configured number of players has
 * joined, startGame shuffles them, builds the board, sends the start messages and runs run() on a
 * new thread. Each turn sends MessageYourTurn to the current player, reads its MessageMove under a
 * socket timeout, applies it, adds the objective collections and broadcasts it. The loop then
 * either moves to the next player or broadcasts MessageGameEnd and exits the process. A failure
 * during a turn kicks the player, and every broadcast is recorded in GameServerLog so later
 * spectators get a replay.
 */
package core;

import exceptions.IllegalMoveException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.MalformedMessageException;
import network.Message;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessageKickPlayer;
import network.MessageMove;
import network.MessagePlayerInfo;
import network.MessageYourTurn;

import setup.BoardBuilder;

import tools.Iterators;

public class GameServer implements Runnable {
    /**
     * Set only by setDelay with a positive value; when true, each turn waits delay milliseconds
     * first.
     */
    private boolean slowmo =false; // Slow motion flag
    
    private LufBoard board = null;
    private boolean isRunning = false;
    /**
     * Set at the end of startGame; from then on acceptClient ignores knocks, and kickPlayer also
     * shifts the turn index when the current player is kicked.
     */
    private boolean isPlaying = false;
    private BoardBuilder boardFactory;
    /**
     * Milliseconds sent to the player in MessageYourTurn and also used as the read timeout for its
     * reply.
     */
    private int timeout = 1000;
    private int knockPort = -1;
    /**
     * The join count that triggers startGame; kickPlayer resets it to players.size(), so during
     * play it is the modulus for turn order, and 0 once every player is gone.
     */
    private int numPlayers = 0;
    /**
     * Index into the shuffled players list, not a player id.
     */
    private int currentPlayer = 0;
    
    /**
     * Ids are given in join order as 0, 1, 2…; startGame shuffles the list, so turn order is
     * random while ids stay fixed.
     */
    private ArrayList<Player> players = new ArrayList<Player>();
    private ArrayList<Spectator> spectators = new ArrayList<Spectator>();
    private GameServerLog broadcastLog = new GameServerLog();

    private int delay ; // delay between turns in slow motion mode
    
    public GameServer setBoardFactory(BoardBuilder boardFactory) {
        this.boardFactory = boardFactory;
        return this;
    }

    public GameServer setPort(int port) {
        knockPort = port;
        return this;
    }

    public GameServer setLogfile(String path) {
        broadcastLog.setLogFile(path);
        return this;
    }

    public GameServer setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
        return this;
    }

    public GameServer setDelay(int delay) {
        // Zero or negative values leave slow motion off and delay unchanged.
        if ( delay > 0 ) {
            this.delay = delay; 
            slowmo = true;
        }
        return this;
    }


    /**
     * Returns at once; the KnockServer runs on its own thread, and the game thread starts later
     * from startGame.
     */
    public void start() {
        assert (!isRunning);
        isRunning = true;
        players.clear();
        System.out.println("Serv: Starting game server...");
        KnockServer.create(this, knockPort);
    }

    @Override
    public void run() {
        // wait for one second before starting
        try {
            synchronized(this) {
                // Nothing in this class calls notify, so this is a one-second pause.
                wait(1000); 
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        System.out.println();
        System.out.println("Serv: The game is on!");
        System.out.println();
        
        boolean gameFinished = false;
        while (!gameFinished) {
            if (slowmo) {
                try {
                    synchronized(this) {
                        wait(delay); 

                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            System.out.print("Serv: Player positions are ");
            for ( Player player : players ) {
                Position pos = board.getPlayerPosition(player.id);
                System.out.print(player.toString() + " " + pos + ", ");
            }
            System.out.println();
            
            Player movingPlayer = players.get(currentPlayer);
            
            MessageYourTurn msgYourTurn = new MessageYourTurn();
            msgYourTurn.timeout = timeout;
            
            System.out.println("Serv: player " + movingPlayer);

            MessageMove msgMove = null;            
            // Taken before the read, so an IllegalMoveException from either insertTile or
            // movePlayer can be undone by swapping this copy back in.
            LufBoard boardCopy = board.copy(); // create a copy for recovery in case of illegal move
            
            try {
                // request next move from current player
                msgYourTurn.write(movingPlayer.getStream());
                // wait for reply message
                movingPlayer.setTimeout((int) msgYourTurn.timeout);
                msgMove = movingPlayer.readMoveMessage();
                
                System.out.println("Serv: Got move message " + msgMove);
                
                // update board
                board.insertTile(msgMove.getTileMove());
                board.movePlayer(movingPlayer.id, msgMove.getPlayerMove());
                
            } catch (IllegalMoveException ex) {
                // Kick reasons: 0 timeout, 1 malformed message, 2 I/O failure, 3 illegal move.
                kickPlayer(movingPlayer, (byte) 3);
                board = boardCopy; // undo move
                msgMove = null; // the undone move is not broadcast
                Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (MalformedMessageException ex) {
                kickPlayer(movingPlayer, (byte) 1);
                Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SocketTimeoutException ex) {
                kickPlayer(movingPlayer, (byte) 0);
                Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                kickPlayer(movingPlayer, (byte) 2);
                Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
            }

            ArrayList<Integer> winners = new ArrayList<Integer>();
            if ( msgMove != null ) {
                System.out.println("Serv: move " + msgMove.getTileMove() + ", "
                                               + msgMove.getPlayerMove());
                // Any events the client put in the message are dropped; the server recomputes them
                // from the board for every player, not just the mover.
                msgMove.clearCollectionEvents();
                for ( Player player : players ) {
                    Set<Integer> collected = board.collectObjectives(player.id);
                    if ( !collected.isEmpty() ) {
                        System.out.println("Serv: player " + player.name + " collected objectives " + collected);
                        msgMove.addCollectionEvents(player.id, collected);
                        // A player wins when its last objective is collected; several players can
                        // win on the same turn.
                        if ( board.getPlayerObjectives(player.id).isEmpty() )
                            winners.add(player.id);
                    }
                }
                broadCast(msgMove);
            }
            
            // With players left and no winner, play continues. If all players were kicked,
            // numPlayers is 0 and the game ends with an empty winner list.
            if ( numPlayers != 0 && winners.isEmpty() ) {
                currentPlayer = (currentPlayer+1 ) % numPlayers;
                continue;
            }

            MessageGameEnd msgGameEnd = new MessageGameEnd();
            msgGameEnd.setWinners(winners);
            broadCast(msgGameEnd);
            gameFinished = true;
        }

        System.out.println("Serv: Game ended.");
        // Ends the whole process, including the KnockServer thread.
        System.exit(0);
    }

    /**
     * Called by KnockServer when a game client with the given name has connected
     * to the given socket
     * @param name name of the client
     * @param socket the socket listening to the client
     */
    public void acceptClient(String name, ServerSocket socket) {
        if ( isPlaying )
            return; // ignore late knockers

        System.out.println("Serv: Client " + name + " connected to " + socket.getLocalPort());
        try {
            // The new id is the list size before adding; accept blocks until the client connects
            // to its private port, and if it throws, no player is added.
            players.add(new Player(name, players.size(), socket.accept() ));
        } catch (IOException ex) {
            Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Runs on the KnockServer thread, so no further knocks are handled until the start
        // messages are sent.
        if ( players.size() == numPlayers )
            startGame();
        else {
            System.out.println("Serv: Got " + players.size()
                               + " of " + numPlayers + " players");
        }
    }

    /**
     * Called by KnockServer when a game watcher wants to connect
     * to the given socket
     * @param socket the socket listening to the client
     */
    public void acceptSpectator(ServerSocket socket) {

        System.out.println("Serv: Spectator connected to " + socket.getLocalPort());
        try {
            Spectator spectator = new Spectator(socket.accept());
            spectators.add(spectator);
            // Sends every message logged so far, so a spectator who joins mid-game gets the whole
            // history first.
            broadcastLog.replay(spectator);
        } catch (IOException ex) {
            Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Kick a player from the game
     * @param player
     * @param reason
     */
    private void kickPlayer(Player player, byte reason) {
        System.out.println("Serv: Kicking player " + player);
        
        MessageKickPlayer msgKickPlayer = new MessageKickPlayer();
        msgKickPlayer.playerId = player.id;
        msgKickPlayer.reason = reason;
        // Broadcast while the player is still in the list, so the kicked client receives its own
        // kick and stops.
        broadCast(msgKickPlayer);

        // Index is taken before removal. With A, B, C and currentPlayer 1: kicking A (index 0)
        // lowers it to 0, still B. Kicking B while playing lowers it to 0, and run's increment
        // (0+1)%2 lands on C at its new index 1.
        int index  = players.indexOf(player);
        assert(index != -1);
        players.remove(player);
        numPlayers = players.size();
        try {
            player.socket.close();
        } catch (IOException ex) {
            Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // once playing, the turn loop steps past the kicked player's index to the next player
        if ( currentPlayer > index || ( isPlaying && currentPlayer == index ) )
            currentPlayer--;
    }

    /**
     * Broadcast message to all connected players and spectators
     * @param message
     */
    private void broadCast(Message message) {
        // Logged before sending, so the log keeps the message even if every write fails.
        broadcastLog.logMessage(message);
        HashSet<Spectator> remove = new HashSet<Spectator>();
        // Player extends Spectator, so this reaches both lists; a failing player stays in players,
        // since only kickPlayer removes players.
        for ( Spectator spectator : Iterators.join(players, spectators))  {
            try {
                message.write(spectator.getStream());
            } catch (IOException ex) {
                remove.add(spectator);
                Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE,
                                "Failed for " + spectator , ex);
            }
        }
        spectators.removeAll(remove);
    }

    /**
     * Start the game when all players are at the ready
     */
    private void startGame() {
        // Shuffling changes turn order only; ids keep their join order.
        Collections.shuffle(players);
        board = boardFactory.setNumPlayers(players.size()).build();
        MessageGameStart msgGameStart = MessageGameStart.fromBoard(board);
        // numPlayers equals players.size() here, because startGame runs only once both match.
        MessagePlayerInfo msgPlayerInfo = new MessagePlayerInfo(numPlayers);

        for ( Player player : players ) {
            msgPlayerInfo.setPlayerName(player.id, player.name);
        }

        System.out.println("Serv: broadcasting game start message");
        // Spectators get the player names and the start message before any player id or objectives
        // are set on it.
        for ( Spectator spectator : spectators) {
            try {
                msgPlayerInfo.write(spectator.getStream());
                msgGameStart.write(spectator.getStream());
            } catch (IOException ex) {
                Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // logMessage stores copies, so the per-player changes below do not reach the logged start
        // message.
        broadcastLog.logMessage(msgPlayerInfo);
        broadcastLog.logMessage(msgGameStart);
        
        // iterate over a copy, kicking a player removes it from the list
        for ( Player player : new ArrayList<Player>(players) ) {
            // One message object is reused, with id and objectives overwritten for each player
            // before it is sent.
            msgGameStart.setPlayerId(player.id);
            msgGameStart.setPlayerObjectives(board.getPlayerObjectives(player.id));
            try {
                System.out.println("Sending game start message to " + player.name);
                msgGameStart.write(player.getStream());
            } catch (IOException ex) {
                kickPlayer(player, (byte) 2);
                Logger.getLogger(GameServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // Set only after the start messages have gone out, then the turn loop starts on its own
        // thread.
        isPlaying = true;
        new Thread(this).start();
    }
    /**
     * Set the timeout to be told to a player at his turn
     * @param t
     * @return
     */
    public GameServer setTimeout(int t) {
        timeout = t;
        return this;
    }

    protected static class Player extends Spectator {
        public final String name;
        private int id;

        public Player(String name, int id, Socket socket) {
            super(socket);
            this.name = name;
            this.id = id;
        }

        /**
         * Reads one header byte and rejects anything but 5; DataInputStream does not buffer, so a
         * new wrapper per call holds no bytes back between calls.
         */
        public MessageMove readMoveMessage() throws IOException, MalformedMessageException {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte header = in.readByte();
            if ( header != 5 )
                throw new MalformedMessageException();
            return MessageMove.parse(in);
        }

        public void setTimeout(int millis) throws SocketException {
            socket.setSoTimeout(millis);
        }
        
        @Override
        public String toString() {
            return name + "(" + id + ")";
        }
    }

    protected static class Spectator {
        protected final Socket socket;

        public Spectator(Socket socket) {
            this.socket = socket;
        }
        
        public DataOutputStream getStream() throws IOException {
            // A closed socket is only reported here; getOutputStream then throws SocketException,
            // which callers handle as an IOException.
            if (socket.isClosed()) {
                System.err.println("Socket was closed for " + this.toString());
            }

            return new DataOutputStream(socket.getOutputStream());
        }
        
        @Override
        public String toString() {
            return "(spectator)";
        }
    }
}
