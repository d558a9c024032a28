/*
 * Turns a content-object packet payload into one ContentObject and back. The reading constructor
 * takes a short type code from the payload and lets the matching ContentObject constructor consume
 * the remaining bytes. Codes the switch does not know are looked up in a static registry shared by
 * every packet and built by reflection; anything else leaves the object null. Writing emits the
 * object's own type code followed by its own serialisation. A code therefore only round-trips if
 * it appears in the switch or was registered before the packet is read.
 */
package com.dorvovik.net;

import com.dorvovik.Console;
import com.dorvovik.bxml.BinaryXmlObject;
import com.dorvovik.content.Alert;
import com.dorvovik.content.AudioInput;
import com.dorvovik.content.BarcodeInput;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Countdown;
import com.dorvovik.content.DateInput;
import com.dorvovik.content.FileInput;
import com.dorvovik.content.Form;
import com.dorvovik.content.GridQuestion;
import com.dorvovik.content.ImageInput;
import com.dorvovik.content.ImageItem;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.PhotoAlbum;
import com.dorvovik.content.PhotoAlbumViewer;
import com.dorvovik.content.PlatformRequest;
import com.dorvovik.content.PollGraph;
import com.dorvovik.content.ResourceObject;
import com.dorvovik.content.SMS;
import com.dorvovik.content.SectionLink;
import com.dorvovik.content.SpinButtonItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.StyleClass;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.content.Table;
import com.dorvovik.content.TextBox;
import com.dorvovik.content.TextInput;
import com.dorvovik.content.Ticker;
import com.dorvovik.content.VideoInput;
import com.dorvovik.content.VideoPlayer;
import com.dorvovik.content.XmlObject;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ContentObjectPacket extends ReactorPacket{

	/**
	 * Maps a type code to a class with a constructor taking a DataInputWrapper. It is only
	 * consulted in the default branch, so registering a code the switch already handles, such as
	 * 1, has no effect.
	 */
	private static HashMap<Integer, Class> registeredObjectTypes = new HashMap<Integer, Class>();
	
	/**
	 * To parse custom content objects register them here.
	 * 
	 * @param objectType
	 * @param objectClass
	 *            class
	 */
	public static void registerObjectType(int objectType, Class objectClass) {
		// A second registration for the same code replaces the earlier class.
		registeredObjectTypes.put(objectType, objectClass);
	}
	
	/**
	 * Null when the reading constructor met an unknown code or a custom class could not be built;
	 * writePacketData dereferences it, so it needs a non-null object.
	 */
	private ContentObject contentObject;
	
	public ContentObjectPacket(ContentObject obj) {
		super(PACKET_TYPE_CONTENT_OBJECT);
		this.contentObject = obj;
	}

	public ContentObjectPacket(DataInputWrapper dis) {
		super(PACKET_TYPE_CONTENT_OBJECT);
		// The type code is the first field of the payload, and each constructor below reads the
		// rest of the payload itself.
		int objectType = dis.readShort();
		
		switch(objectType) {
        	case 1:
        		contentObject = new Menu(dis);
				break;
        	case 2:
        		contentObject = new TextBox(dis);
				break;
        	case 3:
        		contentObject = new CommandObject(dis);
				break;
        	case 4:
        		contentObject = new MenuItem(dis);
        		break;
        	case 5:
        		// Codes 5 and 7 share TextInput, and codes 10, 11 and 17 share ResourceObject; the
        		// code is handed on so the one class can tell which variant it holds.
        		contentObject = new TextInput(dis, 5);
        		break;
	        case 6:
	        	contentObject = new ChoiceInput(dis);
	        	break;
	        case 7:
	        	contentObject = new TextInput(dis, 7);
	        	break;
	        case 8:
	        	contentObject = new SectionLink(dis);
	        	break;
	        case 9:
	        	contentObject = new Form(dis, 9);
	        	break;
	        case 10:
	        	contentObject = new ResourceObject(dis, 10);
	        	break;
	        case 11:
	        	contentObject = new ResourceObject(dis, 11);
	        	break;
	        case 12:
	        	contentObject = new PlatformRequest(dis);
	        	break;
	        case 13:
	        	contentObject = new SMS(dis);
	        	break;
	        case 15:
	        	contentObject = new ImageInput(dis);
	        	break;
	        case 16:
	        	contentObject = new VideoInput(dis);
	        	break;
	        case 17:
	        	contentObject = new ResourceObject(dis, 17);
	        	break;
	        case 18:
	        	contentObject = new VideoPlayer(dis);
	        	break;
	        case 19:
	        	contentObject = new AudioInput(dis);
	        	break;
	        case 20:
	        	contentObject = new DateInput(dis);
	        	break;
	        case 21:
	        	contentObject = new CompositeTarget(dis);
	        	break;
	        case 22:
	        	contentObject = new Alert(dis);
	        	break;
	        case 23:
	        	contentObject = new Ticker(dis);
	        	break;
            case 24:
                contentObject = new MultiChoiceInput(dis);
                break;
            case 25:
                contentObject = new StringItem(dis);
                break;
            case 26:
                contentObject = new ImageItem(dis);
                break;
            case 27:
                contentObject = new StyleClass(dis);
                break;
            case 28:
                contentObject = new PollGraph(dis);
                break;
            case 35:
                contentObject = new SurveyObject(dis);
                break;
            case 30:
            	contentObject = new Table(dis);
            	break;
            case 31:
            	contentObject = new Countdown(dis);
            	break;
            case 32:
            	contentObject = new FileInput(dis);
            	break;
            case 33:
                contentObject = new PhotoAlbum(dis);
            	break;
            case 34:
                contentObject = new PhotoAlbumViewer(dis);
            	break;
            case 38:
                contentObject = new XmlObject(dis);
                break;
            case 39:
                contentObject = new BarcodeInput(dis);
            	break;
            case 36:
                contentObject = new SpinButtonItem(dis);
            	break;
			case 42:
				// Binary XML describing a grid question is wrapped as a GridQuestion
				BinaryXmlObject binObject = new BinaryXmlObject(dis);
				if(GridQuestion.isGridQuestion(binObject)) {
					contentObject = new GridQuestion(binObject);
				} else {
					// Binary XML that is not a grid question is kept as the plain BinaryXmlObject.
					contentObject = binObject;
				}
				break;
        	default:
        		// For example, after registerObjectType(100, X.class), code 100 arrives here and
        		// is built as new X(dis).
        		Class objectClass = registeredObjectTypes.get(objectType);
        		if(objectClass != null) {
					try {
                    	// The class must declare a constructor with exactly one DataInputWrapper
                    	// parameter. A missing constructor, an exception thrown inside it, or a
                    	// class that is not a ContentObject all land in the catch below.
                    	Constructor con = objectClass.getDeclaredConstructor(DataInputWrapper.class);
						contentObject = (ContentObject) con.newInstance(dis);
					} catch (Exception ex) {
						Console.println("Could not create custom object", ex);
                        contentObject = null;
					}
        		} else {
        			// Unknown and unregistered codes give a null object and leave the rest of the
        			// payload unread.
        			contentObject = null;
        		}

		}
	}

	public ContentObject getContentObject() {
		return contentObject;
	}
	
	public void writePacketData(DataOutputStream dos) throws IOException {
		// The code written here must match a case above or a registered code for the receiving
		// side to rebuild the same class.
		dos.writeShort(contentObject.getObjectType());
		contentObject.writeObjectToStream(dos);
	}
}
