/*
 * Parses the command line with Apache Commons CLI and starts one of three modes: a single client,
 * a demo, or a game server. Client mode needs knockPort and name and starts one LufClient. Demo
 * mode runs a fixed server on an 8*8 random board and then starts four local clients against it.
 * Server mode reads required and optional values, parses the board size, and configures a
 * GameServer with a RandomBoardBuilder. Every argument error goes through printHelpAndQuit, which
 * prints usage and ends the process.
 */
package core;

import client.LufClient;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import setup.BoardBuilder;
import setup.RandomBoardBuilder;

public class Main {

    /**
     * Shared option set, filled by initializeOptions; printHelpAndQuit reads it too, so it must be
     * built before any parsing or help output.
     */
    private static Options options;

    /**
     * Registers every flag that parsing and the help text use. Options with true as the third
     * argument take a value, as in --timeout=5000 or -t 5000; client and demo are bare switches,
     * and their presence alone selects a mode.
     */
    private static void initializeOptions() {
        options = new Options();

        Option knockPortOption = new Option("p", "knockPort", true, "Port for KnockServer to listen on");
        Option playersOption = new Option("n", "players", true, "Number of Players to wait for");
        Option timeoutOption = new Option("t", "timeout", true, "Timeout for each turn in msecs (server only)");
        Option boardSizeOption = new Option("s", "boardSize", true, "Size of the board in format width*height, eg. 10*10 (server only)");
        Option delayOption = new Option("d", "delay", true, "Delay between each turn (server only)");
        Option logFileOption = new Option("l", "logFile", true, "File to write logs to (server only)");

        Option clientOption = new Option("c", "client", false, "Start in client mode, not server");
        Option nameOption = new Option("a", "name", true, "Client Player Name (client only)");
        
        Option demoOption = new Option("m", "demo", false, "Start in demo mode, not server");

        options.addOption(knockPortOption);
        options.addOption(playersOption);
        options.addOption(timeoutOption);
        options.addOption(boardSizeOption);
        options.addOption(delayOption);
        options.addOption(logFileOption);
        options.addOption(clientOption);
        options.addOption(nameOption);
        options.addOption(demoOption);
    }

    public static void main(String[] args) throws IOException {
        // Must run first, because both the parser below and printHelpAndQuit read the static
        // options.
        initializeOptions();

        CommandLineParser clp = new GnuParser();
        try {
            CommandLine line = clp.parse(options, args);
            
            // Mode precedence: client is checked before demo, so passing both starts a client, and
            // anything else falls through to server mode.
            if (line.hasOption("client")) {
                System.out.println("Starting in Client Mode.");

                // Both values are required here, so a missing one ends the program; the -1 and
                // null defaults are never returned.
                int knockPort = parseIntOption(false, "knockPort", line, -1);
                
                String name = parseStringOption(false, "name", line, null);
                
                new LufClient(name, knockPort).start();
                
            } else if (line.hasOption("demo")) {
                // Demo mode ignores every flag except logFile. It serves four players on a fixed
                // port and then launches exactly four in-process clients, which fills every seat.
                int port = 5555;
                int numClients = 4;

                GameServer server = new GameServer();
                BoardBuilder builder = new RandomBoardBuilder()
                        .setWidth(8)
                        .setHeight(8);

                // logfile optional for demo
                String logFile = parseStringOption(true, "logFile", line, null);
                if (logFile != null) {
                    server.setLogfile(logFile);
                }


                // The server is configured and started before the clients are created, so they
                // have a port to connect to.
                server
                        .setBoardFactory(builder)
                        .setPort(port)
                        .setNumPlayers(numClients)
                        .setTimeout(1000)
                        .start();

                new LufClient("Olive", port).start();
                new LufClient("Magenta", port).start();
                new LufClient("Teal", port).start();
                new LufClient("Raspberry", port).start();
                
            } else {
                System.out.println("Starting in Server Mode.");

                // Defaults used when boardSize is absent, giving a 10*10 board.
                int boardHeight = 10;
                int boardWidth = 10;
                
                // optional arguments
                int timeout = 1000;
                int delay = -1;

                String logFile = null;                
                
                // load required arguments
                int knockPort = parseIntOption(false, "knockPort", line, -1);
                int numPlayers = parseIntOption(false, "players", line, -1);

                // load optional arguments
                timeout = parseIntOption(true, "timeout", line, 1000);
                delay = parseIntOption(true, "delay", line, -1);
                logFile = parseStringOption(true, "logFile", line, null);

                // load / parse complex parameter boardSize
                if (line.hasOption("boardSize")) {
                    String boardSize = line.getOptionValue("boardSize");
                    try {
                        // find() searches for width*height anywhere in the value, so surrounding
                        // text is tolerated. For "25*35", group 1 is "25" and group 2 is "35",
                        // giving a board 25 wide and 35 high; "25x35" does not match and ends the
                        // program.
                        Pattern regex = Pattern.compile("(\\d+)\\*(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        Matcher regexMatcher = regex.matcher(boardSize);

                        if (regexMatcher.find()) {
                            String width = regexMatcher.group(1);
                            String height = regexMatcher.group(2);
                            // Digit runs too long for an int throw NumberFormatException here,
                            // e.g. 99999999999*10.
                            try {
                                boardWidth = Integer.parseInt(width);
                                boardHeight = Integer.parseInt(height);
                            } catch (NumberFormatException exp) {
                                System.out.println("Incorrect parameter string for boardSize: Must be in format width*height");
                                printHelpAndQuit();
                            }
                        } else {
                            System.out.println("Incorrect parameter string for boardSize: Must be in format width*height");
                            printHelpAndQuit();
                        }
                    } catch (PatternSyntaxException ex) {
                        // Syntax error in the regular expression
                        System.out.println("Critical internal error.");
                        printHelpAndQuit();
                    }
                }
                
                // create / start server
                GameServer server = new GameServer();
                // Only width and height are set on this builder; its other fields keep their
                // defaults.
                BoardBuilder builder = new RandomBoardBuilder()
                        .setWidth(boardWidth)
                        .setHeight(boardHeight);
                
                // Without --logFile the server's own log setting is left untouched.
                if (logFile != null) {
                    server.setLogfile(logFile);
                }
                
                server
                        .setBoardFactory(builder)
                        .setPort(knockPort)
                        .setNumPlayers(numPlayers)
                        .setTimeout(timeout)
                        .setDelay(delay)
                        .start();
            
            }
            
        } catch (ParseException exp) {
            // Unknown options, or a value-taking option given without a value, end up here.
            System.out.println("Parsing arguments failed: " + exp.getMessage());
            printHelpAndQuit();
        } catch (NumberFormatException ex) {
            System.out.println("Parsing arguments failed (not a number): " + ex.getMessage());
            printHelpAndQuit();
        }
    }

    /**
     * Returns the parsed value, or defaultValue when the option is absent and optional. An absent
     * required option or a non-integer value never returns, because printHelpAndQuit exits first.
     */
    private static int parseIntOption(boolean isOptional, String name, CommandLine line, int defaultValue) {
        int result = defaultValue;
        if (line.hasOption(name)) {
            try {
                result = Integer.parseInt(line.getOptionValue(name));
            } catch (NumberFormatException exp) {
                System.out.println("Parameter " + name + " was not a number!");
                printHelpAndQuit();
            }
        } else if (!isOptional) {
            System.out.println("Required parameter " + name + " was missing.");
            printHelpAndQuit();
        }

        return result;
    }

    /**
     * String counterpart of parseIntOption with no format check; any text is accepted as the
     * value.
     */
    private static String parseStringOption(boolean isOptional, String name, CommandLine line, String defaultValue) {
        String result = defaultValue;
        if (line.hasOption(name)) {
            result = line.getOptionValue(name);
        } else if (!isOptional) {
            System.out.println("Required parameter " + name + " was missing.");
            printHelpAndQuit();
        }

        return result;
    }

    /**
     * Prints usage and examples, then ends the JVM with status -1 (seen as 255 by most shells), so
     * it never returns to its caller.
     */
    private static void printHelpAndQuit() {
        System.out.println("Game server & test client v1.1. Usage: ");

        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.printHelp("java -jar labyrinth.jar", options);

        System.out.println("Server example cmd:");
        System.out.println(" --knockPort=1234 -n=2 --boardSize=25*35 --timeout=5000");
        System.out.println("Client example cmd:");
        System.out.println(" --client --knockPort=1234 --name=blub");
        System.out.println("Demo example cmd:");
        System.out.println(" --logFile=file.ext");

        System.out.println("Terminating. Goodbye...");
        System.exit(-1);
    }

}
