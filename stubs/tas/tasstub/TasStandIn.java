/*
 * Stand-in for the TAS (the test administration server the client logs in to; a server that
 * commands test servers, so it is not rebuilt). It listens on loopback and speaks the client's
 * framing: HTTP/1.1-style messages on one kept-open socket (requests carry Request-Id,
 * Request-Type, Application-Name and Correlation-Id; the TAS pushes log lines the same way),
 * plus plain HTTP on the same port for file transfer (/fileDownloadV2, /fileUploadV2) and web
 * files. It keeps what clients send (Store), grants no licence and holds no key.
 * Requests are answered by handler families: each registers its handlers in register(TasStandIn)
 * and is listed in FAMILIES; a family whose class is not built is skipped.
 * Start: java -cp target/classes:$(cat cp.txt) tasstub.TasStandIn [port] [data-dir] [test_server_manager=ON]
 */
package tasstub;

import com.minobex.sp.comm.message.RequestMessage;
import com.minobex.sp.comm.message.ResponseMessage;
import com.minobex.sp.comm.xml.system.LogMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TasStandIn
{
    /** The handler families, by class name. */
    static final String[] FAMILIES = {"tasstub.SystemRequests", "tasstub.ProductRequests", "tasstub.RunscrRequests", "tasstub.AdminRequests", "tasstub.RepositoryRequests", "tasstub.VsaRequests", "tasstub.OranRequests", "tasstub.SystemAdminRequests", "tasstub.SerialTestRunnerRequests", "tasstub.ToolsRequests", "tasstub.TsUpgradeRequests", "tasstub.DmfRequests", "tasstub.DtaRequests", "tasstub.LibraryRequests"};

    /** Answers one request of a session: returns the status, text and body to send. */
    public interface Handler
    {
        Reply handle(Session session, RequestMessage request) throws Exception;
    }

    /** A reply: status code, status text (the login puts the time-zone id there) and body. */
    public static final class Reply
    {
        final int code;
        final String text;
        final String body;

        public Reply(int code, String text, String body)
        {
            this.code = code;
            this.text = text;
            this.body = body;
        }
    }

    /** One client connection. */
    public final class Session
    {
        final Socket socket;
        public String user;
        public final String clientId = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString();
        private int pushId;

        Session(Socket socket)
        {
            this.socket = socket;
        }

        /** Pushes a log line to this client (system request 2). */
        public synchronized void pushLog(String verb, String text) throws IOException
        {
            RequestMessage req = new RequestMessage();
            req.setTarget(2, null);
            req.setHeader("Correlation-Id", String.valueOf(++pushId));
            LogMessage line = new LogMessage(3, user, store.userId(user), verb, text);
            store.log.add(line);
            req.setContent(line.toXml(true));
            write(socket, req.getText().getBytes(StandardCharsets.UTF_8));
        }

        /** Pushes a system request to this client, e.g. 3, a change notification. */
        public synchronized void push(int requestId, String content) throws IOException
        {
            RequestMessage req = new RequestMessage();
            req.setTarget(requestId, null);
            req.setHeader("Correlation-Id", String.valueOf(++pushId));
            req.setContent(content);
            write(socket, req.getText().getBytes(StandardCharsets.UTF_8));
        }
    }

    public final Store store;
    private final int port;
    private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private ServerSocket server;
    private volatile boolean paused;

    public TasStandIn(int port, File dataDir)
    {
        this.port = port;
        this.store = new Store(dataDir);
        for (String family : FAMILIES)
        {
            try
            {
                Class.forName(family).getMethod("register", TasStandIn.class).invoke(null, this);
            }
            catch (ReflectiveOperationException e)
            {
                System.err.println("TAS stand-in: no " + family + ": " + e);
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/tas-stand-in");
        TasStandIn tas = new TasStandIn(port, dir);
        if (args.length > 2 && args[2].startsWith("test_server_manager="))
        {
            tas.store.testServerManager = args[2].substring(20);
        }
        tas.start();
        System.out.println("TAS stand-in on 127.0.0.1:" + port + ", data in " + dir + ", user sms / sms123, test_server_manager " + tas.store.testServerManager);
        Thread.currentThread().join(); // the accept thread is a daemon (tests start the stand-in in their JVM): run until the process is ended
    }

    /** Adds the handler of a request: application null for system requests. */
    public void register(String application, int requestId, Handler handler)
    {
        handlers.put(application + ":" + requestId, handler);
    }

    /** The handler a family registered before, null when none. */
    Handler handler(String application, int requestId)
    {
        return handlers.get(application + ":" + requestId);
    }

    public void start() throws IOException
    {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "TAS stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Stops answering (a hung TAS): connections stay open, nothing is answered until resume. */
    public void pause() { paused = true; }

    public void resume() { paused = false; }

    public void stop() throws IOException
    {
        if (server != null)
        {
            server.close();
        }
        for (Session s : sessions)
        {
            s.socket.close();
        }
    }

    public List<Session> getSessions()
    {
        return sessions;
    }

    private void acceptLoop()
    {
        try
        {
            for (;;)
            {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "TAS stand-in client");
                t.setDaemon(true);
                t.start();
            }
        }
        catch (IOException e)
        {
            // closed by stop()
        }
    }

    private void serve(Socket socket)
    {
        Session session = new Session(socket);
        sessions.add(session);
        try (InputStream in = socket.getInputStream())
        {
            for (;;)
            {
                String start = readLine(in);
                if (start == null)
                {
                    break;
                }
                if (start.isEmpty())
                {
                    continue;
                }
                Map<String, String> headers = new LinkedHashMap<String, String>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
                {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String[] parts = start.split(" ");
                if (parts[0].startsWith("HTTP/"))
                {
                    continue;   // the client's answer to a push
                }
                if (parts[1].length() > 1)
                {
                    serveHttp(session, parts[0], parts[1].substring(1), headers, body);
                    break;
                }
                while (paused)
                {
                    Thread.sleep(100);
                }
                answer(session, parts[0], headers, new String(body, StandardCharsets.UTF_8));
            }
        }
        catch (IOException | InterruptedException e)
        {
            // the client went away
        }
        finally
        {
            sessions.remove(session);
            if (session.user != null)
            {
                store.log.add(new LogMessage(3, session.user, store.userId(session.user), "Login", "User " + session.user + " logged out"));
            }
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // already closed
            }
        }
    }

    private void answer(Session session, String method, Map<String, String> headers, String body) throws IOException
    {
        RequestMessage req = new RequestMessage();
        req.setMethod(method);
        headers.forEach(req::setHeader);
        req.setContent(body);
        String app = headers.get("application-name");
        int id = headers.containsKey("request-id") ? Integer.parseInt(headers.get("request-id")) : 0;
        Reply reply;
        Handler h = handlers.get(app + ":" + id);
        if ("HB".equals(method) || "UPLOAD_CANCEL".equals(method))
        {
            reply = new Reply(200, "OK", null);
        }
        else if (h == null)
        {
            reply = new Reply(501, "Request not supported by the TAS stand-in: " + app + " " + id, null);
        }
        else if (session.user == null && !(app == null && id == 1))
        {
            reply = new Reply(401, "Not logged in", null);
        }
        else
        {
            try
            {
                reply = h.handle(session, req);
            }
            catch (Exception e)
            {
                reply = new Reply(500, "TAS stand-in error: " + e, null);
            }
        }
        ResponseMessage rsp = new ResponseMessage();
        rsp.setResult(reply.code, reply.text, id, app);
        rsp.setHeader("Correlation-Id", headers.getOrDefault("correlation-id", "0"));
        if (session.user != null)
        {
            rsp.setHeader("X-LS-Client-ID", session.clientId);
            rsp.setHeader("X-LS-Token", session.token);
        }
        rsp.setContent(reply.body);
        write(session.socket, rsp.getText().getBytes(StandardCharsets.UTF_8));
        if (app == null && id == 1 && session.user != null)
        {
            session.pushLog("Login", "User " + session.user + " logged in");
        }
    }

    /** File transfer and web files: one HTTP request, then the connection closes. */
    private void serveHttp(Session session, String method, String path, Map<String, String> headers, byte[] body) throws IOException
    {
        boolean transfer = path.equals("fileDownloadV2") || path.equals("fileUploadV2");
        Session owner = null;
        for (Session s : sessions)
        {
            if (s.user != null && s.token.equals(headers.get("x-ls-token")) && s.clientId.equals(headers.get("x-ls-client-id")))
            {
                owner = s;
            }
        }
        if (transfer && owner == null)
        {
            httpReply(session.socket, 403, "Not logged in", null, new byte[0]);
            return;
        }
        File file = transfer ? store.file(headers.getOrDefault("file", "")) : store.webFile(path);
        if (!transfer && file != null && file.isDirectory())
        {
            file = new File(file, "index.html");
        }
        if (file == null)
        {
            httpReply(session.socket, 403, "Outside the TAS files", null, new byte[0]);
        }
        else if (path.equals("fileUploadV2"))
        {
            file.getParentFile().mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(file, "rw"))
            {
                if ("1".equals(headers.get("file-offset")))
                {
                    f.setLength(0);
                }
                f.seek(f.length());
                f.write(body);
            }
            httpReply(session.socket, 200, "OK", null, new byte[0]);
        }
        else if (!file.isFile())
        {
            httpReply(session.socket, 404, "Not Found", null, new byte[0]);
        }
        else if (transfer)
        {
            long offset = Long.parseLong(headers.getOrDefault("file-offset", "0"));
            int chunk = Integer.parseInt(headers.getOrDefault("file-chunk-size", "3000000"));
            byte[] data = Files.readAllBytes(file.toPath());
            int from = (int) Math.min(offset, data.length);
            int to = Math.min(data.length, from + chunk);
            httpReply(session.socket, 200, "OK", (data.length - from) + ";" + to, java.util.Arrays.copyOfRange(data, from, to));
        }
        else
        {
            httpReply(session.socket, 200, "OK", null, Files.readAllBytes(file.toPath()));
        }
    }

    private static void httpReply(Socket s, int code, String text, String fileOffset, byte[] body) throws IOException
    {
        String head = "HTTP/1.1 " + code + " " + text + "\r\nContent-Length: " + body.length + "\r\n"
            + (fileOffset == null ? "" : "File-Offset: " + fileOffset + "\r\n") + "Connection: close\r\n\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        write(s, out.toByteArray());
    }

    private static void write(Socket s, byte[] bytes) throws IOException
    {
        synchronized (s)
        {
            OutputStream out = s.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read())
        {
            if (b < 0)
            {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r')
            {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
