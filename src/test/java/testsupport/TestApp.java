package testsupport;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.net.SectionPacket;

import org.robolectric.Robolectric;

/**
 * Starts the engine the way its activity does, without connecting.
 */
public class TestApp {

    public static ReactorController start() {
        Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).create().get();
        activity.startReactor(null, false);
        return ReactorController.reactorController;
    }

    /**
     * An empty section, arrived as from the server and shown as the current one.
     */
    public static ReactorSection openSection(ReactorController controller, String sectionId) {
        controller.packetArrived(new SectionPacket(sectionId, SectionPacket.SECTION_FILL));
        return controller.getSection(sectionId);
    }
}
