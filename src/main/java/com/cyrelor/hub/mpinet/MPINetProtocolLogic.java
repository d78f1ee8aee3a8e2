package com.cyrelor.hub.mpinet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Serves one MPINet connection: reads the protocol name, then answers it. The control table
 * carries the connection's request_id, requester_name and user_role.
 */
public interface MPINetProtocolLogic {

    void init();

    void shutdown();

    /** Reads the protocol name (PING, PINGDB, BINARY, SENDDDL) from the start of the stream. */
    String parseProtocol(Hashtable<String, Object> control, DataInputStream input, DataOutputStream output)
        throws IOException;

    /** Answers a named protocol; false if nothing was written. */
    boolean handleProtocol(Hashtable<String, Object> control, DataInputStream input, DataOutputStream output,
        String protocol) throws IOException;

    /** Reads one binary request frame, runs it on the engine and writes the reply. */
    boolean handleBinary(Hashtable<String, Object> control, DataInputStream input, DataOutputStream output)
        throws IOException;
}
