/*
 * Exposes the executor queries to MyBatis, which generates the implementation and runs the mapped
 * statement whose id matches each method name. Each method is redeclared only to attach @Param
 * names, so the statement can reference arguments such as #{maxResults} instead of generic
 * positional names. The inherited signatures and return types stay the same.
 */
package com.cyrelor.hub.tag.orm.mybatis.mapper;

import com.cyrelor.hub.tag.orm.executor.TagDaemonExecutor;
import com.cyrelor.hub.task.orm.executor.CompositeEntXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeIdtXtsk;
import com.cyrelor.hub.task.orm.executor.CompositeMemXtsk;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TagDaemonMapper extends TagDaemonExecutor {

    /**
     * This field hides the identically named constant inherited from TagDaemonExecutor; a
     * reference through either interface type resolves to that interface's own string.
     */
    public static final String copyright =
            "Licensed Materials -- Property of Sample Vendor\n" +
            "(c) Copyright Sample Vendor Inc. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

    @Override
    List<CompositeMemXtsk> getMemXtsks(
            @Param("maxResults") Integer maxResults,
            @Param("hasMemberAttributeRules") Boolean hasMemberAttributeRules,
            @Param("memTskMaudRecno") Long memTskMaudRecno,
            @Param("memTskMemRecno") Long memTskMemRecno,
            @Param("memMemMaudRecno") Long memMemMaudRecno,
            @Param("memMemMemRecno") Long memMemMemRecno,
            @Param("systemTskTypeno") Integer systemTskTypeno
    );

    @Override
    List<CompositeEntXtsk> getEntXtsks(
            @Param("entity") String entity,
            @Param("maxResults") Integer maxResults,
            @Param("hasMemberAttributeRules") Boolean hasMemberAttributeRules,
            @Param("entTskMaudRecno") Long entTskMaudRecno,
            @Param("entTskMemRecno") Long entTskMemRecno,
            @Param("entMemMaudRecno") Long entMemMaudRecno,
            @Param("entMemMemRecno") Long entMemMemRecno,
            @Param("systemTskTypeno") Integer systemTskTypeno
    );

    /**
     * Takes six arguments and no systemTskTypeno, so its statement cannot reference that name.
     */
    @Override
    List<CompositeIdtXtsk> getIdtXtsks(
            @Param("maxResults") Integer maxResults,
            @Param("hasMemberAttributeRules") Boolean hasMemberAttributeRules,
            @Param("idtTskMaudRecno") Long idtTskMaudRecno,
            @Param("idtTskTskRecno") Long idtTskTskRecno,
            @Param("idtMemMaudRecno") Long idtMemMaudRecno,
            @Param("idtMemTskRecno") Long idtMemTskRecno
    );
}
