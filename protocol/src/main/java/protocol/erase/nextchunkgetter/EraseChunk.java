package protocol.erase.nextchunkgetter;

/**
 * A small holder class to return the next 
 * packet to be used for page 
 * erase. 
 *
 */
public class EraseChunk {
	/**
	 * Both initializers are always overwritten by the constructor.
	 */
	public int length = 253;
	public int address = 0;

	public EraseChunk (int length, int address) {
		this.length = length;
		this.address = address;
	}
}
