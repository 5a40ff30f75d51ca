/*
 * Sends an XML string through a SocketIO connection and decodes the reply with the encoding that
 * SocketIO reports.
 */
package com.teltevik.datamanager.utility.socket;

/**
 * 通过SocketIO发送XML报文（8位长度前缀，UTF-8），返回对方应答的文本。
 */
public class ReturnMsgXmlClient {

    private final SocketIO socketIO;

    public ReturnMsgXmlClient(String ip, int port) {
        this.socketIO = new SocketIO(ip, port);
    }

    public String getResponseText(String xml) throws Exception {
        // Using getEncode in both directions keeps the request and the response in one charset.
        byte[] response = socketIO.getResponseBytes(xml.getBytes(socketIO.getEncode()));
        return new String(response, socketIO.getEncode());
    }
}
