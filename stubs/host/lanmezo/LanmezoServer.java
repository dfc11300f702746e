/*
 * Stand-in for the online account service that lanmezo.api.LanmezoService calls, which can't be
 * had here: a small HTTP server on this machine's loopback address that keeps devices in memory.
 *   POST /api/1/devices       body DeviceInfoRequest: stores the device under a new id (or finds the
 *                             device already stored with the same IMEI or advertising id) and
 *                             answers it as DeviceInfo, with its active accounts
 *   PUT  /api/1/devices/{id}  body UpdateDeviceRequest: updates the device and answers it; 404 if unknown
 * The real service's accounts are made by its sign-in service, which is not rebuilt; instead
 *   POST /stub/devices/{id}/accounts  (body: optional Customer fields) adds an active account,
 *   GET  /stub/devices                lists the stored devices.
 * From Java: LanmezoServer.start(port) (0 for a free port), getUrl(), addAccount(id), stop().
 * From the command line: java -cp <classes>:<gson jar> host.lanmezo.LanmezoServer [port]
 */
package host.lanmezo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LanmezoServer {

    /** The request fields that identify a phone: its two IMEIs and its advertising id. */
    private static final String[] IDENTIFIERS = {"deviceId", "deviceId2", "androidAdvertisingId"};

    private final HttpServer server;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    private LanmezoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/1/devices", this::handleDevices);
        server.createContext("/stub/devices", this::handleStub);
    }

    /** Starts the server on the given loopback port, or on a free one for 0. */
    public static LanmezoServer start(int port) throws IOException {
        LanmezoServer lanmezoServer = new LanmezoServer(port);
        lanmezoServer.server.start();
        return lanmezoServer;
    }

    public static void main(String[] args) throws IOException {
        LanmezoServer lanmezoServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Lanmezo stand-in listening on " + lanmezoServer.getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to point the app at, e.g. http://127.0.0.1:8080 */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds an active account to a stored device and returns the account's id, or null when no
     * device has that id. The account holds the given Customer fields, if any, and a new id.
     */
    public synchronized String addAccount(String deviceId, JsonObject customer) {
        JsonObject device = devices.get(deviceId);
        if (device == null) {
            return null;
        }
        JsonObject account = customer == null ? new JsonObject() : customer.deepCopy();
        account.addProperty("id", UUID.randomUUID().toString());
        device.getAsJsonArray("accountsActive").add(account);
        return account.get("id").getAsString();
    }

    public String addAccount(String deviceId) {
        return addAccount(deviceId, null);
    }

    /** The stored device as the service answers it, or null. */
    public synchronized JsonObject getDevice(String deviceId) {
        JsonObject device = devices.get(deviceId);
        return device == null ? null : device.deepCopy();
    }

    private synchronized JsonObject register(JsonObject request) {
        for (JsonObject device : devices.values()) {
            for (String identifier : IDENTIFIERS) {
                String value = text(request, identifier);
                if (!value.isEmpty() && value.equals(text(device, identifier))) {
                    return device.deepCopy();
                }
            }
        }
        JsonObject device = request.deepCopy();
        device.addProperty("id", UUID.randomUUID().toString());
        device.add("accountsActive", new JsonArray());
        devices.put(device.get("id").getAsString(), device);
        return device.deepCopy();
    }

    private synchronized JsonObject update(String deviceId, JsonObject request) {
        JsonObject device = devices.get(deviceId);
        if (device != null) {
            for (Map.Entry<String, JsonElement> field : request.entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("accountsActive") && !field.getValue().isJsonNull()) {
                    device.add(field.getKey(), field.getValue());
                }
            }
        }
        return device == null ? null : device.deepCopy();
    }

    private synchronized JsonElement list() {
        return gson.toJsonTree(devices.values());
    }

    private void handleDevices(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 4 && method.equals("POST")) {
            answer(exchange, 200, register(readBody(exchange)));
        } else if (path.length == 5 && method.equals("PUT")) {
            JsonObject device = update(path[4], readBody(exchange));
            answer(exchange, device == null ? 404 : 200, device);
        } else {
            answer(exchange, 404, null);
        }
    }

    private void handleStub(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 3 && method.equals("GET")) {
            answer(exchange, 200, list());
        } else if (path.length == 5 && path[4].equals("accounts") && method.equals("POST")) {
            String accountId = addAccount(path[3], readBody(exchange));
            answer(exchange, accountId == null ? 404 : 200, getDevice(path[3]));
        } else {
            answer(exchange, 404, null);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private void answer(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = (body == null ? "{}" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
