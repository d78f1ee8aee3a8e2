/*
 * Rewrites an interaction's output rows by passing member attribute rows through pluggable views.
 * isInvokeNeeded decides whether the handler runs. invoke then groups attribute rows by attribute
 * recno, and by member or entity recno, runs each group through its view and swaps in the new row
 * list. Views are registered and unregistered with property maps and kept in m_allMemAttrRowViews,
 * which is guarded by locking on itself. Each change, and each metadata cache update, pushes the
 * stored views into every CvwMeta through updateViewRegistration; that step does nothing until the
 * listener is started and setMetadataCache has supplied a cache.
 */
package com.cyrelor.hub.composite.handler;

import com.ibm.mdm.mds.lifecycle.LifecycleListener;
import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.CvwMeta;
import com.cyrelor.hub.composite.function.IMemAttrRowView;
import com.cyrelor.hub.composite.meta.Metadata;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceHandler;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.metadata.MetadataCacheUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.CvwHead;
import madison.mpi.IxnType;
import madison.mpi.MemAttrRow;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.RowIterator;
import madison.util.ClassTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleContext;

/**
 * Concrete implementation of ServiceHandler that applies the view to match requests made to it
 * 
 * 
 */
public class CvwHandler extends LifecycleListener implements ServiceHandler, MetadataCacheUpdateListener {
	public static final String copyright = "Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright IBM Corp. 2013, 2014\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.";

	static private Log _log = LogFactory.getLog(CvwHandler.class);

	/**
	 * Says how attribute rows are grouped before a view sees them: one group per member or one
	 * group per entity.
	 */
	static enum CvwKind {
		ENTITY, MEMBER
	};

	/**
	 * Maps the one-letter kind code from CvwMeta.getCvwKind to a CvwKind. Any other code maps to
	 * null, so at 142 neither branch matches and those attribute rows are left out of the result.
	 */
	static Map<String, CvwKind> _cvwkind2cvwkind = new HashMap<String, CvwKind>();
	static {
		_cvwkind2cvwkind.put("E", CvwKind.ENTITY);
		_cvwkind2cvwkind.put("M", CvwKind.MEMBER);
	}

	public static final String CVWTYPE_HANDLER = "H";

	/**
	 * Keys read from the property map given to addIMemAttrRowView and removeIMemAttrRowView.
	 */
	private static final String VIEWNAME = "viewname";
	private static final String ATTRCODE = "attrcode";
	private static final String FUNCTION = "function";

	/**
	 * Read only by updateViewRegistration, so setMetadataCache must be called before the listener
	 * starts refreshing views.
	 */
	private MetadataCache m_metadataCache = null;

	/**
	 * Map access is synchronized
	 */
	private final Map<String, Map<String, IMemAttrRowView>> m_allMemAttrRowViews = new HashMap<String, Map<String, IMemAttrRowView>>();

	public CvwHandler(BundleContext context) {
		super(context, new Class[] { MetadataCache.class });
	}

	public void setMetadataCache(MetadataCache metadataCache) {
		m_metadataCache = metadataCache;
	}

	/**
	 * isInvokeNeeded - indicates if the service handler can service this transaction
	 * 
	 * @param ixnSvc
	 * 
	 * @return true - can service this transation false - can not service this transaction
	 */
	public boolean isInvokeNeeded(EngineLogicIxnSvc ixnSvc) {
		boolean status = false;

		// Runs only when a non-empty view name is present, the delegate type is NATIVE or the type
		// is MEMGETHIST, and the interaction asks for a handler-applied view.
		if (ixnSvc.getViewName() != null && ixnSvc.getViewName().length() > 0 &&
			(	ixnSvc.getDelegateIxnType() == IxnType.NATIVE ||	
				ixnSvc.getIxnType() == IxnType.MEMGETHIST) &&
				ixnSvc.isHandlerCvw()
		) {
			status = true;
		}

		return status;
	}

	/**
	 * invoke - process the transaction and return results
	 * 
	 * @return true if the view was applied, false if the view is unknown
	 */
	public boolean invoke(EngineLogicIxnSvc ixnSvc) throws Exception {
		MetadataCache cache = ixnSvc.getCache();
		String viewName = ixnSvc.getViewName();
		String entType = ixnSvc.getEntType();
		// View metadata is looked up per view name and entity type. If none exists, invoke returns
		// false and leaves the output list unchanged.
		CvwMeta cvwMeta = cache.getCvwMeta(viewName, entType);
		if (cvwMeta == null) {
			_log.error("skipping invoke, can't find viewName '" + viewName + "', entType '" + entType + "'");
			return false;
		}
		String cvwKind = cvwMeta.getCvwKind(viewName);

		MemRowList outputRL = ixnSvc.getOutMemRowList();

		if (_log.isDebugEnabled())
			_log.debug("invoke '" + viewName + "': " + outputRL.size() + " outputRows, EntType=" + entType);

		MemRowList ret = new MemRowList();
		// Map member recnos to their heads so attribute rows can be linked to them
		Map<Long, MemHead> memrecno2memhead = new HashMap<Long, MemHead>();
		// Heads are indexed in a pass of their own, so an attribute row can find its head even
		// when the head comes after it in the list.
		RowIterator rowIt = outputRL.rows(new ClassTest(new MemHead()));
		while (rowIt.hasMoreRows()) {
			MemHead memHead = (MemHead) rowIt.nextRow();
			memrecno2memhead.put(memHead.getMemRecno(), memHead);
		}
		// A LinkedHashMap keeps attribute recnos in first-seen order, and the output at 153
		// follows that order.
		Map<Integer, Map<Long, List<MemAttrRow>>> attrMap = new LinkedHashMap<Integer, Map<Long, List<MemAttrRow>>>();
		rowIt = outputRL.rows();
		while (rowIt.hasMoreRows()) {
			MemRow row = (MemRow) rowIt.nextRow();
			// Rows that are not attribute rows go to the result unchanged, in their original order
			// and ahead of all view output.
			if (!(row instanceof MemAttrRow)) {
				ret.addRow(row);
				continue;
			}
			MemAttrRow memAttrRow = (MemAttrRow) row;
			int attrrecno = memAttrRow.getAttrRecno();
			IMemAttrRowView view = cvwMeta.getView(attrrecno);
			// Attribute rows whose attribute has no view are not carried into the result.
			if (view != null) {
				// Links the row to its member head. The head is null if no MemHead with that
				// member recno was in the output.
				memAttrRow.setMemHead(memrecno2memhead.get(memAttrRow.getMemRecno()));
				Map<Long, List<MemAttrRow>> rowMap = addOrGetMemAttrRowMap(attrrecno, attrMap);
				// Example: three rows of attribute 5 for members 1, 1 and 2 of entity 9. MEMBER
				// gives two groups, of 2 rows and 1 row, while ENTITY gives one group of 3 rows.
				if (_cvwkind2cvwkind.get(cvwKind) == CvwKind.MEMBER) {
					List<MemAttrRow> rows = addOrGetMemAttrRowList(memAttrRow.getMemRecno(), rowMap);
					rows.add(memAttrRow);
				} else if (_cvwkind2cvwkind.get(cvwKind) == CvwKind.ENTITY) {
					List<MemAttrRow> rows = addOrGetMemAttrRowList(memAttrRow.getEntRecno(), rowMap);
					rows.add(memAttrRow);
				}
			}
		}
		try {
			// Reused for each attribute and cleared at 156, so each pass adds only that
			// attribute's view output.
			List<MemAttrRow> outputRows = new ArrayList<MemAttrRow>();
			for (int viewattrrecno : attrMap.keySet()) {
				IMemAttrRowView view = cvwMeta.getView(viewattrrecno);
				int inputRowsSize = 0;
				outputRows.clear();
				String attrCode = cvwMeta.getAttrCode(viewattrrecno);
				// An attribute recno without a code ends the whole invoke, and the output list is
				// not replaced.
				if (attrCode == null)
					throw new RuntimeException("Unknown attrRecno '" + viewattrrecno + "'");

				// applyView is called once per member or entity group, and the results of those
				// calls are joined.
				for (List<MemAttrRow> inputRows : attrMap.get(viewattrrecno).values()) {
					inputRowsSize += inputRows.size();
					outputRows.addAll(view.applyView(inputRows));
				}

				if (_log.isTraceEnabled())
					_log.trace(attrCode + ": " + inputRowsSize + " input, " + outputRows.size() + " output");

				for (MemAttrRow row : outputRows) {
					ret.addRow(row);
				}
			}
		} catch (CompositeException ex) {
			// A view failure is rethrown unchecked. setOutMemRowList is then never reached, so the
			// caller's output list stays as it was.
			throw new RuntimeException(ex);
		}

		if (_log.isDebugEnabled())
			_log.debug("invoke successful '" + viewName + "': " + ret.size() + " rows returned");

		// The result holds the passed-through rows followed by view output, grouped by attribute.
		ixnSvc.setOutMemRowList(ret);
		return true;
	}

	/**
	 * returns the sub-Map for the given attribute recno. If no such sub-Map exists, a new one is created and added to attrMap.
	 */
	private Map<Long, List<MemAttrRow>> addOrGetMemAttrRowMap(int attrrecno, Map<Integer, Map<Long, List<MemAttrRow>>> attrMap) {
		Map<Long, List<MemAttrRow>> rowMap = attrMap.get(attrrecno);
		if (rowMap == null) {
			rowMap = new HashMap<Long, List<MemAttrRow>>();
			attrMap.put(attrrecno, rowMap);
		}
		return rowMap;
	}

	/**
	 * returns the sub-List for the given member or entity recno. If no such sub-List exists, a new one is created and added to rowMap.
	 */
	private List<MemAttrRow> addOrGetMemAttrRowList(Long recno, Map<Long, List<MemAttrRow>> rowMap) {
		List<MemAttrRow> rows = rowMap.get(recno);
		if (rows == null) {
			rows = new ArrayList<MemAttrRow>();
			rowMap.put(recno, rows);
		}
		return rows;
	}

	/**
	 * With a viewname, the view is stored under that view and its attrcode; a null attrcode makes
	 * it the view's default (see 345). With a function, it is also stored in the shared function
	 * map. Both branches can run, but a function triggers a full refresh instead of the
	 * single-view one.
	 */
	public void addIMemAttrRowView(IMemAttrRowView memAttrRowView, Map<String, String> props) {
		_log.debug("addIMemAttrRowView: begin");
		String function = getFunction(props);

		String viewName = getViewName(props);
		if (viewName != null) {
			if (_log.isDebugEnabled())
				_log.debug("addIMemAttrRowView: viewname=" + viewName);

			// The outer lock is held through the refresh, so a registration cannot interleave with
			// metadataCacheUpdated or with another registration.
			synchronized (m_allMemAttrRowViews) {
				Map<String, IMemAttrRowView> attrCode2ViewMap = m_allMemAttrRowViews.get(viewName);
				if (attrCode2ViewMap == null) {
					attrCode2ViewMap = new HashMap<String, IMemAttrRowView>();
					m_allMemAttrRowViews.put(viewName, attrCode2ViewMap);
				}
				String attrCode = getAttrCode(props);
				synchronized (attrCode2ViewMap) {
					attrCode2ViewMap.put(attrCode, memAttrRowView);
				}
				if (function == null)
					updateViewRegistration(viewName);
			}
		}

		if (function != null) {
			if (_log.isDebugEnabled())
				_log.debug("addIMemAttrRowView: function=" + function);

			synchronized (m_allMemAttrRowViews) {
				Map<String, IMemAttrRowView> function2ViewMap = getFunction2ViewMap();
				synchronized (function2ViewMap) {
					function2ViewMap.put(function, memAttrRowView);
				}
				updateViewRegistration();
			}
		}
		_log.debug("addIMemAttrRowView: end");
	}

	public void removeIMemAttrRowView(IMemAttrRowView memAttrRowView, Map<String, String> props) {
		_log.debug("removeIMemAttrRowView: begin");
		// A null view returns before any map is touched.
		if (memAttrRowView == null) {
			_log.debug("removeIMemAttrRowView: end");
			return;
		}

		String function = getFunction(props);

		String viewName = getViewName(props);
		if (viewName != null) {
			if (_log.isDebugEnabled())
				_log.debug("removeIMemAttrRowView: viewname=" + viewName);

			synchronized (m_allMemAttrRowViews) {
				Map<String, IMemAttrRowView> attrCode2ViewMap = m_allMemAttrRowViews.get(viewName);
				if (attrCode2ViewMap != null) {
					String attrCode = getAttrCode(props);
					synchronized (attrCode2ViewMap) {
						// Removes whatever view is stored under this attrcode, whichever instance
						// it is.
						attrCode2ViewMap.remove(attrCode);
					}
				}
				if (function == null)
					updateViewRegistration(viewName);
			}
		}

		if (function != null) {
			if (_log.isDebugEnabled())
				_log.debug("removeIMemAttrRowView: function=" + function);

			synchronized (m_allMemAttrRowViews) {
				Map<String, IMemAttrRowView> function2ViewMap = getFunction2ViewMap();
				synchronized (function2ViewMap) {
					function2ViewMap.remove(function);
				}
				updateViewRegistration();
			}
		}
		_log.debug("removeIMemAttrRowView: end");
	}

	/**
	 * Function views live in the same outer map under the null key. Callers hold the lock on
	 * m_allMemAttrRowViews, and a null viewname never reaches the view branch, so that key holds
	 * only function views.
	 */
	private Map<String, IMemAttrRowView> getFunction2ViewMap() {
		Map<String, IMemAttrRowView> function2ViewMap = m_allMemAttrRowViews.get(null);
		if (function2ViewMap == null) {
			function2ViewMap = new HashMap<String, IMemAttrRowView>();
			m_allMemAttrRowViews.put(null, function2ViewMap);
		}
		return function2ViewMap;
	}

	/**
	 * A metadata change may add or replace views, so every view is pushed again.
	 */
	public void metadataCacheUpdated() {
		synchronized (m_allMemAttrRowViews) {
			updateViewRegistration();
		}
	}

	private String getViewName(Map<String, String> props) {
		return props.get(VIEWNAME);
	}

	private String getAttrCode(Map<String, String> props) {
		return props.get(ATTRCODE);
	}

	private String getFunction(Map<String, String> props) {
		return props.get(FUNCTION);
	}

	private void updateViewRegistration() {
		// Before start this does nothing. Stored registrations are applied at the next refresh
		// after start.
		if (!isStarted())
			return;

		// Refreshes every view the cache knows, using the views stored when this runs.
		for (CvwHead cvwHead : m_metadataCache.getAllCvwHeads()) {
			updateViewRegistration(cvwHead.getCvwName());
		}
	}

	private void updateViewRegistration(String viewName) {
		if (!isStarted())
			return;

		CvwHead cvwHead = m_metadataCache.getCvwHead(viewName);
		// Views missing from the cache, or without entity types, are skipped silently.
		if (cvwHead == null)
			return;

		Set<Integer> entTypenos = m_metadataCache.getCvwEnttypenos(viewName);
		if (entTypenos == null)
			return;

		int memTypeno = cvwHead.getMemTypeno();
		Map<String, IMemAttrRowView> attrCode2ViewMap = m_allMemAttrRowViews.get(viewName);
		Map<String, IMemAttrRowView> attrcode2view;
		// Works on a copy, so removing the default at 345 does not change the stored
		// registrations.
		if (attrCode2ViewMap == null)
			attrcode2view = new HashMap<String, IMemAttrRowView>();
		else
			attrcode2view = new HashMap<String, IMemAttrRowView>(attrCode2ViewMap);

		IMemAttrRowView defaultView = attrcode2view.remove(null);
		Map<String, IMemAttrRowView> function2view = getFunction2ViewMap();

		for (int entTypeno : entTypenos) {
			String entType = null;
			// Entity type number 0 leaves entType null, so the CvwMeta lookup uses a null entity
			// type.
			if (entTypeno != 0) {
				entType = m_metadataCache.getEntType(entTypeno).getEntType();
			}
			CvwMeta cvwMeta = m_metadataCache.getCvwMeta(viewName, entType);
			if (cvwMeta == null)
				continue;
			// Each entity type gets its own Metadata, built from the view's member type and that
			// entity type.
			Metadata metadata = new Metadata();
			metadata.init(m_metadataCache, memTypeno, entTypeno);
			try {
				cvwMeta.initAttributeDataViews(metadata, attrcode2view, defaultView, function2view);
			} catch (CompositeException e) {
				_log.error(e);
			}
		}
	}

}
