// Stand-in for the speech SDK's client-side error: a plain Exception with a message.
package com.tencent.aai.exception;

public class ClientException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }
}
