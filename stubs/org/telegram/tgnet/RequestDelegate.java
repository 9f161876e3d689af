/*
 * Stand-in for the messenger framework's request callback: the answer to a request sent through
 * ConnectionsManager, either a response or an error.
 */
package org.telegram.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
