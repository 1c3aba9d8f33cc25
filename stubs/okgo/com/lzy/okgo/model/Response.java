// Stand-in for OkGo 3.x (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls.
package com.lzy.okgo.model;

/** The outcome of one request: the converted body on success, or the status/exception on error. */
public class Response<T> {
    private final T body;
    private final int code;
    private final String message;
    private final Throwable exception;

    public Response(T body, int code, String message, Throwable exception) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** The HTTP status, or -1 when no response arrived. */
    public int code() {
        return code;
    }

    /** The HTTP reason phrase, or the exception's message when no response arrived. */
    public String message() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }
}
