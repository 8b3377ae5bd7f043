/*
 * Stand-in for the management server, which is not to be had here. It is NOT the real server: it
 * computes nothing for the client. It only
 *  - listens on one loopback port (the server's web port, http://localhost:<port>/);
 *  - accepts the login of the one user and password given to it, refuses others;
 *  - holds each window's command channel (CHANNEL:PRT=<port>:) and pushes the commands it is
 *    given, from a script file and from typed lines, each naming its window;
 *  - answers and prints every event line the client sends (COM=...), and prints every answer the
 *    client writes back on a channel;
 *  - serves LOADGIF images (a file of that name from the folder, or a plain placeholder drawn for
 *    a name the folder lacks; an empty file stands for an image the server lacks) and /@path
 *    pages (and the files their links name) from the folder, over plain HTTP.
 *
 * Run: java stubs/ServerStandIn.java <port> <user> <password> [folder] [script]
 * A command line is "<window> <command>": window is "main" or a window's port; "\t" in a typed line
 * stands for a tab. "sleep <ms>" pauses a script. A command for a window waits (up to 30 s) until
 * the window is connected and its OpenWindow answered (PRT=<port>).
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class ServerStandIn {
    static final int MAIN_PORT = 1;
    static String user, password;
    static Path folder;
    static final Map<Integer, PrintStream> channels = new HashMap<>();
    static final Set<Integer> opened = new HashSet<>(); // windows whose OpenWindow was answered
    static int clients = 0;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        user = args[1];
        password = args[2];
        folder = Paths.get(args.length > 3 ? args[3] : ".");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        log("listening on http://localhost:" + server.getLocalPort() + "/");
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
        if (args.length > 4)
            for (String line : Files.readAllLines(Paths.get(args[4])))
                command(line);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
            command(line);
    }

    static synchronized void log(String s) {
        System.out.println(s);
        System.out.flush();
    }

    /** One script or typed line: "<window> <command>" or "sleep <ms>". */
    static void command(String line) throws InterruptedException {
        if (line.endsWith("\r"))
            line = line.substring(0, line.length() - 1);
        if (line.isBlank() || line.startsWith("#"))
            return;
        int sp = line.indexOf(' ');
        String window = sp < 0 ? line : line.substring(0, sp);
        String text = sp < 0 ? "" : line.substring(sp + 1).replace("\\t", "\t");
        if (window.equals("sleep")) {
            Thread.sleep(Long.parseLong(text.trim()));
            return;
        }
        int port;
        try {
            port = window.equals("main") ? MAIN_PORT : Integer.parseInt(window);
        } catch (NumberFormatException e) {
            log("bad line (no window): " + line);
            return;
        }
        PrintStream out = null;
        for (long end = System.currentTimeMillis() + 30000; out == null && System.currentTimeMillis() < end; ) {
            synchronized (channels) {
                out = port == MAIN_PORT || opened.contains(port) ? channels.get(port) : null;
                if (out == null)
                    channels.wait(200);
            }
        }
        if (out == null) {
            log("no window " + port + ": " + text);
            return;
        }
        out.print(text + "\r\n");
        out.flush();
        log("sent " + port + ": " + text.replace("\t", "\\t"));
    }

    static String field(String line, String key) {
        Matcher m = Pattern.compile(key + "=([^:]*):").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    static void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream raw = s.getOutputStream();
            PrintStream out = new PrintStream(raw, true, "UTF-8");
            String first = in.readLine();
            if (first == null) {
                s.close();
                return;
            }
            if (first.startsWith("GET ")) {
                http(first.split(" ")[1], in, raw);
            } else if (first.contains("/LOGIN:")) {
                if (user.equals(field(first, "USR")) && password.equals(field(first, "PWD"))) {
                    int cid;
                    synchronized (channels) { cid = ++clients; }
                    log("login ok: " + user);
                    out.print("OK:CID=" + cid + ":PRT=" + MAIN_PORT + ":\r\n");
                } else {
                    log("login refused: " + field(first, "USR"));
                    out.print("BAD user\r\n");
                }
            } else if (first.contains("/CHANNEL:")) {
                int port = Integer.parseInt(field(first, "PRT"));
                synchronized (channels) {
                    channels.put(port, out);
                    channels.notifyAll();
                }
                log("window " + port + " connected");
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isEmpty())
                        continue;
                    log("answer " + port + ": " + line);
                    if (line.startsWith("PRT="))
                        synchronized (channels) {
                            opened.add(Integer.parseInt(line.substring(4).trim()));
                            channels.notifyAll();
                        }
                }
                synchronized (channels) {
                    if (channels.get(port) == out) {
                        channels.remove(port);
                        opened.remove(port);
                    }
                }
                log("window " + port + " disconnected");
            } else if (first.contains("/COM=")) {
                int at = first.indexOf("/COM=") + 5, end = first.lastIndexOf(":PRT=");
                log("event " + field(first.substring(end), "PRT") + ": " + first.substring(at, end < at ? first.length() : end));
                out.print("OK\r\n");
            } else {
                log("unknown line: " + first);
                out.print("BAD\r\n");
            }
            out.flush();
            s.close();
        } catch (IOException e) {
            log("connection error: " + e);
        }
    }

    static void http(String target, BufferedReader in, OutputStream raw) throws IOException {
        while (true) {
            String header = in.readLine();
            if (header == null || header.isEmpty())
                break;
        }
        String path = URLDecoder.decode(target, StandardCharsets.UTF_8);
        byte[] body = null;
        String type = "text/html";
        String name = field(path, "LOADGIF:BMP");
        if (name != null) {
            Path file = folder.resolve(name).normalize();
            type = "image/png";
            if (file.startsWith(folder.normalize()) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file); // an empty file: an image the server lacks
                type = "image/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            } else if (file.startsWith(folder.normalize()))
                body = placeholder(name);
        } else {
            // /@path is a page; a page's relative links come back without the '@'
            Path file = folder.resolve(path.substring(path.startsWith("/@") ? 2 : 1)).normalize();
            if (file.startsWith(folder.normalize()) && Files.isRegularFile(file))
                body = Files.readAllBytes(file);
        }
        if (body != null && body.length == 0)
            body = null;
        log("get " + path + (body == null ? " -> 404" : " -> 200"));
        String head = body == null ? "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"
            : "HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        raw.write(head.getBytes(StandardCharsets.US_ASCII));
        if (body != null)
            raw.write(body);
        raw.flush();
    }

    /** A plain picture for an image name that the folder lacks: a framed box with the name. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xdd, 0xe6, 0xf0));
        g.fillRect(0, 0, 96, 48);
        g.setColor(new Color(0x33, 0x55, 0x88));
        g.drawRect(0, 0, 95, 47);
        g.drawString(name, 4, 28);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }
}
