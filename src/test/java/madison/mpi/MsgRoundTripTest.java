/*
 * Encodes a client MEMGET interaction into Msg bytes and decodes them with the server-side
 * BaseIxnSvcExt. The server's reply is then encoded and read back into the same client object. The
 * checks show the login, segment filter, input member rows and extended arguments crossing one
 * way, and output rows, result arguments, error code, SMT code and error text crossing back. The
 * helpers bytes and reply serialize through in-memory Data streams.
 */
package madison.mpi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import com.cyrelor.hub.engine.service.BaseIxnSvcExt;

import org.junit.jupiter.api.Test;

/** A client interaction travels to the server side's BaseIxnSvcExt and its replies travel back. */
public class MsgRoundTripTest
{
    @Test
    public void roundTrip() throws Exception
    {
        IxnSvcExt client = new IxnSvcExt(null, IxnType.MEMGET);
        client.setUsrLogin("alice");
        client.setSegCodeFilter("MEMHEAD");
        // The extended arguments mix a list, a string and an int, and the first two are checked
        // after decoding.
        client.setArgsExt(new Object[] { Arrays.asList(7L, 8L), "B", 3 });
        MemRowList input = new MemRowList();
        input.addRow(new MemHead(7L, 70L));
        client.setInpMemRowList(input);
        client.setInpAudRowList(new AudRowList());
        Msg request = new Msg();
        request.putCltIxn(client);

        BaseIxnSvcExt server = new BaseIxnSvcExt(null);
        server.decodeClientIxn(bytes(request), true);
        assertEquals(IxnType.MEMGET, server.getIxnType());
        assertEquals("alice", server.getUsrLogin());
        assertEquals("MEMHEAD", server.getSegCodeFilter());
        assertEquals(70L, ((MemHead) server.getInpMemRowList().rowAt(0)).getEntRecno());
        Object[] args = (Object[]) server.getArgsExt();
        assertEquals(Arrays.asList(7L, 8L), args[0]);
        assertEquals("B", args[1]);

        MemRowList result = new MemRowList();
        result.addRow(new MemHead(8L, 80L));
        server.setOutMemRowList(result);
        server.setResultArgsExt(new Long[] { 8L, 1L });
        // The client's output list is replaced with an empty one, so the row read afterwards can
        // only have come from the reply.
        client.setOutMemRowList(new MemRowList());
        reply(server.encodeServerIxn()).getSrvIxn(client);
        assertEquals(ErrCode.OK, client.getErrCode());
        assertEquals(80L, ((MemHead) client.getOutMemRowList().rowAt(0)).getEntRecno());
        assertArrayEquals(new Long[] { 8L, 1L }, (Long[]) client.getResultArgsExt());

        // A fresh server object carries only error fields: retCode arrives as the client's error
        // code, errno 8717 as its SMT code and outMsgString as its error text.
        BaseIxnSvcExt failed = new BaseIxnSvcExt(null, IxnType.MEMGET);
        failed.setRetCode(ErrCode.EINVAL.toInt());
        failed.setErrno(8717);
        failed.setOutMsgString("user mismatch");
        reply(failed.encodeServerIxn()).getSrvIxn(client);
        assertEquals(ErrCode.EINVAL, client.getErrCode());
        assertEquals(8717, client.getSmtErrCode());
        assertEquals("user mismatch", client.getErrText());
    }

    private static byte[] bytes(Msg msg) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes with send, the counterpart of the recv in reply.
        msg.send(new DataOutputStream(out));
        return out.toByteArray();
    }

    private static Msg reply(byte[] bytes) throws Exception
    {
        Msg msg = new Msg();
        msg.recv(new DataInputStream(new ByteArrayInputStream(bytes)));
        return msg;
    }
}
