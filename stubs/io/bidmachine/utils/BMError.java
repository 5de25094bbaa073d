/* Plain stand-in for the BidMachine ad SDK's error (an ad service, not served). */
package io.bidmachine.utils;

public class BMError {
    public static final int NOT_INITIALIZED = 1;
    public static final int BAD_REQUEST = 2;
    public static final int BAD_PAYLOAD = 3;

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
