/*
 * Static lookups for tile types. Four sets record which types have an exit on each side, and a
 * trace table lists the types reached by rotating each type. A switch renders each type as three
 * ASCII characters. calculateRotation builds on getTrace to return how many rotation steps turn
 * one type into another.
 */
package tools;

import core.TileType;

import java.util.Arrays;
import java.util.HashSet;

public class TileTools {

	/**
	 * Membership in these sets is the only source for the hasExit queries, so a type listed in
	 * none, such as BLANK, reports no exits.
	 */
	private static HashSet<TileType> withExitRight 		= new HashSet<TileType>(Arrays.asList(TileType.LR, TileType.RB, TileType.TR, TileType.LRB, TileType.TRB, TileType.LTR, TileType.LTRB));
	private static HashSet<TileType> withExitLeft 		= new HashSet<TileType>(Arrays.asList(TileType.LR, TileType.LB, TileType.LT, TileType.LTB, TileType.LRB, TileType.LTR, TileType.LTRB));
	private static HashSet<TileType> withExitTop 		= new HashSet<TileType>(Arrays.asList(TileType.TB, TileType.LT, TileType.TR, TileType.LTB, TileType.TRB, TileType.LTR, TileType.LTRB));
	private static HashSet<TileType> withExitBottom 	= new HashSet<TileType>(Arrays.asList(TileType.TB, TileType.LB, TileType.RB, TileType.LTB, TileType.TRB, TileType.LRB, TileType.LTRB));

	// for each tile type, the sequence of types reached by successive rotations, starting with the type itself
	private static TileType[][] traces = new TileType[TileType.values().length][];
	static {
		// BLANK and LTRB map only to themselves, and TB and LR form a two-step cycle, so traces
		// are 1, 2 or 4 long.
		traces[TileType.BLANK.ordinal()] = new TileType[]{ TileType.BLANK };
		traces[TileType.LTRB.ordinal()]  = new TileType[]{ TileType.LTRB };
		traces[TileType.TB.ordinal()] = new TileType[]{ TileType.TB, TileType.LR };
		traces[TileType.LR.ordinal()] = new TileType[]{ TileType.LR, TileType.TB };
		traces[TileType.LB.ordinal()] = new TileType[]{ TileType.LB, TileType.LT, TileType.TR, TileType.RB };
		traces[TileType.LT.ordinal()] = new TileType[]{ TileType.LT, TileType.TR, TileType.RB, TileType.LB };
		traces[TileType.TR.ordinal()] = new TileType[]{ TileType.TR, TileType.RB, TileType.LB, TileType.LT };
		traces[TileType.RB.ordinal()] = new TileType[]{ TileType.RB, TileType.LB, TileType.LT, TileType.TR };
		
		traces[TileType.LTR.ordinal()] = new TileType[]{ TileType.LTR, TileType.TRB, TileType.LRB, TileType.LTB };
		traces[TileType.TRB.ordinal()] = new TileType[]{ TileType.TRB, TileType.LRB, TileType.LTB, TileType.LTR };
		traces[TileType.LRB.ordinal()] = new TileType[]{ TileType.LRB, TileType.LTB, TileType.LTR, TileType.TRB };
		traces[TileType.LTB.ordinal()] = new TileType[]{ TileType.LTB, TileType.LTR, TileType.TRB, TileType.LRB };
		
		// Checks that each trace starts with its own type; with assertions enabled, a type given
		// no trace fails here with a NullPointerException during class initialisation.
		for(TileType type : TileType.values())
			assert traces[type.ordinal()][0] == type;
	}
	
	public static boolean hasExitRight(TileType type) {
		return withExitRight.contains(type);
	}
	
	public static boolean hasExitLeft(TileType type) {
		return withExitLeft.contains(type);
	}
	
	public static boolean hasExitTop(TileType type) {
		return withExitTop.contains(type);
	}
	
	public static boolean hasExitBottom(TileType type) {
		return withExitBottom.contains(type);
	}
	

	public static String toAscii(TileType type){
		switch(type){
		case LTRB:
			return "-|-";
		case TRB:
			return " |-";
		case LTB:
			return "-| ";
			
		case LTR:
			return "-'-";
		case LRB:
			return "-.-";
			
		case BLANK:
			return " X ";
			
		case LR:
			return "---";
		case TB:
			return " | ";

		case LT:
			return "-' ";
		case TR:
			return " '-";
		case RB:
			return " .-";
		case LB: 
			return "-. ";
		}
		// Reached only for a type the switch lacks; a null type fails earlier, at the switch, with
		// a NullPointerException.
		throw new AssertionError(type.name());
	}

	
	/**
	 * Returns the table row itself, so a caller writing into it would change later traces and
	 * rotations.
	 */
	public static TileType[] getTrace(TileType freeTile) {
		return traces[freeTile.ordinal()];
	}

	/**
	 * The step count is the target's index in the source trace. For source LB and target TR, the
	 * trace is LB, LT, TR, RB, so it returns 2; equal types return 0, and types from different
	 * traces, such as LB and LTR, throw.
	 */
	public static int calculateRotation(TileType source, TileType target){
		TileType[] trace = getTrace(source);
		for(int i=0; i < trace.length; i++){
			if (trace[i] == target)
				return i;
		}
		throw new RuntimeException("Tile types not of the same rotational group" + source +", " + target);
	}
}
