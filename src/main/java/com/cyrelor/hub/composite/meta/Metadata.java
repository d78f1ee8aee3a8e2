package com.cyrelor.hub.composite.meta;

import com.cyrelor.api.util.RowListHelper;
import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.Meta;
import madison.mpi.Row;
import madison.mpi.RowIterator;
import madison.mpi.SegAttr;
import madison.mpi.SegDef;
import madison.mpi.SrcXent;
import madison.util.ClassTest;

/**
 * Holds the metadata for one memtype, filled by init. init starts from a cleared state, so an
 * instance can be initialized again.
 */
public class Metadata implements IMetadata {
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	// The SrcXent metadata.
	private SrcXentMeta _srcXentMeta;
	// Lookup SegAttrs by attrCode.
	private Map<String, SegAttr> _attrcode2segattr;

	private void reset() {
		_srcXentMeta = null;
		_attrcode2segattr = new HashMap<String, SegAttr>();
	}

	/**
	 * Initialize this object.
	 * 
	 * @param cache
	 *            the metadata cache.
	 * @param memtypeno
	 *            the memtype of interest.
	 * @param enttypeno
	 *            optional. Used to filter for SrcXent. (Note that SrcXent
	 *            applies to the highest level structure, which may be an entity
	 *            or an association.) Use zero when not known or not necessary.
	 */
	public void init(MetadataCache cache, int memtypeno, int enttypeno) {
		reset();

		List<String> segCodes = new ArrayList<String>();
		segCodes.add("SegAttr");
		segCodes.add("SrcXent");
		List<DicRow> dicRows = cache.getDicRows(segCodes);
		DicRowList dicRL = RowListHelper.convertListToDicRowList(dicRows);

		// SrcXent
		if (enttypeno != 0) {
			// When enttypeno is zero this block is skipped and getSrcXentMeta returns null.
			// Otherwise a SrcXentMeta is always built, and it is empty when no row matches.
			List<Row> srcXentRows = new ArrayList<Row>();
			RowIterator rowIt = dicRL.rows(new ClassTest(new SrcXent()));
			while (rowIt.hasMoreRows()) {
				SrcXent row = (SrcXent) rowIt.nextRow();
				if (row.getEntTypeno() != enttypeno)
					continue;
				srcXentRows.add(row);
			}
			_srcXentMeta = new SrcXentMeta(srcXentRows);
		}

		// SegAttr
		RowIterator rowIt = dicRL.rows(new ClassTest(new SegAttr()));
		while (rowIt.hasMoreRows()) {
			SegAttr row = (SegAttr) rowIt.nextRow();
			if (row.getMemTypeno() != memtypeno) // not interested.
				continue;
			// Keys are lower-cased here and in both lookups, so attrCode matching ignores case. A
			// later row whose code differs only in case replaces the earlier one.
			_attrcode2segattr.put(row.getAttrCode().toLowerCase(), row);
		}
	}

	@Override
	public SegDef getSegDef(String attrCode) throws CompositeException {
		// attrCode must not be null. An unknown code throws here, where getSegAttr returns null
		// instead.
		SegAttr segAttr = _attrcode2segattr.get(attrCode.toLowerCase());
		if (segAttr == null) {
			throw new CompositeException("Unknown attrCode '" + attrCode + "'");
		} else {
			return Meta.getInstance().getSegDefByCode(segAttr.getSegCode());
		}
	}

	@Override
	public SegAttr getSegAttr(String attrCode) {
		// Returns null for a code of another memtype or one not loaded by init.
		return _attrcode2segattr.get(attrCode.toLowerCase());
	}

	@Override
	public SrcXentMeta getSrcXentMeta() throws CompositeException {
		return _srcXentMeta;
	}
}
