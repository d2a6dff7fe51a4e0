// The update server's stand-in (the one behind BuildConfig.UPDATE_MANIFEST), JDK only:
//   java stubs/updates/Updates.java <port> [<news>.json] <apk file> [<apk file> ...]
// serves on 127.0.0.1:<port> /latest.json, the manifest (version, versionCode, apk, sha256, size, notes,
// minAndroid) of the newest APK given, read from the APK itself (its AndroidManifest.xml, notes from
// <apk file>.txt when there is one), and each APK under its file name with HTTP byte-range resume.
// The app reads the manifest from http://127.0.0.1:<port>/latest.json when its "updates" preference
// "manifest" says so. It also serves the home card's news feed (a JSON list of posts: title, summary,
// date, url) at /news.json, read afresh from the .json file given, for the "news" preference "feed".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Parses every APK named after the port before the server starts, walking the chunks of its binary
 * AndroidManifest.xml for the string pool and the manifest and uses-sdk attributes, and keeps the
 * one with the highest versionCode (the first of equal ones) as the manifest's subject; a later
 * APK with the same file name replaces an earlier one, and the last .json argument is the feed.
 * Each request is dispatched by path: the manifest is rebuilt per request, so its SHA-256, size
 * and notes reflect the file as it is then, while APK downloads go through apk, which serves one
 * byte range. Failures inside a request are printed and the exchange is closed.
 */
public class Updates {
    record Apk(Path file, String version, long versionCode, int minAndroid) {}

    public static void main(String[] args) throws Exception {
        Map<String, Apk> apks = new HashMap<>();
        Apk newest = null;
        Path news = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].endsWith(".json")) {
                news = Path.of(args[i]);
                continue;
            }
            Apk apk = read(Path.of(args[i]));
            apks.put(apk.file.getFileName().toString(), apk);
            if (newest == null || apk.versionCode > newest.versionCode) newest = apk;
        }
        Apk latest = newest;
        Path feed = news;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", x -> {
            String name = x.getRequestURI().getPath().substring(1);
            String range = x.getRequestHeaders().getFirst("Range");
            System.out.println(x.getRequestMethod() + " /" + name + (range == null ? "" : " " + range));
            try (x) {
                if (name.equals("latest.json")) manifest(x, latest);
                else if (name.equals("news.json") && feed != null) json(x, Files.readString(feed));
                else if (apks.containsKey(name)) apk(x, apks.get(name).file, range);
                else x.sendResponseHeaders(404, -1);
            } catch (Exception e) {
                System.out.println("  " + e);
            }
        });
        server.start();
        System.out.println("updates on http://127.0.0.1:" + server.getAddress().getPort() + "/latest.json");
    }

    static void manifest(HttpExchange x, Apk a) throws Exception {
        Path notes = Path.of(a.file + ".txt");
        String json = "{\"version\":" + quote(a.version) + ",\"versionCode\":" + a.versionCode
            + ",\"apk\":" + quote(a.file.getFileName().toString())
            + ",\"sha256\":\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(a.file)))
            + "\",\"size\":" + Files.size(a.file)
            + ",\"notes\":" + quote(Files.exists(notes) ? Files.readString(notes) : "")
            + ",\"minAndroid\":" + a.minAndroid + "}";
        json(x, json);
    }

    static void json(HttpExchange x, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
    }

    // "bytes=from-" or "bytes=from-to": 206 with that part, 416 when it starts past the end.
    static void apk(HttpExchange x, Path file, String range) throws Exception {
        long size = Files.size(file), from = 0, to = size - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            if (from >= size) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + size);
                x.sendResponseHeaders(416, -1);
                return;
            }
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        x.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (InputStream in = Files.newInputStream(file); OutputStream out = x.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buf = new byte[64 * 1024];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    /** versionName, versionCode and uses-sdk's minSdkVersion from the APK's binary AndroidManifest.xml. */
    static Apk read(Path file) throws Exception {
        ByteBuffer b;
        try (ZipFile zip = new ZipFile(file.toFile())) {
            b = ByteBuffer.wrap(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        }
        String[] strings = {};
        String version = "";
        long versionCode = 0;
        int minAndroid = 0;
        for (int at = 8; at < b.limit(); at += b.getInt(at + 4)) {
            int type = b.getShort(at) & 0xffff;
            if (type == 0x0001) strings = strings(b, at);
            if (type != 0x0102) continue;
            // A start tag: 16 bytes of node header, then its attributes from attributeStart on.
            String tag = strings[b.getInt(at + 20)];
            int first = at + 16 + (b.getShort(at + 24) & 0xffff), size = b.getShort(at + 26) & 0xffff;
            for (int i = 0; i < (b.getShort(at + 28) & 0xffff); i++) {
                int a = first + i * size;
                String name = strings[b.getInt(a + 4)];
                int raw = b.getInt(a + 8), data = b.getInt(a + 16);
                boolean string = b.get(a + 15) == 0x03;
                if (tag.equals("manifest") && name.equals("versionCode")) versionCode = data & 0xffffffffL;
                if (tag.equals("manifest") && name.equals("versionName")) version = strings[raw >= 0 ? raw : data];
                if (tag.equals("uses-sdk") && name.equals("minSdkVersion") && !string) minAndroid = data;
            }
        }
        return new Apk(file, version, versionCode, minAndroid);
    }

    static String[] strings(ByteBuffer b, int at) {
        int count = b.getInt(at + 8), start = at + b.getInt(at + 20);
        boolean utf8 = (b.getInt(at + 16) & 0x100) != 0;
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            int p = start + b.getInt(at + b.getShort(at + 2) + i * 4);
            if (utf8) {
                p += (b.get(p) & 0x80) != 0 ? 2 : 1; // length in characters
                int n = b.get(p) & 0xff;
                if ((n & 0x80) != 0) n = ((n & 0x7f) << 8) | (b.get(++p) & 0xff);
                out[i] = new String(b.array(), p + 1, n, StandardCharsets.UTF_8);
            } else {
                int n = b.getShort(p) & 0xffff;
                if ((n & 0x8000) != 0) { n = ((n & 0x7fff) << 16) | (b.getShort(p + 2) & 0xffff); p += 2; }
                out[i] = new String(b.array(), p + 2, n * 2, StandardCharsets.UTF_16LE);
            }
        }
        return out;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "") + "\"";
    }
}
