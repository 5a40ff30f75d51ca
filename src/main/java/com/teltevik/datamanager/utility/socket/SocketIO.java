/*
 * Performs one request/response exchange per call over a fresh TCP socket, framing each message
 * with a fixed-width decimal length header. getResponseBytes connects, writes the header and body,
 * reads the reply and closes the socket afterwards. connToServer, writeBytes, readBytes and
 * closeConn share the socket field and must run in that order. With lengthOfSelf set to 0 no
 * header is written, and the reply is read until the server closes the stream.
 */
package com.teltevik.datamanager.utility.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SocketIO {
    private String serverIp;
    private int serverPort;
    /**
     * soTimeout, 60000 by default, is applied in connToServer as the socket read timeout in
     * milliseconds.
     */
    private int outTime = 30000;
    private Socket socket;
    /**
     * Radix used to parse the length text; lengthOfSelf is the header width in characters, so by
     * default 8 decimal digits are sent and expected.
     */
    private int lengthCode = 10; // 10进制
    private int lengthOfSelf = 8;
    /**
     * Charset used to decode the received length header; the outgoing header is encoded by
     * getBytes() with the platform default.
     */
    private String encode = "UTF-8";
    private int type = 0;
    private int soTimeout = 60000;

    public SocketIO() {
    }

    /**
     * @param url  10.1.1.1:1111
     * @throws Exception
     */
    public SocketIO(String url) throws Exception {
        try {
            // Expects host:port. A missing port throws ArrayIndexOutOfBoundsException and a
            // non-numeric one throws NumberFormatException, and both are rethrown unchanged.
            String[] ipInfos = url.split(":");
            this.serverIp = ipInfos[0];
            this.serverPort = Integer.valueOf(ipInfos[1]);
        } catch (Exception e) {
            throw e;
        }
    }

    public SocketIO(String serverIp, int setverPort) {
        this.serverIp = serverIp;
        this.serverPort = setverPort;
    }

    public SocketIO(String serverIp, int setverPort, int outTime) {
        this.serverIp = serverIp;
        this.serverPort = setverPort;
        this.outTime = outTime;
    }

    public SocketIO(String serverIp, int setverPort, int outTime, int soTimeout) {
        this.serverIp = serverIp;
        this.serverPort = setverPort;
        this.outTime = outTime;
        this.soTimeout = soTimeout;
    }

    public byte[] getResponseBytes(byte[] requestBytes) throws Exception {
        // Connection failures are printed and rethrown before anything is written, so the finally
        // block that closes the socket is not reached on that path.
        try {
            connToServer();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            writeBytes(requestBytes);
            return readBytes();
        } finally {
            closeConn();
        }
    }

    /**
     * 建立连接
     */
    private void connToServer() throws UnknownHostException, IOException {
        // A socket left from an earlier exchange is closed before a new one is opened; errors from
        // that close are ignored.
        if (null != socket && socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        socket = new Socket(serverIp, serverPort);
        // Each read blocks at most soTimeout milliseconds before a SocketTimeoutException is
        // thrown.
        socket.setSoTimeout(soTimeout);
    }

    /**
     * 关闭连接
     */
    private void closeConn() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * 发送字节
     * <p/>
     * 将要发送的字节流发送出去，该方法不需要返回值 如果出现任何异常，该方法抛出异常
     *
     * @param bytes 进行发送的字节流
     * @throws Exception
     */
    private void writeBytes(byte[] bytes) throws Exception {
        // Rejects a null or empty body before touching the socket.
        if (null == bytes || bytes.length == 0) {
            throw new Exception("\n##### 不能向发服务器发送空消息! ");
        }
        byte[] lengthHeader = null;
        if (lengthOfSelf > 0) {
            String length = String.valueOf(bytes.length);
            System.out.println("发送报文长度：" + length);
            // The length text is parsed with radix lengthCode and zero-padded to lengthOfSelf
            // digits: a 345-byte body gets the header "00000345".
            Integer len = Integer.parseInt(length.toString(), lengthCode);
            String formatLenthStr = "%0" + lengthOfSelf + "d";
            length = String.format(formatLenthStr, len);
            lengthHeader = length.getBytes();
        }
        try {
            OutputStream out = socket.getOutputStream();

            if (lengthHeader != null && lengthHeader.length > 0) {
                out.write(lengthHeader);
            }
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 接收返回的字节数组
     * <p/>
     * 通过该方法接收服务器端返回的字节数组 在将收到的字节数组作为方法的返回值返回
     *
     * @return 服务器端返回的字节数组
     * @throws Exception
     */
    private byte[] readBytes() throws Exception {
        int lengthInfo = 0;
        byte[] lengthHeader = new byte[lengthOfSelf];
        byte[] body = null;

        InputStream is = socket.getInputStream();
        if (lengthOfSelf > 0) {
            try {
                // readFully blocks until all lengthOfSelf header bytes arrive and throws
                // EOFException if the stream ends first.
                new DataInputStream(is).readFully(lengthHeader);
                String lengthHeaderStr = new String(lengthHeader, encode);
                lengthInfo = Integer.parseInt(lengthHeaderStr, lengthCode);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        if (lengthOfSelf > 0) {
            // A header of zero or a negative number is reported as an empty reply.
            if (lengthInfo <= 0) {
                throw new Exception("\n##### 服务器返回消息为空 ! ");
            }
            int readNow = 0;
            int readLen = 0;
            byte[] partbody = new byte[1024];
            // reads exactly lengthInfo bytes; the server may keep the connection open
            while (readNow < lengthInfo && (readLen = is.read(partbody, 0, Math.min(partbody.length, lengthInfo - readNow))) != -1) {
                byte[] realData = new byte[readLen];
                System.arraycopy(partbody, 0, realData, 0, readLen);
                // Each chunk is copied to an exact-size array and passed with body to
                // SysFunction.memadd, whose result becomes the new body. If the stream ends early
                // the loop stops with fewer than lengthInfo bytes read, and body stays null if no
                // byte arrived.
                body = SysFunction.memadd(body, realData);
                readNow = readNow + readLen;
            }
        } else {
            int pos = 0;
            int readNow = 0;
            body = new byte[1024];
            byte[] cache = new byte[1024];
            // Reads until end of stream. Each read returns at most 1024 bytes and pos never
            // exceeds body.length, so growing body once by cache.length always makes room.
            while ((readNow = is.read(cache)) != -1) {
                if (readNow == 0)
                    continue;
                if (pos + readNow > body.length) // 空间不足，扩容
                {
                    body = getAddBytes(body, cache.length);
                }
                System.arraycopy(cache, 0, body, pos, readNow);
                pos = pos + readNow;
            }
            // Trims the buffer to the pos bytes actually received.
            body = Arrays.copyOf(body, pos);
        }
        return body;
    }

    /**
     * Returns a copy enlarged by addNum bytes with the old contents at the front. A null input
     * counts as length 0, and an addNum of 0 or less returns the input itself.
     */
    private byte[] getAddBytes(byte[] bytes, int addNum) {
        byte[] newBytes = null;

        int oldLength = 0;
        if (bytes == null) {
            oldLength = 0;
        } else {
            oldLength = bytes.length;
        }
        if (addNum > 0) {
            newBytes = new byte[oldLength + addNum];
            if (bytes != null && oldLength > 0) {
                System.arraycopy(bytes, 0, newBytes, 0, oldLength);
            }
        } else {
            newBytes = bytes;
        }
        return newBytes;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getOutTime() {
        return outTime;
    }

    public void setOutTime(int outTime) {
        this.outTime = outTime;
    }

    public int getLengthCode() {
        return lengthCode;
    }

    public void setLengthCode(int lengthCode) {
        this.lengthCode = lengthCode;
    }

    public int getLengthOfSelf() {
        return lengthOfSelf;
    }

    public void setLengthOfSelf(int lengthOfSelf) {
        this.lengthOfSelf = lengthOfSelf;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * Manual check: builds a client from the socketio.url system property, runs getResponseBytes
     * and prints the reply decoded with encode; any exception is printed.
     */
    public static void main(String[] args) {
        try {
            // The address comes from the system property socketio.url.
            SocketIO ss = new SocketIO(System.getProperty("socketio.url", "203.0.113.10:7173"));
            byte[] body = ss.getResponseBytes(("").getBytes());
            String result = new String(body, ss.getEncode());
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
