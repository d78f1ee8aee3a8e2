package com.cyrelor.hub.relationship.common;

/**
 * Marks classes that deal with relationship role definitions (role segments numbered from
 * RelationshipService.RESERVED_ROLE).
 */
public interface RelationshipCommon {
}
