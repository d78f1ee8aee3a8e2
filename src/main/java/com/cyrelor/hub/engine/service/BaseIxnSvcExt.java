/*
 * Wraps the interaction service class IxnSvcExt so callers can reach its user, field and
 * return-code state through public accessors, and can move whole interactions to and from byte
 * arrays. Encoding builds a Msg, copies this object's client or server side into it with putCltIxn
 * or putSrvIxn, and writes it out through encodeMsg. Decoding reads a Msg from bytes with
 * decodeMsg and has it fill this object with getCltIxn or getSrvIxn. The decode methods can first
 * swap in empty audit, dictionary and member row lists, so the caller decides whether decoded rows
 * go into fresh lists. All instance state lives in inherited fields; this class declares only a
 * static constant.
 */
package com.cyrelor.hub.engine.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import madison.handler.IService;
import madison.mpi.AudRowList;
import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.IxnSvcExt;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;
import madison.mpi.Msg;
import madison.mpi.UsrHead;

/**
 * Extends class madison.mpi.IxnSvcExt to add missing features.
 */
public class BaseIxnSvcExt extends IxnSvcExt implements IService
{
    // =========================================================================
    //  COPYRIGHT
    // =========================================================================
    public static final String copyright =
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright IBM Corp. 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    // =========================================================================
    //  CONSTRUCTORS
    // =========================================================================
    public BaseIxnSvcExt(Context ctx)
    {
        // With no type given, the interaction starts as IxnType.UNKNOWN.
        super(ctx, IxnType.UNKNOWN);
    }

    public BaseIxnSvcExt(Context ctx, IxnType ixnType)
    {
        super(ctx, ixnType);
    }

    /**
     * The base implementation does no work, ignores authUsr and always reports false.
     */
    public boolean execute(UsrHead authUsr)
    {
        return false;
    }

    // =========================================================================
    //  METHODS TO OVERRIDE
    // =========================================================================
    public Context getContext()
    {
        return super.getContext();
    }

    // =========================================================================
    //  USER SPECIFICATION
    // =========================================================================
    public String getUsrLogin()
    {
        // These user accessors pass straight through to the superclass and add no checks of their
        // own.
        return super.getUsrLogin();
    }
    public void setUsrLogin(String usrLogin)
    {
        super.setUsrLogin(usrLogin);
    }
    public String getUsrPass()
    {
        return super.getUsrPass();
    }
    public void setUsrPass(String usrPass)
    {
        super.setUsrPass(usrPass);
    }
    public String[] getUsrGroups()
    {
        return super.getUsrGroups();
    }
    public void setUsrGroups(String[] usrGroups)
    {
        super.setUsrGroups(usrGroups);
    }
    public String getViewName()
    {
        return super.getViewName();
    }

    // =========================================================================
    //  FIELDS WITHOUT EXISTING ACCESSOR/MUTATOR NAMES
    // =========================================================================
    public String getInpMcbString() { return m_inpMcbString; }
    /**
     * These read and write the inherited fields directly, with no validation, so any value,
     * including null or a negative number, is stored as given.
     */
    public void setInpMcbString(String inpMcbString) { m_inpMcbString = inpMcbString; }

    public int getDicVerno() { return m_dicVerno; }
    public void setDicVerno(int dicVerno) { m_dicVerno = dicVerno; }

    public int getErrno() { return m_errno; }
    public void setErrno(int errno) { m_errno = errno; }

    /**
     * These are write-only here: this class declares no matching getters for the output strings or
     * for rows found.
     */
    public void setOutMcbString(String outMcbString) { m_outMcbString = outMcbString; }
    public void setOutMsgString(String outMsgString) { m_outMsgString = outMsgString; }

    // =========================================================================
    //  MISSING ACCESSORS
    // =========================================================================
    public int getRetCode() {
        return m_retCode;
    }
    public void setRetCode(int retCode) {
        m_retCode = retCode;
    }
    public void setRowsFound(int rowsFound) {
        m_rowsFound = rowsFound;
    }

    // =========================================================================
    //  SEND/RECV MSG TO/FROM BYTE ARRAY
    // =========================================================================
    public Msg decodeMsg(byte[] byteMsg)
    {
        // The result is never null. If the bytes are truncated or malformed, the IOException from
        // recv is rethrown as an IllegalArgumentException. A null
        // byteMsg throws NullPointerException before the try block.
        Msg msg = new Msg();
        DataInputStream in = new DataInputStream(
            new ByteArrayInputStream(byteMsg));

        // Receive the message from DataInputStream.
        try {
            msg.recv(in);
        }
        catch (IOException ex) {
            throw new IllegalArgumentException("Truncated or malformed message", ex);
        }
        finally {
            try {
                // Closing a stream over a byte array releases nothing, so a failure here can be
                // ignored without losing data.
                in.close();
            }
            catch (Exception ex) {
                // Ignore.
            }
        }

        return msg;
    }

    public byte[] encodeMsg(Msg msg)
    {
        // Starts null and stays null if send throws IOException, so callers must handle a null
        // result. A null msg throws NullPointerException from getSize; the finally block still
        // runs, and its catch absorbs the second NullPointerException from closing a null stream.
        byte[] byteMsg = null;
        ByteArrayOutputStream out = null;

        // The buffer starts at the message's reported size plus 12 bytes; ByteArrayOutputStream
        // grows if send writes more, so the figure only sizes the first allocation.
        try {
            // Create a message DataOutputStream.
            out = new ByteArrayOutputStream(msg.getSize() + 12);

            // Send the message to DataOutputStream.
            msg.send(new DataOutputStream(out));
            // toByteArray returns a new array holding exactly the bytes written, whatever the
            // initial capacity was.
            byteMsg = out.toByteArray();
        }
        catch (IOException ex) {
            // Ignore.
        }
        finally {
            try {
                out.close();
            }
            catch (Exception ex) {
                // Ignore.
            }
        }

        return byteMsg;
    }

    // =========================================================================
    //  KERNEL INTERACTION METHODS
    // =========================================================================
    public void decodeClientIxn(byte[] byteMsg, boolean decodeRowLists)
    {
        Msg msg = decodeMsg(byteMsg);

        // Fresh input row lists are set before getCltIxn runs, so decoded rows land in them; when
        // false, whatever input lists are already set stay in place.
        if (decodeRowLists) {
            this.setInpAudRowList(new AudRowList());
            this.setInpDicRowList(new DicRowList());
            this.setInpMemRowList(new MemRowList());
        }

        msg.getCltIxn(this);
    }
    public byte[] encodeClientIxn()
    {
        Msg msg = new Msg();

        // The object's client-side state is copied into a new message and then serialized; the
        // result can be null if encoding fails.
        msg.putCltIxn(this);

        byte[] byteMsg = encodeMsg(msg);

        return byteMsg;
    }

    /**
     * Decode a server interaction.
     * @param byteMsg The server interaction in binary message format.
     * @param decodeRowLists If true, new row lists are set for the output
     * data before decoding.
     */
    public void decodeServerIxn(byte[] byteMsg, boolean decodeRowLists)
    {
        Msg msg = decodeMsg(byteMsg);

        // Same pattern as the client path, but for the output row lists that getSrvIxn fills.
        if (decodeRowLists) {
            this.setOutAudRowList(new AudRowList());
            this.setOutDicRowList(new DicRowList());
            this.setOutMemRowList(new MemRowList());
        }

        msg.getSrvIxn(this);
    }
    public byte[] encodeServerIxn()
    {
        Msg msg = new Msg();

        // Mirrors encodeClientIxn for the server side; a null return again means send failed.
        msg.putSrvIxn(this);

        byte[] byteMsg = encodeMsg(msg);

        return byteMsg;
    }
}
