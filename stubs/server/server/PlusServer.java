package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account and config server the app talks to, on this machine. It keeps
 * accounts, login codes (printed, in place of the SMS or e-mail), tokens, invitations, Plus expiry,
 * the online config entries of its data file and the statistics uploads it receives.
 * Every request is a form POST; a good answer is JSON, a refused one {"error": key} with 400.
 */
public class PlusServer {
    public static final int PORT = 8086;
    static final int PLUS_DAYS = 30;

    public static class Account {
        public String mobile;
        public String email;
        public String password;
        public String plus_expire_at = "";
        public String invite_code;
        public boolean invited;
    }

    static class Data {
        List<Account> accounts = new ArrayList<>();
        List<Map<String, String>> config = new ArrayList<>();
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final List<String> stats = Collections.synchronizedList(new ArrayList<String>());
    final List<Map<String, String>> config;
    final Random random = new Random();
    final Gson gson = new Gson();
    HttpServer http;

    PlusServer(Data data) {
        for (Account a : data.accounts) {
            a.invite_code = newInviteCode();
            accounts.put(a.email != null ? a.email : a.mobile, a);
        }
        config = data.config;
    }

    public static PlusServer start(int port, File dataFile) throws IOException {
        Data data;
        try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        final PlusServer server = new PlusServer(data);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        System.out.println("PlusServer listening on 127.0.0.1:" + port);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File("stubs/server/config.json"));
    }

    private String newInviteCode() {
        return Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
    }

    /** The account of a phone or e-mail, made on first use. */
    public Account account(String id) {
        return accounts.computeIfAbsent(id, k -> {
            Account a = new Account();
            if (k.contains("@")) a.email = k; else a.mobile = k;
            a.invite_code = newInviteCode();
            return a;
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Object answer = null;
        String error = null;
        String tokenId = tokens.get(String.valueOf(form.get("access_token")));
        Account user = tokenId == null ? null : accounts.get(tokenId);
        switch (ex.getRequestURI().getPath()) {
            case "/token": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(form.get("phone"), code);
                System.out.println("code for " + form.get("phone") + ": " + code);
                answer = Map.of("expires_in", 300);
                break;
            }
            case "/login": {
                String id = form.get("phone");
                String password = form.get("password");
                Account known = accounts.get(id);
                boolean byCode = password != null && password.equals(codes.get(id));
                if (byCode || (known != null && password != null && password.equals(known.password))) {
                    if (byCode) codes.remove(id);
                    account(id);
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, id);
                    answer = Map.of("access_token", token);
                } else {
                    error = "oauth.invalid_grant";
                }
                break;
            }
            case "/user":
                if (user == null) error = "oauth.invalid_request"; else answer = user;
                break;
            case "/invite":
                error = invite(user, form.get("code"));
                answer = Map.of();
                break;
            case "/config": {
                List<String> keys = List.of(String.valueOf(form.get("keys")).split(","));
                List<Map<String, String>> entries = new ArrayList<>();
                for (Map<String, String> entry : config) {
                    if (keys.contains(entry.get("key"))) entries.add(entry);
                }
                answer = entries;
                break;
            }
            case "/stat":
                stats.add(body);
                answer = Map.of();
                break;
            default:
                error = "not_found";
        }
        byte[] out = gson.toJson(error == null ? answer : Map.of("error", error)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(error == null ? 200 : 400, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Grants Plus for a new account's invitation code; the error key otherwise. */
    private synchronized String invite(Account user, String code) {
        if (user == null) return "oauth.invalid_request";
        if (code == null || code.equalsIgnoreCase(user.invite_code)) return "plus_invite_self";
        Account owner = null;
        for (Account a : accounts.values()) {
            if (code.equalsIgnoreCase(a.invite_code)) owner = a;
        }
        if (owner == null) return "plus_invite_code_not_exists";
        if (user.invited) return "plus_invited";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long from = System.currentTimeMillis();
        try {
            from = Math.max(from, format.parse(user.plus_expire_at).getTime());
        } catch (Exception noPlusYet) {
            // an account without Plus starts from now
        }
        user.plus_expire_at = format.format(new Date(from + PLUS_DAYS * 24L * 3600 * 1000));
        user.invited = true;
        return null;
    }
}
