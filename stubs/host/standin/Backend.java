/*
 * Stand-in for the app's SOAP backend and file server. One HTTP server on 127.0.0.1 serves:
 * - /ws: every SOAP method (checkDBVersion, saveOnlineUser, saveBinusianUser, singleSignIn,
 *   signout), chosen by the Body's first element; the users who may sign in are in data/users.json;
 * - /db/MobDB: the menu database, built from data/mobdb.sql with every ${base} set to this server;
 * - /icons/NAME: the menu icons in data/icons; /photos/NAME: the users' photos in data/photos;
 * - /calendar/NAME: the calendar URLs; a POST of transactionid, auditedtime and apikey answers the
 *   JSON array of that transaction's schedule items in data/calendar.json audited after auditedtime.
 */
package standin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class Backend {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final File DATA_DIR = new File("stubs/host/data");
    private static final File ICON_DIR = new File(DATA_DIR, "icons");
    private static final File PHOTO_DIR = new File(DATA_DIR, "photos");
    private static final String DB_PATH = "/db/MobDB";

    private HttpServer server;
    private byte[] db;
    private String dbVersion;
    // saveOnlineUser's parameters, by deviceID
    private final Map<String, Map<String, String>> devices =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    // data/users.json by userId
    private final Map<String, JSONObject> users = new HashMap<>();
    // the tokens of the sessions that singleSignIn opened and signout hasn't closed
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    // data/calendar.json: the schedule items by transaction id
    private JSONObject calendar;
    // the calendar URLs' POST parameters, in the order received
    private final List<Map<String, String>> calendarRequests =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static Backend start() throws IOException {
        final Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.buildDb();
        backend.loadUsers();
        backend.loadCalendar();
        backend.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.serve(exchange);
            }
        });
        backend.server.start();
        return backend;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The SOAP address, for the ws.url property. */
    public String url() {
        return base() + "/ws";
    }

    /** What saveOnlineUser recorded: its parameters by local name, keyed by deviceID. */
    public Map<String, Map<String, String>> devices() {
        return devices;
    }

    /** The live sessions' tokens; a test may end one as the server would. */
    public Set<String> tokens() {
        return tokens;
    }

    /** The calendar URLs' POST parameters (transactionid, auditedtime, apikey), in order. */
    public List<Map<String, String>> calendarRequests() {
        return calendarRequests;
    }

    public void stop() {
        server.stop(0);
    }

    // Runs the statements of mobdb.sql into a temporary database file and keeps its bytes
    private void buildDb() throws IOException {
        String sql = data("mobdb.sql");
        File file = File.createTempFile("mobdb", ".db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Lines starting with "--" are comments; a statement ends with ";" at the end of a line
        for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
            if (!statement.trim().isEmpty()) {
                database.execSQL(statement);
            }
        }
        Cursor cursor = database.rawQuery("SELECT dbVersion FROM MSDB", null);
        cursor.moveToFirst();
        dbVersion = cursor.getString(0);
        cursor.close();
        database.close();
        db = Files.readAllBytes(file.toPath());
        SQLiteDatabase.deleteDatabase(file);
    }

    // A data file's text, with every ${base} set to this server
    private String data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()), "UTF-8");
        return text.replace("${base}", base());
    }

    private void loadUsers() throws IOException {
        try {
            JSONArray array = new JSONArray(data("users.json"));
            for (int i = 0; i < array.length(); i++) {
                users.put(array.getJSONObject(i).getString("userId"), array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("Bad users.json", e);
        }
    }

    private void loadCalendar() throws IOException {
        try {
            calendar = new JSONObject(data("calendar.json"));
        } catch (JSONException e) {
            throw new IOException("Bad calendar.json", e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File icon = new File(ICON_DIR, name);
        File photo = new File(PHOTO_DIR, name);
        if (path.equals("/ws")) {
            soap(exchange);
        } else if (path.equals(DB_PATH)) {
            send(exchange, 200, "application/octet-stream", db);
        } else if (path.startsWith("/icons/") && icon.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
        } else if (path.startsWith("/photos/") && photo.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(photo.toPath()));
        } else if (path.startsWith("/calendar/") && "POST".equals(exchange.getRequestMethod())) {
            calendar(exchange);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
        }
    }

    private void soap(HttpExchange exchange) throws IOException {
        Element call;
        Map<String, String> auth;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element envelope = document.getDocumentElement();
            auth = childTexts(firstChild(firstChild(envelope, "Header"), "AuthSoapHeader"));
            call = firstChild(firstChild(envelope, "Body"), null);
        } catch (Exception e) {
            fault(exchange, "Bad request: " + e.getMessage());
            return;
        }
        if (call == null) {
            fault(exchange, "No method in the SOAP Body");
            return;
        }
        String method = call.getLocalName();
        String value = call(method, auth, childTexts(call));
        if (value == null) {
            fault(exchange, "Unknown method " + method);
            return;
        }
        String namespace = call.getNamespaceURI() != null ? call.getNamespaceURI() : "urn:" + method;
        sendXml(exchange, 200, "<ns1:" + method + "Response xmlns:ns1=\"" + escape(namespace) + "\">"
                + "<return>" + escape(value) + "</return>"
                + "</ns1:" + method + "Response>");
    }

    // Answers one SOAP method from its header credentials and parameters; null when unknown
    private String call(String method, Map<String, String> auth, Map<String, String> params) {
        if (isEmpty(auth.get("UserName")) || isEmpty(auth.get("Password"))) {
            return "failed";
        } else if ("checkDBVersion".equals(method)) {
            return checkDBVersion(params);
        } else if ("saveOnlineUser".equals(method)) {
            return saveOnlineUser(params);
        } else if ("saveBinusianUser".equals(method)) {
            JSONObject user = users.get(params.get("userId"));
            return user == null ? "false" : user.optString("id");
        } else if ("singleSignIn".equals(method)) {
            return singleSignIn(params);
        } else if ("signout".equals(method)) {
            return tokens.remove(params.get("token")) ? "true" : "false";
        }
        return null;
    }

    // The transaction's items audited after auditedtime (all when it is empty); both times are
    // "yyyy-MM-dd HH:mm:ss", so they compare as text. 403 without an apikey.
    private void calendar(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        calendarRequests.add(params);
        if (isEmpty(params.get("apikey"))) {
            send(exchange, 403, "text/plain", "No apikey".getBytes("UTF-8"));
            return;
        }
        String after = params.get("auditedtime") == null ? "" : params.get("auditedtime");
        JSONArray items = calendar.optJSONArray(String.valueOf(params.get("transactionid")));
        JSONArray answer = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString("AuditedTime").compareTo(after) > 0) {
                answer.put(items.optJSONObject(i));
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private String checkDBVersion(Map<String, String> params) {
        String icons = base() + "/icons/";
        if (dbVersion.equals(params.get("dbVersion"))) {
            return "false#" + icons;
        }
        return base() + DB_PATH + "#" + icons;
    }

    private String saveOnlineUser(Map<String, String> params) {
        devices.put(params.get("deviceID"), params);
        return "true";
    }

    // The signed-in user's session: a new token, the name, photo and sign-in time, and the menus
    // with their transaction ids; "false" for an unknown user or a wrong password
    private String singleSignIn(Map<String, String> params) {
        JSONObject user = users.get(params.get("userId"));
        if (user == null || !user.optString("password").equals(params.get("encrypted_pass"))) {
            return "false";
        }
        String token = UUID.randomUUID().toString();
        try {
            JSONObject session = new JSONObject();
            session.put("token", token);
            session.put("username", user.getString("username"));
            session.put("fotoPath", user.getString("fotoPath"));
            session.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            session.put("menu", user.getJSONArray("menu"));
            session.put("trmenu", user.getJSONObject("trmenu"));
            tokens.add(token);
            return session.toString();
        } catch (JSONException e) {
            return "Error: " + e.getMessage();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // First element child with this local name (any name when null), or null
    private static Element firstChild(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    // Text of each element child, by local name
    private static Map<String, String> childTexts(Element parent) {
        Map<String, String> texts = new HashMap<>();
        if (parent == null) {
            return texts;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                texts.put(n.getLocalName(), n.getTextContent());
            }
        }
        return texts;
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        sendXml(exchange, 500, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode>"
                + "<faultstring>" + escape(message) + "</faultstring></SOAP-ENV:Fault>");
    }

    private static void sendXml(HttpExchange exchange, int status, String bodyContent) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_NS + "\"><SOAP-ENV:Body>"
                + bodyContent
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        send(exchange, status, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
