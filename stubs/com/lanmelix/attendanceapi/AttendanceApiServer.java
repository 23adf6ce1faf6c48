/*
 * Stands in for the app's attendance web API, which can't be had here. It is a small HTTP server
 * on 127.0.0.1, plain Java on the JDK's com.sun.net.httpserver, serving the three POST endpoints
 * the app calls under the same path shape as ConstantJava.YOUR_NEW_API_URL_LIVE:
 * addEmployeeData, getempendrolldata and attendanceentry. What it is sent is kept in memory for
 * tests to read, and a small JSON reader and writer of its own keeps it free of Android classes
 * and extra libraries. Run main to use it by hand.
 */
package com.lanmelix.attendanceapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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

    private HttpServer server;

    /**
     * Employees by user_att_id, in the order first seen; a later one with the same id replaces
     * the earlier one in place.
     */
    private final Map<String, Map<String, Object>> employees = new LinkedHashMap<>();
    private final List<Map<String, Object>> attendanceRows = new ArrayList<>();

    /**
     * Starts on a free port and returns the base URL, e.g. http://127.0.0.1:PORT/api/apiv1/.
     */
    public String start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port, 0 meaning any free one, and returns the base URL.
     */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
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
     * Copies of the kept employees, each with the keys it was posted with (user_att_id,
     * user_name, user_aadhaar, device_id, date_time, thumbimage, thumbimage2, face_image, ...).
     */
    public synchronized List<Map<String, Object>> getEmployees() {
        return new ArrayList<>(employees.values());
    }

    /**
     * Copies of the posted attendance rows, keyed as the app sends them.
     */
    public synchronized List<Map<String, Object>> getAttendanceRows() {
        return new ArrayList<>(attendanceRows);
    }

    /**
     * Keeps an employee as addEmployeeData would, for a test to prepare what getempendrolldata
     * answers for its device_id.
     */
    public synchronized void addEmployee(Map<String, Object> employee) {
        Map<String, Object> copy = new LinkedHashMap<>(employee);
        employees.put(String.valueOf(copy.get("user_att_id")), copy);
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
                body = parseJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                send(exchange, 400, failed("Invalid JSON: " + e.getMessage()));
                return;
            }
            if (!(body instanceof Map)) {
                send(exchange, 400, failed("Body must be a JSON object"));
                return;
            }
            Map<?, ?> request = (Map<?, ?>) body;

            Map<String, Object> answer;
            if (name.equals("addEmployeeData")) {
                answer = addEmployeeData(request);
            } else if (name.equals("getempendrolldata")) {
                answer = getEmpEnrollData(request);
            } else {
                answer = attendanceEntry(request);
            }
            send(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    /**
     * Takes {"type","empData":[...]}; the type is not read.
     */
    private synchronized Map<String, Object> addEmployeeData(Map<?, ?> request) {
        List<Map<String, Object>> empData = objects(request, "empData");
        if (empData == null) {
            return failed("empData is required");
        }
        for (Map<String, Object> employee : empData) {
            addEmployee(employee);
        }
        return success("message", empData.size() + " employee(s) saved");
    }

    /**
     * Takes {"device_id"} and answers the employees kept for it under the eet_ names the app
     * reads; a field that was never posted goes as null.
     */
    private synchronized Map<String, Object> getEmpEnrollData(Map<?, ?> request) {
        Object deviceId = request.get("device_id");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> employee : employees.values()) {
            if (deviceId != null && String.valueOf(deviceId).equals(String.valueOf(employee.get("device_id")))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("eet_user_id", employee.get("user_att_id"));
                row.put("eet_user_name", employee.get("user_name"));
                row.put("eet_user_aadhar", employee.get("user_aadhaar"));
                row.put("eet_thumb_image", employee.get("thumbimage"));
                row.put("eet_thumb_image2", employee.get("thumbimage2"));
                row.put("eet_face_image", employee.get("face_image"));
                row.put("eet_date_time", employee.get("date_time"));
                data.add(row);
            }
        }
        if (data.isEmpty()) {
            return failed("No employees found for this device");
        }
        return success("data", data);
    }

    /**
     * Takes {"attData":[...]} and keeps every object in it.
     */
    private synchronized Map<String, Object> attendanceEntry(Map<?, ?> request) {
        List<Map<String, Object>> attData = objects(request, "attData");
        if (attData == null) {
            return failed("attData is required");
        }
        attendanceRows.addAll(attData);
        return success("message", attData.size() + " attendance row(s) saved");
    }

    /**
     * The objects in the request's array under key (parseJson gives them as String-keyed maps),
     * or null when there is no such array.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> objects(Map<?, ?> request, String key) {
        if (!(request.get(key) instanceof List)) {
            return null;
        }
        List<Map<String, Object>> objects = new ArrayList<>();
        for (Object item : (List<?>) request.get(key)) {
            if (item instanceof Map) {
                objects.add((Map<String, Object>) item);
            }
        }
        return objects;
    }

    private static Map<String, Object> success(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int code, Map<String, Object> answer) throws IOException {
        byte[] bytes = toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }

    // ---- Minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double

    /**
     * Parses one JSON value; malformed text throws IllegalArgumentException.
     */
    public static Object parseJson(String text) {
        JsonReader reader = new JsonReader(text);
        Object value = reader.readValue();
        reader.skipSpace();
        if (reader.pos != text.length()) {
            throw reader.error("Unexpected text after the value");
        }
        return value;
    }

    /**
     * Writes a Map, List, String, Number, Boolean or null as JSON; anything else goes as its
     * toString text.
     */
    public static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                writeString(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) out.append(',');
                first = false;
                writeJson(out, item);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            writeString(out, value.toString());
        }
    }

    private static void writeString(StringBuilder out, String text) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    private static class JsonReader {
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text;
        }

        Object readValue() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("Unexpected end of text");
            }
            char c = text.charAt(pos);
            if (c == '{') return readObject();
            if (c == '[') return readArray();
            if (c == '"') return readString();
            if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
            if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
            if (text.startsWith("null", pos)) { pos += 4; return null; }
            if (c == '-' || (c >= '0' && c <= '9')) return readNumber();
            throw error("Unexpected character '" + c + "'");
        }

        private Map<String, Object> readObject() {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            skipSpace();
            if (peek() == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipSpace();
                if (peek() != '"') throw error("Expected a key");
                String key = readString();
                skipSpace();
                expect(':');
                map.put(key, readValue());
                skipSpace();
                char c = next();
                if (c == '}') return map;
                if (c != ',') throw error("Expected ',' or '}'");
            }
        }

        private List<Object> readArray() {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            if (peek() == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(readValue());
                skipSpace();
                char c = next();
                if (c == ']') return list;
                if (c != ',') throw error("Expected ',' or ']'");
            }
        }

        private String readString() {
            StringBuilder out = new StringBuilder();
            pos++;
            while (true) {
                char c = next();
                if (c == '"') return out.toString();
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case '"': case '\\': case '/': out.append(e); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        if (pos + 4 > text.length()) throw error("Short \\u escape");
                        try {
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("Bad \\u escape");
                        }
                        pos += 4;
                        break;
                    default:
                        throw error("Bad escape '\\" + e + "'");
                }
            }
        }

        private Number readNumber() {
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            try {
                if (number.matches("-?[0-9]{1,18}")) {
                    return Long.parseLong(number);
                }
                return Double.parseDouble(number);
            } catch (NumberFormatException ex) {
                throw error("Bad number " + number);
            }
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            if (pos >= text.length()) throw error("Unexpected end of text");
            return text.charAt(pos);
        }

        private char next() {
            char c = peek();
            pos++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) throw error("Expected '" + c + "'");
        }

        IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " at " + pos);
        }
    }

    /**
     * Starts the server, on the port given as the first argument or a free one, and prints the
     * base URL; the server's thread keeps the JVM running until it is killed.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(new AttendanceApiServer().start(port));
    }
}
