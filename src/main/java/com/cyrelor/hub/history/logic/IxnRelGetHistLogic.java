package com.cyrelor.hub.history.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.history.RecnoSeqnoKey;
import com.cyrelor.hub.history.RelAttrBeanHistory;
import com.cyrelor.hub.history.RelLinkHistory;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.util.CollectionUtils;
import com.cyrelor.hub.util.RecnoPairKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import madison.mpi.AuditableBean;
import madison.mpi.ErrCode;
import madison.mpi.RelAttrBean;
import madison.mpi.RelGetHistCriteria;
import madison.mpi.RelLink;
import madison.mpi.RelType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * IxnRelGetHistLogic is a -Logic class that returns the relationship
 * history for a given audRecno.
 * <p>
 * <hr>
 * <h3><b>Required Arguments</b></h3>
 * <p>
 * <i>Array of Objects
 * </i>
 * {@link madison.mpi.RelGetHistCriteria} rel-get-hist-criteria
 *
 * <hr>
 * <h3><b>Execution Logic</b></h3>
 * <p>
 * <ul>
 * <li>validateCriteria
 * <li>audit the request
 * <li>get the relationship history
 * </ul>
 *
 */
public class IxnRelGetHistLogic extends IxnHistoryBaseLogic {
  static public final String copyright =
    "Licensed Materials -- Property of Example Corp\n" +
    "(c) Copyright Example Corp. 2013, 2014\n" +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Corp.";

  private static final Log log =
          LogFactory.getLog(IxnRelGetHistLogic.class);

  public IxnRelGetHistLogic() {
    super();
  }

  @Override
  protected void doExecute(EngineLogicIxnSvc ixnSvc)
          throws EngineLogicException {
    // Get/init the args
    Args args = initArgs(ixnSvc);
    RelGetHistCriteria criteria = args.getRelGetHistCriteria();
    if ( log.isDebugEnabled() ) {
      log.debug(new StringBuilder("criteria [")
          .append(criteria).append("]").toString());
    }

    // Validate the criteria
    try {
      validateCriteria(ixnSvc.getCache(), ixnSvc.getLocale(), criteria);
    } catch ( EngineLogicException e ) {
      log.error(new StringBuilder("Invalid criteria [")
          .append(criteria).append("]").toString());
      // The exception is rethrown unchanged after logging, so the caller still gets the original
      // error.
      throw e;
    }

    // AuditData
    if ( isAuditEnabled() ) {
      ixnSvc.addAuditData(null, getAuditData(ixnSvc.getCache(), criteria));
    }

    /*
     * Create data
     */
    EngineLogicData engLogData = new EngineLogicData(ixnSvc);

    // Collects the auditable beans for the auditing framework
    List<AuditableBean> auditableBeanList = new ArrayList<>();

    /*
     * Get the relationship history based on the criteria.
     * This includes populating the auditableBeanList.
     */
    List<RelLink> results = getRelationshipHistory(engLogData, criteria,
            auditableBeanList);

    // This runs after getRelationshipHistory has filled the list, so it covers both the links and
    // their attributes.
    setExistingAuditableInfo(engLogData, auditableBeanList);

    if ( log.isDebugEnabled() ) {
      log.debug(new StringBuilder(String.valueOf(results.size()))
          .append(" results").toString());
    }
    if ( log.isTraceEnabled() ) {
      CollectionUtils.traceCollection("doExecute results", log, results, 100);
    }

    // Timer data
    if ( isTimerEnabled() ) {
      // For example, 3 links gives "RELLINKS=3".
      ixnSvc.setTimerData(new StringBuilder("RELLINKS=")
              .append(results.size()).toString());
    }

    // set the result
    ixnSvc.setResultArgsExt(results);
  }

  protected void validateCriteria(MetadataCache cache, Locale locale,
          RelGetHistCriteria criteria)
          throws EngineLogicException {
    validateRelationshipCriteria(cache, locale,
            criteria.getRelTypeno(),
            criteria.getRelLinkno(),
            criteria.getEntType(),
            criteria.getEntRecno(),
            criteria.getDirType());

    // audRecno must be positive. A value of 0 or below fails with 8600 after the relationship
    // fields have already been validated.
    if ( criteria.getAudRecno() <= 0 ) {
      throw new EngineLogicException(locale, ErrCode.EINVAL,
              8600,
              new Object[]{String.valueOf(criteria.getAudRecno())});
    }
  }


  protected String getAuditData(MetadataCache cache,
          RelGetHistCriteria criteria) {
    StringBuilder builder = new StringBuilder();

    // Produces, for example, "audRecno=42, " followed by the relationship fields.
    builder.append("audRecno=").append(criteria.getAudRecno())
            .append(", ");
    builder = getRelationshipAuditData(builder, cache,
            criteria.getRelTypeno(),
            criteria.getRelLinkno(),
            criteria.getEntType(),
            criteria.getEntRecno(),
            criteria.getDirType());
    return builder.toString();
  } // getAuditData


  protected Args initArgs(EngineLogicIxnSvc ixnSvc) {
    // The arguments must be an Object array with the criteria at index 0. Any other shape fails
    // with a cast or index exception here.
    Object[] objects = (Object[]) ixnSvc.getArgsExt();

    Args args = new Args();
    args.setRelGetHistCriteria((RelGetHistCriteria) objects[0]);
    return args;
  }

  /**
   * Holds the criteria unpacked from the raw interaction arguments.
   */
  protected static class Args {
    private RelGetHistCriteria criteria = null;

    public Args() {
    }

    public RelGetHistCriteria getRelGetHistCriteria() {
      return criteria;
    }

    public void setRelGetHistCriteria(RelGetHistCriteria criteria) {
      this.criteria = criteria;
    }

  }

  /*
   * Returns a list of all RelLinks with audit mdates <= audRecno.
   * The RelLinks that have audit mdates on disk <= audRecno will
   * be collected and added to the auditableBeanList. Then the
   * corresponding historical attribute data will be retrieved and merged.
   *
   */
  protected List<RelLink> getRelationshipHistory(EngineLogicData engLogData,
          RelGetHistCriteria criteria,
          List<AuditableBean> auditableBeanList) {
    List<RelLink> results = new ArrayList<>();
    // A relLinkno of 0 selects every link of the entity; any other value looks up that single link
    // and takes the else branch.
    if ( criteria.getRelLinkno() == 0 ) {
      if ( log.isDebugEnabled() ) {
        log.debug("getRelationshipHistory by entRecno");
      }
      results = getHistoryService().getRelLinks(engLogData,
              criteria.getEntRecno(),
              criteria.getAudRecno(),
              criteria.getRelTypeno(),
              criteria.getDirType());

      // Generate the list of Recno Pairs used to retrieve the
      // history
      Set<RecnoPairKey> pairKeys = new HashSet<>();
      // The set drops duplicate left/right pairs, so the history query gets each entity pair once
      // even if several current links share it.
      if ( !results.isEmpty() ) {
        for ( RelLink relLink : results ) {
          pairKeys.add(new RecnoPairKey(relLink.getEntRecnoLeft(),
                  relLink.getEntRecnoRight()));

        } // for
      }

      // Retrieve RelLinkHistory list based on entRecno
      List<RelLinkHistory> histRelLinks = getHistoryService().getRelLinkHistory(
              engLogData, pairKeys, criteria.getEntRecno(),
              criteria.getAudRecno(), criteria.getRelTypeno(),
              criteria.getDirType());

      // Convert each RelLinkHistory element to a RelLink and add to results.
      for ( RelLinkHistory histRel : histRelLinks ) {
        // History rows are appended after the current rows, so results can hold a current link and
        // its older versions together.
        results.add(histRel.toApiBean());
      }

    } else {
      if ( log.isDebugEnabled() ) {
        log.debug("getRelationshipHistory by relLinkno");
      }
      // Search the current tables first.
      List<Long> idList = new ArrayList<>();
      idList.add(criteria.getRelLinkno());
      List<RelLink> currRelLinks = getRelService().getRelLinks(idList);
      // The current row is kept only if it was last modified at or before audRecno. For example,
      // with maudRecno 50 and audRecno 40 it is dropped and the history table is searched.
      if ( !currRelLinks.isEmpty() ) {
        RelLink curRel = currRelLinks.get(0);
        // keep the current relationship only if it was last modified
        // at or before the audRecno
        if ( curRel.getMaudRecno() <= criteria.getAudRecno() ) {
          results.add(curRel);
        }
      }

      // If the current table does not have the relationship as of the
      // audRecno it may be in the history table
      if ( results.isEmpty() ) {
        RelLinkHistory histRel = getHistoryService().getRelLinkHistory(
                engLogData, criteria.getRelLinkno(),
                criteria.getAudRecno());
        if ( histRel != null ) {
          results.add(histRel.toApiBean());
        }
      }

      // If neither table has the link as of audRecno, the request fails with error 8623, reporting
      // audRecno and relLinkno.
      if ( results.isEmpty() ) {
        throw new EngineLogicException(engLogData.getLocale(),
                ErrCode.EINVAL,
                8623,
                new Object[]{String.valueOf(criteria.getAudRecno()),
                  String.valueOf(criteria.getRelLinkno())});
      }

      // Checking only the first element is enough because this branch holds at most one link. A
      // type other than the requested one fails with 8644, which reports the actual type's name.
      int actualRelTypeno = results.get(0).getRelTypeno();
      if ( actualRelTypeno != criteria.getRelTypeno() ) {
        RelType actualRelType = engLogData.getCache()
                .getRelType(actualRelTypeno);

        throw new EngineLogicException(engLogData.getLocale(),
                ErrCode.EINVAL,
                8644,
                new Object[]{String.valueOf(criteria.getAudRecno()),
                  String.valueOf(criteria.getRelLinkno()),
                  actualRelType.getRelType()});
      }
    }// else

    // Add the relLinks to the auditableBeanList
    auditableBeanList.addAll(results);

    /*
     * Get the historized RelAttr codes for the relationship type
     */
    Set<String> histAttrCodes = getHistorizedRelAttrCodes(engLogData,
            criteria.getRelTypeno());
    // When the type has no historized attribute codes, the links are returned without any
    // attribute lookup.
    if ( histAttrCodes.isEmpty() ) {
      return results; // All done
    }

    /*
     * Map the RelLinkno -> RelLink
     */
    Map<Long, RelLink> filteredRelEntityMap = new HashMap<>();
    // This is keyed by relLinkno, so if results holds the same relLinkno twice, only the last one
    // stays in the map that attributes are attached to.
    for ( RelLink relLnk : results ) {
      filteredRelEntityMap.put(relLnk.getRelLinkno(), relLnk);
    }

    List<Long> filteredRelEntIds = new ArrayList<>(filteredRelEntityMap
            .keySet());

    /*
     * Get current table RelAttrs
     */

    // Map for attrRecnos -> RecnoSeqnoKeys.
    Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys = new HashMap<>();

    // List of all the relAttrBeans to add to the auditableBeanList
    List<RelAttrBean> auditableRelAttrBeans = getHistoryService()
            .getRelAttrBeans(engLogData, criteria.getAudRecno(),
                    filteredRelEntIds, histAttrCodes);
    // attrRecnoToKeys is filled only from the current-table attributes and then passed to the
    // history query. With no current attributes, the history query gets an empty map.
    if ( !auditableRelAttrBeans.isEmpty() ) {
      // populate attrRecnoToKeys from the auditableRelAttrBeans
      getHistoryService().populateRelAttrRecnoToKeys(auditableRelAttrBeans,
              attrRecnoToKeys);
    }

    /*
     * Get history RelAttrs
     */
    List<RelAttrBeanHistory> histRelAttrBeans = getHistoryService()
            .getRelAttrBeanHistory(engLogData, criteria.getAudRecno(),
                    attrRecnoToKeys, filteredRelEntIds,
                    histAttrCodes);
    if ( !histRelAttrBeans.isEmpty() ) {
      // Loop through and add to auditableRelAttrBeans
      for ( RelAttrBeanHistory histAttr : histRelAttrBeans ) {
        auditableRelAttrBeans.add(histAttr.toApiBean());
      }
    } // if

    /*
     * associate the auditableRelAttrBeans to the RelEntities
     */
    List<RelAttrBean> retrievedAuditableBeans = getRelService()
            .associateRelAttrBeans(engLogData,
                    filteredRelEntityMap,
                    auditableRelAttrBeans);

    // Add these new beans to the auditableBeanList.
    auditableBeanList.addAll(retrievedAuditableBeans);

    return results;
  }

} // IxnRelGetHistLogic
