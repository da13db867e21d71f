/*
 * Stand-in for the SDK's account server, a sign-in service that is not rebuilt here. It keeps accounts, session
 * tokens and verification codes in memory and answers the login module's form POSTs with
 * {"code":0,"msg":"","data":{...}}; a code other than 0 is an error. Text messages and dynamic codes are printed.
 * Start alone: java stubs/server/AccountServer.java [port] [account names that need a dynamic code...]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccountServer {

    static class Account {
        String name, password, phone, openId;
        int userId, age;
        boolean verified;
    }

    private final int port;
    private final Set<String> dynamicCodeNames;
    private final Map<String, Account> accounts = new HashMap<>();
    // token -> account name
    private final Map<String, String> tokens = new HashMap<>();
    // phone or token -> the code last sent to it
    public final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public AccountServer(int port, String... dynamicCodeNames) {
        this.port = port;
        this.dynamicCodeNames = new HashSet<>(Arrays.asList(dynamicCodeNames));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new AccountServer(port, args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0]).start();
        System.out.println("account server on http://127.0.0.1:" + port + "/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), form, exchange.getRequestHeaders().getFirst("Host"));
        } catch (RuntimeException e) {
            answer = error(1000, "bad request: " + e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> form, String host) {
        String phone = form.getOrDefault("phone", "");
        Account account;
        switch (path) {
            case "register":
                if (accounts.containsKey(form.get("user_name"))) {
                    return error(1002, "账号已存在");
                }
                return login(create(form.get("user_name"), form.get("password"), phone), 1, false);
            case "login":
            case "quick_login":
                account = accounts.get(form.get("password"));
                String token = form.get("user_name");
                // 快速登录也可用token和它所属的账号，已通过动态码验证的token才有效
                if (path.equals("quick_login") && account != null && account.name.equals(tokens.get(token)) && !codes.containsKey(token)) {
                    return login(account, 0, false);
                }
                account = accounts.get(form.get("user_name"));
                if (account == null || !account.password.equals(form.get("password"))) {
                    return error(1001, "账号或密码错误");
                }
                return login(account, 0, true);
            case "guest":
                String name;
                do {
                    name = "guest" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                return ok("guestName", name, "guestPwd", newPassword());
            case "send_vercode":
                if (!phone.matches("1\\d{10}")) {
                    return error(1003, "手机号错误");
                }
                sendCode(phone, phone);
                return ok();
            case "phone_login":
                if (!codeMatches(phone, form.get("vercode"))) {
                    return error(1004, "验证码错误");
                }
                codes.remove(phone);
                account = boundTo(phone);
                boolean created = account == null;
                if (created) {
                    account = create("p" + phone, newPassword(), phone);
                }
                return login(account, created ? 1 : 0, false);
            case "send_retrieve_vercode":
                account = boundTo(phone);
                if (account == null) {
                    return error(1005, "该手机号未绑定账号");
                }
                sendCode(phone, phone);
                return ok("userName", account.name);
            case "check_vercode":
                return codeMatches(phone, form.get("vercode")) ? ok() : error(1004, "验证码错误");
            case "reset_password":
                account = boundTo(phone);
                if (account == null || !codeMatches(phone, form.get("vercode"))) {
                    return error(1004, "验证码错误");
                }
                codes.remove(phone);
                account.password = form.get("password");
                return ok("userName", account.name);
            case "online_service":
                return ok("serviceUrl", "http://" + host + "/service");
            case "verify_dynamic_code":
                if (!codeMatches(form.get("token"), form.get("code"))) {
                    return error(1006, "动态码错误");
                }
                codes.remove(form.get("token"));
                return ok();
            case "certify":
                account = accounts.get(tokens.get(form.get("token")));
                String idCard = form.get("id_card");
                if (account == null || form.get("real_name").isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
                    return error(1007, "实名信息错误");
                }
                LocalDate birthday = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                account.age = Period.between(birthday, LocalDate.now()).getYears();
                account.verified = true;
                return ok("age", account.age);
            default:
                return error(404, "no such call: " + path);
        }
    }

    private Account create(String name, String password, String phone) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.phone = phone;
        account.userId = 10001 + accounts.size();
        account.openId = new BigInteger(64, random).toString(16);
        accounts.put(name, account);
        return account;
    }

    private Account boundTo(String phone) {
        for (Account account : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private String login(Account account, int registerFlag, boolean byPassword) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, account.name);
        boolean dynamic = byPassword && dynamicCodeNames.contains(account.name);
        if (dynamic) {
            sendCode(account.name, token);
        }
        return ok("token", token, "userName", account.name, "password", account.password,
                "userId", String.valueOf(account.userId), "openId", account.openId,
                "age", account.age, "underage", account.verified && account.age < 18 ? 1 : 0,
                "isVerified", account.verified ? 1 : 0, "bindPhone", account.phone.isEmpty() ? 0 : 1,
                "registerFlag", registerFlag, "verifyType", dynamic ? "1" : "0");
    }

    private void sendCode(String to, String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("[message to " + to + "] your code is " + code);
    }

    private boolean codeMatches(String key, String code) {
        return code != null && code.equals(codes.get(key));
    }

    private String newPassword() {
        return String.valueOf(10000000 + random.nextInt(90000000));
    }

    private static String ok(Object... data) {
        StringBuilder json = new StringBuilder("{\"code\":0,\"msg\":\"\",\"data\":{");
        for (int i = 0; i < data.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(data[i])).append(':')
                    .append(data[i + 1] instanceof String ? quote(data[i + 1]) : data[i + 1]);
        }
        return json.append("}}").toString();
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"msg\":" + quote(message) + "}";
    }

    private static String quote(Object value) {
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
