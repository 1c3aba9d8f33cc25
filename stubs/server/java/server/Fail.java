package server;

/** An answer with a non-200 envelope code (401 signed out, 201 refused with a message, 404 unknown route). */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;

    Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
