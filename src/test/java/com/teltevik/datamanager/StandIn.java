/*
 * Runs a Java source file as a child process using the current JVM's own java launcher, and keeps
 * the child's merged stdout and stderr. The constructor returns only once the child's first line
 * contains "listening". After that, a daemon thread appends every later line to a list that output
 * copies under the same lock.
 */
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
 * Starts one of the stubs/*.java stand-ins as a separate process and keeps its output.
 */
public class StandIn implements AutoCloseable {

    private final Process process;
    private final List<String> lines = new ArrayList<>();

    public StandIn(String source, String... args) throws Exception {
        // A .java path is run directly in the launcher's source-file mode, with args passed after
        // it.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), source));
        command.addAll(Arrays.asList(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the child prints a line. Null means the child ended before printing
        // anything.
        String first = reader.readLine();
        if (first == null || !first.contains("listening"))
            throw new IllegalStateException(source + " did not start: " + first);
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
        // As a daemon, the pump thread does not keep the JVM alive after the tests end.
        pump.setDaemon(true);
        pump.start();
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose an unused port, which is released when the socket closes
        // on return.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public List<String> output() {
        synchronized (lines) {
            // Returns a copy, so callers can iterate without the lock while the pump keeps adding
            // lines.
            return new ArrayList<>(lines);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
