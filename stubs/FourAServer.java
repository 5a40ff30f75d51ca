/*
 * Stand-in for the 4A sign-in server that Login4AService talks to (not the real 4A system).
 * Run: java stubs/FourAServer.java <port> user:password [user:password ...]
 *   or java stubs/FourAServer.java <port> @users.txt   (one user:password a line)
 * Listens on 127.0.0.1:<port>. Each connection carries one line "1 <user> <BASE64(UTF-8 password)>";
 * the answer, one GBK line, is "1" for a known user with that password, else "0 <reason>".
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FourAServer {

    private static final Map<String, String> users = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        List<String> entries = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("@"))
                entries.addAll(Files.readAllLines(Paths.get(args[i].substring(1)), StandardCharsets.UTF_8));
            else
                entries.add(args[i]);
        }
        for (String entry : entries) {
            int colon = entry.indexOf(':');
            if (colon > 0)
                users.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
        }
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("4A stand-in listening on 127.0.0.1:" + port);
            System.out.flush();
            while (true) {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    String answer = answer(line);
                    System.out.println("LOGIN " + (line == null ? "" : line.split(" ")[Math.min(1, line.split(" ").length - 1)]) + " -> " + answer);
                    System.out.flush();
                    OutputStream out = socket.getOutputStream();
                    out.write((answer + "\n").getBytes(Charset.forName("GBK")));
                    out.flush();
                } catch (Exception e) {
                    System.out.println("ERROR " + e);
                }
            }
        }
    }

    private static String answer(String line) {
        String[] parts = line == null ? new String[0] : line.trim().split(" ");
        if (parts.length != 3 || !"1".equals(parts[0]))
            return "0 请求格式错误";
        String password;
        try {
            password = new String(Base64.getDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "0 密码编码错误";
        }
        if (!users.containsKey(parts[1]))
            return "0 用户不存在";
        return users.get(parts[1]).equals(password) ? "1" : "0 密码错误";
    }
}
