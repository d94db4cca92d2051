package com.dx.nfc;

import java.util.HashMap;

/**
 * The base class to use for all objects allocated in native code
 *
 */
public class JniObject {
	protected HashMap pointers = new HashMap();
	
	/** Save a pointer in the pool
	 * @param type Type of pointer
	 * @param value Value of pointer
	 */
	public void addPointer(int type, long value) {
		// Keys are boxed to Integer and values to Long, so a second add with the same type
		// replaces the earlier value.
		pointers.put(type, value);
	}
	
	/**
	 * Remove a pointer from the pool
	 * @param type Type of pointer
	 */
	public void removePointer(int type) {
		pointers.remove(type);
	}
	
	/** Get a pointer from the pool
	 * @param type Pointer type
	 * @return the pointer value
	 */
	public long getPointer(int type) {
		// Throws NullPointerException when no pointer was added for this type, because the null
		// result is unboxed.
		return (Long)pointers.get(type);
	}
}
