/*
 * Checked exception signalling that the user is not logged in, with an optional message.
 */
package com.teldatra.flowplus.exception;

/**
 *<p>{@code NotLoginException}
 *<p>Desscription : 未登陆异常
 **/
public class NotLoginException extends Exception{
	public NotLoginException(){
		super();
	}
	
	public NotLoginException(String msg){
		super(msg);
	}
	
	
	private static final long serialVersionUID = -6014265352737958754L;

}
