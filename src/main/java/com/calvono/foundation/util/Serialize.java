package com.calvono.foundation.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A class that serializes objects.
 */
public class Serialize {
	/**
	 * The classes that deserialize may create, as an ObjectInputFilter
	 * pattern; any other class is refused.
	 */
	public static String filter = "java.**;javax.**;com.calvono.**;!*";

	/**
	 * Serialize an object to a byte array.
	 * @param   Object o - The object to serialize.
	 * @return  A byte array that the object was serailized
	 * into.
	 */
	public static final byte [] serialize(Object o) {

		byte []array = null;
		ByteArrayOutputStream os = null;

		try {

			// Create a stream to write to.
			os = new ByteArrayOutputStream();

			// Serialize the object.
			_write(os, o);

			// Create a byte array from the stream containing 
			// the persisted object.
			array = os.toByteArray();
		}
		catch (Exception e){
			// Pass the error on.
			throw new RuntimeException(e.toString(), e);
		}
		finally {
			// Clean up.
			try {os.close(); os = null;} catch (IOException ioe) { os = null;}
		}

		return array;
	}

	/**
	 * Writes the object to the output stream.
	 * @param   OutputStream os - The stream to write to.
	 * @param   Object o - The object to write.
	 */
	private static final void _write(OutputStream os, Object o) 
		throws Exception {

		// Set up a stream to go to the output stream.
		ObjectOutputStream oos = new ObjectOutputStream(os);

		// Write the object.
		oos.writeObject(o);
		// ObjectOutputStream buffers its output in blocks, so without the flush the byte array
		// taken afterwards may be missing the tail of the object.
		oos.flush();
	}

	/**
	 * Deserialize an object from the string's bytes.
	 * @param   String s - The string that contains the object.
	 * @return  Object - The object that was retored.
	 */
	public static final Object deserialize(String s) {

		// ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, so a string
		// holding one raw byte per char round-trips. Any char above 255 becomes a question mark
		// byte.
		return deserialize(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Deserialize an object from the string, which is read as a hex
	 * string if ascii is true.
	 * @param   String s - The string that contains the object.
	 * @return  Object - The object that was retored.
	 */
	public static final Object deserialize(String s, boolean ascii) {

		// With ascii true the string must be hex as produced by toString.
		return (ascii ? deserialize(bytedump(s)) : deserialize(s));
	}

	/**
	 * Deserialize an object from the byte array.
	 * @param   byte []b - The byte array that contains the object.
	 * @return  Object - The object that was retored.
	 */
	public static final Object deserialize(byte []b) {

		Object o = null;
		ByteArrayInputStream is = null;

		// Any failure, including a refused class or truncated data, is rethrown as
		// RuntimeException.
		try {

			// Create a new stream to read the byte array.
			is = new ByteArrayInputStream(b);

			// Read the object directly from the stream.
			o = _read(is);
		}
		catch (Exception e){
			// Pass the error on.
			throw new RuntimeException(e.toString(), e);
		}
		finally {
			// Clean up.
			try {is.close(); is = null; b = null;} catch (IOException ioe) {is = null; b = null;}
		}

		return o;
	}

	/**
	 * Reads the object from the input stream.
	 * @param   InputStream is - The stream to read from.
	 */
	private static final Object _read(InputStream is) 
		throws Exception {

		// Create a new object input stream.
		ObjectInputStream ois = new ObjectInputStream(is);
		// The filter is built from the current value of filter on every read, so a change to it
		// applies from the next call on. Patterns are tried left to right and the final !* rejects
		// any class not matched earlier. A rejected class makes readObject throw
		// InvalidClassException, which deserialize wraps in RuntimeException.
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(filter));

		// Read the object and return it.
		Object o = ois.readObject();

		return o;
	}

	/**
	 * To string method that dumps byte array to ascii hex string.
	 * @return  String - An ascii hex string of the 
	 * byte stream.
	 */
	public static final String toString(Object o) {

		// Serialize the object.
		byte []array = serialize(o);

		// If the array is null, then there is no output data.
		if (array == null)
			return null;

		return hexdump(array);
	}

	/** 
	* Convert byte array to hex string
	* @param   todump - The byte array to convert to hex.
	* @return hexstring
	*/
	static String hexdump(byte[] todump) { 
		String sHexTab = "0123456789abcdef";
		String sDump = "";
		// Two hex chars per byte, so 3 bytes give 6 chars.
		char[] dumpbuf = new char[todump.length<<1];

		int nPos = 0;

		// Walk over buffer.
		for (int nI = 0; nI < todump.length; nI++) {

			byte bAct = todump[nI];

		 	// The mask is needed because >> keeps the sign: byte -86 shifts to -6, and & 0x0F
		 	// turns that into 10, giving a.
		 	dumpbuf[nPos++] = sHexTab.charAt((bAct >> 4) & 0x0F);
			dumpbuf[nPos++] = sHexTab.charAt(bAct & 0x0F);
		}

		return ( new String(dumpbuf) );
	}


	/**
	 * Convert hex string to byte array.
	 * @param   hexStr - The hex string.
	 * @return  The byte array
	 */
	static byte[] bytedump(String hexStr) {
		String sHexTab = "0123456789abcdef";
		String sDump = "";
		// An odd length drops the last char, e.g. abc gives one byte, and an empty string gives an
		// empty array.
		byte[] dumpbuf = new byte[hexStr.length()>>1];

		int nPos = 0;

		int nLen = dumpbuf.length;

		// Walk over buffer.
		for (int nI = 0; nI < nLen; nI++) {

		    byte bActByte = 0;
		    
		    // convert 2 chars to byte
		    for (int nJ = 0; nJ < 2; nJ++) {
				// Each char adds the next nibble, high nibble first, so 7f gives 0x7f.
				bActByte <<= 4;
				char cActChar = hexStr.charAt(nPos++);
				
				// Get the index
				int c = sHexTab.indexOf(Character.toLowerCase(cActChar));
				// Upper case digits are accepted through toLowerCase, and any other char rejects
				// the whole string.
				if (c < 0)
					throw new IllegalArgumentException("Not a hex string: " + hexStr);
				
				// Append it to byte.
				bActByte |= (byte) c;
			}

		    // write converted byte to buffer
		    dumpbuf[nI] = bActByte;
		}
		
		return dumpbuf;
	}
	
}
