/*
 * Checked exception for network failures, built with or without a message that is passed on to
 * Exception.
 */
package com.teldatra.flowplus.exception;

/**
 *<p>{@code NetWorkException}
 *<p>Desscription : 网络异常
 **/
public class NetWorkException extends Exception {
    private static final long serialVersionUID = 7070245881071125799L;

    public NetWorkException() {
        super();
    }

    public NetWorkException(String msg) {
        super(msg);
    }
}
