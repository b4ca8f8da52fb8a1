// Stand-in for the failure type of the android JSON-RPC client library (org.alexd.jsonrpc), which
// no served package holds.
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {
    private static final long serialVersionUID = 1L;

    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
