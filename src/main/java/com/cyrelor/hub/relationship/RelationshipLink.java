/*
 * Extends the base link with equality for peer relationship types, where a link also equals one
 * whose left and right entity record numbers are swapped.
 */
package com.cyrelor.hub.relationship;

import com.cyrelor.hub.model.RelationshipType;

import madison.mpi.RelLink;

public class RelationshipLink extends LightRelationshipLink {

    public static final String copyright = "" +
    "Licensed Materials -- Property of Examplesoft\n"+
    "(c) Copyright Examplesoft Inc. 2013, 2014\n"+
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    private boolean m_ignoreSide = false;

    public RelationshipLink(RelationshipType relType) {
        this(relType, 0, 0, 0);
    }

    public RelationshipLink(RelationshipType relType, RelLink relLink) {
        this(relType, relLink.getRuleRecno(), relLink.getEntRecnoLeft(), relLink.getEntRecnoRight());
    }

    public RelationshipLink(RelationshipType relType, int ruleSeqno, long entRecnoLeft, long entRecnoRight) {
        super(ruleSeqno, entRecnoLeft, entRecnoRight);
        // The peer flag of the relationship type is copied once, at construction.
        m_ignoreSide = relType.getIsPeerType();
    }

    /**
     * Always returns null in this class.
     */
    public RelLink getRelLink() {
        return null;
    }

    public boolean isIgnoreSide() {
        return m_ignoreSide;
    }

    /**
     * For a peer type, left 5 and right 8 equals any RelationshipLink with left 8 and right 5,
     * whatever its rule number. Only this object's flag is checked.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        else if (m_ignoreSide && obj instanceof RelationshipLink) {
            if (this.getEntRecnoRight() == ((RelationshipLink)obj).getEntRecnoLeft() && this.getEntRecnoLeft() == ((RelationshipLink)obj).getEntRecnoRight()) {
                return true;
            }
        }
        return false;
    }
    
}
