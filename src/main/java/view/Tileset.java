/*
 * Draws single tiles from one bitmap laid out as a grid of equal cells. tileToCoord turns a type's
 * exit bits into a cell column and row, and paint cuts that cell out and draws it at tile position
 * x, y.
 */
package view;

import core.TileType;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Tileset {
	private final int tileWidth;
	private final int tileHeight;
	private final BufferedImage bitmap;

	public Tileset(int width, int height, BufferedImage bitmap) {
		this.tileWidth = width;
		this.tileHeight = height;
		this.bitmap = bitmap;
	}
		
	public int getHeight(){
		return tileHeight;
	}
	
	public int getWidth(){
		return tileWidth;
	}

	public void paint(Graphics2D g, TileType type, int x, int y) {
		System.out.println("Painting "+ x +", "+ y);
		int[] tc = tileToCoord(type);
		BufferedImage tileImage = bitmap.getSubimage(tc[0]*tileWidth, tc[1]*tileHeight, tileWidth, tileHeight);
		g.drawImage(tileImage, x * tileWidth, y * tileHeight, tileWidth, tileHeight, null);
	}

	// maps the exit bits of a tile type to its column and row in the tileset bitmap
	private static int[] tileToCoord(TileType type) {
		// Bits 0 and 2 give the column and bits 1 and 3 the row, each 0 to 3. For example, mask 5
		// (0101) gives column 3, row 0.
		int mask = type.toByte();
		int[] res = new int[2];
		res[0] = (mask & 0x1) | ((mask & 0x4) >> 1);
		res[1] = ((mask & 0x2) >> 1) | ((mask & 0x8) >> 2);
		return res;
	}
	
	public static void main(String[] args){
		TileType[] tiles = TileType.values();
		for(TileType type : tiles){
			System.out.println(type + ": " +  Integer.toBinaryString(type.toByte()) + "\t\t" + tileToCoord(type)[0] +", " + tileToCoord(type)[1]);
		}
	}
	
	
}
