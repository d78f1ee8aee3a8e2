/*
 * Base logic for history interactions: it checks member and relationship lookup criteria against
 * the metadata cache and the history settings before a subclass runs its query. It turns attribute
 * filter strings into sets of history-enabled attribute codes, loads member heads through the
 * member service, and filters them by member type, audit number and source read permission. Every
 * failed check throws an EngineLogicException with the request locale. The history, member and
 * relationship services are set through setters and read back by the helpers, so they must be
 * wired before any helper runs. It also builds the audit text strings.
 */
package com.cyrelor.hub.history.logic;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.hub.history.service.HistoryService;
import com.cyrelor.hub.member.MemberService;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.relationship.RelationshipService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import madison.mpi.CvwHead;
import madison.mpi.EntType;
import madison.mpi.ErrCode;
import madison.mpi.GetType;
import madison.mpi.GrpHead;
import madison.mpi.HistType;
import madison.mpi.MemHead;
import madison.mpi.MemType;
import madison.mpi.RelSegAttr;
import madison.mpi.RelType;
import madison.mpi.SegAttr;
import madison.mpi.SrcHead;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class IxnHistoryBaseLogic extends IxnBaseLogic {
	
	public final static String copyright = "Licensed Materials -- Property of Acme Systems\n" +
    	"(c) Copyright Acme Systems 2013, 2014\n" +
    	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems";

	private static final Log log = LogFactory.getLog(IxnHistoryBaseLogic.class);
	/**
	 * Filter token meaning every history-enabled member attribute of the requested member type. It
	 * must be the only token in the filter.
	 */
	public final static String MEMATTRALL = "MEMATTRALL";
	
	/**
	 * Relationship counterpart of MEMATTRALL, and the default filter of the two-argument
	 * getHistorizedRelAttrCodes.
	 */
	public final static String RELATTRALL = "RELATTRALL";

	/**
	 * Set through setHistoryService and read through getHistoryService. The validators and
	 * attribute-code helpers call it directly, so it must be set before they run.
	 */
	private HistoryService historyService;

	/**
	 * Overrides the base-class audit flag to return a constant true for this class and its
	 * subclasses.
	 */
	@Override
	protected boolean doLogAudit() {
		return true;
	}

	public void setHistoryService(HistoryService historyService) {
		this.historyService = historyService;
	}

	protected HistoryService getHistoryService() {
		return this.historyService;
	}

    /**
     * Used only by findAndValidateMemHead and findAndValidateMemHeads to load member heads.
     */
    private MemberService memService;

    public void setMemService(MemberService memService) {
		this.memService = memService;
	}

    protected MemberService getMemService() {
        return this.memService;
    }

    private RelationshipService relService;

    public void setRelService(RelationshipService relService) {
		this.relService = relService;
	}

    public RelationshipService getRelService() {
        return this.relService;
    }

	/**
	 * Splits the comma-separated filter and checks each token. Blank tokens are skipped, so an
	 * empty filter gives an empty set, and a null filter throws NullPointerException from split.
	 * Explicit codes must exist, belong to memTypeno and sit in a history-enabled segment, or an
	 * exception is thrown. Repeated codes collapse in the set.
	 */
	protected Set<String> getHistorizedMemAttrCodes(ServiceData serviceData, int memTypeno, String segAttrFilter) {
		MetadataCache cache = serviceData.getCache();
		HistoryService historySvc = getHistoryService();

		Set<String> attrCodes = new HashSet<String>();
		String[] splitSegAttrFilter = segAttrFilter.split(",");
		for (String attrCode : splitSegAttrFilter) {
			if (StringUtils.isBlank(attrCode)) continue;
			// The length check counts blank tokens too. "MEMATTRALL," splits to one token because
			// split drops trailing empty strings, so it passes. ",MEMATTRALL" splits to two tokens
			// and throws.
			if (attrCode.equals(MEMATTRALL)) {
				if (splitSegAttrFilter.length > 1) {
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8624, new Object[] {segAttrFilter});
				}
				// Attributes of segments without history are left out quietly here, whereas a
				// named attribute of such a segment throws further down.
				List<SegAttr> segAttrs = cache.getSegAttrsForMemTypeno(memTypeno);
				if (segAttrs != null) {
					for (SegAttr segAttr : segAttrs) {
						if (historySvc.isHistoryEnabled(segAttr.getSegCode())) {
							attrCodes.add(segAttr.getAttrCode());
						}
					}
				}
			} else {
				SegAttr segAttr = cache.getSegAttrForAttrCode(attrCode);
				if (segAttr == null) {
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8626, new Object[] {segAttrFilter, attrCode});
				}
				// Only reached for a code that exists, so this rejects a real attribute that
				// belongs to another member type. The message reports the requested type's name.
				if (segAttr.getMemTypeno() != memTypeno) {
					MemType memType = cache.getMemTypeForMemTypeno(memTypeno);
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8625, new Object[] {segAttrFilter, attrCode, memType.getMemType()});
				}
				if (!historySvc.isHistoryEnabled(segAttr.getSegCode())) {
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8627, new Object[] {segAttrFilter, attrCode});
				}
				attrCodes.add(segAttr.getAttrCode());
			}
		}

		if (log.isTraceEnabled()) {
			log.trace("getHistorizedMemAttrCodes: segAttrFilter '" + segAttrFilter + "', attrCodes " + attrCodes);
		}

		return attrCodes;
	}

	/**
	 * Defaults to every history-enabled attribute of the relationship type.
	 */
	protected Set<String> getHistorizedRelAttrCodes(ServiceData serviceData, int relTypeno) {
		return getHistorizedRelAttrCodes(serviceData, relTypeno, RELATTRALL);
	}

	/**
	 * Same flow as getHistorizedMemAttrCodes, but uses relationship segment metadata and the
	 * RELATTRALL token. Each failure case has its own error code.
	 */
	protected Set<String> getHistorizedRelAttrCodes(ServiceData serviceData, int relTypeno, String relSegAttrFilter) {
		MetadataCache cache = serviceData.getCache();
		HistoryService historySvc = getHistoryService();

		Set<String> attrCodes = new HashSet<String>();
		String[] splitSegAttrFilter = relSegAttrFilter.split(",");
		for (String attrCode : splitSegAttrFilter) {
			if (StringUtils.isBlank(attrCode)) continue;
			if (attrCode.equals(RELATTRALL)) {
				if (splitSegAttrFilter.length > 1) {
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8640, new Object[] {relSegAttrFilter});
				}
				List<RelSegAttr> segAttrs = cache.getRelSegAttrsForRelTypeno(relTypeno);
				if (segAttrs != null) {
					for (RelSegAttr segAttr : segAttrs) {
						if (historySvc.isHistoryEnabled(segAttr.getSegCode())) {
							attrCodes.add(segAttr.getAttrCode());
						}
					}
				}
			} else {
				RelSegAttr segAttr = cache.getRelSegAttrForRelAttrCode(attrCode);
				if (segAttr == null) {
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8642, new Object[] {relSegAttrFilter, attrCode});
				}
				if (segAttr.getRelTypeno() != relTypeno) {
					RelType relType = cache.getRelType(relTypeno);
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8641, new Object[] {relSegAttrFilter, attrCode, relType.getRelType()});
				}
				if (!historySvc.isHistoryEnabled(segAttr.getSegCode())) {
					throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8643, new Object[] {relSegAttrFilter, attrCode});
				}
				attrCodes.add(segAttr.getAttrCode());
			}
		}

		if (log.isTraceEnabled()) {
			log.trace("getHistorizedRelAttrCodes: segAttrFilter '" + relSegAttrFilter + "', attrCodes " + attrCodes);
		}

		return attrCodes;
	}

	/**
	 * Matches only the integer codes 3, 4 and 5 of histType. validateMemberCriteria uses this to
	 * decide whether an entity number may be combined with a member-level history type.
	 */
	protected boolean isEntrecnoValidForHistType(HistType histType) {
		switch (histType.toInt()) {
			case 3:
			case 4:
			case 5:
				return true;
		}
		return false;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure. Entity type and history
	 * enablement come first, then the allowed history and get types, the view name and signs. The
	 * rules between entRecno, memRecno and srcCode:memIdnum come last. In short, exactly one way
	 * of naming the target is allowed: entRecno, memRecno, or the srcCode and memIdnum pair.
	 */
	protected void validateMemberCriteria(MetadataCache cache, Locale locale,
	                                      HistType histType, GetType getType,
	                                      String entType, String cvwName,
	                                      long entRecno, long memRecno,
	                                      String srcCode, String memIdnum) {
		EntType entTypeObj = cache.getEntType(entType);
		if (entTypeObj == null) {
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8610, new Object[]{entType});
		}

		int memTypeno = cache.getMemTypenoForEntTypeno(entTypeObj.getEntTypeno());
		if (!getHistoryService().isMemberTypeHistoryEnabled(memTypeno)) {
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8620, new Object[]{entTypeObj.getMemType()});
		}

		// A null histType or getType means not specified and passes these checks.
		if (histType != null && histType != HistType.ENTITY && histType != HistType.MEMHEAD && histType != HistType.MEMATTRS) {
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8631, new Object[] {histType});
		}

		if (getType != null && getType != GetType.ASENTITY && getType != GetType.ASMEMBER) {
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8605, new Object[] {getType});
		}

		if (!StringUtils.isEmpty(cvwName)) {
			CvwHead cvwHead = cache.getCvwHead(cvwName);
			if (cvwHead == null) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8606, new Object[] {cvwName});
			}
		}

		if (entRecno < 0) {
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8601, new Object[]{String.valueOf(entRecno)});
		}

		if (memRecno < 0) {
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8602, new Object[]{String.valueOf(memRecno)});
		}

		// With neither number given, both parts of the source key are required, and srcCode must
		// resolve to a nonzero source number. For example, srcCode "A" with an empty memIdnum
		// fails here.
		if (entRecno == 0 && memRecno == 0) {
			if (StringUtils.isEmpty(srcCode) || StringUtils.isEmpty(memIdnum)) {
				if (log.isTraceEnabled()) {
					log.trace("Both SrcCode and MemIdnum are required, received " + srcCode + ":" + memIdnum);
				}
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8603, new Object[0]);
			}
			if (cache.getSrcRecno(srcCode) == 0) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8604, new Object[]{srcCode});
			}
		}
		
		// Negative values were rejected above, so entRecno != 0 here means a positive entity
		// number paired with member-level options. The get-type check throws for any non-null
		// getType. A null histType skips the first test.
		if ((histType == HistType.MEMHEAD || histType == HistType.MEMATTRS || getType == GetType.ASMEMBER) && entRecno != 0) {
		    if (histType != null && !isEntrecnoValidForHistType(histType)) {
                throw new EngineLogicException(locale, ErrCode.EINVAL, 8632, new Object[]{String.valueOf(entRecno), histType});
		    }
		    if (getType != null) {
		        throw new EngineLogicException(locale, ErrCode.EINVAL, 8633, new Object[]{String.valueOf(entRecno), getType});
		    }
		}

		// An entity number excludes both a member number and any part of the source key, even when
		// only one of srcCode or memIdnum is set.
		if (entRecno > 0) {
			if (memRecno > 0) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8637,
											   new Object[]{String.valueOf(entRecno), String.valueOf(memRecno)});
			}
		    if (!StringUtils.isEmpty(srcCode) || !StringUtils.isEmpty(memIdnum)) {
				if (log.isTraceEnabled()) {
					log.trace("EntRecno (" + entRecno + ") and SrcCode:MemIdnum (" + srcCode + ":" + memIdnum + ") cannot both be set.");
				}
		        throw new EngineLogicException(locale, ErrCode.EINVAL, 8638, new Object[] {String.valueOf(entRecno)});
		    }
		}
		
		if (memRecno > 0 && (!StringUtils.isEmpty(srcCode) || !StringUtils.isEmpty(memIdnum))) {
			if (log.isTraceEnabled()) {
				log.trace("MemRecno (" + memRecno + ") and SrcCode:MemIdnum (" + srcCode + ":" + memIdnum + ") cannot both be set.");
			}
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8639, new Object[] {String.valueOf(memRecno)});
		}
	}

	/**
	 * Appends to the caller's builder and returns it. Only one identifier group is written, in the
	 * same order of precedence the validator uses. For example, histType MEMHEAD, null getType,
	 * entRecno 42 and no view give "histType=MEMHEAD, entType=<entType>, entRecno=42".
	 */
	protected StringBuilder getMemberAuditData(StringBuilder data,
											   HistType histType, GetType getType,
	                                           String entType, String cvwName,
	                                           long entRecno, long memRecno,
	                                           String srcCode, String memIdnum) {
		if (histType != null) {
		    data.append("histType=").append(histType).append(", ");
		}
		if (getType != null) {
			data.append("getType=").append(getType).append(", ");
		}
	    data.append("entType=").append(entType).append(", ");
	    if (entRecno > 0) {
	        data.append("entRecno=").append(entRecno);
	    } else if (memRecno > 0) {
	        data.append("memRecno=").append(memRecno);
	    } else {
		    data.append("srcCode=").append(srcCode).append(", ");
		    data.append("memIdnum=").append(memIdnum);
	    }
		if (!StringUtils.isEmpty(cvwName)) {
		    data.append(", ").append("cvwName=").append(cvwName);
		}
		return data;
	}

	/**
	 * Two exclusive modes. A nonzero relLinkno names one link and forbids entType, entRecno and
	 * dirType. Otherwise the entity type must resolve, entRecno must be positive, and the
	 * direction must pass the inherited isDirTypeValid and match the relationship's left or right
	 * entity type.
	 */
	protected void validateRelationshipCriteria(MetadataCache cache, Locale locale,
	                                            int relTypeno, long relLinkno,
	                                            String entType, long entRecno,
	                                            String dirType) throws EngineLogicException {
		// Validate the RelType required
		RelType relType = cache.getRelType(relTypeno);
	    if (relType == null) {
	        throw new EngineLogicException(locale, ErrCode.EINVAL, 8612, new Object[] { relTypeno });
	    }
		if (!getHistoryService().isRelTypeHistoryEnabled(relTypeno)) {
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8611, new Object[]{relType.getRelType()});
		}

		// Validate RelLinkno
		if (relLinkno != 0) {
			// Only checked inside the nonzero branch, so zero always falls to the entity mode
			// below.
			if (relLinkno < 0) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8613, new Object[]{String.valueOf(relLinkno)});
			}
			if (StringUtils.isNotEmpty(entType)) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8614, new Object[] {entType});
			}
			if (entRecno != 0) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8615, new Object[] {String.valueOf(entRecno)});
			}
			if (StringUtils.isNotEmpty(dirType)) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8616, new Object[] {dirType});
			}
		} else {
			// Validate EntType and EntRecno
			EntType entTypeBean = cache.getEntType(entType);
			if (entTypeBean == null) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8610, new Object[]{entType});
			}
			if (entRecno <= 0) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8601, new Object[]{String.valueOf(entRecno)});
			}
			if (!isDirTypeValid(dirType)) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8618, new Object[] {dirType});
			}
			if (!isEntTypeValid(cache, entTypeBean, dirType, relType)) {
				throw new EngineLogicException(locale, ErrCode.EINVAL, 8636, new Object[] {entType, dirType, relType.getRelType()});
			}
		}
	}

	/**
	 * An unknown relTypeno leaves out the relType part instead of failing. A link number above
	 * zero replaces the entity, number and direction fields.
	 */
	protected StringBuilder getRelationshipAuditData(StringBuilder data, MetadataCache cache,
	                                                 int relTypeno, long relLinkno,
	                                                 String entType, long entRecno,
	                                                 String dirType) {
		RelType relType = cache.getRelType(relTypeno);
		if (relType != null) {
		    data.append("relType=").append(relType.getRelType()).append(", ");
		}
		if (relLinkno > 0) {
		    data.append("relLinkno=").append(relLinkno);
		} else {
			data.append("entType=").append(entType).append(", ");
			data.append("entRecno=").append(entRecno).append(", ");
			data.append("dirType=").append(dirType);
		}
		return data;
	}

	/**
	 * "L" compares against the left entity type, "R" against the right, and "B" requires both to
	 * match. For example, if left is P and right is O, entity type P with "B" returns false at the
	 * right-side check. Any other dirType returns true, which relies on the caller's earlier
	 * isDirTypeValid check.
	 */
	private boolean isEntTypeValid(MetadataCache cache, EntType entType, String dirType, RelType relType) {
		if ("L".equals(dirType) || "B".equals(dirType)) {
			EntType entTypeLeft = cache.getEntType(relType.getEntTypenoLeft());
			if (!entType.getEntType().equals(entTypeLeft.getEntType())) {
				return false;
			}
		}

		if ("R".equals(dirType) || "B".equals(dirType)) {
			EntType entTypeRight = cache.getEntType(relType.getEntTypenoRight());
			if (!entType.getEntType().equals(entTypeRight.getEntType())) {
				return false;
			}
		}

		return true;
	}
	/**
	 * Loads one member by memRecno or by source key, then runs it through the shared validator and
	 * permission filter. Both "not found" and "not readable" end in the same not-found error, so a
	 * caller cannot tell them apart.
	 */
	protected MemHead findAndValidateMemHead(ServiceData serviceData, int memTypeno, String entType, long audRecno, long memRecno, String srcCode, String memIdnum) throws EngineLogicException {

		MemHead mh = getMemService().getMemHead(serviceData, memRecno, srcCode, memIdnum);
		if (mh == null) {
			throw getMemberNotFoundException(serviceData.getLocale(), memRecno, srcCode, memIdnum);
		}

		List<MemHead> memHeads = new ArrayList<MemHead>();
		memHeads.add(mh);
		memHeads = validateAndFilterMemHeads(serviceData, memTypeno, entType, audRecno, memHeads);
		if (memHeads.isEmpty()) {
			throw getMemberNotFoundException(serviceData.getLocale(), memRecno, srcCode, memIdnum);
		}
		return memHeads.get(0);
	}

	/**
	 * Unlike the single-member version, a missing or unreadable member just shrinks the returned
	 * list. Type and audit-number violations still throw.
	 */
	protected List<MemHead> findAndValidateMemHeads(ServiceData serviceData,
													int memTypeno,
													String entType,
													long audRecno,
													List<Long> memRecnos) throws EngineLogicException {
		List<MemHead> memHeads = getMemService().getMemHeads(serviceData, memRecnos);
		memHeads = validateAndFilterMemHeads(serviceData, memTypeno, entType, audRecno, memHeads);
		return memHeads;
	}

	/**
	 * Member type or audit-number violations throw. Members whose source the caller's groups
	 * cannot read are dropped without an error.
	 */
	protected List<MemHead> validateAndFilterMemHeads(ServiceData serviceData, int memTypeno, String entType, long audRecno, List<MemHead> memHeads) {
		Set<GrpHead> grpHeads = serviceData.getGrpHeads();
		MetadataCache cache = serviceData.getCache();

		List<MemHead> results = new ArrayList<MemHead>();

		int memHeadSegRecno = 0;
		for (MemHead mh : memHeads) {
			// The segment number is taken from the first member head and reused for every later
			// one, so the permission check assumes all heads share one segment definition.
			if (memHeadSegRecno == 0) {
				memHeadSegRecno = mh.getSegDef().getSegRecno();
			}
			SrcHead srcHead = cache.getSrcHead(mh.getSrcRecno());
			if (srcHead.getMemTypeno() != memTypeno) {
				if (log.isTraceEnabled()) {
					log.trace("Invalid Member " + srcHead.getSrcCode() + ":" + mh.getMemIdnum() + " found for EntType " + entType);
				}
				throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8609, new Object[] { entType });
			}

			// A nonzero audRecno must not come before the member's creation audit number. For
			// example, audRecno 100 against CaudRecno 150 throws, while 0 skips the check.
			if (audRecno != 0 && mh.getCaudRecno() > audRecno) {
				if (log.isTraceEnabled()) {
					log.trace("Invalid AudRecno " + audRecno + " for Member " + srcHead.getSrcCode() + ":" + mh.getMemIdnum()
							  + " with CaudRecno " + mh.getCaudRecno());
				}
				throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8619,
				                               new Object[] { String.valueOf(audRecno), String.valueOf(mh.getCaudRecno()) });
			}

			// The final argument is passed as 0 to the inherited permission check for the
			// member-head segment.
			if (isSegSrcAttrReadable(grpHeads, cache, memHeadSegRecno, srcHead.getSrcRecno(), 0)) {
				results.add(mh);
			}
		}

		if (memHeads.size() != results.size() && log.isDebugEnabled()) {
			log.debug(memHeads.size() + " members found, " + results.size() + " remain based on source permissions");
		}
		return results;
	}

	/**
	 * With a nonzero memRecno the exception is returned for the caller to throw. With memRecno
	 * zero, the exception is thrown from inside this method.
	 */
	protected EngineLogicException getMemberNotFoundException(Locale locale, long memRecno, String srcCode, String memIdnum) {
		if (memRecno != 0) {
			return new EngineLogicException(locale, ErrCode.EINVAL, 8607, new Object[] { String.valueOf(memRecno) });
		} else {
			if (log.isTraceEnabled()) {
				log.trace("Member not found for SrcCode " + srcCode + " and memIdnum " + memIdnum);
			}
			throw new EngineLogicException(locale, ErrCode.EINVAL, 8608, new Object[] {});
		}
	}
}
