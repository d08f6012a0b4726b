// Stand-in for the portal's login server (the organisation's own web backend, which can't be had here).
// Serves POST /subscriber/login.php over HTTPS with the form fields spid and password that Login sends: answers
// "success" when that pair is listed in stubs/accounts, else a refusal. Its self-signed certificate for
// www.org-portal.example is made by keytool at start into stubs/login-stub.p12 (password changeit); the app's JVM
// trusts it through javax.net.ssl.trustStore, and stubs/hosts points that name at this machine.
// Run from the project's root: java stubs/LoginServer.java [port, 443 by default as Login_URL names none]
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LoginServer {
    static final char[] STORE_PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Map<String, String> accounts = new HashMap<>();
        for (String line : Files.readAllLines(Path.of("stubs/accounts"))) {
            String[] account = line.trim().split("\\s+", 2);
            if (account.length == 2) accounts.put(account[0], account[1]);
        }

        File store = new File("stubs/login-stub.p12");
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "stub", "-keyalg", "RSA",
                "-validity", "30", "-dname", "CN=www.org-portal.example", "-ext", "SAN=dns:www.org-portal.example")
                .inheritIO().start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/subscriber/login.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) form.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
            }
            String spid = form.get("spid");
            boolean known = "POST".equals(exchange.getRequestMethod()) && spid != null
                    && form.get("password") != null && form.get("password").equals(accounts.get(spid));
            String answer = known ? "success" : "Invalid ID or password";
            System.out.println("login " + spid + ": " + answer);
            byte[] body = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("login stand-in listening on port " + port);
    }
}
