package protocol.interfaces;

/**
 * One implementation per bootloader command; each sends its first packet or starts its timer state
 * machine.
 */
public interface ProtocolInterface {
	/**
	 * send and receive the protocols
	 * using the state management infra
	 * defined for the bootloader
	 */
	public void sendReceiveDataProtocol();
}
