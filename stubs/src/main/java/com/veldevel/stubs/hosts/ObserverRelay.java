package com.veldevel.stubs.hosts;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SQL port of one OB server (an "observer"): a relay on a loopback port in front of
 * a MariaDB server. It passes the MySQL protocol through unchanged, except for the OB-only session
 * statements MariaDB rejects ({@code SET @@ob_read_consistency = ..}, {@code SET @@ob_route_policy = ..},
 * {@code set @@ob_query_timeout = ..}, {@code set global ob_query_timeout = ..}, any {@code ob_*}
 * variable): the relay turns each into the user-variable assignment {@code SET @ob_x = value} before
 * MariaDB sees it, so the statement gets an OK that carries the session's real status flags (in a
 * transaction too), and the session keeps the value. A relay given a server version adds it to
 * {@code information_schema.SESSION_VARIABLES} as {@code ob_server_version} for the statements that read
 * that table. It also clears SSL and compression from the
 * server's handshake, so the client's packets stay readable. Several relays on one MariaDB play
 * several observers.
 */
public class ObserverRelay implements Closeable {

    private static final int COM_QUERY = 0x03;
    private static final int CLIENT_COMPRESS = 0x0020;
    private static final int CLIENT_SSL = 0x0800;
    private static final Pattern OB_SESSION_SET = Pattern.compile(
            "\\s*set\\s+(?:(?:global|session|local)\\s+|@@(?:global|session|local)\\.|@@)?(ob_\\w+)\\s*:?=\\s*(.*?)[\\s;]*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SESSION_VARIABLES = Pattern.compile("information_schema\\.session_variables",
            Pattern.CASE_INSENSITIVE);

    private final String upstreamHost;
    private final int upstreamPort;
    private final String serverVersion;
    private final ServerSocket listener;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) and relays each connection to
     * upstreamHost:upstreamPort.
     */
    public ObserverRelay(int port, String upstreamHost, int upstreamPort) throws IOException {
        this(port, upstreamHost, upstreamPort, null);
    }

    /** As above, giving serverVersion (null: none) as the session variable ob_server_version. */
    public ObserverRelay(int port, String upstreamHost, int upstreamPort, String serverVersion) throws IOException {
        this.upstreamHost = upstreamHost;
        this.upstreamPort = upstreamPort;
        this.serverVersion = serverVersion;
        this.listener = new ServerSocket();
        this.listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::acceptLoop, "observer-relay-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return listener.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Stops listening and cuts every open connection, as an observer going down would. */
    @Override
    public void close() {
        closed = true;
        closeQuietly(listener);
        for (Socket s : sockets) {
            closeQuietly(s);
        }
    }

    private void acceptLoop() {
        while (!closed) {
            Socket client;
            try {
                client = listener.accept();
            } catch (IOException e) {
                return;
            }
            relay(client);
        }
    }

    private void relay(Socket client) {
        Socket server = null;
        try {
            server = new Socket(upstreamHost, upstreamPort);
            Socket upstream = server;
            client.setTcpNoDelay(true);
            upstream.setTcpNoDelay(true);
            sockets.add(client);
            sockets.add(upstream);
            if (closed) {
                throw new IOException("relay closed");
            }
            start("relay-down-" + getPort(), () -> serverToClient(upstream, client), client, upstream);
            start("relay-up-" + getPort(), () -> clientToServer(client, upstream), client, upstream);
        } catch (IOException e) {
            closePair(client, server);
        }
    }

    private interface Pipe {
        void run() throws IOException;
    }

    private void start(String name, Pipe pipe, Socket a, Socket b) {
        Thread t = new Thread(() -> {
            try {
                pipe.run();
            } catch (IOException e) {
                // the other side went away; both ends are closed below
            } finally {
                closePair(a, b);
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Copies the server's bytes to the client. In the server's first packet (the handshake) it clears
     * the SSL and compression capabilities, so that the client's packets stay readable.
     */
    private void serverToClient(Socket server, Socket client) throws IOException {
        InputStream in = server.getInputStream();
        OutputStream out = client.getOutputStream();
        byte[] header = readFully(in, 4);
        byte[] greeting = readFully(in, payloadLength(header));
        if ((greeting[0] & 0xff) == 10) {
            int versionEnd = 1;
            while (greeting[versionEnd] != 0) {
                versionEnd++;
            }
            // protocol version, server version + NUL, connection id (4), scramble part 1 (8), filler (1)
            int capabilities = versionEnd + 1 + 4 + 8 + 1;
            greeting[capabilities] &= (byte) ~CLIENT_COMPRESS;
            greeting[capabilities + 1] &= (byte) ~(CLIENT_SSL >> 8);
        }
        out.write(header);
        out.write(greeting);
        out.flush();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    /**
     * Copies the client's packets to the server. A command (sequence id 0) COM_QUERY that sets an
     * ob_* variable is sent on as the user-variable assignment SET @ob_x = value.
     */
    private void clientToServer(Socket client, Socket server) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = server.getOutputStream();
        while (true) {
            byte[] header = readFully(in, 4);
            byte[] payload = readFully(in, payloadLength(header));
            if (header[3] == 0 && payload.length > 1 && payload[0] == COM_QUERY) {
                String sql = rewrite(new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8));
                if (sql != null) {
                    byte[] stmt = sql.getBytes(StandardCharsets.UTF_8);
                    payload = new byte[stmt.length + 1];
                    payload[0] = COM_QUERY;
                    System.arraycopy(stmt, 0, payload, 1, stmt.length);
                    header[0] = (byte) payload.length;
                    header[1] = (byte) (payload.length >> 8);
                    header[2] = (byte) (payload.length >> 16);
                }
            }
            out.write(header);
            out.write(payload);
            out.flush();
        }
    }

    /**
     * The statement MariaDB gets instead of the client's, or null to pass it on as it is.
     */
    protected String rewrite(String sql) {
        Matcher m = OB_SESSION_SET.matcher(sql);
        if (m.matches()) {
            return "SET @" + m.group(1) + " = " + m.group(2);
        }
        m = SESSION_VARIABLES.matcher(sql);
        return null != serverVersion && m.find() ? m.replaceAll("(SELECT 'OB_SERVER_VERSION' VARIABLE_NAME, '"
                + serverVersion + "' VARIABLE_VALUE UNION ALL SELECT VARIABLE_NAME, VARIABLE_VALUE FROM"
                + " information_schema.SESSION_VARIABLES) SESSION_VARIABLES") : null;
    }

    private static int payloadLength(byte[] header) {
        return (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(b, off, length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
        return b;
    }

    private void closePair(Socket a, Socket b) {
        closeQuietly(a);
        closeQuietly(b);
        sockets.remove(a);
        if (b != null) {
            sockets.remove(b);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
