package com.cyrelor.hub.event.message;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.FldDef;
import madison.mpi.RelAttrBean;
import madison.mpi.SegDef;

/**
 * One attribute of a relationship link as the event message shows it: the header values and the
 * segment's other field values by field name.
 */
public class EvtRelAttributeBean {

	/** Fields shown in the header, so left out of the field data. */
	private static final List<String> HEADER_FIELDS = Arrays.asList(
			"rellinkno", "relseqno", "relattrrecno", "caudrecno", "maudrecno", SegDef.ROWIND.toLowerCase());

	private final String m_relAttrCode;
	private final RelAttrBean m_bean;
	private final Map<String, Object> m_fieldsData = new LinkedHashMap<String, Object>();

	/** The field data is read from the bean here, in the segment's field order. */
	public EvtRelAttributeBean(String relAttrCode, RelAttrBean bean) {
		m_relAttrCode = relAttrCode;
		m_bean = bean;
		SegDef segDef = bean.getSegDef();
		for (int i = 0; segDef != null && i < segDef.getFldDefCnt(); i++) {
			FldDef f = segDef.getFldDefByNo(i);
			if (!f.isNONDB() && !HEADER_FIELDS.contains(f.getFldName().toLowerCase())) {
				m_fieldsData.put(f.getFldName(), bean.getValue(f));
			}
		}
	}

	public String getRelAttrCode() { return m_relAttrCode; }
	public long getRelLinkno() { return m_bean.getRelLinkno(); }
	public int getRelAttrRecno() { return m_bean.getRelAttrRecno(); }
	public int getRelSeqno() { return m_bean.getRelSeqno(); }
	public long getCaudRecno() { return m_bean.getCaudRecno(); }
	public long getMaudRecno() { return m_bean.getMaudRecno(); }

	/** Field name to value (null values included); not modifiable. */
	public Map<String, Object> getFieldsData() {
		return Collections.unmodifiableMap(m_fieldsData);
	}

	public Object getValue(String fieldName) {
		return m_fieldsData.get(fieldName);
	}
}
