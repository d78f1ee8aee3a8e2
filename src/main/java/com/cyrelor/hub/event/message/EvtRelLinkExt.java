package com.cyrelor.hub.event.message;

import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.RelationshipType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;

/**
 * A relationship link with the names the event message shows: its type code and name and the
 * entity types of both sides (from the metadata cache), the root entity of its hierarchy, and its
 * attributes by code.
 */
public class EvtRelLinkExt {

	private final RelLink m_relLink;
	private final RelationshipType m_relType;
	private long m_entRecnoRoot = 0L;

	/** An unknown relationship type leaves the type code, name and entity types null. */
	public EvtRelLinkExt(RelLink relLink, MetadataCache cache) {
		m_relLink = relLink;
		m_relType = cache.getRelationshipType(relLink.getRelTypeno());
	}

	public String getRelTypeAsString() { return m_relType == null ? null : m_relType.getRelationshipType(); }
	public String getRelName() { return m_relType == null ? null : m_relType.getRelationshipName(); }
	public long getRelLinkno() { return m_relLink.getRelLinkno(); }
	public int getRelSeqno() { return m_relLink.getRelSeqno(); }
	public long getEntRecnoLeft() { return m_relLink.getEntRecnoLeft(); }
	public long getEntRecnoRight() { return m_relLink.getEntRecnoRight(); }
	public int getRuleRecno() { return m_relLink.getRuleRecno(); }
	public String getRelFlag() { return m_relLink.getRelFlag(); }

	public String getEntTypeLeft() { return m_relType == null ? null : code(m_relType.getEntityTypeLeft()); }
	public String getEntTypeRight() { return m_relType == null ? null : code(m_relType.getEntityTypeRight()); }

	/** 0 when the link's hierarchy has no root. */
	public long getEntRecnoRoot() { return m_entRecnoRoot; }
	public void setEntRecnoRoot(long entRecnoRoot) { m_entRecnoRoot = entRecnoRoot; }

	/** A hierarchy's root is found by following the parent (left) side, so it has the left type. */
	public String getEntTypeRoot() { return getEntTypeLeft(); }

	/** The attribute codes of the link; empty, never null. */
	public Set<String> getAttrCodes() {
		return new LinkedHashSet<String>(m_relLink.getRelAttrCodes());
	}

	/** The link's attributes of one code; empty, never null. */
	public List<EvtRelAttributeBean> getRelAttrExtBeans(String attrCode) {
		List<EvtRelAttributeBean> list = new ArrayList<EvtRelAttributeBean>();
		List<RelAttrBean> beans = m_relLink.getRelAttrBeans(attrCode);
		if (beans != null) {
			for (RelAttrBean bean : beans) {
				list.add(new EvtRelAttributeBean(attrCode, bean));
			}
		}
		return list;
	}

	private static String code(EntityType entityType) {
		return entityType == null ? null : entityType.getEntityType();
	}

	@Override
	public String toString() {
		return "EvtRelLinkExt[relType=" + getRelTypeAsString() + ", relLinkno=" + getRelLinkno()
				+ ", left=" + getEntRecnoLeft() + ", right=" + getEntRecnoRight()
				+ ", root=" + m_entRecnoRoot + ", attrCodes=" + getAttrCodes() + "]";
	}
}
