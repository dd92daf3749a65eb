package core;

import tools.TileTools;

/**
 * The kinds of tiles. The letters name the exits: Left, Top, Right, Bottom.
 */
public enum TileType {
    /**
     * Ordinals are sent as single bytes in messages, so adding or reordering constants changes the
     * protocol.
     */
    BLANK, LTRB, TB, LR, LB, LT, TR, RB, LTR, TRB, LRB, LTB;

    /**
     * The exit mask: Left 0x1, Top 0x2, Right 0x4, Bottom 0x8.
     */
    public byte toByte() {
        // A tile with exits left, top and right gives 0x1 | 0x2 | 0x4 = 0x7.
        return (byte) ((TileTools.hasExitLeft(this) ? 0x1 : 0)
                | (TileTools.hasExitTop(this) ? 0x2 : 0)
                | (TileTools.hasExitRight(this) ? 0x4 : 0)
                | (TileTools.hasExitBottom(this) ? 0x8 : 0));
    }
}
