package com.teltevik.datamanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the ESB stand-in (stubs/EsbServer.java) on a free loopback port and keeps its output.
 */
public class EsbStandIn implements AutoCloseable {

    public final int port;
    private final Process process;
    private final List<String> lines = new ArrayList<>();

    public EsbStandIn(String... tickets) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/EsbServer.java", String.valueOf(port)));
        command.addAll(Arrays.asList(tickets));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = reader.readLine();
        if (first == null || !first.contains("listening"))
            throw new IllegalStateException("ESB stand-in did not start: " + first);
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null;) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    public List<String> output() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
