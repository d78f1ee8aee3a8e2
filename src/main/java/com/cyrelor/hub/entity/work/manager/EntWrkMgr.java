/*
 * Hands one queued entity work row to native code and turns the outcome into a return code plus
 * output rows. execute copies the queue row into an EntIque and wraps it in a row list inside an
 * ENTMNGMEM interaction service. It encodes that service into a native input message, calls
 * MPIJNI.doEntWork, and decodes the native output message back through the same service. Two
 * native message handles are allocated per call, and the finally block releases whichever of them
 * were allocated.
 */
package com.cyrelor.hub.entity.work.manager;

import com.cyrelor.hub.engine.context.MetadataContext;
import com.cyrelor.hub.engine.service.BaseIxnSvcExt;
import com.cyrelor.hub.queue.work.manager.WrkMgr;
import com.cyrelor.hub.queue.work.manager.WrkMgrBase;
import com.cyrelor.hub.system.MPIJNI;

import java.util.List;

import madison.mpi.Context;
import madison.mpi.EntIque;
import madison.mpi.EntQueRow;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;
import madison.mpi.RowIterator;
import madison.mpi.SegDefBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleContext;

public class EntWrkMgr extends WrkMgrBase implements WrkMgr
{
    public static final String copyright = "Licensed Materials -- Property of Acme\n" + "(c) Copyright Acme Corp." + " 2013, 2014" + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure " + "restricted by GSA ADP Schedule Contract with Acme Corp." ;
    
    private static final Log log = LogFactory.getLog( EntWrkMgr.class );

    public EntWrkMgr( BundleContext context )
    {
        super( context );
    }

    /**
     * Runs the native entity work for the queued row and appends the resulting rows to wrkRowList.
     */
    public RetCode execute( long ctxP , String entType , EntQueRow entQueRow , List<SegDefBean> wrkRowList ) 
    {        
        // Stays SUCCESS unless the native call reports failure or a step throws; every later
        // assignment only changes it to an error code.
        RetCode retCode = RetCode.SUCCESS;
        if ( log.isTraceEnabled() )
        {
            log.trace( new StringBuilder().append("entType [").append(entType).append("], entLinker process ").append(entQueRow).toString());
        }
        
        Context ctx = null;
        // Handles start at 0 so the finally block can tell which native messages were really
        // allocated; if the first initMsg fails, outMsgP is still 0 and nothing is destroyed for
        // it.
        long inpMsgP = 0;
        long outMsgP = 0;
        
        try
        {       
            // Build the EntIque to pass to native
            EntIque entIque = new EntIque(entQueRow.getMemRecno(), entQueRow.getEntRecno());
            // Each field is copied from the queue row so native work receives the same member,
            // entity, source, type, audit, user, work code, owner and row indicator values.
            entIque.setSrcRecno(entQueRow.getSrcRecno());
            entIque.setEntTypeno(entQueRow.getEntTypeno());
            entIque.setAudRecno(entQueRow.getAudRecno());
            entIque.setUsrRecno(entQueRow.getUsrRecno());
            entIque.setWrkCode(entQueRow.getWrkCode());
            entIque.setWrkOwner(entQueRow.getWrkOwner());
            entIque.setRowInd(entQueRow.getRowInd());
            
            ctx = new MetadataContext();
            MemRowList memRowList = new MemRowList();
            memRowList.addRow(entIque);
            
            // Used for encoding the request and decoding the response
            BaseIxnSvcExt ixnSvc = new BaseIxnSvcExt(ctx, IxnType.ENTMNGMEM);
            // The loop below reads getOutMemRowList() from this same instance after
            // decodeServerIxn, so encoding and decoding share this one object.
            ixnSvc.setEntType(entType);
            ixnSvc.setOutMemRowList(memRowList);
            
            // Get input buffer to put client request message in
            inpMsgP = MPIJNI.initMsg();
            // A zero handle is treated as allocation failure; the Throwable message names the
            // failing function, so the catch block logs e.g. "entity linking failed on function
            // MPIJNI.initMsg().".
            if ( inpMsgP == 0 )
            {
                throw new Throwable("initMsg()");
            }
            // Get output buffer to put server response message in
            outMsgP = MPIJNI.initMsg();
            if ( outMsgP == 0 )
            {
                throw new Throwable("initMsg()");
            }
        
            // Encode data
            byte[] inpMsgByteArray = ixnSvc.encodeServerIxn();
            // A false return from setMsgBytes goes to the same catch block and ends as
            // ERROR_UNRECOVERABLE.
            if ( !MPIJNI.setMsgBytes( inpMsgP , inpMsgByteArray ) )
            {
                throw new Throwable("setMsgBytes()");
            }
            // Call the native function
            boolean cc = MPIJNI.doEntWork(ctxP, inpMsgP, outMsgP);
            
            // Decode response buffer
            byte[] outMsgByteArray = MPIJNI.getMsgBytes(outMsgP);
            // The reply is decoded whether or not cc is true, because the error code used in the
            // switch is read from the decoded reply.
            ixnSvc.decodeServerIxn(outMsgByteArray, true);
            if ( !cc )
            {
                // Native function failed
                switch (ixnSvc.getSmtErrCode()) 
                {
                    // Codes 6703, 6801 and any unlisted code map to ERROR_RECOVERABLE; 6704, 6725
                    // and 6802 map to ERROR_UNRECOVERABLE, so a failed call reporting 6725 returns
                    // ERROR_UNRECOVERABLE.
                    case 6703:
                        retCode = RetCode.ERROR_RECOVERABLE;
                        break;
                    case 6704:
                        retCode = RetCode.ERROR_UNRECOVERABLE;
                        break;
                        
                    case 6725:
                        retCode = RetCode.ERROR_UNRECOVERABLE;
                        break;
                    case 6801:
                        retCode = RetCode.ERROR_RECOVERABLE;
                        break;
                    case 6802:
                        retCode = RetCode.ERROR_UNRECOVERABLE;
                        break;
                    default:
                        retCode = RetCode.ERROR_RECOVERABLE;
                        break;
                }
            }
            
            // Add the output rows into the incoming list
            RowIterator rowIter = ixnSvc.getOutMemRowList().rows();
            // Output rows are appended even when cc is false, so the caller gets whatever the
            // decoded reply holds together with the error code.
            while ( rowIter.hasMoreRows() )
            {
                wrkRowList.add( rowIter.nextRow() );
            }     
            
            // Returning here still runs the finally block, which frees both native messages.
            return retCode;
            
        }
        catch (Throwable t)
        {
            log.error( new StringBuilder()
                           .append( "entType [" ).append( entType ).append( "], " )
                           .append( "entity linking failed on function MPIJNI." ).append( t.getMessage() ).append( "." ).toString());
            // Any throwable from building, encoding, the native call, decoding or copying rows
            // ends as ERROR_UNRECOVERABLE, whatever its cause.
            retCode = RetCode.ERROR_UNRECOVERABLE;
        }
        finally
        {
            // Release is skipped for a zero handle, which covers a failed initMsg and a throw
            // before allocation.
            if ( inpMsgP != 0 )
            {
                MPIJNI.destroyMsg( inpMsgP );
            }
            if ( outMsgP != 0 )
            {
                MPIJNI.destroyMsg( outMsgP );
            }
        }
        
        // Reached only after the catch block, since the normal path returns inside the try.
        return retCode;
    }
}
