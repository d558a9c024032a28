package com.dorvovik.survey;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The respondent's samples (profile data by alias), as the server sends them in a
 * "compassRespondentSamples" binary packet (a JSON object) and kept in the LumiCompass folder.
 * Other parts read them with the "compassGetRespondentSample" hook ("alias" in, "result" out) and
 * change them with "compassSetRespondentSample" ("alias", "value"), which also tells the server in a
 * "compassSetRespondentSample" binary packet.
 */
public class RespondentSamples extends Re4ctorPlugin {

    private static final String SAMPLES_FILE = "respondent_samples.json";

    private ReactorController reactorController;

    private JSONObject samples;

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorController = app.getController();
        samples = LumiCompassLibPlugin.getJSONData(SAMPLES_FILE);
    }

    /**
     * The sample's value, or "" when the respondent has none.
     */
    public synchronized String getRespondentData(String alias) {
        return samples.optString(alias, "");
    }

    @Override
    public void handleHook(String hook, Map<String, Object> args) {
        if ("binaryPacketArrived".equals(hook)) {
            BinaryPacket packet = (BinaryPacket) args.get("packet");
            if ("compassRespondentSamples".equals(packet.getBinaryType())) {
                try {
                    JSONObject arrived = new JSONObject(new String(packet.getBinaryData(), "UTF-8"));
                    synchronized (this) {
                        samples = arrived;
                        LumiCompassLibPlugin.setJSONData(SAMPLES_FILE, samples);
                    }
                    reactorController.getHookManager().throwHook("compassRespondentSamplesArrived", new HashMap<String, Object>());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("compassGetRespondentSample".equals(hook)) {
            String alias = (String) args.get("alias");
            synchronized (this) {
                if (samples.has(alias)) {
                    args.put("result", samples.optString(alias));
                }
            }
        } else if ("compassSetRespondentSample".equals(hook)) {
            String alias = (String) args.get("alias");
            String value = String.valueOf(args.get("value"));
            try {
                synchronized (this) {
                    samples.put(alias, value);
                    LumiCompassLibPlugin.setJSONData(SAMPLES_FILE, samples);
                }
                JSONObject change = new JSONObject();
                change.put("alias", alias);
                change.put("value", value);
                reactorController.sendPacket(new BinaryPacket("compassSetRespondentSample", change.toString().getBytes("UTF-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("compassResetApplication".equals(hook)) {
            synchronized (this) {
                samples = new JSONObject();
                LumiCompassLibPlugin.removeData(SAMPLES_FILE);
            }
        }
    }
}
