/*
 * Outer link states; the protocol listeners fall back to IDLE after three failed retries.
 */
package BrisaRio.state;

public enum CommState {
	IDLE,
	CONNECT,
	BUSY
}
