/*
 * Phase of one exchange that each timer tick switches on; validatePacket sets DATA_READY.
 */
package protocol.state;

public enum InnerCommState {
INIT,
READ,
WRITE,
DATA_READY
}
