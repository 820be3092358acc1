package org.snmp4j.clt;

import org.snmp4j.PDU;

/**
 * The <code>UsmException</code> reports a failed USM user table operation of
 * {@link UsmOperations}: a message, one of the <code>USM_*</code> codes of
 * UsmOperations and, where the agent gave them, its error status or the
 * report PDU it sent.
 */
public class UsmException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final int errorStatus;
    private final PDU report;

    public UsmException(String message, int code) {
        this(message, code, 0, null);
    }

    public UsmException(String message, int code, int errorStatus) {
        this(message, code, errorStatus, null);
    }

    public UsmException(String message, int code, PDU report) {
        this(message, code, 0, report);
    }

    private UsmException(String message, int code, int errorStatus, PDU report) {
        super(message);
        this.code = code;
        this.errorStatus = errorStatus;
        this.report = report;
    }

    /**
     * Returns the <code>USM_*</code> code of {@link UsmOperations}.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the agent's error status, or 0 when none was given.
     */
    public int getErrorStatus() {
        return errorStatus;
    }

    /**
     * Returns the report PDU the agent sent, or <code>null</code>.
     */
    public PDU getReport() {
        return report;
    }
}
