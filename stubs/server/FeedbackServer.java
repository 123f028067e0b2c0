/*
 * The web-service replacement: a small HTTPS server that does the work of the six services the app
 * calls, from a data file read at start (stubs/server/data.txt), keeping registered tokens and
 * contacts in memory. Runs as a single-file program:
 *   java FeedbackServer.java KEYSTORE.p12 DATA_FILE
 * stubs/server/run makes the key store and starts it; it listens on 127.0.0.1:443.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves six form-encoded services over HTTPS from static maps. load fills the maps once before
 * the server starts. Each request then goes through handle, which parses the body, picks a service
 * by Host plus path and sends the Reply's xml, logging its outcome. During serving, token and
 * contact write to tokens and contacts, and contacts supplies the Contact_Name of later comment
 * replies.
 */
public class FeedbackServer {

    /**
     * Same order as the four rights fields of a user record, f[3] to f[6]; authorities pairs
     * RIGHTS[i] with rights()[i], so both must keep one order and length.
     */
    static final String[] RIGHTS = {"canCall_Guest", "canSMS_Guest", "canAdd_Contact", "canSee_Mobile"};
    /**
     * Both parses the request's Lookup dates and formats Col_Date, so requests and replies share
     * one form: two-digit day, two-digit month, four-digit year.
     */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    record User(String password, String[] rights, List<String> outlets) {}
    /**
     * daysAgo is relative: each reply dates a comment as today minus daysAgo, so the data keeps
     * its age whenever the server runs; answers always holds five id and value pairs.
     */
    record Comment(String id, String outlet, String location, int daysAgo, String time, String mobile,
                   String callMe, String[][] answers, String text) {}
    record Reply(String outcome, String xml) {}

    static final Map<String, User> users = new HashMap<>();
    /**
     * Outlet id to topic id, read for each outlet in an outlets reply.
     */
    static final Map<String, String> topics = new HashMap<>();
    static final Map<String, String[]> questions = new HashMap<>();
    /**
     * Mobile number to contact name, seeded from the data file and extended by contact.
     */
    static final Map<String, String> contacts = new HashMap<>();
    /**
     * User id to registered token; written by token and read by no service here.
     */
    static final Map<String, String> tokens = new HashMap<>();
    static final List<Comment> comments = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // Data is loaded before the key store and port, so an unknown record stops the program
        // before it listens.
        load(Path.of(args[1]));
        // One password opens both the key store and its key, since kmf.init reuses it.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and random take the defaults, and no
        // client certificate is asked for.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every path reaches handle, which routes by itself and answers 404 for anything it
        // doesn't know.
        server.createContext("/", FeedbackServer::handle);
        server.start();
        System.out.println("FeedbackServer: serving " + args[1] + " on 127.0.0.1:443");
    }

    static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // The limit of 10 keeps any '|' inside the tenth field, a comment's text; a comment
            // record has fields f[0] to f[9].
            String[] f = line.split("\\|", 10);
            switch (f[0]) {
                // Outlets are comma separated, as in "B1,B2", giving the list checked by outlets
                // and comments.
                case "user" -> users.put(f[1], new User(f[2], new String[]{f[3], f[4], f[5], f[6]}, List.of(f[7].split(","))));
                case "outlet" -> topics.put(f[1], f[2]);
                case "question" -> questions.put(f[1], new String[]{f[2], f[3]});
                case "contact" -> contacts.put(f[1], f[2]);
                case "comment" -> {
                    String[][] answers = new String[5][];
                    // f[8] holds id=value pairs, as "3=5,7=2"; the loop pads the missing slots
                    // with {"0","NA"}, so two given answers fill slots 1 and 2 and slots 3 to 5
                    // read 0 and NA.
                    String[] given = f[8].isEmpty() ? new String[0] : f[8].split(",");
                    for (int i = 0; i < 5; i++) {
                        answers[i] = i < given.length ? given[i].split("=") : new String[]{"0", "NA"};
                    }
                    comments.add(new Comment(f[1], f[2], f[3], Integer.parseInt(f[4]), f[5], f[6], f[7], answers, f[9]));
                }
                // Any other record type ends loading with an IOException that names the line.
                default -> throw new IOException("Unknown record: " + line);
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        // Only the body is parsed as form data, not the query string; a pair without '=' maps to
        // "", and a repeated key keeps its last value.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // Routing on host plus path lets one server answer for all three hosts.
        Reply reply = switch (host + path) {
            case "www.feedback-portal.example/services/GetUserOutlets.asmx/GetOutlets" -> outlets(params);
            case "www.feedback-portal.example/services/GetUserAuthorities.asmx/GetAuthorities" -> authorities(params);
            case "www.feedback-portal.example/services/GetExpressResults.asmx/GetRsFiltered" -> comments(params);
            case "www.service-host.example/services/GetQuestionDetails.asmx/GetQuestionDet" -> question(params);
            case "www.mobile-portal.example/services/RegUserToken.asmx/RegToken" -> token(params);
            case "www.mobile-portal.example/services/RegViewerContact.asmx/RegContact" -> contact(params);
            default -> null;
        };
        Map<String, String> shown = new LinkedHashMap<>(params);
        // Keys ending in _PA, the passwords, are removed from the logged copy only; the services
        // still get them.
        shown.keySet().removeIf(key -> key.endsWith("_PA"));
        System.out.println(host + path + " " + shown + " -> " + (reply == null ? "404 no such service" : reply.outcome()));
        byte[] out = (reply == null ? "" : "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + reply.xml()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // A length of -1 tells HttpServer that no body follows, which is what a 404 sends.
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The user named by idKey if passKey holds that user's password, else null. */
    static User user(Map<String, String> params, String idKey, String passKey) {
        // A missing id gives a null key and no user; a missing password makes equals false.
        User user = users.get(params.get(idKey));
        return user != null && user.password().equals(params.get(passKey)) ? user : null;
    }

    /** A response element: Code, Desc, then any further elements given as name, value pairs. */
    static Reply response(String code, String desc, String... more) {
        StringBuilder xml = new StringBuilder("<response>");
        element(xml, "Code", code);
        element(xml, "Desc", desc);
        // Names and values are read in pairs; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < more.length; i += 2) {
            element(xml, more[i], more[i + 1]);
        }
        return new Reply(code + " " + desc, xml.append("</response>").toString());
    }

    static Reply outlets(Map<String, String> p) {
        User user = user(p, "iUser_ID", "iUser_PA");
        // Wrong credentials give an empty array rather than an error, logged as "denied, 0
        // outlets".
        List<String> outlets = user == null ? List.of() : user.outlets();
        StringBuilder xml = new StringBuilder("<ArrayOfOutlet>");
        for (String outlet : outlets) {
            xml.append("<Outlet>");
            element(xml, "OutLet_ID", outlet);
            element(xml, "Topic_ID", topics.get(outlet));
            xml.append("</Outlet>");
        }
        return new Reply((user == null ? "denied, " : "") + outlets.size() + " outlets", xml.append("</ArrayOfOutlet>").toString());
    }

    static Reply authorities(Map<String, String> p) {
        User user = user(p, "iUser_ID", "iUser_PA");
        // Unlike outlets, a denied caller gets an empty outer element with no Authorities inside
        // it.
        if (user == null) return new Reply("denied, no rights", "<ArrayOfAuthorities></ArrayOfAuthorities>");
        StringBuilder xml = new StringBuilder("<ArrayOfAuthorities><Authorities>");
        for (int i = 0; i < RIGHTS.length; i++) {
            element(xml, RIGHTS[i], user.rights()[i]);
        }
        return new Reply(String.join(",", user.rights()), xml.append("</Authorities></ArrayOfAuthorities>").toString());
    }

    static Reply comments(Map<String, String> p) {
        User user = user(p, "User_ID", "User_PA");
        String branch = p.get("Lookup_Branch");
        // today is read once, so every date filtered and written in this reply agrees.
        LocalDate today = LocalDate.now(), from, to;
        try {
            from = LocalDate.parse(p.get("Lookup_Beg_Date"), DATE);
            to = LocalDate.parse(p.get("Lookup_End_Date"), DATE);
        } catch (DateTimeParseException | NullPointerException e) {
            return new Reply("bad dates, 0 comments", "<ArrayOfComment></ArrayOfComment>");
        }
        List<Comment> found = new ArrayList<>();
        for (Comment c : comments) {
            LocalDate date = today.minusDays(c.daysAgo());
            // Kept only if the user owns the outlet, the branch is "-1" (all) or that outlet, the
            // date lies within from to to inclusive, and, when Lookup_Filtered is "1", the text is
            // not blank; with from at today-7 and to at today, a comment 3 days old passes.
            if (user != null && user.outlets().contains(c.outlet()) && ("-1".equals(branch) || c.outlet().equals(branch))
                    && !date.isBefore(from) && !date.isAfter(to) && !("1".equals(p.get("Lookup_Filtered")) && c.text().isBlank())) {
                found.add(c);
            }
        }
        // Newest first: fewer days ago first, then later times first. Times are compared as text,
        // so "14:30" comes before "09:05" only because both have the same width.
        found.sort(Comparator.comparingInt(Comment::daysAgo).thenComparing(Comment::time, Comparator.reverseOrder()));
        StringBuilder xml = new StringBuilder("<ArrayOfComment>");
        for (Comment c : found) {
            xml.append("<Comment>");
            element(xml, "Col_Rec_ID", c.id());
            element(xml, "Col_OutLet_ID", c.outlet());
            element(xml, "Col_Location", c.location());
            element(xml, "Col_Date", today.minusDays(c.daysAgo()).format(DATE));
            element(xml, "Col_Time", c.time());
            // An empty element would take the text before it in the app's parser: a blank stands for none.
            element(xml, "Col_Comment", c.text().isEmpty() ? " " : c.text());
            for (int i = 0; i < 5; i++) {
                element(xml, "Col_Q" + (i + 1) + "_ID", c.answers()[i][0]);
                element(xml, "Col_Q" + (i + 1) + "_Value", c.answers()[i][1]);
            }
            element(xml, "Col_Mobile_No", c.mobile());
            element(xml, "Col_Call_Me", c.callMe());
            // A contact registered earlier names the mobile here; an unregistered one shows "Un
            // Known".
            element(xml, "Contact_Name", contacts.getOrDefault(c.mobile(), "Un Known"));
            xml.append("</Comment>");
        }
        return new Reply((user == null ? "denied, " : "") + found.size() + " comments", xml.append("</ArrayOfComment>").toString());
    }

    static Reply question(Map<String, String> p) {
        // Codes here are words: DENIED, NOT_FOUND or OK with both language texts.
        if (user(p, "iUser_ID", "iUser_PA") == null) return response("DENIED", "Unknown user or wrong password");
        String[] texts = questions.get(p.get("iQ_ID"));
        if (texts == null) return response("NOT_FOUND", "No question with id " + p.get("iQ_ID"));
        return response("OK", "Found", "Q_Txt_1st_Lang", texts[0], "Q_Txt_2nd_Lang", texts[1]);
    }

    static Reply token(Map<String, String> p) {
        // Codes: 1 for bad credentials, 2 for missing input, 0 for success; contact uses the same
        // scheme.
        if (user(p, "User_ID", "User_PA") == null) return response("1", "Unknown user or wrong password");
        String token = p.getOrDefault("fbmToken", "");
        if (token.isBlank()) return response("2", "No token given");
        // One token per user: a new registration replaces the old one.
        tokens.put(p.get("User_ID"), token);
        return response("0", "Token registered");
    }

    static Reply contact(Map<String, String> p) {
        if (user(p, "User_ID", "User_PA") == null) return response("1", "Unknown user or wrong password");
        String name = p.getOrDefault("Contact_Name", ""), mobile = p.getOrDefault("Contact_Mobile", "");
        if (name.isBlank() || mobile.isBlank()) return response("2", "A contact needs a name and a mobile number");
        // Keyed by mobile, so a second name for the same number replaces the first.
        contacts.put(mobile, name);
        return response("0", "Contact registered");
    }

    static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(xml(value)).append("</").append(name).append('>');
    }

    static String xml(String s) {
        // '&' is replaced first, so the '&' in entities added by the later replacements is not
        // escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
