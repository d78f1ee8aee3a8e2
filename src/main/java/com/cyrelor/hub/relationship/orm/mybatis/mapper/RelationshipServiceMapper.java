/*
 * Redeclares every RelationshipServiceExecutor query with MyBatis @Param annotations, so the
 * mapped statements see each argument by the annotated name rather than by the Java parameter
 * name. Several bound names differ from the Java names: xtskTypenos is bound as tskTypenos,
 * audRecno as caudRecno, primaryRole as side, and allowPeerRels as isPeerRelationship. Each
 * signature matches its parent, so code holding the executor type calls these bindings unchanged.
 */
package com.cyrelor.hub.relationship.orm.mybatis.mapper;

import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.relationship.orm.executor.CompositeMember;
import com.cyrelor.hub.relationship.orm.executor.RelationshipServiceExecutor;

import java.util.Collection;
import java.util.List;

import madison.mpi.EntLink;
import madison.mpi.RelLink;

import org.apache.ibatis.annotations.Param;

public interface RelationshipServiceMapper extends RelationshipServiceExecutor {

    public static final String copyright = "Licensed Materials -- Property of Example Vendor\n" +
            "(c) Copyright Example Vendor Ltd. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";

	List<Long> getMemberLinks(@Param("memRecnoThisSide") long memRecnoThisSide
            , @Param("queryRoleThisSide") int queryRoleThisSide
            , @Param("queryRoleOtherSide") int queryRoleOtherSide
            , @Param("srcRecnoOtherSide") int srcRecnoOtherSide);
    
    List<EntLink> getEntityLinksByMember(@Param("entType") String entType, @Param("memrecno") long memrecno);

    /**
     * The SQL must refer to tskTypenos, not xtskTypenos, for the type number collection.
     */
    List<Long> getEntityRelXtsks(@Param("relTypeno") int relTypeno
            , @Param("tskTypenos") Collection<Integer> xtskTypenos
            , @Param("sides") Collection<String> sides
            , @Param("entRecnos") Collection<Long> entRecnos);

    List<Long> getMemberRelXtsks(@Param("relTypeno") int relTypeno
            , @Param("tskTypenos") Collection<Integer> xtskTypenos
            , @Param("memRecno") long memRecno);

    /**
     * primaryRole is bound as side, the same name the other side-taking queries use.
     */
    int getRelLinkCount(@Param("relTypeno") int relTypeno
            , @Param("side") RelationshipSide primaryRole
            , @Param("entRecno") long entRecno);

    List<Long> getEntRecnosWithLinks(@Param("relTypeno") int relTypeno
            , @Param("side") RelationshipSide side
            , @Param("entRecnos") Collection<Long> entRecnos);

    /**
     * allowPeerRels is bound as isPeerRelationship.
     */
    int updateInvalidRelLinksBulk(@Param("relTypeno") int relTypeno
            , @Param("caudRecno") long audRecno
            , @Param("side") RelationshipSide primaryRole
            , @Param("isPeerRelationship") boolean allowPeerRels);

    /**
     * The arguments are bound under the same names as updateInvalidRelLinksBulk, so both
     * statements can share identical parameter references.
     */
    List<RelLink> getInvalidRelLinks(@Param("relTypeno") int relTypeno
            , @Param("caudRecno") long audRecno
            , @Param("side") RelationshipSide side
            , @Param("isPeerRelationship") boolean allowPeerRels);

    List<Long> getValidEntRecnos(@Param("entType") String entityType
            , @Param("entRecnos") List<Long> entRecnos);

    List<RelLink> getExistingPeerLinks(@Param("relTypeno") int relTypeno
            , @Param("side") RelationshipSide side
            , @Param("entRecnos") List<Long> entRecnos);
    
    List<Long> getEntityRecnoList(@Param("entType") String entType, @Param("memRecno") long memRecno); 
    
    /**
     * The Java parameter name differs from the executor's entityType, but only the bound name
     * entType reaches the statement.
     */
    List<CompositeMember> getMemRecnoSrcRecnoList(@Param("entType") String entType, @Param("entRecno") long entRecno); 
}
