/*
 * Stand-in for the school's server box (the box that serves the tablets: an HTTP service and a UDP
 * discovery answer). The real box is not part of this project; this plain stand-in lets the tests
 * and the start command run the app against it on loopback. It answers from a small data folder
 * (stubs/box/data: users, groups, pictures, disciplines, contents, documents, parameters, APK; a
 * screenBroadcasting.txt while the teacher broadcasts, a modeApp.txt while the class is in restricted
 * or exam mode) and
 * keeps what the app sends (productions, tracking, connection pings, enrolments...) in a folder given
 * at start. Paths are those of the app's WebRequest, under ServerVO.toUrl() (with or without "/ws").
 */
package stubs.box;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxServer {

    /** RessourcesUtils: the tablet asks on this UDP port and listens for the answer on it. */
    public static final int DISCOVERY_PORT = 3030;
    /** Same salted MD5 as the app's RessourcesUtils.md5, so the password handed out works for the app's offline login. */
    private static final String SALT = "SALT_PLACEHOLDER";

    private final File data;
    private final File kept;
    private final HttpServer http;
    private DatagramSocket udp;

    private BoxServer(int port, File dataDir, File keptDir) throws IOException {
        data = dataDir;
        kept = keptDir;
        kept.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static BoxServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, new File("target/box-kept"), DISCOVERY_PORT);
    }

    public static BoxServer start(int port, File dataDir, File keptDir) throws IOException {
        return start(port, dataDir, keptDir, DISCOVERY_PORT);
    }

    /** port 0 takes a free port (getPort()); discovery is left off when its UDP port is taken. */
    public static BoxServer start(int port, File dataDir, File keptDir, int discoveryPort) throws IOException {
        BoxServer box = new BoxServer(port, dataDir, keptDir);
        box.http.start();
        try {
            box.udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), discoveryPort));
            Thread discovery = new Thread(box::answerDiscovery, "box-discovery");
            discovery.setDaemon(true);
            discovery.start();
        } catch (IOException e) {
            System.err.println("box: no UDP discovery on port " + discoveryPort + ": " + e);
        }
        return box;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public File getKeptDir() {
        return kept;
    }

    /** Records of keptDir/<name>.jsonl: tracking, connections, packages, majlog. */
    public List<JsonObject> kept(String name) throws IOException {
        List<JsonObject> records = new ArrayList<>();
        File file = new File(kept, name + ".jsonl");
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                records.add(JsonParser.parseString(line).getAsJsonObject());
            }
        }
        return records;
    }

    public void stop() {
        http.stop(0);
        if (udp != null) {
            udp.close();
        }
    }

    /** args: [port (8082)] [data folder (stubs/box/data)] [kept folder (target/box-kept)] [discovery port (3030)] */
    public static void main(String[] args) throws IOException {
        BoxServer box = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082,
                new File(args.length > 1 ? args[1] : "stubs/box/data"), new File(args.length > 2 ? args[2] : "target/box-kept"),
                args.length > 3 ? Integer.parseInt(args[3]) : DISCOVERY_PORT);
        System.out.println("box: http://127.0.0.1:" + box.getPort() + ", kept in " + box.getKeptDir().getAbsolutePath());
    }

    // ---------------------------------------------------------------- discovery

    /** Hex "WizzbeServerPlease" in, hex "WizzbeServerIs 127.0.0.1:<port>" out to the asker's port 3030. */
    private void answerDiscovery() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket question = new DatagramPacket(buffer, buffer.length);
                udp.receive(question);
                if (unhex(new String(question.getData(), 0, question.getLength(), StandardCharsets.US_ASCII)).contains("WizzbeServerPlease")) {
                    byte[] answer = hex("WizzbeServerIs 127.0.0.1:" + getPort()).getBytes(StandardCharsets.US_ASCII);
                    udp.send(new DatagramPacket(answer, answer.length, question.getAddress(), DISCOVERY_PORT));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String unhex(String hex) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/ws", "");
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            route(exchange, path, p);
        } catch (Exception e) {
            e.printStackTrace();
            error(exchange, 500, -1, String.valueOf(e));
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/system/ping":
                json(exchange, result());
                break;
            case "/system/getparams": {
                JsonObject params = object("parameters.json");
                boolean known = findEquipement(p) != null;
                JsonObject equipement = equipement(p, false);
                params.addProperty("eqptAlreadyInBdd", known);
                if (equipement != null) {
                    params.add("equipement", equipement);
                }
                json(exchange, params);
                break;
            }
            case "/system/getapk":
                file(exchange, new File(data, "apk/" + p.get("version") + ".apk"));
                break;
            case "/equipement/enroll": {
                JsonObject answer = new JsonObject();
                answer.add("equipement", equipement(p, true));
                json(exchange, answer);
                break;
            }
            case "/personne/login":
                login(exchange, p);
                break;
            case "/personne/listekids":
                kids(exchange, p);
                break;
            case "/personne/getpicture":
                file(exchange, new File(data, "pictures/" + p.get("picture_file")));
                break;
            case "/connexion/connection":
            case "/connexion/connectionuserinfos":
                connection(exchange, path.substring("/connexion/".length()), p);
                break;
            case "/discipline/liste": {
                JsonObject answer = new JsonObject();
                answer.add("disciplines", array("disciplines.json"));
                json(exchange, answer);
                break;
            }
            case "/content/liste":
                contents(exchange, p);
                break;
            case "/content/getimagedoc":
                file(exchange, new File(data, "images/" + p.get("image_doc")));
                break;
            case "/content/getdocnew":
                document(exchange, p);
                break;
            case "/content/setpackagename":
                if (content(intOf(p.get("code_contenu"))) == null) {
                    error(exchange, 404, -1, "Contenu inconnu");
                } else {
                    append("packages", record(p, "code_contenu", "app_package_name", "code_equipement"));
                    json(exchange, result());
                }
                break;
            case "/prod/sendprod":
                production(exchange, p);
                break;
            case "/prod/liste":
                productions(exchange, p);
                break;
            case "/prod/getdocprodevalnew":
                file(exchange, productionFile(intOf(p.get("id_proddetail"))));
                break;
            case "/tracking/add": {
                JsonArray trackings = JsonParser.parseString(p.get("tracking")).getAsJsonArray();
                for (JsonElement tracking : trackings) {
                    append("tracking", tracking.getAsJsonObject());
                }
                json(exchange, result());
                break;
            }
            case "/majlog/checkdatas":
                append("majlog", record(p, "adresse_mac", "host", "port", "cloud_host", "use_https"));
                json(exchange, result());
                break;
            case "/majlog/getdatas": {
                JsonObject found = null;
                for (JsonObject datas : kept("majlog")) {
                    if (datas.get("adresse_mac").getAsString().equals(p.get("adresse_mac"))) {
                        found = datas;
                    }
                }
                if (found == null) {
                    error(exchange, 404, -1, "Tablette inconnue");
                } else {
                    found.addProperty("port", intOf(found.get("port").getAsString()));
                    found.addProperty("use_https", Boolean.parseBoolean(found.get("use_https").getAsString()));
                    json(exchange, found);
                }
                break;
            }
            default:
                error(exchange, 404, -1, "Service inconnu : " + path);
        }
    }

    // ---------------------------------------------------------------- users

    private void login(HttpExchange exchange, Map<String, String> p) throws IOException {
        JsonObject sent = JsonParser.parseString(p.get("user")).getAsJsonObject();
        JsonObject user = user("login", sent.has("login") ? sent.get("login").getAsString() : "");
        String password = sent.has("password") ? sent.get("password").getAsString() : "";
        // A typed login sends the password as typed, the picture login the one handed out by listekids.
        boolean kid = "1".equals(p.get("connexion_kid"));
        if (user == null || !password.equals(kid ? md5(user.get("password").getAsString()) : user.get("password").getAsString())) {
            error(exchange, 200, 100, "Identifiant ou mot de passe incorrect");
            return;
        }
        JsonObject equipement = equipement(p, false);
        if (equipement == null) {
            error(exchange, 200, 105, "Tablette non autorisée");
            return;
        }
        JsonObject vo = userVO(user, false);
        vo.addProperty("profil", user.get("profil").getAsString());
        vo.add("listGroupVOs", vo.remove("listGroup"));
        JsonObject answer = new JsonObject();
        answer.add("user", vo);
        answer.add("equipement", equipement);
        json(exchange, answer);
    }

    /** code_groupe -1: every group; code_personne 0: every user; connexion_kid 1: only groups open to the picture login. */
    private void kids(HttpExchange exchange, Map<String, String> p) throws IOException {
        int group = intOf(p.get("code_groupe"));
        int person = intOf(p.get("code_personne"));
        boolean kidOnly = intOf(p.get("connexion_kid")) == 1;
        JsonArray users = new JsonArray();
        for (JsonElement element : array("users.json")) {
            JsonObject vo = userVO(element.getAsJsonObject(), kidOnly);
            JsonArray groups = new JsonArray();
            for (JsonElement g : vo.getAsJsonArray("listGroup")) {
                if (group == -1 || g.getAsJsonObject().get("idGroup").getAsInt() == group) {
                    groups.add(g);
                }
            }
            vo.add("listGroup", groups);
            if (groups.size() > 0 && (person == 0 || vo.get("idUser").getAsInt() == person)) {
                users.add(vo);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        json(exchange, answer);
    }

    /** A user as the app reads it, with its groups in "listGroup" and the password handed out (salted MD5). */
    private JsonObject userVO(JsonObject user, boolean kidGroupsOnly) throws IOException {
        JsonObject vo = new JsonObject();
        for (String key : Arrays.asList("idUser", "login", "lastName", "firstName", "lienUnc", "domaineServeur", "pictureFile")) {
            if (user.has(key)) {
                vo.add(key, user.get(key));
            }
        }
        vo.addProperty("password", md5(user.get("password").getAsString()));
        picture(vo);
        JsonArray groups = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("groups")) {
            for (JsonElement g : array("groups.json")) {
                JsonObject group = g.getAsJsonObject();
                if (group.get("idGroup").getAsInt() == id.getAsInt() && (!kidGroupsOnly || group.get("connectionKid").getAsBoolean())) {
                    groups.add(picture(group));
                }
            }
        }
        vo.add("listGroup", groups);
        return vo;
    }

    /** pictureSize and pictureHash from the picture file, which the app compares to its cached copy. */
    private JsonObject picture(JsonObject vo) throws IOException {
        File file = new File(data, "pictures/" + vo.get("pictureFile").getAsString());
        boolean exists = file.isFile();
        vo.addProperty("pictureSize", exists ? String.valueOf(file.length()) : "");
        vo.addProperty("pictureHash", exists ? md5Hex(Files.readAllBytes(file.toPath())) : "");
        return vo;
    }

    private JsonObject user(String key, String value) throws IOException {
        for (JsonElement element : array("users.json")) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- equipments (enrolments)

    private JsonObject findEquipement(Map<String, String> p) throws IOException {
        String mac = sentEquipement(p).has("adressMac") ? sentEquipement(p).get("adressMac").getAsString() : "";
        for (JsonElement element : equipements()) {
            if (element.getAsJsonObject().get("adressMac").getAsString().equals(mac)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The tablet's record (id, site), enrolled on its first request when asked or when the parameters allow automatic enrolment. */
    private JsonObject equipement(Map<String, String> p, boolean enrol) throws IOException {
        JsonObject sent = sentEquipement(p);
        JsonObject known = findEquipement(p);
        JsonArray equipements = equipements();
        if (known == null) {
            JsonObject params = object("parameters.json");
            if (!enrol && !params.get("automatiqueEnrollment").getAsBoolean()) {
                return null;
            }
            known = new JsonObject();
            known.addProperty("id", equipements.size() + 1);
            known.addProperty("codeSite", params.get("codeSite").getAsInt());
            known.addProperty("adressMac", sent.has("adressMac") ? sent.get("adressMac").getAsString() : "");
            known.addProperty("dateEnrolement", now());
            equipements.add(known);
            Files.write(new File(kept, "equipements.json").toPath(), equipements.toString().getBytes(StandardCharsets.UTF_8));
        }
        sent.addProperty("id", known.get("id").getAsInt());
        sent.addProperty("codeSite", known.get("codeSite").getAsInt());
        return sent;
    }

    private JsonObject sentEquipement(Map<String, String> p) {
        return p.get("equipement") == null ? new JsonObject() : JsonParser.parseString(p.get("equipement")).getAsJsonObject();
    }

    private JsonArray equipements() throws IOException {
        File file = new File(kept, "equipements.json");
        return file.exists() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
    }

    // ---------------------------------------------------------------- pings

    private void connection(HttpExchange exchange, String kind, Map<String, String> p) throws IOException {
        int idUser = intOf(p.get("code_personne"));
        if (user("idUser", String.valueOf(idUser)) == null) {
            error(exchange, 404, -1, "Utilisateur inconnu");
            return;
        }
        String firstPing = null;
        for (JsonObject ping : kept("connections")) {
            if (firstPing == null && ping.get("code_personne").getAsInt() == idUser) {
                firstPing = ping.get("date").getAsString();
            }
        }
        JsonObject ping = record(p, "code_personne", "code_equipement", "code_site");
        ping.addProperty("kind", kind);
        ping.addProperty("date", now());
        ping.addProperty("screen", "");
        if (p.get("screen") != null && !p.get("screen").isEmpty()) {
            File screens = new File(kept, "screens");
            screens.mkdirs();
            File screen = new File(screens, (kept("connections").size() + 1) + ".png");
            Files.write(screen.toPath(), Base64.getMimeDecoder().decode(p.get("screen")));
            ping.addProperty("screen", screen.getName());
        }
        append("connections", ping);

        JsonObject answer = new JsonObject();
        answer.addProperty("codeUser", idUser);
        answer.addProperty("codeEqpt", intOf(p.get("code_equipement")));
        answer.addProperty("datePing", ping.get("date").getAsString());
        answer.addProperty("dateConnection", firstPing != null ? firstPing : ping.get("date").getAsString());
        answer.addProperty("protocol", "");
        answer.addProperty("codeContent", 0);
        answer.addProperty("idUserAsterisk", String.valueOf(idUser));
        answer.addProperty("requestHelp", 0);
        // The class's mode as the box's console sets it (0 free, 1 restricted, 2 exam): 0 without the file.
        File mode = new File(data, "modeApp.txt");
        answer.addProperty("modeApp", mode.isFile() ? Integer.parseInt(Files.readString(mode.toPath()).trim()) : 0);
        // The teacher's screen broadcast as the box's console sets it: a URL or "blackscreen", none without the file.
        File broadcast = new File(data, "screenBroadcasting.txt");
        answer.addProperty("screenBroadcasting", broadcast.isFile() ? Files.readString(broadcast.toPath()).trim() : "");
        answer.addProperty("secondeRafraichissement", object("parameters.json").get("delayScreen").getAsInt());
        json(exchange, answer);
    }

    // ---------------------------------------------------------------- contents

    /** The contents shared with one of the user's groups, with the thumbnail size and the package names sent by tablets. */
    private void contents(HttpExchange exchange, Map<String, String> p) throws IOException {
        JsonObject user = user("idUser", String.valueOf(intOf(p.get("code_personne"))));
        if (user == null) {
            error(exchange, 404, -1, "Utilisateur inconnu");
            return;
        }
        JsonArray contents = new JsonArray();
        for (JsonElement element : array("contents.json")) {
            JsonObject content = element.getAsJsonObject();
            JsonArray groups = content.getAsJsonArray("groups");
            boolean shared = false;
            for (JsonElement id : user.getAsJsonArray("groups")) {
                shared = shared || groups.contains(id);
            }
            if (shared) {
                content.remove("groups");
                if (content.has("imageDoc")) {
                    content.addProperty("imageDocSize", String.valueOf(new File(data, "images/" + content.get("imageDoc").getAsString()).length()));
                }
                for (JsonObject name : kept("packages")) {
                    if (name.get("code_contenu").getAsString().equals(content.get("id").getAsString())) {
                        content.addProperty("appPackageName", name.get("app_package_name").getAsString());
                    }
                }
                contents.add(content);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("contents", contents);
        json(exchange, answer);
    }

    /** A content by id: a single document (no "docs") or an exercise. */
    private JsonObject content(int id) throws IOException {
        for (JsonElement element : array("contents.json")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** id_doc is a single document's content id or the id of an exercise's document; its file is documents/<id>.<ext>. */
    private void document(HttpExchange exchange, Map<String, String> p) throws IOException {
        int id = intOf(p.get("id_doc"));
        JsonObject found = null;
        for (JsonElement element : array("contents.json")) {
            JsonObject content = element.getAsJsonObject();
            if (!content.has("docs") && content.get("id").getAsInt() == id) {
                found = content;
            }
            for (JsonElement doc : content.has("docs") ? content.getAsJsonArray("docs") : new JsonArray()) {
                if (doc.getAsJsonObject().get("id").getAsInt() == id) {
                    found = doc.getAsJsonObject();
                }
            }
        }
        if (found == null) {
            error(exchange, 404, -1, "Contenu inconnu");
            return;
        }
        String ext = found.has("extensionDocWork") && !found.get("extensionDocWork").getAsString().isEmpty()
                ? found.get("extensionDocWork").getAsString() : found.get("extensionDoc").getAsString();
        file(exchange, new File(data, "documents/" + id + "." + ext));
    }

    // ---------------------------------------------------------------- productions

    /** Kept in productions/<codeProd>/: params.json and the files sent ("fichier:<name>", Base64). */
    private void production(HttpExchange exchange, Map<String, String> p) throws IOException {
        // A production of the tablet's own file (protocol OUT: a shared or mediatheque file) has no content, code 0.
        if (content(intOf(p.get("codeContent"))) == null && !"OUT".equals(p.get("code_activite"))) {
            error(exchange, 200, -1, "Contenu inconnu");
            return;
        }
        File productions = new File(kept, "productions");
        productions.mkdirs();
        int codeProd = productions.list().length + 1;
        File dir = new File(productions, String.valueOf(codeProd));
        dir.mkdirs();
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            if (entry.getKey().startsWith("fichier:")) {
                Files.write(new File(dir, entry.getKey().substring("fichier:".length())).toPath(), Base64.getMimeDecoder().decode(entry.getValue()));
            } else {
                params.addProperty(entry.getKey(), entry.getValue());
            }
        }
        Files.write(new File(dir, "params.json").toPath(), params.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject answer = result();
        answer.addProperty("codeProd", codeProd);
        json(exchange, answer);
    }

    /** A production's files in name order; file n of production p has idProdDetail p * 100 + n. */
    private List<File> productionFiles(int codeProd) {
        List<File> files = new ArrayList<>();
        File[] list = new File(kept, "productions/" + codeProd).listFiles();
        if (list != null) {
            Arrays.sort(list);
            for (File file : list) {
                if (!file.getName().equals("params.json")) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    private File productionFile(int idProdDetail) {
        List<File> files = productionFiles(idProdDetail / 100);
        int index = idProdDetail % 100 - 1;
        return index >= 0 && index < files.size() ? files.get(index) : new File(kept, "productions/none");
    }

    /** The user's productions between two dates, as ProdEvalVO.parseProdEval reads them (no evaluation yet). */
    private void productions(HttpExchange exchange, Map<String, String> p) throws IOException {
        JsonArray prods = new JsonArray();
        String[] codes = new File(kept, "productions").list();
        for (String code : codes != null ? codes : new String[0]) {
            JsonObject params = JsonParser.parseString(Files.readString(new File(kept, "productions/" + code + "/params.json").toPath())).getAsJsonObject();
            String date = params.get("date_prod").getAsString();
            JsonObject content = content(intOf(params.get("codeContent").getAsString()));
            if (!params.get("code_personne").getAsString().equals(p.get("code_personne")) || content == null
                    || date.compareTo(p.get("date_debut")) < 0 || date.compareTo(p.get("date_fin")) > 0) {
                continue;
            }
            content.remove("groups");
            JsonObject prod = new JsonObject();
            prod.addProperty("idProd", Integer.parseInt(code));
            prod.addProperty("date", date);
            prod.addProperty("protocol", params.get("code_activite").getAsString());
            prod.add(content.has("docs") ? "contentExo" : "contentDoc", content);
            JsonArray details = new JsonArray();
            List<File> files = productionFiles(Integer.parseInt(code));
            for (int i = 0; i < files.size(); i++) {
                JsonObject detail = new JsonObject();
                String name = files.get(i).getName();
                detail.addProperty("idProdDetail", Integer.parseInt(code) * 100 + i + 1);
                detail.addProperty("extension", name.substring(name.lastIndexOf('.') + 1));
                detail.addProperty("codeProd", Integer.parseInt(code));
                details.add(detail);
            }
            prod.add("pointListProdDetail", details);
            prods.add(prod);
        }
        JsonObject answer = new JsonObject();
        answer.add("prods", prods);
        json(exchange, answer);
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray array(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(data, name).toPath())).getAsJsonArray();
    }

    private JsonObject object(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(data, name).toPath())).getAsJsonObject();
    }

    private void append(String name, JsonObject record) throws IOException {
        Files.write(new File(kept, name + ".jsonl").toPath(), (record + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static JsonObject record(Map<String, String> p, String... keys) {
        JsonObject record = new JsonObject();
        for (String key : keys) {
            record.addProperty(key, p.get(key));
        }
        return record;
    }

    private static JsonObject result() {
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        return result;
    }

    /** Query or form body; the values the app quotes ('MC') lose their quotes. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                form.put(key, value.length() > 1 && value.startsWith("'") && value.endsWith("'") ? value.substring(1, value.length() - 1) : value);
            }
        }
        return form;
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String password) {
        return md5Hex((SALT + password).getBytes()).toUpperCase();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    /** The file with its Content-Length, or a 404 error. */
    private static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            error(exchange, 404, -1, "Fichier inconnu : " + file.getName());
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
