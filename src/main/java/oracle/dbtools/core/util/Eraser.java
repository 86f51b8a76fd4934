package oracle.dbtools.core.util;

import java.nio.ByteBuffer;

/**
 * For cleaning up sensitive information such as passwords or other security credentials after they are no longer in
 * use. This uses a doubling operation that should be performed quickly. This will
 * best-effort clear byte or character arrays with zeros.
 */
public class Eraser
{
	/**
	 * Zeroes the first element, then copies the zeroed prefix over the next block, doubling it
	 * each pass. For length 10 the copies cover 1, 2, 4 and 3 elements. Null and empty arrays are
	 * left as they are.
	 */
	public static void erase(char[] array)
	{
		if (array != null)
		{
			int length = array.length;
			if (length > 0)
			{
				array[0] = 0;
			}
			for (int i = 1; i < length; i += i)
			{
				System.arraycopy(array, 0, array, i, Math.min(length - i, i));
			}
		}
	}

	public static void erase(byte[] array)
	{
		if (array != null)
		{
			int length = array.length;
			if (length > 0)
			{
				array[0] = 0;
			}
			for (int i = 1; i < length; i += i)
			{
				System.arraycopy(array, 0, array, i, Math.min(length - i, i));
			}
		}
	}

	/**
	 * Erases the byte array inside the ByteBuffer. If the ByteBuffer does not offer a byte array
	 * that can be erased, then nothing will happen.
	 *
	 * @param buffer the buffer
	 *
	 */
	public static void erase(ByteBuffer buffer)
	{
		// Only heap buffers expose an array. Direct or read-only buffers are left untouched, and a
		// null buffer throws. The whole backing array is cleared, not just position to limit.
		if (buffer.hasArray())
		{
			erase(buffer.array());
		}
	}
}
