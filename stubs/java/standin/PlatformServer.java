// Stand-in for the platform's servers (passport and store; the social paths come from SocialService):
// a loopback HTTP server that the code's hosts reach through the JVM's proxy settings. An https://
// host's CONNECT tunnel ends here in TLS, with the stand-in certificate the test JVM trusts.
package standin;

import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gamesdk.data.LoginData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

public class PlatformServer {

    public interface Route {
        String answer(Request req) throws Exception;
    }

    /** One request as the server received it: params from the query and a form body; body is the raw content. */
    public static final class Request {
        public final String host, path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String host, String path, Map<String, String> params, byte[] body) {
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        /** The param, or "" when it was not sent. */
        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static final class Account {
        final String id, name, password;
        final int userType;
        boolean bound;
        final List<String> servers = new ArrayList<String>();

        Account(String id, String name, String password, int userType) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.userType = userType;
        }
    }

    private static final class Order {
        final String productId, account;
        boolean delivered;

        Order(String productId, String account) {
            this.productId = productId;
            this.account = account;
        }
    }

    private static PlatformServer running;

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final List<Request> requests = new ArrayList<Request>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> guests = new HashMap<String, String>();
    private final Map<String, String> facebookUsers = new HashMap<String, String>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private boolean thirdPaymentOpen;
    private int lastId;

    /**
     * Starts the server once: the JVM's http.proxyPort on loopback takes the proxied requests and
     * hands them to the HTTP server behind it.
     */
    public static synchronized PlatformServer start() {
        if (running == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                final PlatformServer server = new PlatformServer();
                http.createContext("/", server::handle);
                http.start();
                ServerSocket proxy = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getLoopbackAddress());
                SSLContext tls = tls();
                daemon(() -> {
                    while (true) {
                        Socket client = proxy.accept();
                        daemon(() -> tunnel(client, http.getAddress(), tls));
                    }
                });
                running = server;
            } catch (Exception e) {
                throw new IllegalStateException("platform stand-in server can't listen", e);
            }
            running.reset();
        }
        return running;
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the connection ended
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The stand-in certificate's key: the test JVM's trust store holds both. */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /**
     * One proxy connection: a CONNECT is answered, then its TLS is ended here; a plain request goes
     * on as it came. Either way the bytes are piped to the HTTP server.
     */
    private static void tunnel(Socket client, InetSocketAddress http, SSLContext tls) throws IOException {
        InputStream in = client.getInputStream();
        String line = readLine(in);
        Socket from = client;
        byte[] head = (line + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        if (line.startsWith("CONNECT ")) {
            while (!readLine(in).isEmpty()) {
                // the CONNECT's headers
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket server = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            server.setUseClientMode(false);
            from = server;
            head = new byte[0];
        }
        Socket to = new Socket(http.getAddress(), http.getPort());
        to.getOutputStream().write(head);
        Socket source = from;
        daemon(() -> pipe(source, to));
        pipe(to, source);
    }

    private static void pipe(Socket source, Socket target) throws IOException {
        try {
            source.getInputStream().transferTo(target.getOutputStream());
        } finally {
            source.close();
            target.close();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Forgets accounts, orders, requests and settings, and puts back the built-in and social routes. */
    public synchronized void reset() {
        routes.clear();
        requests.clear();
        accounts.clear();
        guests.clear();
        facebookUsers.clear();
        orders.clear();
        thirdPaymentOpen = false;
        lastId = 0;
        installRoutes();
        SocialService.install(this);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** The last request whose path ends with the suffix, or null. */
    public synchronized Request last(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathSuffix)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Answers the path ending with "/" + pathSuffix (the longest matching suffix wins); replaces a route of the same suffix. */
    public synchronized void route(String pathSuffix, Route r) {
        routes.put(pathSuffix, r);
    }

    /** What ismobileopen reports: whether third-party payment is open. */
    public synchronized void setThirdPaymentOpen(boolean open) {
        thirdPaymentOpen = open;
    }

    /** Registers an account as register would; gives its ID. */
    public synchronized String addAccount(String loginName, String password) {
        return newAccount(loginName, password, LoginData.USERTYPE_NORMAL).id;
    }

    /** Binds (or unbinds) the account named by login account or ID, as the bind page would. */
    public synchronized void bindAccount(String account, boolean bound) {
        for (Account a : accounts.values()) {
            if (a.name.equals(account) || a.id.equals(account)) {
                a.bound = bound;
            }
        }
    }

    /** The game servers the account reported through addServer. */
    public synchronized List<String> serversOf(String loginName) {
        Account a = accounts.get(loginName);
        return a == null ? Collections.<String>emptyList() : new ArrayList<String>(a.servers);
    }

    private void installRoutes() {
        route("register", req -> {
            String name = req.get("loginName");
            if (!signed(req, name + req.get("loginPwd") + req.get("gameCode") + req.get("timeStamp") + SDKConfig.SECRETKEY)) {
                return signError();
            }
            if (name.isEmpty() || req.get("loginPwd").isEmpty()) {
                return reply(0, "account and password are required", null);
            }
            if (accounts.containsKey(name)) {
                return reply(0, "account " + name + " already exists", null);
            }
            return reply(1, "registered", user(newAccount(name, req.get("loginPwd"), LoginData.USERTYPE_NORMAL)));
        });
        route("login", req -> {
            String name = req.get("loginName");
            if (!signed(req, name + req.get("loginPwd") + req.get("gameCode") + req.get("timeStamp") + SDKConfig.SECRETKEY)) {
                return signError();
            }
            Account a = accounts.get(name);
            if (a == null || a.userType != LoginData.USERTYPE_NORMAL) {
                return reply(0, "account " + name + " does not exist", null);
            }
            if (!a.password.equals(req.get("loginPwd"))) {
                return reply(0, "wrong password", null);
            }
            return reply(1, "login ok", user(a));
        });
        route("directLogin", req -> {
            String device = req.get("gpid");
            if (!signed(req, device + req.get("gameCode") + req.get("timeStamp") + SDKConfig.SECRETKEY)) {
                return signError();
            }
            if (!guests.containsKey(device)) {
                guests.put(device, newAccount("GUEST" + (lastId + 1), "", LoginData.USERTYPE_ANONYMOUS).name);
            }
            return reply(1, "login ok", user(accounts.get(guests.get(device))));
        });
        route("facebook", req -> {
            String token = req.get("accessToken"), business = req.get("businessToken");
            if (!signed(req, req.get("appId") + token + business + req.get("timeStamp") + SDKConfig.SECRETKEY)) {
                return signError();
            }
            if (token.isEmpty() || business.isEmpty()) {
                return reply(0, "Facebook sign-in is missing", null);
            }
            if (!facebookUsers.containsKey(business)) {
                facebookUsers.put(business, newAccount("FCBK" + (lastId + 1), "", LoginData.USERTYPE_FACEBOOK).name);
            }
            return reply(1, "login ok", user(accounts.get(facebookUsers.get(business))));
        });
        route("addServer", req -> {
            Account a = accounts.get(req.get("loginName"));
            if (!signed(req, req.get("loginName") + req.get("gameCode") + req.get("timeStamp"))) {
                return signError();
            }
            if (a == null) {
                return reply(0, "account " + req.get("loginName") + " does not exist", null);
            }
            a.servers.add(req.get("gameServerId"));
            return reply(1, "server recorded", null);
        });
        route("check_bind", req -> {
            Account a = accounts.get(req.get("loginName"));
            if (!signed(req, req.get("loginName") + req.get("gameCode") + req.get("timeStamp") + SDKConfig.SECRETKEY)) {
                return signError();
            }
            if (a == null) {
                return reply(0, "account " + req.get("loginName") + " does not exist", null);
            }
            return reply(1, "ok", new JSONObject().put("IS_BINDING", a.bound ? 1 : 0).put("BINDING_USER", a.bound ? a.name : ""));
        });
        route("installInfo", req -> signed(req, req.get("gameId") + req.get("gameCode") + req.get("timeStamp") + SDKConfig.SECRETKEY)
                ? reply(1, "install recorded", null) : signError());
        route("ismobileopen", req -> thirdPaymentOpen ? reply(1, "third payment open", null) : reply(0, "third payment closed", null));
        route("google_play/submit", req -> {
            if (!signed(req, SDKConfig.SECRETKEY + req.get("gameId") + req.get("serverId") + req.get("loginAccount")
                    + req.get("productId") + req.get("cpOrderId") + req.get("localMoney") + req.get("localCurrency") + req.get("timeStamp"))) {
                return signError();
            }
            if (!accounts.containsKey(req.get("loginAccount"))) {
                return reply(0, "account " + req.get("loginAccount") + " does not exist", null);
            }
            String orderId = "GP" + (++lastId);
            orders.put(orderId, new Order(req.get("productId"), req.get("loginAccount")));
            return reply(1, "order created", new JSONObject().put("orderId", orderId));
        });
        route("google_play/callback", req -> {
            String orderId = req.get("orderId");
            if (!signed(req, SDKConfig.SECRETKEY + req.get("purchaseData") + req.get("dataSignature") + orderId + req.get("timeStamp"))) {
                return signError();
            }
            Order order = orders.get(orderId);
            if (order == null) {
                return reply(0, "order " + orderId + " does not exist", null);
            }
            if (order.delivered) {
                return reply(0, "order " + orderId + " was already delivered", null);
            }
            JSONObject purchase = new JSONObject(req.get("purchaseData"));
            if (!orderId.equals(purchase.optString("developerPayload")) || !order.productId.equals(purchase.optString("productId"))) {
                return reply(0, "purchase does not match order " + orderId, null);
            }
            order.delivered = true;
            return reply(1, "goods delivered to " + order.account, null);
        });
        // The web session entry the SDK's pages open: a valid token goes on to the forward page.
        route("login/dirLogin", req -> md5(req.get("loginName") + req.get("timeStamp") + SDKConfig.PASSPORTKEY).equals(req.get("token"))
                ? "<html><body><a href=\"" + req.get("forward") + "\">" + req.get("loginName") + "</a></body></html>"
                : "<html><body>sign error</body></html>");
    }

    private Account newAccount(String name, String password, int userType) {
        Account a = new Account(String.valueOf(++lastId), name, password, userType);
        accounts.put(name, a);
        return a;
    }

    private static JSONObject user(Account a) throws Exception {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject().put("ID", a.id).put("LOGIN_ACCOUNT", a.name).put("EMAIL", "")
                .put("IS_BINDING", a.bound ? 1 : 0).put("BINDING_USER", a.bound ? a.name : "").put("USER_TYPE", a.userType)
                .put("TIMESTAMP", time).put("GAME_TOKEN", md5(a.id + time + SDKConfig.SECRETKEY));
    }

    private static boolean signed(Request req, String text) {
        return md5(text).equals(req.get("sign"));
    }

    private static String signError() throws Exception {
        return reply(0, "sign error", null);
    }

    public static String reply(int result, String msg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("result", result).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> params = new HashMap<String, String>();
        parseForm(uri.getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, "UTF-8"), params);
        }
        Request req = new Request(host, uri.getPath(), Collections.unmodifiableMap(params), body);
        int status = 404;
        String answer = "{\"result\":0,\"msg\":\"no such path\"}";
        synchronized (this) {
            requests.add(req);
            String match = null;
            for (String suffix : routes.keySet()) {
                if (req.path.endsWith("/" + suffix) && (match == null || suffix.length() > match.length())) {
                    match = suffix;
                }
            }
            if (match != null) {
                try {
                    answer = routes.get(match).answer(req);
                    status = 200;
                } catch (Exception e) {
                    status = 500;
                    answer = String.valueOf(e);
                }
            }
        }
        byte[] out = answer.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", answer.startsWith("<") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
