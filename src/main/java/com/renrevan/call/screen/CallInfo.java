/*
 * Holds one call-log entry. The type constants start at 1, and CallInfoActivity subtracts one from
 * them to index its arrays.
 */
package com.renrevan.call.screen;

public class CallInfo {

	// call type constants
	public static int INCOMING_CALL=1;
	public static int OUTGOING_CALL=2;
	public static int IGNORED_CALL=3;
	public static int MISSED_CALL=4;
	
	Long id;
	String name,number;
	long date,duration;
	int type;

	
}
