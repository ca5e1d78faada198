package org.melnenor.security.agreement;

/**
 * This class contains the public constants that denote the
 * session actions. In short this denotes the stage of the session.
 *
 * @see ClientSide
 * @see ServerSide
 */
public class SessionConstants {

  /** Denotes Hello operation.*/
  public static final int HELLO 		 			= 1;
  /**Denotes Public Exchange operation */
  public static final int PUBLIC_KEY_EXCHANGE 		= 2;
  /** Denotes Secret Exchange operation */
  public static final int SECRET_EXCHANGE  			= 3;

}
