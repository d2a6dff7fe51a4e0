/*
 * Office stand-in: a small working replacement of the shop's back-office server ("office") that
 * the app links to, pairs with and syncs with. JDK only; its data lives in memory.
 *
 *   java stubs/office/Office.java [port] [folder]
 *
 * At start it makes its own key and certificate for 127.0.0.1 (keytool) in [folder] (default: a
 * temporary folder), serves HTTPS on 127.0.0.1:[port] (0 = any free port) and prints one line:
 *   office <link> <certificate.pem> <pairing code>
 * The app trusts the certificate through the system property rpos.office.cert.
 * Requests after pairing must carry the paired device's signature (X-Rpos-* headers over the
 * core's syncSigningText); a bad, old or replayed one is refused.
 * Commands on standard input, answered on one line each:
 *   code             a new pairing code            price <item id> <centavos>   change a price
 *   sales            the sales received            phone <person id> <name>     a phone asks to link
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.*;

public class Office {
    static final String SHOP = "Sampaguita Store", PART = "/shop/", PASS = "office-stand-in";
    static final int SCHEMA = 1, CODE_MINUTES = 15;
    static final long TOKEN_SECS = 30 * 86400L, SKEW = 300;

    record Person(long id, String first, String last, String username, String password, String role, byte[] unlock) {
        String name() { return first + " " + last; }
        boolean runsDevices() { return role.equals("owner") || role.equals("manager"); }
    }
    static class Device { long id; String name, platform, keyStore, appVersion, pairedBy = ""; PublicKey key; long pairedAt, syncedAt, revokedAt; }
    static class Phone { long id, personId, askedAt, linkedAt; String name; }

    static final Map<String, Person> people = new LinkedHashMap<>();
    static final Map<Long, Device> devices = new LinkedHashMap<>();
    static final Map<String, long[]> codes = new HashMap<>(); // code -> {expires at, used}
    static final Map<String, Object[]> tokens = new HashMap<>(); // token -> {person, expires at}
    static final Map<String, byte[]> copies = new HashMap<>();
    static final Map<String, Long> seen = new HashMap<>(); // signatures used, against replays
    static final List<Map<String, Object>> changes = new ArrayList<>(); // seq, table, id, row
    static final Map<Long, Map<String, Object>> items = new TreeMap<>(), customers = new TreeMap<>();
    static final Map<Long, Map<String, Object>> sales = new TreeMap<>(); // by device id * 1,000,000 + sale id
    static final Map<Long, Phone> phones = new LinkedHashMap<>();
    static final Map<Long, Map<String, Object>> punches = new TreeMap<>(); // timesheet punches by id
    static final List<Map<String, Object>> trainings = new ArrayList<>(); // training requests, oldest first
    static final List<Map<String, Object>> referrals = new ArrayList<>(); // shops this shop referred
    static final Map<String, String> gcash = new LinkedHashMap<>(Map.of("name", "", "number", ""));
    static final SecureRandom random = new SecureRandom();
    static String link;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path folder = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("office");
        Files.createDirectories(folder);
        seed();
        SSLContext tls = tls(folder);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PART, Office::handle);
        server.start();
        link = "https://127.0.0.1:" + server.getAddress().getPort() + PART;
        System.out.println("office " + link + " " + folder.resolve("office.pem") + " " + newCode());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            synchronized (Office.class) {
                System.out.println(switch (w[0]) {
                    case "code" -> newCode();
                    case "sales" -> "sales " + sales.size() + " total " + sales.values().stream().mapToLong(s -> num(s.get("total"))).sum();
                    case "price" -> { Map<String, Object> it = items.get(Long.parseLong(w[1])); it.put("unit_price", Long.parseLong(w[2])); change("items", Long.parseLong(w[1]), it); yield "price " + w[1] + " " + w[2]; }
                    case "phone" -> { Phone p = new Phone(); p.id = phones.size() + 1; p.personId = Long.parseLong(w[1]); p.name = w[2]; p.askedAt = now(); phones.put(p.id, p); yield "phone " + p.id; }
                    default -> "unknown " + w[0];
                });
            }
        }
        server.stop(0);
    }

    static void seed() {
        for (Person p : List.of(
                new Person(101, "Ana", "Reyes", "ana", "ana-pass-1", "owner", bytes(32)),
                new Person(102, "Ben", "Cruz", "ben", "ben-pass-1", "cashier", bytes(32)),
                new Person(103, "Cora", "Lim", "cora", "cora-pass-1", "manager", bytes(32))))
            people.put(p.username(), p);
        Object[][] stock = {{1L, "4800016644580", "Coffee 3-in-1", "Drinks", 650L, 900L},
            {2L, "4800361002967", "Pandesal (10)", "Bread", 2500L, 3500L}, {3L, "4800092110953", "Canned tuna", "Grocery", 3300L, 4200L}};
        for (Object[] s : stock)
            items.put((Long) s[0], new LinkedHashMap<>(Map.of("id", s[0], "item_number", s[1], "name", s[2], "category", s[3], "cost_price", s[4], "unit_price", s[5])));
        customers.put(201L, new LinkedHashMap<>(Map.of("id", 201L, "first_name", "Dina", "last_name", "Santos", "email", "dina@example.com", "phone", "09171234567", "company_name", "")));
        customers.put(202L, new LinkedHashMap<>(Map.of("id", 202L, "first_name", "Eli", "last_name", "Tan", "email", "", "phone", "09181234567", "company_name", "Tan Trading")));
        String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString(), before = java.time.LocalDate.parse(today).minusDays(1).toString();
        for (Person p : people.values()) { punch(p.id(), 1, "in", before + " 08:00:00", null); punch(p.id(), 1, "out", before + " 17:00:00", null); }
        punch(101, 1, "in", today + " 00:00:00", null);
        trainings.add(training("Ana Reyes", List.of(Map.of("date", "2026-03-02", "time", "morning")), "Main", Map.of("address", "12 Rizal St", "participants", "4",
            "tracks", List.of("register"), "contact_name", "Ana Reyes", "contact_phone", "09171234567", "notes", "")));
        Object[][] referred = {{"Aling Nena Store", "Quezon City", "earned"}, {"Mang Tomas Hardware", "Pasig", "sent"}, {"Kuya Ben Eatery", "Marikina", "waiting"}};
        for (Object[] r : referred)
            referrals.add(Map.of("id", "R" + (referrals.size() + 1), "business", r[0], "place", r[1], "status", r[2], "amount", 50000L));
        trainings.get(0).put("status", "done"); trainings.get(0).put("done_on", "2026-03-02"); trainings.get(0).put("requested_on", "2026-02-20");
    }

    /** The key and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    static SSLContext tls(Path folder) throws Exception {
        Path store = folder.resolve("office.p12"), pem = folder.resolve("office.pem");
        Files.deleteIfExists(store);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "office", "-keyalg", "EC", "-groupname", "secp256r1",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "30",
            "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASS, "-keypass", PASS)
            .redirectErrorStream(true).start();
        String said = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool: " + said);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) { ks.load(in, PASS.toCharArray()); }
        Files.writeString(pem, "-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(ks.getCertificate("office").getEncoded())
            + "\n-----END CERTIFICATE-----\n");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static byte[] bytes(int n) { byte[] b = new byte[n]; random.nextBytes(b); return b; }
    static long num(Object o) { return o instanceof Number n ? n.longValue() : 0; }
    static String str(Object o) { return o == null ? "" : o.toString(); }

    static String newCode() {
        String a = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder c = new StringBuilder();
        for (int i = 0; i < 8; i++) c.append(i == 4 ? "-" : "").append(a.charAt(random.nextInt(a.length())));
        codes.put(c.toString(), new long[]{now() + CODE_MINUTES * 60, 0});
        return c.toString();
    }

    static void change(String table, long id, Map<String, Object> row) {
        Map<String, Object> ch = new LinkedHashMap<>();
        ch.put("seq", (long) changes.size() + 1); ch.put("table", table); ch.put("id", id); ch.put("row", row);
        changes.add(ch);
    }

    /** Thrown to answer with a status and an error key. */
    static class No extends RuntimeException {
        final int status;
        No(int status, String error, String message) { super(error + "\u0000" + message); this.status = status; }
    }

    static void handle(HttpExchange x) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getRawPath().substring(PART.length());
            Object answer;
            synchronized (Office.class) { answer = route(x, x.getRequestMethod(), path, body); }
            if (answer instanceof byte[] b) { out = b; type = "application/octet-stream"; status = x.getResponseHeaders().containsKey("Content-Range") ? 206 : 200; }
            else if (answer instanceof String page) { out = page.getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
            else out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        } catch (No no) {
            String[] m = no.getMessage().split("\u0000", 2);
            status = no.status;
            out = Json.write(Map.of("error", m[0], "message", m[1])).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = Json.write(Map.of("error", "other", "message", str(e))).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    static Object route(HttpExchange x, String method, String path, byte[] raw) {
        Map<String, Object> body = raw.length > 0 ? Json.object(new String(raw, StandardCharsets.UTF_8)) : Map.of();
        if (method.equals("GET") && path.equals("login"))
            return "<!doctype html><html><head><title>" + SHOP + " | Radiance POS</title></head><body><h1>" + SHOP + "</h1></body></html>";
        if (method.equals("GET") && path.startsWith("pass/")) {
            Person p = person(path.substring(5));
            return "<!doctype html><html><head><title>" + SHOP + " | Radiance POS</title></head><body>" + p.name() + officePage(x.getRequestURI().getQuery()) + "</body></html>";
        }
        if (method.equals("POST") && path.equals("sync/pair")) return pair(x, body, raw);
        Device d = check(x, raw);
        d.syncedAt = now();
        if (method.equals("POST") && path.equals("sync/signin")) return signIn(body);
        Person p = person(str(x.getRequestHeaders().getFirst("X-Rpos-Person")));
        String[] part = path.split("/");
        if (part.length > 2 && !part[2].equals("code")) part[2] = "*";
        switch (method + " " + String.join("/", part)) {
            case "POST sync/copy": return copy();
            case "GET sync/copy/*": return download(x, path.split("/")[2]);
            case "POST sync/push": return push(d, body);
            case "GET sync/pull": return pull(x.getRequestURI().getRawQuery());
            case "POST sync/webpass": return Map.of("url", link + "pass/" + token(p) + "?next=" + URLEncoder.encode(str(body.get("page")), StandardCharsets.UTF_8), "expires_at", now() + 300);
            case "GET sync/devices": return deviceList(p);
            case "POST sync/devices/code": devicesOnly(p); return Map.of("code", newCode(), "minutes", CODE_MINUTES);
            case "POST sync/devices/*/revoke": return revoke(p, Long.parseLong(path.split("/")[2]));
            case "GET sync/phones": return phoneList(p);
            case "GET sync/punches": return punchList(p, x.getRequestURI().getRawQuery());
            case "GET sync/training": return Map.of("requests", trainings, "form", Map.of("ahead_days", 3L, "within_days", 60L, "max_dates", 3L,
                "max_participants", 20L, "tracks", List.of("register", "stock"), "times", List.of("morning", "afternoon", "any")));
            case "POST sync/training": return askTraining(p, body);
            case "GET sync/refer": return referPage();
            case "POST sync/refer/*": return saveGcash(body); // sync/refer/gcash
            case "POST sync/training/*/cancel": return cancelTraining(path.split("/")[2]);
            case "POST sync/punches": return addPunch(p, body);
            case "POST sync/punches/*/void": return voidPunch(p, Long.parseLong(path.split("/")[2]), str(body.get("reason")));
            case "POST sync/phones/*/approve": case "POST sync/phones/*/reject": case "POST sync/phones/*/unlink":
                return phoneAction(p, Long.parseLong(path.split("/")[2]), part[3]);
            case "GET sync/jobs": staff(p); return Map.of("jobs", people.values().stream().map(Person::role).distinct().toList());
            case "POST sync/employees": return employ(p, body, 0);
            case "POST sync/employees/*": return employ(p, body, Long.parseLong(path.split("/")[2]));
            case "POST sync/employees/*/delete": return dismiss(p, Long.parseLong(path.split("/")[2]));
            default: throw new No(404, "no_route", method + " " + path);
        }
    }

    static Object pair(HttpExchange x, Map<String, Object> body, byte[] raw) {
        String code = str(body.get("code"));
        long[] c = codes.get(code);
        if (c == null) throw new No(404, "code", "no such pairing code");
        if (c[1] != 0) throw new No(409, "code_used", "the code was used");
        if (c[0] < now()) throw new No(410, "code_expired", "the code expired");
        if (num(body.get("schema")) != SCHEMA) throw new No(409, "schema", "schema " + SCHEMA + " only");
        PublicKey key;
        try {
            key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(str(body.get("public_key")))));
        } catch (Exception e) { throw new No(400, "key", "the public key can't be read"); }
        verify(x, raw, key);
        c[1] = 1;
        Device d = new Device();
        d.id = devices.size() + 1; d.key = key; d.pairedAt = now();
        d.name = str(body.get("name")); d.platform = str(body.get("platform"));
        d.keyStore = str(body.get("key_store")); d.appVersion = str(body.get("app_version"));
        devices.put(d.id, d);
        return Map.of("device_id", d.id, "id_base", d.id * 1_000_000L, "shop_name", SHOP, "server_time", now());
    }

    /** The signature of a paired, unrevoked device over the request, fresh and not seen before. */
    static Device check(HttpExchange x, byte[] raw) {
        Device d = devices.get(num(Json.number(str(x.getRequestHeaders().getFirst("X-Rpos-Device")))));
        if (d == null) throw new No(401, "device", "this device isn't paired");
        if (d.revokedAt != 0) throw new No(403, "revoked", "this device was revoked");
        verify(x, raw, d.key);
        return d;
    }

    static void verify(HttpExchange x, byte[] raw, PublicKey key) {
        Headers h = x.getRequestHeaders();
        long time = num(Json.number(str(h.getFirst("X-Rpos-Time"))));
        if (Math.abs(now() - time) > SKEW) throw new No(401, "clock", "the device's clock is off");
        String sig = str(h.getFirst("X-Rpos-Sig"));
        URI u = x.getRequestURI();
        String text = "RPOS1\n" + x.getRequestMethod() + "\n" + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery())
            + "\n" + time + "\n" + hex(sha256(raw)) + "\n" + str(h.getFirst("X-Rpos-Person"));
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(key);
            s.update(text.getBytes(StandardCharsets.UTF_8));
            if (!s.verify(Base64.getDecoder().decode(sig))) throw new No(401, "signature", "bad signature");
        } catch (GeneralSecurityException | IllegalArgumentException e) { throw new No(401, "signature", "bad signature"); }
        seen.values().removeIf(at -> at < now() - 2 * SKEW);
        if (seen.putIfAbsent(sig, now()) != null) throw new No(401, "replay", "this signature was used");
    }

    static Object signIn(Map<String, Object> body) {
        Person p = people.get(str(body.get("username")).trim().toLowerCase());
        if (p == null || !p.password().equals(str(body.get("password"))))
            throw new No(401, "password", "wrong username or password");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("person_id", p.id()); a.put("name", p.name()); a.put("username", p.username());
        a.put("signed_in_at", now()); a.put("unlock_key", Base64.getEncoder().encodeToString(p.unlock()));
        a.put("person_token", token(p)); a.put("token_expires_at", now() + TOKEN_SECS);
        return a;
    }

    static String token(Person p) {
        String t = hex(bytes(16));
        tokens.put(t, new Object[]{p, now() + TOKEN_SECS});
        return t;
    }

    /** The person of a "<person id>.<token>" header (or a bare token) whose token lasts. */
    static Person person(String header) {
        Object[] t = tokens.get(header.substring(header.indexOf('.') + 1));
        if (t == null || (long) t[1] < now() || (header.contains(".") && !header.startsWith(((Person) t[0]).id() + ".")))
            throw new No(401, "person", "sign in again");
        return (Person) t[0];
    }

    static Object copy() {
        Map<String, Object> tables = new LinkedHashMap<>();
        tables.put("config", List.of(Map.of("key", "company", "value", SHOP), Map.of("key", "timeclock_enable", "value", "1")));
        tables.put("branches", List.of(Map.of("id", 1L, "name", "Main")));
        List<Object> staff = new ArrayList<>();
        for (Person p : people.values())
            staff.add(Map.of("id", p.id(), "first_name", p.first(), "last_name", p.last(), "username", p.username(), "role", p.role()));
        tables.put("people", staff);
        tables.put("items", new ArrayList<>(items.values()));
        tables.put("customers", new ArrayList<>(customers.values()));
        byte[] json = Json.write(Map.of("schema", SCHEMA, "tables", tables)).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(gz)) { z.write(json); } catch (IOException e) { throw new UncheckedIOException(e); }
        String id = "copy-" + (copies.size() + 1);
        copies.put(id, gz.toByteArray());
        return Map.of("copy_id", id, "bytes", (long) gz.size(), "sha256", hex(sha256(gz.toByteArray())), "cursor", (long) changes.size(), "schema", SCHEMA);
    }

    static Object download(HttpExchange x, String id) {
        byte[] b = copies.get(URLDecoder.decode(id, StandardCharsets.UTF_8));
        if (b == null) throw new No(404, "not_found", "no such copy");
        String range = x.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) return b;
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        return Arrays.copyOfRange(b, Math.min(from, b.length), b.length);
    }

    @SuppressWarnings("unchecked")
    static Object push(Device d, Map<String, Object> body) {
        long applied = 0;
        for (Object o : (List<Object>) body.getOrDefault("ops", List.of())) {
            Map<String, Object> op = (Map<String, Object>) o;
            if (op.get("sale") instanceof Map<?, ?> sale) sales.put(d.id * 1_000_000L + num(op.get("seq")), (Map<String, Object>) sale);
            applied = Math.max(applied, num(op.get("seq")));
        }
        return Map.of("applied_seq", applied);
    }

    static Object pull(String query) {
        Map<String, String> q = new HashMap<>();
        for (String kv : str(query).split("&")) if (kv.contains("=")) q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        long cursor = Long.parseLong(q.getOrDefault("cursor", "0")), limit = Long.parseLong(q.getOrDefault("limit", "500"));
        List<Object> page = changes.stream().filter(c -> num(c.get("seq")) > cursor).limit(limit).map(c -> (Object) c).toList();
        long last = page.isEmpty() ? cursor : num(((Map<?, ?>) page.get(page.size() - 1)).get("seq"));
        return Map.of("changes", page, "cursor", last, "more", last < changes.size());
    }

    static Person devicesOnly(Person p) {
        if (!p.runsDevices()) throw new No(403, "devices_not_allowed", p.name() + " may not manage devices");
        return p;
    }

    static Object deviceList(Person p) {
        devicesOnly(p);
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("device_id", d.id); r.put("name", d.name); r.put("platform", d.platform); r.put("app_version", d.appVersion);
            r.put("key_store", d.keyStore); r.put("paired_at", d.pairedAt); r.put("paired_by", d.pairedBy);
            r.put("synced_at", d.syncedAt == 0 ? null : d.syncedAt); r.put("stale", now() - d.syncedAt > 3600); r.put("revoked_at", d.revokedAt == 0 ? null : d.revokedAt);
            list.add(r);
        }
        return Map.of("devices", list, "link_minutes", CODE_MINUTES);
    }

    static Object revoke(Person p, long id) {
        Device d = devices.get(id);
        if (d == null) throw new No(404, "not_found", "no such device");
        devicesOnly(p);
        d.revokedAt = now();
        return deviceList(p);
    }

    static Object phoneList(Person p) {
        devicesOnly(p);
        List<Object> list = new ArrayList<>();
        for (Person who : people.values()) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("person_id", who.id()); r.put("name", who.name()); r.put("username", who.username());
            for (Phone ph : phones.values()) if (ph.personId == who.id())
                r.put(ph.linkedAt != 0 ? "phone" : "waiting", Map.of("phone_id", ph.id, "name", ph.name, "at", ph.linkedAt != 0 ? ph.linkedAt : ph.askedAt));
            r.put("own", who.id() == p.id());
            list.add(r);
        }
        return Map.of("people", list);
    }

    static Person staff(Person p) {
        if (!p.runsDevices()) throw new No(403, "employees_not_allowed", p.name() + " may not manage employees");
        return p;
    }

    static Person employee(long id) {
        return people.values().stream().filter(q -> q.id() == id).findFirst().orElseThrow(() -> new No(404, "not_found", "no such employee"));
    }

    /** Adds (id 0) or changes an employee; devices get the change at their next pull. */
    static Object employ(Person by, Map<String, Object> body, long id) {
        staff(by);
        Person was = id == 0 ? null : employee(id);
        // Refused as the app's own check refuses them, the message naming the field.
        for (String f : List.of("first_name", "last_name"))
            if (str(body.get(f)).isBlank()) throw new No(422, "common_field_required", f);
        String user = str(body.get("username")).trim().toLowerCase(), password = str(body.get("password"));
        if (user.isEmpty() || people.containsKey(user) && people.get(user) != was) throw new No(409, "employees_username_duplicate", user);
        if ((was == null || !password.isEmpty()) && password.length() < 4) throw new No(422, "employees_password_minlength", "too short");
        Person q = new Person(was == null ? people.values().stream().mapToLong(Person::id).max().orElse(100) + 1 : id,
            str(body.get("first_name")), str(body.get("last_name")), user, password.isEmpty() ? was.password() : password,
            str(body.get("role")), was == null ? bytes(32) : was.unlock());
        if (was != null) people.remove(was.username());
        people.put(user, q);
        change("people", q.id(), Map.of("id", q.id(), "first_name", q.first(), "last_name", q.last(), "username", user, "role", q.role()));
        return Map.of("person_id", q.id(), "name", q.name(), "username", user);
    }

    static Object dismiss(Person by, long id) {
        Person q = employee(id);
        if (staff(by) == q) throw new No(409, "employees_cannot_be_deleted", "not yourself");
        people.remove(q.username());
        change("people", id, null);
        return Map.of("person_id", id);
    }

    /** The office page a web pass opens ("next"): its heading and what it holds. */
    static String officePage(String query) {
        String next = str(query).replaceAll(".*next=([^&]*).*", "$1");
        return switch (next) {
            case "timesheet" -> "<h2>Timesheet</h2><p>" + punches.size() + " punches</p>";
            case "training" -> "<h2>Training</h2><p>" + trainings.size() + " requests</p>";
            default -> "";
        };
    }

    static Map<String, Object> referPage() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", "SAMPA8"); r.put("link", link + "join?ref=SAMPA8"); r.put("facebook", "https://facebook.com/groups/radiancepos");
        r.put("per_signup", 50000L); r.put("referrals", referrals);
        r.put("levels", List.of(Map.of("level", "bronze", "name", "Bronze", "need", 1L), Map.of("level", "silver", "name", "Silver", "need", 5L),
            Map.of("level", "gold", "name", "Gold", "need", 10L)));
        r.put("gcash_name", gcash.get("name")); r.put("gcash_number", gcash.get("number"));
        return r;
    }

    static Object saveGcash(Map<String, Object> body) {
        List<Map<String, Object>> errors = new ArrayList<>();
        if (str(body.get("name")).isBlank()) errors.add(Map.of("field", "gcash_name", "words", "GCash name is required."));
        if (!str(body.get("number")).matches("09\\d{9}")) errors.add(Map.of("field", "gcash_number", "words", "Type the 11-digit GCash number."));
        if (!errors.isEmpty()) return Map.of("errors", errors);
        gcash.put("name", str(body.get("name"))); gcash.put("number", str(body.get("number")));
        return referPage();
    }

    static Map<String, Object> training(String by, List<?> dates, String branch, Map<String, Object> body) {
        Map<String, Object> r = new LinkedHashMap<>();
        List<Object> shown = new ArrayList<>();
        for (Object d : dates) shown.add(Map.of("date", str(((Map<?, ?>) d).get("date")), "when", str(((Map<?, ?>) d).get("date")), "time", str(((Map<?, ?>) d).get("time"))));
        r.put("id", "T" + (trainings.size() + 1)); r.put("status", "new"); r.put("at", null); r.put("when", ((Map<?, ?>) shown.get(0)).get("date"));
        r.put("done_on", ""); r.put("note", ""); r.put("dates", shown); r.put("branch", branch);
        for (String k : List.of("address", "participants", "tracks", "contact_name", "contact_phone", "notes")) r.put(k, body.get(k));
        r.put("requested_on", java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString()); r.put("requested_by", by);
        return r;
    }

    /** A training request, with the fields it refuses; one may be open at a time. */
    static Object askTraining(Person p, Map<String, Object> body) {
        if (trainings.stream().anyMatch(t -> List.of("new", "scheduled").contains(t.get("status")))) throw new No(409, "rpos_training_open_already", "a training is already asked for");
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        List<Map<String, Object>> errors = new ArrayList<>();
        java.util.function.BiConsumer<String, String> no = (field, words) -> errors.add(Map.of("field", field, "words", words));
        List<Object> dates = new ArrayList<>();
        List<?> typed = (List<?>) body.getOrDefault("dates", List.of());
        for (int i = 0; i < typed.size(); i++) {
            String d = str(((Map<?, ?>) typed.get(i)).get("date"));
            if (d.isBlank()) continue;
            try {
                java.time.LocalDate day = java.time.LocalDate.parse(d);
                if (day.isBefore(today.plusDays(3)) || day.isAfter(today.plusDays(60))) no.accept("dates_" + i, "Pick a day 3 to 60 days from now.");
                else dates.add(typed.get(i));
            } catch (java.time.format.DateTimeParseException e) { no.accept("dates_" + i, "Pick a day 3 to 60 days from now."); }
        }
        if (dates.isEmpty() && errors.isEmpty()) no.accept("dates_0", "Pick at least one day.");
        if (num(body.get("branch_id")) != 1) no.accept("location_id", "Pick a branch.");
        if (str(body.get("address")).isBlank()) no.accept("address", "Say where.");
        long staff = num(Json.number(str(body.get("participants"))));
        if (staff < 1 || staff > 20) no.accept("participants", "Type 1 to 20 staff.");
        if (((List<?>) body.getOrDefault("tracks", List.of())).isEmpty()) no.accept("tracks", "Pick at least one topic.");
        if (str(body.get("contact_name")).isBlank()) no.accept("contact_name", "Who do we call?");
        if (!str(body.get("contact_phone")).replaceAll("[ -]", "").matches("09\\d{9}")) no.accept("contact_phone", "Type an 11-digit mobile number, like 0917 123 4567.");
        if (!errors.isEmpty()) return Map.of("errors", errors);
        Map<String, Object> r = training(p.name(), dates, str(body.get("branch")), body);
        trainings.add(r);
        return Map.of("request", r);
    }

    static Object cancelTraining(String id) {
        Map<String, Object> r = trainings.stream().filter(t -> t.get("id").equals(id)).findFirst().orElseThrow(() -> new No(404, "not_found", "no such training"));
        if (!"new".equals(r.get("status"))) throw new No(409, "rpos_training_not_open", "only a waiting request can be cancelled");
        r.put("status", "cancelled");
        return Map.of();
    }

    static long punch(long person, long location, String kind, String at, String fix) {
        Map<String, Object> r = new LinkedHashMap<>();
        long id = punches.size() + 1;
        r.put("punch_id", id); r.put("person_id", person); r.put("location_id", location); r.put("kind", kind); r.put("at", at); r.put("fix", fix); r.put("void", null);
        punches.put(id, r);
        return id;
    }

    /** The punches of [from, to] at a branch (0 = all), everyone's for a manager, else the person's own. */
    static Object punchList(Person p, String query) {
        Map<String, String> q = new HashMap<>();
        for (String kv : str(query).split("&")) if (kv.contains("=")) q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        String from = q.getOrDefault("from", ""), to = q.getOrDefault("to", "");
        long location = Long.parseLong(q.getOrDefault("location", "0"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : punches.values()) {
            String day = str(r.get("at")).substring(0, 10);
            Person who = people.values().stream().filter(w -> w.id() == num(r.get("person_id"))).findFirst().orElse(null);
            if (who == null || day.compareTo(from) < 0 || day.compareTo(to) > 0 || (location != 0 && num(r.get("location_id")) != location) || (!p.runsDevices() && who != p)) continue;
            Map<String, Object> row = new LinkedHashMap<>(r);
            row.put("name", who.name());
            list.add(row);
        }
        list.sort(Comparator.comparing((Map<String, Object> r) -> str(r.get("name"))).thenComparing(r -> str(r.get("at"))));
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("from", from); a.put("to", to); a.put("location", location == 0 ? null : location);
        a.put("today", java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString()); a.put("punches", list);
        return a;
    }

    static Object addPunch(Person p, Map<String, Object> body) {
        long person = num(body.get("person_id"));
        if (people.values().stream().noneMatch(w -> w.id() == person)) throw new No(422, "rpos_timesheet_bad_punch", "no such person");
        if (!p.runsDevices() && person != p.id()) throw new No(403, "timesheet_not_allowed", p.name() + " may only fix their own punches");
        if (str(body.get("reason")).isBlank()) throw new No(422, "timesheet_reason_needed", "a reason is needed");
        return Map.of("punch_id", punch(person, num(body.get("location_id")), str(body.get("kind")), str(body.get("at")), str(body.get("reason"))));
    }

    static Object voidPunch(Person p, long id, String reason) {
        Map<String, Object> r = punches.get(id);
        if (r == null) throw new No(404, "not_found", "no such punch");
        if (!p.runsDevices()) throw new No(403, "timesheet_not_allowed", p.name() + " may not void punches");
        if (r.get("void") != null) throw new No(409, "rpos_timesheet_voided_already", "the punch was voided");
        r.put("void", reason);
        return Map.of("punch_id", id);
    }

    static Object phoneAction(Person p, long id, String action) {
        devicesOnly(p);
        Phone ph = phones.get(id);
        if (ph == null) throw new No(404, "not_found", "no such phone");
        if (ph.personId == p.id() && action.equals("approve")) throw new No(403, "phones_own", "your own phone needs another manager");
        if (action.equals("approve")) ph.linkedAt = now(); else phones.remove(id);
        return phoneList(p);
    }

    static byte[] sha256(byte[] b) {
        try { return MessageDigest.getInstance("SHA-256").digest(b); } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Just enough JSON: objects, arrays, strings, whole numbers, true/false/null. */
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            try {
                Object o = new Json(text).value();
                if (o instanceof Map) return (Map<String, Object>) o;
            } catch (RuntimeException e) { /* answered below */ }
            throw new No(400, "body", "the body is not a JSON object");
        }

        static Object number(String text) {
            try { return Long.parseLong(text.trim()); } catch (NumberFormatException e) { return 0L; }
        }

        char peek() { while (Character.isWhitespace(s.charAt(i))) i++; return s.charAt(i); }

        Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek() == '}') { i++; return m; }
                do { peek(); String k = (String) value(); peek(); i++; m.put(k, value()); } while (peek() == ',' && ++i > 0);
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (peek() == ',' && ++i > 0);
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') { b.append(ch); continue; }
                    ch = s.charAt(++i);
                    b.append(switch (ch) {
                        case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f';
                        case 'u' -> { i += 4; yield (char) Integer.parseInt(s.substring(i - 3, i + 1), 16); }
                        default -> ch;
                    });
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            return switch (w) {
                case "true" -> true; case "false" -> false; case "null" -> null;
                default -> w.contains(".") || w.contains("e") || w.contains("E") ? (Object) Double.parseDouble(w) : (Object) Long.parseLong(w);
            };
        }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, v) -> j.add(write(str(k)) + ":" + write(v)));
                return j.toString();
            }
            if (o instanceof Collection<?> c) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                c.forEach(v -> j.add(write(v)));
                return j.toString();
            }
            if (o instanceof Number || o instanceof Boolean) return o.toString();
            StringBuilder b = new StringBuilder("\"");
            for (char ch : o.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            return b.append('"').toString();
        }
    }
}
