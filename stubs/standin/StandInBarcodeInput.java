package standin;

import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;

import java.io.DataOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Stand-in server (see StandInServer): a barcode input (content type 39), written in the layout
 * that the app's BarcodeInput reads; that class reads the type but writes none. In a section file:
 * {@code <barcodeinput id label type/>}, the label being the question the app shows and the type
 * the barcode type answered for a typed-in code.
 */
final class StandInBarcodeInput extends DisplayableObject {

	private final String label;
	private final String barcodeType;

	private StandInBarcodeInput(String id, String label, String barcodeType) {
		super(id);
		this.label = label;
		this.barcodeType = barcodeType;
	}

	static ContentObject build(Element e) {
		return new StandInBarcodeInput(e.getAttribute("id"), e.getAttribute("label"), e.getAttribute("type"));
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		writeCommands(out);
		out.writeUTF(label);
		out.writeUTF(""); // media locator
		out.writeUTF(barcodeType);
		out.writeShort(0); // encodings
		out.writeShort(0); // alternative locators
		out.writeShort(0); // alternative types
		out.writeUTF(getStyleName());
		out.writeUTF(defaultCommand);
		writeProperties(out);
		out.writeShort(0); // items
	}

	@Override
	public int getObjectType() {
		return 39;
	}
}
