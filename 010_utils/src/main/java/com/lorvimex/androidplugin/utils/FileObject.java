package com.lorvimex.androidplugin.utils;

/**
 * Holder that hands a byte array across the plugin boundary as one object; the array is kept by
 * reference, not copied.
 */
public class FileObject {
	/********************************************************************************
	 * PUBLIC PROPERTIES														*
	 ********************************************************************************/
	public byte[] Buffer;
	
	/********************************************************************************
	 * CONSTRUCTOR																	*
	 ********************************************************************************/
	
	/**
	 * Creates the File Object
	 * @param buffer The Byte array
	 */
	public FileObject(byte[] buffer) {
		// The caller's array is stored as given, so later writes to it show through Buffer.
		Buffer = buffer;
	}
}
