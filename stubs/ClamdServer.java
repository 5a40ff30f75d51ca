/*
 * Stand-in for a ClamAV clamd antivirus server (not ClamAV itself).
 * Run: java stubs/ClamdServer.java [port]   (default 3310, on 127.0.0.1)
 * Answers the INSTREAM command ("zINSTREAM\0" or "nINSTREAM\n"): reads the 4-byte big-endian chunk
 * lengths and chunks until a zero length, then answers "stream: OK", or
 * "stream: Eicar-Test-Signature FOUND" when the streamed data holds the EICAR test string.
 * PING answers PONG. One command per connection.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClamdServer {

    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3310;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("clamd stand-in listening on 127.0.0.1:" + port);
            System.out.flush();
            while (true) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (Exception e) {
                    System.out.println("ERROR " + e);
                }
            }
        }
    }

    private static void handle(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int first = in.read();
        char end = first == 'z' ? '\0' : '\n';
        StringBuilder command = new StringBuilder();
        for (int c = in.read(); c != -1 && c != end; c = in.read()) {
            command.append((char) c);
        }
        String answer;
        if ("INSTREAM".equals(command.toString())) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int length = in.readInt(); length > 0; length = in.readInt()) {
                byte[] chunk = new byte[length];
                in.readFully(chunk);
                data.write(chunk);
            }
            boolean found = new String(data.toByteArray(), StandardCharsets.ISO_8859_1).contains(EICAR);
            answer = found ? "stream: Eicar-Test-Signature FOUND" : "stream: OK";
        } else if ("PING".equals(command.toString())) {
            answer = "PONG";
        } else {
            answer = "UNKNOWN COMMAND";
        }
        System.out.println(command + " -> " + answer);
        System.out.flush();
        OutputStream out = socket.getOutputStream();
        out.write((answer + end).getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
