package com.dorvovik;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes its state to a stream and reads it back; fetchObject must read the
 * fields in the same order storeObject wrote them.
 */
public interface Storable {
	public void storeObject(DataOutputStream os) throws IOException;

	public void fetchObject(DataInputStream is) throws IOException;
}
