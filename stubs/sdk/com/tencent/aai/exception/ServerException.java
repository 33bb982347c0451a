// Stand-in for the speech SDK's server-side error: a plain Exception with a message. The stand-in
// has no server, so it never raises one.
package com.tencent.aai.exception;

public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }
}
