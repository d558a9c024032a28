package com.evbevia.reactor.clientloglib;

import android.util.Log;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the client_logs table for ClientLog, deletes lines older than the retention time on each
 * start, and answers the server's request for the stored lines. A "clientlog-request" binary
 * packet may carry {"log_level": n} to ask only for lines at or below that level; the answer is a
 * "clientlog-messages" binary packet holding a JSON array of the lines, one object per row with
 * the column names as keys. Lines that were sent are deleted. A reset of the application deletes
 * all lines.
 */
public class ClientLogLibPlugin extends Re4ctorPlugin {

    private static final String TAG = "ClientLogLibPlugin";

    private static final long LOG_RETENTION_DAYS = 7;

    private static final String CLIENT_LOG_REQUEST = "clientlog-request";
    private static final String CLIENT_LOG_MESSAGES = "clientlog-messages";

    private ReactorController reactorController;
    private ClientLogDataSource dataSource;

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorController = app.getController();
        dataSource = new ClientLogDataSource(app);
        dataSource.open();
        dataSource.deleteExpiredLogs(LOG_RETENTION_DAYS);
        Log.d(TAG, "Stored client log messages: " + dataSource.getClientLogMessagesCount());
        ClientLog.setDataSource(dataSource);
    }

    @Override
    public void handleHook(String hook, Map<String, Object> hookArgs) {
        if (hook.equals("binaryPacketArrived")) {
            BinaryPacket packet = (BinaryPacket) hookArgs.get("packet");
            if (CLIENT_LOG_REQUEST.equals(packet.getBinaryType())) {
                sendClientLogMessages(packet);
            }
        }
        if (hook.equals("compassResetApplication")) {
            dataSource.deleteAllClientLogMessages();
        }
    }

    /**
     * An empty request body, or one without "log_level", asks for every stored line.
     */
    private void sendClientLogMessages(BinaryPacket request) {
        List<ClientLogMessage> messages;
        JSONArray jsonMessages = new JSONArray();
        try {
            String body = new String(request.getBinaryData(), StandardCharsets.UTF_8);
            JSONObject fields = body.trim().length() > 0 ? new JSONObject(body) : new JSONObject();
            if (fields.has("log_level")) {
                messages = dataSource.getClientLogMessages(fields.getString("log_level"));
            } else {
                messages = dataSource.getAllClientLogMessages();
            }
            for (ClientLogMessage message : messages) {
                JSONObject jsonMessage = new JSONObject();
                jsonMessage.put("_id", message.getId());
                jsonMessage.put("log_level", message.getLogLevel());
                jsonMessage.put("log_tag", message.getLogTag());
                jsonMessage.put("log_message", message.getLogMessage());
                jsonMessage.put("log_timestamp", message.getLogTimestamp());
                jsonMessages.put(jsonMessage);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not read the client log request.", e);
            return;
        }

        reactorController.sendPacket(new BinaryPacket(CLIENT_LOG_MESSAGES, jsonMessages.toString().getBytes(StandardCharsets.UTF_8)));
        for (ClientLogMessage message : messages) {
            dataSource.deleteClientLogMessage(message.getId());
        }
    }

    @Override
    public void destroyPlugin() {
        ClientLog.setDataSource(null);
        dataSource.close();
    }
}
