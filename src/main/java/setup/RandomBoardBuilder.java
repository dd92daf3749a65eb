/*
 * Fills a board with tiles drawn uniformly from all TileType values and places start and objective
 * positions at random. Every player gets the same number of objective IDs, from 1 to 50, dealt
 * from one shuffled list. One position is drawn per objective and per player, and each is redrawn
 * until it lands on a non-BLANK tile. The separate tile given to setBoard and the fixed positions
 * are random too, and all draws share one Random, so a fixed seed reproduces the board for the
 * same settings.
 */
package setup;

import core.LufBoard;
import core.Position;
import core.TileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

public class RandomBoardBuilder extends BoardBuilder {

    private Random rnd;

    public RandomBoardBuilder() {
        // Seeded from the clock, so boards differ between runs unless setSeed is called.
        rnd = new Random(System.currentTimeMillis());
    }

    public RandomBoardBuilder setSeed(long seed) {
        rnd.setSeed(seed);
        return this;
    }

    @Override
    protected LufBoard buildInternal(LufBoard res) {

        TileType[] tiles = TileType.values();
        TileType[][] tileMatrix = new TileType[width][height];

        int len = tiles.length;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                tileMatrix[x][y] = tiles[rnd.nextInt(len)];
            }
        }

        // The fixed-tile count runs from 0 to min(width, height)/2 - 1, e.g. 0..3 on 8*8. nextInt
        // needs a positive bound, so both sides must be at least 2.
        int numFixedTiles = rnd.nextInt(Math.min(width, height) / 2);

        int objPerPlayer = rnd.nextInt(50) + 1;
        
        final ArrayList<Integer> allObjectives = new ArrayList<Integer>();
        // Example with 2 players and objPerPlayer 3: IDs 0..5 are shuffled, say to [4,0,5,2,1,3],
        // so player 0 gets [4,0,5] and player 1 gets [2,1,3].
        for (int i = 0; i < objPerPlayer * numPlayers; i++) {
            allObjectives.add(i);
        }
        Collections.shuffle(allObjectives, rnd);
        
        ArrayList<ArrayList<Integer>> objectives = new ArrayList<ArrayList<Integer>>();
        for (int p = 0; p < numPlayers; p++) {
            ArrayList<Integer> playerObjectives = new ArrayList<Integer>();
            for (int i = p * objPerPlayer; i < (p+1) * objPerPlayer; i++) {
                playerObjectives.add(allObjectives.get(i));
            }
            objectives.add(playerObjectives);
        }

        ArrayList<Position> objectivePositions = new ArrayList<Position>();
        // Index i of this list holds the position of objective ID i. Positions are drawn
        // independently, so several objectives or players can share a cell.
        for (int i = 0; i < allObjectives.size(); i++) {
            Position pos = new Position(rnd.nextInt(width), rnd.nextInt(height));
            // Rejection sampling keeps drawing until the cell is not BLANK, so at least one
            // non-BLANK tile must exist for the loop to end.
            while (tileMatrix[pos.x][pos.y] == TileType.BLANK) {
                pos.x = rnd.nextInt(width);
                pos.y = rnd.nextInt(height);
            }
            objectivePositions.add(pos);
        }
        
        ArrayList<Position> playerPositions = new ArrayList<Position>();
        for (int i = 0; i < numPlayers; i++) {
            Position pos = new Position(rnd.nextInt(width), rnd.nextInt(height));
            while (tileMatrix[pos.x][pos.y] == TileType.BLANK) {
                pos.x = rnd.nextInt(width);
                pos.y = rnd.nextInt(height);
            }
            playerPositions.add(pos);
        }

        res.setBoard(tileMatrix, tiles[rnd.nextInt(len)], objectivePositions.toArray(new Position[0]), playerPositions.toArray(new Position[0]), randomPositions(numFixedTiles));

        for (int i = 0; i < numPlayers; i++) {
            res.setPlayerObjectives(i, objectives.get(i));
        }
        
        return res;
    }

    private Position[] randomPositions(int numFixedTiles) {
        // The result holds at most numFixedTiles positions, because the set drops draws it sees as
        // equal; these cells are not checked against BLANK.
        HashSet<Position> positions = new HashSet<Position>();

        for (int i = 0; i < numFixedTiles; i++) {
            Position pos = Position.create(rnd.nextInt(width), rnd.nextInt(height));
            positions.add(pos);
        }

        return positions.toArray(new Position[0]);
    }
    
    
}
