// Stand-in for xUtils 2's HttpException (not served by any registry): a failed request, with the HTTP status as its code (0 when no answer came).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(String message) {
        this(0, message);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
