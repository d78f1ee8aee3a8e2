/*
 * Starts a HubTestServer and a ClientContextManager on its port, then drives DicBeanSvc and
 * AudHeadSvc through them. Updating tag types with a rule built from "high" fails validation with
 * exactly one error. Getting and deleting tag types and getting audit heads each end in
 * IxnException. The finally block closes the contexts before stopping the server.
 */
package com.cyrelor.dictionary.svc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrelor.api.util.IxnException;
import com.cyrelor.audit.svc.impl.AudHeadSvc;
import com.cyrelor.dictionary.validation.DicBeanValidationException;
import com.cyrelor.examples.DictionaryAuditExample;
import com.cyrelor.examples.DictionaryAuditExample.ClientContextManager;
import com.cyrelor.hub.server.HubTestServer;
import com.cyrelor.hub.system.MPIJNI;

import java.util.Collections;

import madison.mpi.UsrHead;

import org.junit.jupiter.api.Test;

/**
 * The dictionary and audit services against the started server: an invalid rule is refused before
 * any interaction; the interactions reach the native stand-in and come back as IxnExceptions.
 */
class DicBeanSvcTest {

    @Test
    void validationRunsAndInteractionsReachTheNativeStandIn() throws Exception {
        HubTestServer hub = HubTestServer.start();
        ClientContextManager contexts = new ClientContextManager("localhost", hub.port, HubTestServer.USER, HubTestServer.PASSWORD);
        try {
            UsrHead user = new UsrHead(HubTestServer.USER, HubTestServer.PASSWORD);
            DicBeanSvc dic = new DicBeanSvc();
            dic.setContextManager(contexts);
            // The delete below passes "80" instead and expects an IxnException rather than a
            // validation failure.
            DicBeanValidationException invalid = assertThrows(DicBeanValidationException.class,
                () -> dic.updateTagTypes(user, Collections.singletonList(DictionaryAuditExample.tagType("high"))));
            assertEquals(1, invalid.getErrors().size());
            assertTrue(invalid.getMessage().contains("INVALID_DATA_TYPE RHSOperand"), invalid.getMessage());

            IxnException get = assertThrows(IxnException.class, () -> dic.getTagTypes(user));
            // getTagTypes fails in the interaction itself, with MPIJNI.NO_ENGINE_SMT as its SMT
            // code.
            assertEquals(MPIJNI.NO_ENGINE_SMT, get.getSmtErrCode());
            assertThrows(IxnException.class,
                () -> dic.deleteTagTypes(user, Collections.singletonList(DictionaryAuditExample.tagType("80"))));
            AudHeadSvc aud = new AudHeadSvc();
            aud.setContextManager(contexts);
            IxnException audGet = assertThrows(IxnException.class, () -> aud.getAudHeads(user, Collections.singleton(1L)));
            // For the audit get only the message prefix is fixed, not the SMT code.
            assertTrue(audGet.getMessage().startsWith("AUDGET failed"), audGet.getMessage());
        } finally {
            // Runs whether or not an assertion failed, closing the client contexts before the
            // server they connect to stops.
            contexts.close();
            hub.stop();
        }
    }
}
