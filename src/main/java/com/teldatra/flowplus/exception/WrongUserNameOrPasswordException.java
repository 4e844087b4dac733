/*
 * Checked exception for a wrong user name or password; the optional message becomes the
 * Exception's message.
 */
package com.teldatra.flowplus.exception;

/**
 *<p>{@code WrongUserNameOrPasswordException}
 *<p>Desscription : 密码或用户名错误
 **/
public class WrongUserNameOrPasswordException extends Exception {
    public WrongUserNameOrPasswordException() {
        super();
    }

    public WrongUserNameOrPasswordException(String msg) {
        super(msg);
    }

    private static final long serialVersionUID = -7061695065921465260L;
}
