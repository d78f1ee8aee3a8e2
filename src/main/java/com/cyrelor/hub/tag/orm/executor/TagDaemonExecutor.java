/*
 * Declares three list queries, one per composite record type, each taking a result cap, a rule
 * flag and Long record numbers. The MyBatis mapper interface extends it, so callers can depend on
 * this type without MyBatis imports.
 */
package com.cyrelor.hub.tag.orm.executor;

import com.cyrelor.hub.task.orm.executor.CompositeEntXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeIdtXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeMemXtsk;

import java.util.List;

public interface TagDaemonExecutor {

    /**
     * Interface fields are implicitly static and final, so this string is a compile-time constant
     * shared by every implementer.
     */
    public static final String copyright =
            "Licensed Materials -- Property of Sample Vendor\n" +
            "(c) Copyright Sample Vendor Inc. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

    List<CompositeMemXtsk> getMemXtsks(
            Integer maxResults,
            Boolean hasMemberAttributeRules,
            Long memTskMaudRecno,
            Long memTskMemRecno,
            Long memMemMaudRecno,
            Long memMemMemRecno,
            Integer systemTskTypeno
    );

    /**
     * Unlike the other two queries, this one also takes an entity string, passed ahead of the
     * shared arguments.
     */
    List<CompositeEntXtsk> getEntXtsks(
            String entity,
            Integer maxResults,
            Boolean hasMemberAttributeRules,
            Long entTskMaudRecno,
            Long entTskMemRecno,
            Long entMemMaudRecno,
            Long entMemMemRecno,
            Integer systemTskTypeno
    );

    /**
     * This query has no systemTskTypeno argument, and its pairs use Tsk rather than Mem record
     * numbers in the second slot.
     */
    List<CompositeIdtXtsk> getIdtXtsks(
            Integer maxResults,
            Boolean hasMemberAttributeRules,
            Long idtTskMaudRecno,
            Long idtTskTskRecno,
            Long idtMemMaudRecno,
            Long idtMemTskRecno
    );
}
