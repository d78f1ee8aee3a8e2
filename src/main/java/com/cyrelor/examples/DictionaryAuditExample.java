/*
 * Drives the dictionary and audit services against a running hub server, reporting each expected
 * failure instead of stopping. Both services share one ClientContextManager, which keeps released
 * contexts in a stack and reuses them before opening new ones; main closes it last to disconnect
 * them. The steps read tag types, save a new tag type and an existing one, try an invalid score
 * operand, print delete rows built locally, delete the tag type and read two audit heads.
 */
package com.cyrelor.examples;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.api.rule.RuleType;
import com.cyrelor.api.util.ContextManager;
import com.cyrelor.api.util.IxnException;
import com.cyrelor.audit.svc.impl.AudHeadSvc;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.bean.RulesetBean;
import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.dictionary.mapping.DicRowMappingType;
import com.cyrelor.dictionary.svc.impl.DicBeanSvc;
import com.cyrelor.dictionary.validation.DicBeanValidationException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;

import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.Row;
import madison.mpi.RowInd;
import madison.mpi.RowIterator;
import madison.mpi.UsrHead;

/**
 * Example of the dictionary and audit services (001 DicBeanSvc, AudHeadSvc) against a started hub
 * server. Usage: DictionaryAuditExample [host [port [login [password]]]]
 */
public class DictionaryAuditExample {

    /** Hands out contexts of one user to the server, reusing the released ones. */
    public static class ClientContextManager implements ContextManager {
        private final String m_host;
        private final int m_port;
        private final String m_login;
        private final String m_password;
        /**
         * Holds released contexts, with the most recently released at the head; every access goes
         * through the synchronized methods.
         */
        private final Deque<Context> m_free = new ArrayDeque<Context>();

        public ClientContextManager(String host, int port, String login, String password) {
            m_host = host;
            m_port = port;
            m_login = login;
            m_password = password;
        }

        public synchronized Context getContext() {
            // poll returns null on an empty stack, and only then is a new context opened with the
            // stored host, port and credentials.
            Context ctx = m_free.poll();
            return ctx != null ? ctx : new Context(m_host, m_port, m_login, m_password);
        }

        public synchronized void releaseContext(Context context) {
            // push puts the context at the head, so the next getContext reuses it first;
            // ArrayDeque refuses null with NullPointerException.
            m_free.push(context);
        }

        /** Disconnects the released contexts. */
        public synchronized void close() {
            // Contexts still held by callers are not in the stack and are left connected.
            for (Context ctx : m_free) {
                ctx.disconnect();
            }
            m_free.clear();
        }
    }

    /** A saved tag type (tagtypeno 5, ruleset 7, rule 9): task score &gt;= the operand. */
    public static TagTypeBean tagType(String scoreOperand) {
        // Each call builds new beans, so the tag types used by main share no objects.
        RuleBean rule = new RuleBean();
        rule.setRecno(9);
        rule.setRuleType(RuleType.TASK_SCORE);
        rule.setFunctionType(FunctionType.N_GTE);
        rule.setRHSOperand(scoreOperand);
        RulesetBean ruleset = new RulesetBean();
        ruleset.setRecno(7);
        ruleset.setRuleList(new ArrayList<RuleBean>(Collections.singletonList(rule)));
        TagTypeBean tagType = new TagTypeBean();
        tagType.setRecno(5);
        tagType.setTagType("HIGHSCORE");
        tagType.setEntType("id");
        tagType.setRulesetBean(ruleset);
        return tagType;
    }

    private static void report(String what, Exception e) {
        System.out.println(what + ": " + e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    public static void main(String[] args) throws Exception {
        // The defaults are localhost, port 5150, and login and password system; a non-numeric port
        // argument ends main with NumberFormatException.
        ClientContextManager contexts = new ClientContextManager(args.length > 0 ? args[0] : "localhost",
            args.length > 1 ? Integer.parseInt(args[1]) : 5150, args.length > 2 ? args[2] : "system",
            args.length > 3 ? args[3] : "system");
        UsrHead user = new UsrHead(args.length > 2 ? args[2] : "system", args.length > 3 ? args[3] : "system");
        DicBeanSvc dic = new DicBeanSvc();
        dic.setContextManager(contexts);
        AudHeadSvc aud = new AudHeadSvc();
        aud.setContextManager(contexts);
        try {
            // Each step catches only the exception it reports, so the next step still runs; any
            // other exception ends main through the finally.
            try {
                dic.getTagTypes(user);
            } catch (IxnException e) {
                report("getTagTypes (IxnDicGet)", e);
            }
            TagTypeBean fresh = tagType("80");
            // Recno 0 replaces the 5 set by tagType; the report labels this case as a new tag
            // type.
            fresh.setRecno(0);
            try {
                dic.updateTagTypes(user, Collections.singletonList(fresh));
            } catch (IxnException e) {
                report("updateTagTypes of a new tag type (IxnDicGenKey)", e);
            }
            try {
                // The operand high is not a number for the N_GTE rule. Only
                // DicBeanValidationException is caught here, so an IxnException ends main.
                dic.updateTagTypes(user, Collections.singletonList(tagType("high")));
            } catch (DicBeanValidationException e) {
                report("updateTagTypes with score operand \"high\"", e);
            }
            try {
                dic.updateTagTypes(user, Collections.singletonList(tagType("80")));
            } catch (IxnException e) {
                report("updateTagTypes with score operand \"80\" (valid; IxnDicGet of the saved state)", e);
            }
            DicRowList rows = new DicRowList();
            // Built locally by the tag type mapper with no existing tree, so nothing is sent to
            // the server for this printout.
            DicRowMappingType.fromDicBeanClass(TagTypeBean.class).getDicBeanMapper().toDicRows(tagType("80"), null, rows);
            System.out.println("rows of the tag type deleteTagTypes sends with IxnDicPut:");
            for (RowIterator it = rows.rows(); it.hasMoreRows();) {
                Row row = it.nextRow();
                row.setRowInd(RowInd.DELETE);
                System.out.println("  " + row);
            }
            try {
                dic.deleteTagTypes(user, Arrays.asList(tagType("80")));
            } catch (IxnException e) {
                report("deleteTagTypes (IxnDicPut)", e);
            }
            try {
                aud.getAudHeads(user, new HashSet<Long>(Arrays.asList(1L, 2L)));
            } catch (IxnException e) {
                report("getAudHeads (IxnAudGet)", e);
            }
        } finally {
            // Disconnects only the contexts that were released back to the manager.
            contexts.close();
        }
    }
}
