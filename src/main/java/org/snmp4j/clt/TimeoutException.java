package org.snmp4j.clt;

/**
 * The <code>TimeoutException</code> is thrown by {@link UsmOperations} when
 * the agent does not answer a request.
 */
public class TimeoutException extends Exception {

    private static final long serialVersionUID = 1L;

    public TimeoutException(String message) {
        super(message);
    }
}
