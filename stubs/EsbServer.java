/*
 * Stand-in for the outside work-order system's ESB server (not the real system).
 * Run: java stubs/EsbServer.java <port> [known ticket ...]
 * Listens on 127.0.0.1:<port>. Each connection carries one request: 8 ASCII digits giving the byte
 * length, then that many bytes of UTF-8 XML. The fields are read by name (every data element with a
 * field child). The answer is computed from the request, written in one piece with the same 8-digit
 * prefix, and the connection is closed.
 *   1002 (add files): records FJNAME/FJURL against TICKETID (printed as "RECORD ...") and answers S
 *        when TICKETID is a known ticket, NAME is present and FJNAME and FJURL hold the same number
 *        of '|' items.
 *   1001 (search): answers S only for a ticket given on the command line.
 * Anything else answers F with the reason.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EsbServer {

    private static final Set<String> tickets = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        for (int i = 1; i < args.length; i++) {
            tickets.add(args[i]);
        }
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("ESB stand-in listening on 127.0.0.1:" + port);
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
        byte[] prefix = new byte[8];
        in.readFully(prefix);
        byte[] body = new byte[Integer.parseInt(new String(prefix, StandardCharsets.US_ASCII).trim())];
        in.readFully(body);
        Map<String, String> fields = fields(body);
        String reason = answer(fields);
        String status = reason == null ? "S" : "F";
        System.out.println("REQUEST " + fields.get("MESSAGE_CODE") + " TICKETID=" + fields.get("TICKETID") + " -> " + status
                + (reason == null ? "" : " " + reason));
        System.out.flush();
        byte[] reply = reply(fields, status, reason == null ? "交易成功" : reason).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[8 + reply.length];
        System.arraycopy(String.format("%08d", reply.length).getBytes(StandardCharsets.US_ASCII), 0, out, 0, 8);
        System.arraycopy(reply, 0, out, 8, reply.length);
        OutputStream os = socket.getOutputStream();
        os.write(out);
        os.flush();
    }

    /** Returns null for success, else the reason for F. */
    private static String answer(Map<String, String> f) {
        String code = f.get("MESSAGE_CODE");
        String ticket = f.get("TICKETID");
        if ("1002".equals(code)) {
            if (empty(ticket)) return "缺少TICKETID";
            if (!tickets.contains(ticket)) return "工单不存在:" + ticket;
            if (empty(f.get("NAME"))) return "缺少NAME";
            String names = f.getOrDefault("FJNAME", "");
            String urls = f.getOrDefault("FJURL", "");
            if (empty(names) || names.split("\\|", -1).length != urls.split("\\|", -1).length)
                return "FJNAME与FJURL的文件数不一致";
            System.out.println("RECORD " + ticket + " FJNAME=" + names + " FJURL=" + urls + " NAME=" + f.get("NAME"));
            return null;
        }
        if ("1001".equals(code)) {
            if (empty(ticket)) return "缺少TICKETID";
            return tickets.contains(ticket) ? null : "工单不存在:" + ticket;
        }
        return "不支持的MESSAGE_CODE:" + code;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> fields(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList data = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("data");
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < data.getLength(); i++) {
            Element element = (Element) data.item(i);
            NodeList field = element.getElementsByTagName("field");
            if (field.getLength() > 0 && field.item(0).getParentNode() == element) {
                fields.put(element.getAttribute("name"), field.item(0).getTextContent());
            }
        }
        return fields;
    }

    private static String reply(Map<String, String> request, String status, String message) {
        Map<String, String> head = new LinkedHashMap<>();
        head.put("RET_STATUS", status);
        head.put("MESSAGE_TYPE", request.get("MESSAGE_TYPE"));
        head.put("MESSAGE_CODE", request.get("MESSAGE_CODE"));
        head.put("TRAN_DATE", request.get("TRAN_DATE"));
        head.put("TRAN_TIMESTAMP", request.get("TRAN_TIMESTAMP"));
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><service><sys-header><data name=\"SYS_HEAD\"><struct>");
        head.forEach((k, v) -> xml.append(field(k, v)));
        xml.append("<data name=\"RET\"><array><struct>").append(field("RET_MSG", message))
                .append(field("RET_CODE", "S".equals(status) ? "000000" : "999999")).append("</struct></array></data>");
        xml.append(field("SERVICE_CODE", request.get("SERVICE_CODE")));
        return xml.append("</struct></data></sys-header><body></body></service>").toString();
    }

    private static String field(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<data name=\"" + name + "\"><field type=\"string\" length=\"" + text.getBytes(StandardCharsets.UTF_8).length + "\">"
                + text + "</field></data>";
    }
}
