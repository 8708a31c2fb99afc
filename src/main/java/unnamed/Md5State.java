/*
 * Holds the working state of an MD5 digest: a 64-byte block buffer, the four chaining words and a
 * count of the bytes processed. The copy constructor duplicates another state.
 */
package unnamed;

public final class Md5State
{
	public byte buffer[] = new byte[64];
	public int state[];
	public long byteCount = 0L;

	public Md5State() {
		state = new int[4];
		// The standard MD5 initial chaining values.
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	/**
	 * Copies element by element into the fresh arrays made by this(), so the copy shares no array
	 * with other.
	 */
	public Md5State(Md5State other)	{
		this();

		for(int ctr = 0; ctr < buffer.length; ctr++)
			buffer[ctr] = other.buffer[ctr];

		for(int ctr = 0; ctr < state.length; ctr++)
			state[ctr] = other.state[ctr];
		byteCount = other.byteCount;
	}
}
