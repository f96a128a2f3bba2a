// A stand-in for the holographic LED ball device (not its firmware): it speaks the ball's TCP
// protocol on a loopback port and keeps real state (name, files, free space, playing, angle, Wi-Fi).
// Run: java stubs/host/com/valtavel/holoball/host/Ball.java [port]   (default 9900, 127.0.0.1 only)
package com.valtavel.holoball.host;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class Ball {
    public String name = "HoloBall";
    public String id = "HB0001";
    public int leds = 64;
    public int lines = 200;
    public int capacity = 8388608;
    public int freeSpace = capacity;
    public String hardVersion = "2.1";
    public String version = "1.0.3";
    public final LinkedHashMap<String, byte[]> files = new LinkedHashMap<>();
    public String playing = "demo1.jpg";
    public int angle = 50;
    public int savedAngle = 50;
    public String wifiSsid = "";
    public String wifiPassword = "";

    private String pendingSsid;
    private String pendingPassword;
    private final int requestedPort;
    private ServerSocket server;
    private final Set<Socket> clients = new HashSet<>();

    /** The device refuses: the connection is ended. */
    private static class Refused extends Exception {}

    /** One connection's upload in progress. */
    private static class Upload {
        String name;
        int size;
        ByteArrayOutputStream data;
    }

    public Ball(int port) {
        this.requestedPort = port;
        putFile("demo1.jpg", new byte[leds * lines * 3]);
        putFile("demo2.mp4", new byte[leds * lines * 3]);
    }

    public Ball start() {
        try {
            server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + requestedPort, e);
        }
        daemon(this::acceptLoop, "ball-accept");
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        dropClients();
    }

    public void dropClients() {
        List<Socket> open;
        synchronized (clients) {
            open = new ArrayList<>(clients);
            clients.clear();
        }
        for (Socket s : open) closeQuietly(s);
    }

    public static void main(String[] args) throws InterruptedException {
        Ball ball = new Ball(args.length > 0 ? Integer.parseInt(args[0]) : 9900).start();
        System.out.println("ball listening on 127.0.0.1:" + ball.port());
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                daemon(() -> serve(s), "ball-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Upload up = new Upload();
        try (s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                int b = in.read();
                if (b < 0) return;
                if (b != 0x7e) continue;
                byte[] len = new byte[4];
                in.readFully(len);
                int n = (len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24;
                int type = in.readUnsignedByte();
                byte[] payload = new byte[n];
                in.readFully(payload);
                if (in.readUnsignedByte() != 0x7f) return;
                byte[] reply;
                try {
                    reply = handle(type, payload, up);
                } catch (Refused r) {
                    s.shutdownOutput(); // the app sees the end of the stream
                    in.transferTo(OutputStream.nullOutputStream());
                    return;
                }
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection gone or malformed: it is closed
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    private static String param(String text, String key) {
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq >= 0 && part.substring(0, eq).equals(key)) return part.substring(eq + 1);
        }
        return null;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private void putFile(String fileName, byte[] data) {
        byte[] old = files.remove(fileName);
        if (old != null) freeSpace += old.length;
        files.put(fileName, data);
        freeSpace -= data.length;
    }

    /** Applies one frame; returns the reply bytes, or null for none. */
    private synchronized byte[] handle(int type, byte[] payload, Upload up) throws Refused {
        String p = type == 2 ? "" : new String(payload, StandardCharsets.UTF_8);
        switch (type) {
            case 6:
                return text("DeviceName=" + name + "&DeviceID=" + id + "&LEDs=" + leds + "&Resolution=" + lines
                        + "&Capacity=" + capacity + "&FreeSpace=" + freeSpace + "&HardVersion=" + hardVersion
                        + "&Version=" + version + "&playing=" + playing);
            case 7: {
                StringBuilder sb = new StringBuilder();
                for (String f : files.keySet()) sb.append(f).append('&');
                return text(sb.append("playing=").append(playing).toString());
            }
            case 12: {
                String want = param(p, "playing");
                if (want != null && files.containsKey(want)) playing = want;
                return text("playing=" + playing);
            }
            case 9: {
                String newName = param(p, "DeviceName");
                if (newName != null) name = newName;
                return text("DeviceName=" + name);
            }
            case 11: {
                if (p.isEmpty()) return text("angle=" + angle);
                String a = param(p, "angle");
                if ("save".equals(a)) savedAngle = angle;
                else if (a != null) angle = Integer.parseInt(a.trim());
                return null;
            }
            case 8:
                pendingSsid = param(p, "ssid");
                pendingPassword = param(p, "password");
                return text("ssid=" + pendingSsid);
            case 10:
                if (pendingSsid != null) {
                    wifiSsid = pendingSsid;
                    wifiPassword = pendingPassword;
                }
                return null;
            case 4:
                files.clear();
                playing = "";
                freeSpace = capacity;
                return new byte[] {4};
            case 1: {
                String fileName = param(p, "FileName");
                String size = param(p, "FileSize");
                if (fileName == null || size == null) throw new Refused();
                int n = Integer.parseInt(size.trim());
                if (n > freeSpace) throw new Refused();
                up.name = fileName;
                up.size = n;
                up.data = new ByteArrayOutputStream();
                return new byte[] {1};
            }
            case 2:
                if (up.data == null) throw new Refused();
                up.data.writeBytes(payload);
                return new byte[] {2};
            case 3: {
                if (up.data == null || up.data.size() != up.size) throw new Refused();
                putFile(up.name, up.data.toByteArray());
                up.data = null;
                return new byte[] {3};
            }
            default:
                return null;
        }
    }
}
