/*
 * Sends each uploaded file to a clamd server with the INSTREAM protocol, opening one TCP
 * connection per file, and sorts the files by the reply. scan parses the host:port location, calls
 * scanFile for each file in list order and builds a report line per file. A reply ending in FOUND
 * adds the file to the caller's infected list, and one ending in OK passes. Any other reply aborts
 * the whole scan with an exception.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 病毒扫描：按ClamAV clamd的INSTREAM协议把每个文件发给扫描服务器（host:port）。
 */
@Service
public class VirusKillService {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Largest chunk per INSTREAM frame; each frame is a 4-byte big-endian length from writeInt
     * followed by that many bytes, and a zero length ends the stream.
     */
    private static final int CHUNK_SIZE = 8192;

    /**
     * 发现病毒的文件加入infected，返回每个文件的扫描结果（每行“文件名: 结果”）。
     */
    public String scan(String serviceLocation, List<UploadFileEntity> files, List<UploadFileEntity> infected) throws Exception {
        if (serviceLocation == null || !serviceLocation.contains(":"))
            throw new Exception("病毒扫描服务地址应为host:port：" + serviceLocation);
        String host = serviceLocation.substring(0, serviceLocation.lastIndexOf(':'));
        int port = Integer.parseInt(serviceLocation.substring(serviceLocation.lastIndexOf(':') + 1).trim());
        StringBuilder result = new StringBuilder();
        for (UploadFileEntity file : files) {
            String answer = scanFile(host, port, file.getRealStorePath());
            logger.debug("扫描{}：{}", file.getRealStorePath(), answer);
            // Files added to infected before a later failure stay in the caller's list, because
            // the exception leaves the list as it is.
            if (answer.endsWith("FOUND")) {
                infected.add(file);
            } else if (!answer.endsWith("OK")) {
                throw new Exception("病毒扫描失败：" + answer);
            }
            result.append(file.getFileName()).append(": ").append(answer).append("\n");
        }
        return result.toString();
    }

    private String scanFile(String host, int port, String path) throws Exception {
        try (Socket socket = new Socket(); InputStream in = new FileInputStream(path)) {
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(60000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The z prefix selects null-terminated commands, so clamd ends its reply with a zero
            // byte, and the read loop below stops on that byte or at end of stream.
            out.write("zINSTREAM\0".getBytes(StandardCharsets.US_ASCII));
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.writeInt(read);
                out.write(buffer, 0, read);
            }
            out.writeInt(0);
            out.flush();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream reply = socket.getInputStream();
            int b;
            while ((b = reply.read()) != -1 && b != 0) {
                answer.write(b);
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8).trim();
        }
    }
}
