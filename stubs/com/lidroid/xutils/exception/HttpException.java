// Stand-in for xUtils 2's HttpException (not served by any registry): a failed request, with its reason as the message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
