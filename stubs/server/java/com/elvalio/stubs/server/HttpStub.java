package com.elvalio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the operator's web servers (a local replacement, not the operator's product). One
 * HTTP port and one HTTPS port of 127.0.0.1 answer the same paths, as the app's own callers send
 * and read them:
 * <ul>
 * <li>api/fileUpDownload.jsp (profile/*Request*, ims/transfer): getNonce gives "status=106,nonce=X";
 * upload of part "newFile" with that nonce gives "status=0,name=F"; download of F gives its bytes
 * with "Content-Disposition: attachment; filename=F".</li>
 * <li>api/profile.jsp (profile/ProfileManager): getProfile, updateProfile, uploadProfilePicture,
 * downloadProfilePicture.</li>
 * <li>api/countryComNumberRegistrationRequest.jsp (dialer/starter/LoginActivity).</li>
 * <li>BubbleService.svc, the SOAP InvokeServiceCommand of bubbletone/*, answering a ResultCode;
 * MenuService.aspx and BubbleService.aspx?Method=GET_MENU, the menu XML of dialer/USSDCommandActivity
 * and service/bubble/BubbleMenu; BubbleService.aspx?user= without Method, the nonce and DID login of
 * service/bubble/BubbleLogin. These callers insist on HTTPS, hence the second port.</li>
 * <li>sticker/stickers (ims/sticker: a JSON array of img, thumb, width, height relative to
 * sticker/), tenor/v1/search and tenor/v1/trending (GIF search: results[].media[0].gif and tinygif
 * with url and dims), maps/api/staticmap (the map picture of a location message), and the small
 * PNG and GIF pictures these name, drawn here as one solid colour each.</li>
 * </ul>
 * Uploaded files, profile values and pictures, nonces, the FOLLOW_ME switch and other service
 * settings are kept in memory per user. A subscriber has a number (DID) only once
 * {@link #assignDid} gives one, as buying a number would; without it the menu and the service
 * commands are refused. Digests of the user's password cannot be checked here (the switch keeps the
 * passwords); a nonce counts only for the user it was given to, and only once.
 */
public final class HttpStub {

    /** A file as uploaded: its bytes and content type. */
    private static final class StoredFile {
        final byte[] data;
        final String contentType;

        StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
        }
    }

    /** One form field or file part of a request. */
    private static final class Part {
        String fileName;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Pictures the sticker and GIF searches find: a word they match and the colour drawn. */
    private static final String[] WORDS = {"hello", "thanks", "love", "laugh", "sad", "ok", "party", "bye"};
    private static final Color[] COLORS = {
            new Color(0xF4B400), new Color(0x0F9D58), new Color(0xDB4437), new Color(0xFF9800),
            new Color(0x4285F4), new Color(0x7CB342), new Color(0xAB47BC), new Color(0x607D8B)};
    private static final int STICKER_SIZE = 128, GIF_WIDTH = 160, GIF_HEIGHT = 120;
    /** Operations of the service menu besides FOLLOW_ME, which take a number as user data. */
    private static final String CALL_FORWARD = "CALL_FORWARD";
    /** The HTTPS key store (key and certificate of 127.0.0.1), relative to the project folder. */
    private static final String KEY_STORE = "stubs/server/bubbletone.p12";

    private final HttpServer http;
    private final HttpsServer https;
    private final SecureRandom random = new SecureRandom();
    /** File nonces and BubbleLogin nonces: nonce to user. */
    private final Map<String, String> nonces = new HashMap<String, String>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, StoredFile> pictures = new HashMap<String, StoredFile>();
    private final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
    private final Map<String, String> didByUser = new HashMap<String, String>();
    /** Service settings per user: FOLLOW_ME is "ON" or "OFF", CALL_FORWARD the number. */
    private final Map<String, Map<String, String>> services = new HashMap<String, Map<String, String>>();
    private int fileSequence;
    /** Hears each name that updateProfile stores (user, name): the switch keeps the same accounts. */
    public java.util.function.BiConsumer<String, String> onName = (user, name) -> { };

    private HttpStub(HttpServer http, HttpsServer https) {
        this.http = http;
        this.https = https;
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1: HTTP on port (0 takes any free port), HTTPS on a free port. */
    public static HttpStub start(int port) throws Exception {
        return start(port, 0);
    }

    /** Starts on 127.0.0.1 with HTTP on port and HTTPS on httpsPort; 0 takes any free port. */
    public static HttpStub start(int port, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // the key pair of 127.0.0.1 whose certificate the app ships as its pinned asset aaa.cer
        char[] secret = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, secret);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, secret);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        HttpStub stub = new HttpStub(http, https);
        http.start();
        https.start();
        return stub;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the base the app's api/, sticker/ and tenor/ paths go under. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** Gives user the number did, as a purchase would; a test alone calls this. */
    public synchronized void assignDid(String user, String did) {
        didByUser.put(user, did);
    }

    public static void main(String[] args) throws Exception {
        HttpStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("http on " + stub.baseUrl() + ", https on 127.0.0.1:" + stub.httpsPort());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, Part> params = params(exchange);
            if (path.equals("/api/fileUpDownload.jsp")) {
                fileUpDownload(exchange, params);
            } else if (path.equals("/api/profile.jsp")) {
                profile(exchange, params);
            } else if (path.equals("/api/countryComNumberRegistrationRequest.jsp")) {
                countryRegistration(exchange, params);
            } else if (path.equals("/BubbleService.svc")) {
                serviceCommand(exchange, params);
            } else if (path.equals("/MenuService.aspx") || path.equals("/BubbleService.aspx")) {
                if (params.containsKey("Method")) {
                    menu(exchange, params);
                } else {
                    bubbleLogin(exchange, params);
                }
            } else if (path.equals("/sticker/stickers")) {
                stickers(exchange, params);
            } else if (path.startsWith("/sticker/img/") || path.startsWith("/sticker/thumb/")) {
                picture(exchange, path, "png", STICKER_SIZE, STICKER_SIZE);
            } else if (path.equals("/tenor/v1/search") || path.equals("/tenor/v1/trending")) {
                gifs(exchange, params, path.endsWith("search") ? text(params, "q") : "");
            } else if (path.startsWith("/tenor/media/")) {
                picture(exchange, path, "gif", GIF_WIDTH, GIF_HEIGHT);
            } else if (path.equals("/maps/api/staticmap")) {
                staticMap(exchange, params);
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // ---- api/fileUpDownload.jsp ----

    private synchronized void fileUpDownload(HttpExchange exchange, Map<String, Part> params) throws IOException {
        String type = text(params, "requestType");
        String user = text(params, "user");
        if (type.equals("getNonce")) {
            if (user.isEmpty()) {
                replyText(exchange, "status=101");
                return;
            }
            replyText(exchange, "status=106,nonce=" + newNonce(user));
        } else if (type.equals("upload")) {
            Part file = params.get("newFile");
            if (!takeNonce(text(params, "nonce"), user)) {
                replyText(exchange, "status=101");
            } else if (file == null || file.data.length == 0) {
                replyText(exchange, "status=102");
            } else {
                String name = "F" + (++fileSequence) + "_" + safeName(file.fileName);
                files.put(name, new StoredFile(file.data, file.contentType));
                log(user + " uploaded " + name + " (" + file.data.length + " bytes) for "
                        + text(params, "toUser") + text(params, "toGroup"));
                replyText(exchange, "status=0,name=" + name);
            }
        } else if (type.equals("download")) {
            String name = text(params, "filename");
            StoredFile file = files.get(name);
            if (!takeNonce(text(params, "nonce"), user)) {
                replyText(exchange, "status=101");
            } else if (file == null) {
                replyText(exchange, "status=104");
            } else {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
                reply(exchange, 200, file.contentType, file.data);
            }
        } else {
            replyText(exchange, "status=100");
        }
    }

    private String newNonce(String user) {
        String nonce = new BigInteger(64, random).toString(16);
        nonces.put(nonce, user);
        return nonce;
    }

    /** True when nonce was given to user and not used yet; it is used up. */
    private boolean takeNonce(String nonce, String user) {
        if (!user.isEmpty() && user.equals(nonces.get(nonce))) {
            nonces.remove(nonce);
            return true;
        }
        return false;
    }

    /** The uploaded name without characters the replies split on (",", "=", ":") or path parts. */
    private static String safeName(String name) {
        String base = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        return base.isEmpty() ? "file" : base;
    }

    // ---- api/profile.jsp ----

    private synchronized void profile(HttpExchange exchange, Map<String, Part> params) throws IOException {
        String type = text(params, "requestType");
        String user = text(params, "user");
        if (user.isEmpty()) {
            replyText(exchange, "status=101,name=");
            return;
        }
        Map<String, String> values = profiles.computeIfAbsent(user, u -> new LinkedHashMap<String, String>());
        if (type.equals("getProfile")) {
            StringBuilder sb = new StringBuilder();
            for (String key : new String[]{"name", "email", "otherPhoneNumbers"}) {
                String value = values.get(key);
                sb.append(sb.length() == 0 ? "" : ",").append(key).append('=')
                        .append(value == null || value.isEmpty() ? "null" : value);
            }
            replyText(exchange, sb.toString());
        } else if (type.equals("updateProfile")) {
            for (String key : new String[]{"name", "email", "otherPhoneNumbers"}) {
                if (params.containsKey(key)) {
                    values.put(key, text(params, key));
                }
            }
            if (params.containsKey("name")) {
                onName.accept(user, text(params, "name"));
            }
            replyText(exchange, "status=0,name=" + user);
        } else if (type.equals("uploadProfilePicture")) {
            Part picture = params.get("newFile");
            if (picture == null || picture.data.length == 0) {
                replyText(exchange, "status=102,name=" + user);
                return;
            }
            pictures.put(user, new StoredFile(picture.data, picture.contentType));
            replyText(exchange, "status=0,name=" + user);
        } else if (type.equals("downloadProfilePicture")) {
            StoredFile picture = pictures.get(text(params, "filename"));
            if (picture == null) {
                reply(exchange, 404, "text/plain", "status=104");
            } else {
                reply(exchange, 200, picture.contentType, picture.data);
            }
        } else {
            replyText(exchange, "status=100,name=" + user);
        }
    }

    // ---- api/countryComNumberRegistrationRequest.jsp ----

    /** Takes the country number registration that the app asks for after login. */
    private void countryRegistration(HttpExchange exchange, Map<String, Part> params) throws IOException {
        String user = text(params, "user");
        if (user.isEmpty()) {
            user = text(params, "username");
        }
        if (user.isEmpty()) {
            replyText(exchange, "status=101");
            return;
        }
        log("country number registration of " + user);
        replyText(exchange, "status=0");
    }

    // ---- BubbleService.svc, menu and DID login ----

    /**
     * InvokeServiceCommand: contractNum is the user, operation FOLLOW_ME takes "Switch=ON|OFF", a
     * menu operation takes the typed value. ResultCode 1 when done, 0 when refused.
     */
    private synchronized void serviceCommand(HttpExchange exchange, Map<String, Part> params) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (!"POST".equals(exchange.getRequestMethod()) || action == null || !action.contains("InvokeServiceCommand")) {
            reply(exchange, 400, "text/plain", "InvokeServiceCommand expected");
            return;
        }
        Document request = parseXml(text(params, ""));
        String user = request == null ? "" : element(request, "contractNum");
        String operation = request == null ? "" : element(request, "operation");
        String userData = request == null ? "" : element(request, "userData");
        int result = 0;
        if (didByUser.containsKey(user)) {
            Map<String, String> settings = settings(user);
            if (operation.equals("FOLLOW_ME") && (userData.equals("Switch=ON") || userData.equals("Switch=OFF"))) {
                settings.put("FOLLOW_ME", userData.substring("Switch=".length()));
                result = 1;
            } else if (operation.equals(CALL_FORWARD) && userData.matches("\\+?[0-9]+")) {
                settings.put(CALL_FORWARD, userData);
                result = 1;
            }
        }
        log("service command " + operation + " " + userData + " of " + user + ": " + result);
        reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<InvokeServiceCommandResponse><InvokeServiceCommandResult><ResultCode>" + result
                + "</ResultCode></InvokeServiceCommandResult></InvokeServiceCommandResponse></s:Body></s:Envelope>");
    }

    /**
     * GET_MENU for def, a user or a DID: OPERATION_RESULT 1 and the ITEMs, with the FOLLOW_ME switch
     * as it stands; OPERATION_RESULT 0 and an ERROR_MSG for a subscriber without a number.
     */
    private synchronized void menu(HttpExchange exchange, Map<String, Part> params) throws IOException {
        String def = text(params, "def");
        String user = null;
        for (Map.Entry<String, String> entry : didByUser.entrySet()) {
            if (entry.getKey().equals(def) || entry.getValue().equals(def)) {
                user = entry.getKey();
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><MENU>");
        if (!"GET_MENU".equals(text(params, "Method")) || user == null) {
            xml.append("<OPERATION_RESULT>0</OPERATION_RESULT><ERROR_MSG>No number is registered for this subscriber</ERROR_MSG>");
        } else {
            Map<String, String> settings = settings(user);
            xml.append("<OPERATION_RESULT>1</OPERATION_RESULT>");
            xml.append(item("Follow me", "Operation", "Follow me", "FOLLOW_ME",
                    "<OperationBlock Position=\"1\" Type=\"Switch\" Title=\"Follow me\" Data=\""
                            + settings.getOrDefault("FOLLOW_ME", "OFF") + "\"/>"));
            xml.append(item("Balance", "USSD", "Check balance", "",
                    "<UssdBlock Position=\"1\" Type=\"Static\" Title=\"\">*100#</UssdBlock>"));
            String forward = settings.getOrDefault(CALL_FORWARD, "");
            xml.append(item("Forward calls", "Operation", "Forward calls" + (forward.isEmpty() ? "" : " to " + forward),
                    CALL_FORWARD, "<OperationBlock Position=\"1\" Type=\"Input\" Title=\"Number\" Data=\""
                            + forward + "\"/>"));
        }
        xml.append("</MENU>");
        reply(exchange, 200, "text/xml; charset=utf-8", xml.toString());
    }

    private static String item(String label, String type, String description, String operation, String blocks) {
        return "<ITEM><Label>" + label + "</Label><Channel>" + type + "</Channel><Type>" + type + "</Type><Description>"
                + description + "</Description><Operation>" + operation + "</Operation><Command>" + blocks
                + "</Command></ITEM>";
    }

    /**
     * BubbleLogin: "?user=U" gives "nonce=N"; "?user=U&password=D&nonce=N" gives "Status=0:DID" for
     * a subscriber with a number, "Status=1" without, "Status=2" for a nonce not given to U.
     */
    private synchronized void bubbleLogin(HttpExchange exchange, Map<String, Part> params) throws IOException {
        String user = text(params, "user");
        if (user.isEmpty()) {
            replyText(exchange, "Status=3");
        } else if (!params.containsKey("nonce")) {
            replyText(exchange, "nonce=" + newNonce(user));
        } else if (!takeNonce(text(params, "nonce"), user) || !params.containsKey("password")) {
            replyText(exchange, "Status=2");
        } else {
            String did = didByUser.get(user);
            replyText(exchange, did == null ? "Status=1" : "Status=0:" + did);
        }
    }

    private Map<String, String> settings(String user) {
        return services.computeIfAbsent(user, u -> new HashMap<String, String>());
    }

    private static Document parseXml(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String element(Document document, String name) {
        NodeList nodes = document.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    // ---- stickers, GIFs, static maps ----

    /** The stickers whose word contains q (all for an empty q), as StickerResponseListener reads them. */
    private void stickers(HttpExchange exchange, Map<String, Part> params) throws IOException {
        String q = text(params, "q").toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("[");
        for (String word : WORDS) {
            if (word.contains(q) || q.contains(word)) {
                json.append(json.length() == 1 ? "" : ",").append("{\"img\":\"img/").append(word)
                        .append(".png\",\"thumb\":\"thumb/").append(word).append(".png\",\"width\":")
                        .append(STICKER_SIZE).append(",\"height\":").append(STICKER_SIZE).append('}');
            }
        }
        reply(exchange, 200, "application/json", json.append(']').toString());
    }

    /** GIFs whose word contains q (all for trending or an empty q), at most limit of them. */
    private void gifs(HttpExchange exchange, Map<String, Part> params, String query) throws IOException {
        String q = query.toLowerCase(Locale.ROOT);
        String limitText = text(params, "limit");
        int limit = limitText.matches("\\d{1,4}") ? Integer.parseInt(limitText) : WORDS.length;
        String media = baseUrl() + "tenor/media/";
        StringBuilder json = new StringBuilder("{\"results\":[");
        int count = 0;
        for (String word : WORDS) {
            if (count < limit && (word.contains(q) || q.contains(word))) {
                String dims = "\"dims\":[" + GIF_WIDTH + "," + GIF_HEIGHT + "]";
                json.append(count++ == 0 ? "" : ",").append("{\"id\":\"").append(word).append("\",\"media\":[{")
                        .append("\"gif\":{\"url\":\"").append(media).append(word).append(".gif\",").append(dims)
                        .append("},\"tinygif\":{\"url\":\"").append(media).append(word).append(".gif\",")
                        .append(dims).append("}}]}");
            }
        }
        reply(exchange, 200, "application/json", json.append("]}").toString());
    }

    /** The picture of a WORDS entry named by the path's last part, e.g. ".../hello.png". */
    private void picture(HttpExchange exchange, String path, String format, int width, int height) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (int i = 0; i < WORDS.length; i++) {
            if (name.equals(WORDS[i] + "." + format)) {
                reply(exchange, 200, "image/" + format, image(width, height, COLORS[i], null, format));
                return;
            }
        }
        reply(exchange, 404, "text/plain", "not found");
    }

    /** A map picture of the asked size (at most 640 each way) with a red marker in the middle. */
    private void staticMap(HttpExchange exchange, Map<String, Part> params) throws IOException {
        int width = 240, height = 180;
        String[] size = text(params, "size").split("x");
        if (size.length == 2 && size[0].matches("\\d{1,4}") && size[1].matches("\\d{1,4}")) {
            width = Math.max(1, Math.min(640, Integer.parseInt(size[0])));
            height = Math.max(1, Math.min(640, Integer.parseInt(size[1])));
        }
        Color marker = text(params, "markers").isEmpty() ? null : Color.RED;
        reply(exchange, 200, "image/png", image(width, height, new Color(0xE8E4D8), marker, "png"));
    }

    private static byte[] image(int width, int height, Color fill, Color marker, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, width, height);
        if (marker != null) {
            int r = Math.max(2, Math.min(width, height) / 12);
            g.setColor(marker);
            g.fillOval(width / 2 - r, height / 2 - r, 2 * r, 2 * r);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    // ---- request parsing and replies ----

    /**
     * The query's and the body's fields by name: a multipart body gives its parts, a form body its
     * fields, any other body (SOAP XML) stays whole under "".
     */
    private static Map<String, Part> params(HttpExchange exchange) throws IOException {
        Map<String, Part> params = new HashMap<String, Part>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(body, type, params);
        } else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.ISO_8859_1), params);
        } else if (body.length > 0) {
            params.put("", part(null, null, body));
        }
        return params;
    }

    private static void form(String text, Map<String, Part> params) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, part(null, null, value.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** Splits a multipart/form-data body at its boundary into named parts. */
    private static void multipart(byte[] body, String contentType, Map<String, Part> params) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length());
        int semicolon = boundary.indexOf(';');
        boundary = (semicolon < 0 ? boundary : boundary.substring(0, semicolon)).trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            if (text.startsWith("--", headersStart)) {
                return;
            }
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                return;
            }
            String headers = text.substring(headersStart, headersEnd);
            String name = headerParam(headers, "name");
            if (name != null) {
                byte[] data = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                String partType = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                params.put(name, part(headerParam(headers, "filename"), partType, data));
            }
            start = next + 2;
        }
    }

    /** The quoted value of a Content-Disposition parameter such as name="x", or null. */
    private static String headerParam(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + marker.length());
        String value = headers.substring(i + marker.length(), end < 0 ? headers.length() : end);
        return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static Part part(String fileName, String contentType, byte[] data) {
        Part part = new Part();
        part.fileName = fileName;
        part.contentType = contentType;
        part.data = data;
        return part;
    }

    /** A field's text, "" when absent; requestType also answers to getNonce's "requesttype". */
    private static String text(Map<String, Part> params, String name) {
        Part part = params.get(name);
        if (part == null) {
            for (Map.Entry<String, Part> entry : params.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    part = entry.getValue();
                }
            }
        }
        return part == null ? "" : part.text().trim();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static void replyText(HttpExchange exchange, String text) throws IOException {
        reply(exchange, 200, "text/plain; charset=utf-8", text);
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body with its length, which ims/transfer/FileDownloader reads as Content-length. */
    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static void log(String text) {
        System.out.println("[http] " + text);
    }
}
