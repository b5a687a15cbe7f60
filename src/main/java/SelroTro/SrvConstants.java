/*
 * Names fifteen integer state codes, numbered 0 through 14 with distinct values, plus a fixed text
 * that identifies the release.
 */
package SelroTro;

public interface SrvConstants
{
	/**
	 * These are plain int constants with no enum type, so nothing here restricts a state variable
	 * to these fifteen values.
	 */
	public static final int OPL_STATE_FREE=0;
	public static final int OPL_STATE_LISTEN=1;
	public static final int OPL_STATE_ACCEPT=2;
	public static final int OPL_STATE_INTERNAL=3;
	public static final int OPL_STATE_RECEIVE=4;
	public static final int OPL_STATE_SEND=5;
	public static final int OPL_STATE_CLOSE=6;
	public static final int OPL_STATE_FUNCTION=7;
	public static final int OPL_STATE_SX=8; // condici¢n interna para impedir el revive de las hebras
	public static final int OPL_STATE_SENDING_ERROR=9;
	public static final int OPL_STATE_GATEWAY=10;
	public static final int OPL_STATE_STARTED=11;
	public static final int OPL_STATE_NO_STARTED=12;
	public static final int OPL_STATE_BLOCKED=13;
	public static final int OPL_STATE_WRITTING=14;

	public static final String OPL_VERSION="2.001 Release 1 (26/01/2001) for Java";
}
