/*
 * Builds a fixed, repeatable grid of corridors instead of a random board. buildRec fills the tile
 * matrix with nested rectangles, each split by a cross. Players start in the corners, and every
 * objective sits at the centre, which is also the single fixed position. The separate tile passed
 * to setBoard is always LTRB.
 */
package setup;

import core.LufBoard;
import core.Position;
import core.TileType;

public class DebugBoardBuilder extends BoardBuilder {

    @Override
    protected LufBoard buildInternal(LufBoard board) {
        TileType[][] matrix = new TileType[width][height];

        buildRec(matrix, 0, 0, width - 1, height - 1);

        // This check runs only when the JVM has assertions enabled (-ea); otherwise the loop has
        // no effect.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                assert matrix[x][y] != null : x + ", " + y + " not set";
            }
        }

        Position[] playerPositions = new Position[numPlayers];

        for (int i = 0; i < playerPositions.length; i++) {
            // i % 2 picks the left or right column and i % 4 / 2 the top or bottom row. Players
            // 0..3 go to (0,0), (w-1,0), (0,h-1) and (w-1,h-1), and player 4 starts again at
            // (0,0).
            playerPositions[i] = Position.create((width - 1) * (i % 2), (height - 1) * (i % 4 / 2));
        }
        
        numObjectives = numPlayers * 4;
        
        Position[] objectivePositions = new Position[numPlayers];

        for (int i = 0; i < objectivePositions.length; i++) {
            // All objectives share the centre cell, e.g. (5,5) on a 10*10 board.
            objectivePositions[i] = Position.create(width / 2, height / 2);
        }

        board.setBoard(matrix, TileType.LTRB, objectivePositions, playerPositions, new Position[]{Position.create(width / 2, height / 2)});

        return board;
    }

    /**
     * Draws the rectangle's border plus a cross through its middle, then recurses into the four
     * quarters, each shrunk by one cell on every side. A span with zero width or height sets its
     * cells to BLANK where nothing else set them.
     */
    private void buildRec(TileType[][] res, int left, int top, int right, int bottom) {
        // Only spans with at least two columns and two rows are drawn; a one-wide or empty span
        // falls to the else branch.
        if (right - left > 0 && bottom - top > 0) {

            int midx = (left + right) / 2;
            int midy = (top + bottom) / 2;

            // draw horizontal paths
            for (int x = left + 1; x <= right - 1; x++) {
                res[x][top] = TileType.LR;
                res[x][midy] = TileType.LR;
                res[x][bottom] = TileType.LR;
            }

            // draw vertical paths
            for (int y = top + 1; y <= bottom - 1; y++) {
                res[left][y] = TileType.TB;
                res[midx][y] = TileType.TB;
                res[right][y] = TileType.TB;
            }

            // Corners, junctions and the centre cross are written after the straight runs and
            // replace the LR or TB the loops left on those cells.
            res[left][top] = TileType.RB;
            res[right][top] = TileType.LB;
            res[left][bottom] = TileType.TR;
            res[right][bottom] = TileType.LT;

            // The junctions need a middle line apart from the border. When bottom - top == 1, midy
            // equals top, so the corner tiles stay.
            if (bottom - top >= 2) {
                res[left][midy] = TileType.TRB;
                res[right][midy] = TileType.LTB;        
            }
            
            if (right - left >= 2) {
                res[midx][top] = TileType.LRB;
                res[midx][bottom] = TileType.LTR;
            }

            if (right - left >= 2 && bottom - top >= 2) {
                res[midx][midy] = TileType.LTRB;
            }

            // Trace on a 5*5 board: lines fall on rows and columns 0, 2 and 4, and each call here
            // gets a single cell such as (1,1,1,1), which the else branch fills with BLANK.
            buildRec(res, left + 1, top + 1, midx - 1, midy - 1);
            buildRec(res, midx + 1, top + 1, right - 1, midy - 1);
            buildRec(res, left + 1, midy + 1, midx - 1, bottom - 1);
            buildRec(res, midx + 1, midy + 1, right - 1, bottom - 1);

        } else {
            for (int x = left; x <= right; x++) {
                for (int y = top; y <= bottom; y++) {
                    // The null check keeps any tile already written from being replaced.
                    if (res[x][y] == null) {
                        res[x][y] = TileType.BLANK;
                    }
                }
            }
        }

    }
}
