/*
 * Declares the link lookups and one bulk update that relationship code runs against link data. The
 * inputs are relationship type numbers, record numbers, entity type strings and a
 * RelationshipSide. Each method returns a list of record numbers, a count, or EntLink, RelLink or
 * CompositeMember objects.
 */
package com.cyrelor.hub.relationship.orm.executor;

import com.cyrelor.hub.model.RelationshipSide;

import java.util.Collection;
import java.util.List;

import madison.mpi.EntLink;
import madison.mpi.RelLink;

/**
 * Query contract for relationship link lookups. RelationshipServiceMapper extends it and
 * redeclares every method with MyBatis parameter names, so a signature change here has to be
 * repeated there with the same names and types.
 */
public interface RelationshipServiceExecutor {

    public static final String copyright = "Licensed Materials -- Property of Example Vendor\n" +
            "(c) Copyright Example Vendor Ltd. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";

	/**
	 * srcRecnoOtherSide is an int while memRecnoThisSide is a long, so a caller holding a long
	 * source record number must narrow it before calling.
	 */
	List<Long> getMemberLinks(long memRecnoThisSide, int queryRoleThisSide, int queryRoleOtherSide, int srcRecnoOtherSide);
    
    List<EntLink> getEntityLinksByMember(String entType, long memrecno);

    List<Long> getEntityRelXtsks(int relTypeno, Collection<Integer> xtskTypenos, Collection<String> sides, Collection<Long> entRecnos);

    List<Long> getMemberRelXtsks(int relTypeno, Collection<Integer> xtskTypenos, long memRecno);

    int getRelLinkCount(int relTypeno, RelationshipSide primaryRole, long entRecno);

    List<Long> getEntRecnosWithLinks(int relTypeno, RelationshipSide primaryRole, Collection<Long> entRecnos);

    /**
     * updateInvalidRelLinksBulk and getInvalidRelLinks take the same four arguments in the same
     * order. Only updateInvalidRelLinksBulk returns an int instead of links.
     */
    int updateInvalidRelLinksBulk(int relTypeno, long audRecno, RelationshipSide primaryRole, boolean allowPeerRels);

    List<RelLink> getInvalidRelLinks(int relTypeno, long audRecno, RelationshipSide side, boolean allowPeerRels);

    List<Long> getValidEntRecnos(String entityType, List<Long> entRecnos);

    List<RelLink> getExistingPeerLinks(int relTypeno, RelationshipSide side, List<Long> entRecnos);
    
    List<Long> getEntityRecnoList(String entType, long memRecno); 
    
    List<CompositeMember> getMemRecnoSrcRecnoList(String entityType, long entRecno);
}
