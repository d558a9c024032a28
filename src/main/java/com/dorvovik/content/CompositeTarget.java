package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A target made up of several other targets.
 */
public class CompositeTarget extends ContentObject {

	/** targets of the composite page */
	private String[] compositeTargets;

	/**
	 * Constructor. Builds a composite target based on the fields in a DataInputWrapper object.
	 * @param di  The DataInput object representing the composite target, as it was sent by the server.
	 */
	public CompositeTarget(DataInputWrapper di) {
		// After the base object come a short count and that many target ID strings. A count of 0
		// gives an empty array, not null.
		super(di);
		
		compositeTargets = new String[di.readShort()];
		for ( int i=0; i < compositeTargets.length; i++ ) {
			compositeTargets[i] = di.readUTF();
		}
	}

	public String[] getTargets() {
		return compositeTargets;
	}

	@Override
	public int getObjectType() {
		return 21;
	}

	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeShort(compositeTargets.length);
		for (int i = 0; i < compositeTargets.length; i++) {
			out.writeUTF(compositeTargets[i]);
		}
	}
}
