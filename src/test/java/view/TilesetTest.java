/*
 * Checks that Tileset copies the bitmap cell chosen by a tile type onto the screen at the given
 * tile coordinates.
 */
package view;

import static org.junit.Assert.assertEquals;

import core.TileType;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class TilesetTest {

    @Test
    public void paintsTheCellOfTheTypeAtTheTilePosition() {
        // a 4x4 tileset of 2x2 pixel tiles, each tile coloured 16 * column + row + 1
        BufferedImage bitmap = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                bitmap.setRGB(x, y, 16 * (x / 2) + y / 2 + 1);
            }
        }
        BufferedImage screen = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
        Tileset tileset = new Tileset(2, 2, bitmap);
        tileset.paint(screen.createGraphics(), TileType.LTB, 0, 0);
        tileset.paint(screen.createGraphics(), TileType.TRB, 2, 1);

        // Pixel (1,1) lies in screen cell (0,0) and shows bitmap column 1, row 3, the cell LTB is
        // drawn from; & 0xffffff drops the alpha byte that getRGB adds.
        assertEquals(16 * 1 + 3 + 1, screen.getRGB(1, 1) & 0xffffff);
        // Tile position (2,1) with 2-pixel tiles covers pixels 4 to 5 across and 2 to 3 down.
        assertEquals(16 * 2 + 3 + 1, screen.getRGB(4, 2) & 0xffffff);
        // Cell (1,1) was never painted and keeps the black of a new image.
        assertEquals(0, screen.getRGB(2, 2) & 0xffffff);
    }
}
