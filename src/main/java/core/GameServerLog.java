/*
 * Keeps every broadcast message in an in-memory list in order, and also writes each one with an
 * ObjectOutputStream. Until setLogFile installs a file stream, writes go to the stream from
 * NullStream.out. setLogFile then writes everything logged so far, so the file holds the full
 * history. replay takes the same lock as logMessage, so a replay and a new entry don't interleave.
 */
package core;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.Message;
import network.MessageFactory;

import tools.NullStream;

public class GameServerLog {
    private ObjectOutputStream log = NullStream.out(ObjectOutputStream.class);
    private final ArrayList<Message> messageLog = new ArrayList<Message>();

    public void setLogFile(String path) {
        try {
            File file = new File(path);
            // createNewFile does nothing when the file exists; the second check catches a failed
            // creation, in which case log keeps its previous stream.
            if ( !file.exists() ) file.createNewFile();
            if ( !file.exists() )
                Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE,
                        "Could not create log file at " + path);
            else
                log = new ObjectOutputStream(new FileOutputStream(file));
        } catch (IOException ex) {
            Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            // Writes the history so far into the stream just set, so the file matches messages
            // logged before the path was known.
            for ( Message message : messageLog) {
                log.writeObject(message);
            }
            log.flush();
        } catch (IOException ex) {
            Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void logMessage(Message message) {
        // Store a copy so later changes to the message do not alter the log
        message = MessageFactory.copy(message);
        synchronized(messageLog) {
            messageLog.add(message);
            try {
                log.writeObject(message);
                log.flush(); // the server ends with System.exit and never closes the log
            } catch (IOException ex) {
                Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void replay(GameServer.Spectator spectator) {
        synchronized(messageLog) {
            DataOutputStream stream = null;
            try {
                stream = spectator.getStream();
                for ( Message message : messageLog ) {
                    System.out.println("Replay: " + message);
                    message.write(stream);
                    // Flushed after each message, so a spectator receives the history as it is
                    // sent.
                    stream.flush();
                }
            } catch (IOException ex) {
                Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
