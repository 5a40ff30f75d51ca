/*
 * Runs stubs/EsbServer.java through StandIn with a port as the first argument and the given
 * strings after it, and keeps that port so tests can point a client at it.
 */
package com.teltevik.datamanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ESB stand-in (stubs/EsbServer.java) on a free loopback port.
 */
public class EsbStandIn extends StandIn {

    public final int port;

    public EsbStandIn(String... tickets) throws Exception {
        // Without an explicit port, the one from freePort() is used.
        this(freePort(), tickets);
    }

    private EsbStandIn(int port, String... tickets) throws Exception {
        super("stubs/EsbServer.java", args(port, tickets));
        this.port = port;
    }

    private static String[] args(int port, String... tickets) {
        List<String> args = new ArrayList<>(Arrays.asList(tickets));
        args.add(0, String.valueOf(port));
        return args.toArray(new String[0]);
    }
}
