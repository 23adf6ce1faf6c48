/*
 * Stands in for the app's attendance web API, which can't be had here. It is a small HTTP server
 * on 127.0.0.1, plain Java on the JDK's com.sun.net.httpserver, serving the three POST endpoints
 * the app calls under the same path shape as ConstantJava.YOUR_NEW_API_URL_LIVE:
 * addEmployeeData, getempendrolldata and attendanceentry. Bodies and answers go through org.json,
 * which the app uses too, and what it is sent is kept in memory for tests to read.
 */
package com.lanmelix.attendanceapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttendanceApiServer {

    public static final String BASE_PATH = "/api/apiv1/";

    /** getempendrolldata's answer names, each followed by the posted name it is read from. */
    private static final String[] ENROLL_DATA_NAMES = {
            "eet_user_id", "user_att_id", "eet_user_name", "user_name", "eet_user_aadhar", "user_aadhaar",
            "eet_thumb_image", "thumbimage", "eet_thumb_image2", "thumbimage2",
            "eet_face_image", "face_image", "eet_date_time", "date_time"};

    private HttpServer server;

    /**
     * Employees by user_att_id, in the order first seen; a later one with the same id replaces
     * the earlier one in place.
     */
    private final Map<String, JSONObject> employees = new LinkedHashMap<>();
    private final List<JSONObject> attendanceRows = new ArrayList<>();

    /**
     * Starts on a free port and returns the base URL, e.g. http://127.0.0.1:PORT/api/apiv1/.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The kept employees, each with the keys it was posted with (user_att_id, user_name,
     * user_aadhaar, device_id, date_time, thumbimage, thumbimage2, face_image, ...).
     */
    public synchronized List<JSONObject> getEmployees() {
        return new ArrayList<>(employees.values());
    }

    /**
     * The posted attendance rows, keyed as the app sends them.
     */
    public synchronized List<JSONObject> getAttendanceRows() {
        return new ArrayList<>(attendanceRows);
    }

    /**
     * Keeps an employee as addEmployeeData would, for a test to prepare what getempendrolldata
     * answers for its device_id.
     */
    public synchronized void addEmployee(Map<String, Object> employee) {
        addEmployee(new JSONObject(employee));
    }

    private synchronized void addEmployee(JSONObject employee) {
        employees.put(String.valueOf(employee.opt("user_att_id")), employee);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : "";
            if (!name.equals("addEmployeeData") && !name.equals("getempendrolldata")
                    && !name.equals("attendanceentry")) {
                send(exchange, 404, failed("Not found: " + path));
                return;
            }

            Object body;
            try {
                body = new JSONTokener(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).nextValue();
            } catch (JSONException e) {
                send(exchange, 400, failed("Invalid JSON: " + e.getMessage()));
                return;
            }
            if (!(body instanceof JSONObject)) {
                send(exchange, 400, failed("Body must be a JSON object"));
                return;
            }
            JSONObject request = (JSONObject) body;

            JSONObject answer;
            if (name.equals("addEmployeeData")) {
                answer = addEmployeeData(request);
            } else if (name.equals("getempendrolldata")) {
                answer = getEmpEnrollData(request);
            } else {
                answer = attendanceEntry(request);
            }
            send(exchange, 200, answer);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /**
     * Takes {"type","empData":[...]}; the type is not read.
     */
    private synchronized JSONObject addEmployeeData(JSONObject request) throws JSONException {
        List<JSONObject> empData = objects(request, "empData");
        if (empData == null) {
            return failed("empData is required");
        }
        for (JSONObject employee : empData) {
            addEmployee(employee);
        }
        return success("message", empData.size() + " employee(s) saved");
    }

    /**
     * Takes {"device_id"} and answers the employees kept for it under the eet_ names the app
     * reads; a field that was never posted goes as null.
     */
    private synchronized JSONObject getEmpEnrollData(JSONObject request) throws JSONException {
        Object deviceId = request.opt("device_id");
        JSONArray data = new JSONArray();
        for (JSONObject employee : employees.values()) {
            if (deviceId != null && String.valueOf(deviceId).equals(String.valueOf(employee.opt("device_id")))) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < ENROLL_DATA_NAMES.length; i += 2) {
                    Object value = employee.opt(ENROLL_DATA_NAMES[i + 1]);
                    row.put(ENROLL_DATA_NAMES[i], value == null ? JSONObject.NULL : value);
                }
                data.put(row);
            }
        }
        if (data.length() == 0) {
            return failed("No employees found for this device");
        }
        return success("data", data);
    }

    /**
     * Takes {"attData":[...]} and keeps every object in it.
     */
    private synchronized JSONObject attendanceEntry(JSONObject request) throws JSONException {
        List<JSONObject> attData = objects(request, "attData");
        if (attData == null) {
            return failed("attData is required");
        }
        attendanceRows.addAll(attData);
        return success("message", attData.size() + " attendance row(s) saved");
    }

    /**
     * The objects in the request's array under key, or null when there is no such array.
     */
    private static List<JSONObject> objects(JSONObject request, String key) {
        JSONArray array = request.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) instanceof JSONObject) {
                objects.add(array.optJSONObject(i));
            }
        }
        return objects;
    }

    private static JSONObject success(String key, Object value) throws JSONException {
        return new JSONObject().put("status", "success").put(key, value);
    }

    private static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("status", "failed").put("message", message);
    }

    private static void send(HttpExchange exchange, int code, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }
}
