/*
 * Mutable holder with no checks: setters store each header int, the body bytes and the decoded
 * strings as given, and getters hand back exactly what was stored.
 */
package com.cyrelor.hub.interceptor;

/**
 * One recorded MPINet request: the three header ints, the body bytes and what the recorder
 * decoded from them.
 */
public class MPINetMsg {

    private int m_msgSize;
    private int m_msgNo;
    private int m_funcID;
    /**
     * Held by reference, so setByteArray and getByteArray share the caller's array and later
     * changes to it show through.
     */
    private byte[] m_byteArray;
    /**
     * These three strings stay null until their setters run; nothing here derives them from the
     * bytes.
     */
    private String m_ixnType;
    private String m_userId;
    private String m_srcMemIdCode;

    public int getMsgSize() {
        return m_msgSize;
    }

    public void setMsgSize(int msgSize) {
        m_msgSize = msgSize;
    }

    public int getMsgNo() {
        return m_msgNo;
    }

    public void setMsgNo(int msgNo) {
        m_msgNo = msgNo;
    }

    /** The third header int (the version). */
    public int getFuncID() {
        return m_funcID;
    }

    public void setFuncID(int funcID) {
        m_funcID = funcID;
    }

    public byte[] getByteArray() {
        return m_byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        m_byteArray = byteArray;
    }

    public String getIxnType() {
        return m_ixnType;
    }

    public void setIxnType(String ixnType) {
        m_ixnType = ixnType;
    }

    public String getUserId() {
        return m_userId;
    }

    public void setUserId(String userId) {
        m_userId = userId;
    }

    public String getSrcMemIdCode() {
        return m_srcMemIdCode;
    }

    public void setSrcMemIdCode(String srcMemIdCode) {
        m_srcMemIdCode = srcMemIdCode;
    }
}
