package com.cyrelor.hub.relationship;

import com.cyrelor.hub.model.RelationshipType;

import madison.mpi.RelLink;

/**
 * Relationship link that keeps the RelLink it was built from, so the linker saves the caller's
 * bean (with its attributes and flags) instead of a synthetic one.
 */
public class RelLinkWrapper extends RelationshipLink {

    private final RelLink m_relLink;

    public RelLinkWrapper(RelationshipType relType, RelLink relLink) {
        super(relType, relLink);
        m_relLink = relLink;
    }

    @Override
    public RelLink getRelLink() {
        return m_relLink;
    }
}
