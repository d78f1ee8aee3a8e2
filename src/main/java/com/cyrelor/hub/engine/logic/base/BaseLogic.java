package com.cyrelor.hub.engine.logic.base;

import com.ibm.mdm.mds.log.AuditLog;
import com.cyrelor.hub.engine.logic.AuditData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.orm.executor.BaseLogicExecutor;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.model.AttributeID;
import com.cyrelor.hub.model.AttributePermission;
import com.cyrelor.hub.model.Group;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.hub.util.ListValueMap;
import com.cyrelor.orm.BasePersistenceLogic;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.Meta;
import madison.mpi.SegDef;
import madison.mpi.SegDefBean;
import madison.mpi.UsrHead;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Base class for reusable methods for business logic layer. Provides 
 * functionality to: <br>
 * <li> Construct interaction-specific configuration/statistical objects 
 * (e.g., AudHead)</li>
 * <li> Perform the audit function</li>
 * <li> Validate security-related values</li>
 * <li> Handle in-clause limitations for queries executed with ORM package</li>
 * 
 */
public abstract class BaseLogic extends 
    BasePersistenceLogic<SqlSessionFactory, SqlSession> 
{     
    /** Maximum number of in clause items for select statement */
    protected static final int MAX_IN_CLAUSE_ITEMS = 500;
    
    /** "Y" value to validate the field flag */
    protected static final String FIELD_VALUE_YES = "Y";
    /** "N" value to validate the field flag */
    protected static final String FIELD_VALUE_NO = "N";
    
    /** Default auditing limit */
    protected static final int AUDIT_LIMIT_DEFAULT = 10;
    
    /** " created" value appended to audit messages */
    protected static final String AUDIT_CREATED = " created";
    /** " updated" value appended to audit messages */
    protected static final String AUDIT_UPDATED = " updated";
    /** " deleted" value appended to audit messages */
    protected static final String AUDIT_DELETED = " deleted";
    
    /** Limit on the number of entries in the audit */
    private int auditLimit = AUDIT_LIMIT_DEFAULT;
    
    /**
     * Constructs an AudHead object.
     * @param usrHead UsrHead
     * @param ixnHead IxnHead
     * @return AudHead 
     */
    public AudHead newAudHead(UsrHead usrHead, IxnHead ixnHead)
    {
        // Uses context 0.
        return newAudHead(0L, usrHead, ixnHead);
    }
    
    /**
     * Constructs an AudHead object.
     * @param ctxP long
     * @param usrHead UsrHead
     * @param ixnHead IxnHead
     * @return AudHead 
     */
    public AudHead newAudHead(long ctxP, UsrHead usrHead, IxnHead ixnHead)
    {
        AudHead audHead = new AudHead();
        // If the IxnHead object is null, or the interaction-specific value
        // for auditing is set to none, use default audit record number
        if (ixnHead != null && (ixnHead.getAudLevel() != 0))
        {
            audHead.setAudRecno(MPIJNI.getNextAudRecno(ctxP));
        }
        else
        {
            audHead.setAudRecno(1L);
        }
        // The sequence number starts at 0 for a new header.
        audHead.setAudSeqno(0);
        if (usrHead != null)
        {
            audHead.setUsrRecno(usrHead.getUsrRecno());
        }
        if (ixnHead != null)
        {
            audHead.setIxnRecno(ixnHead.getIxnRecno());
        }
        // One Date is shared, so the audit and event creation times are identical.
        Date date = new Date(System.currentTimeMillis());
        audHead.setAudCtime(date);
        audHead.setEvtCtime(date);
        audHead.setEvtTypeno(0);
        audHead.setEvtInitiator(null);
        audHead.setEvtLocation(null);
        return audHead;
    }
    
    /**
     * Returns auditLimit.
     * @return int
     */
    public int getAuditLimit()
    {
        return this.auditLimit;
    }
    
    /**
     * Sets auditLimit.
     * @param auditLimit to set
     */
    public void setAuditLimit(int auditLimit)
    {
        this.auditLimit = auditLimit;
    }
    
    /**
     * Logs the audit entries collected for the interaction.
     * @param auditData AuditData
     */
    public void logAudit(AuditData auditData)
    {
        // Nothing is logged when auditing is disabled or when there is no audit map.
        if (!auditData.isAuditEnabled())
        {
            return;
        }
        ListValueMap<String, Object> audMap = auditData.getAuditData();
        if (audMap != null)
        {
            StringBuilder buffer = new StringBuilder();
            // Every line starts with this prefix, for example "IXN=x, USR=login, SEG, text.". The
            // login is preferred; the user record number is used only when there is no login, and
            // it is left out when it is 0.
            buffer.append("IXN=").append(auditData.getIxnType());
            UsrHead usrHead = auditData.getUsrHead();
            if (usrHead != null)
            {
                String usrLogin = usrHead.getUsrLogin();
                if (usrLogin != null && usrLogin.length() > 0)
                {
                    buffer.append(", USR=").append(usrLogin);
                }
                else if (usrHead.getUsrRecno() != 0)
                {
                    buffer.append(", USRRECNO=").append(usrHead.getUsrRecno());
                }
            }
            for (Map.Entry<String, List<Object>> e : audMap.entrySet()) 
            {
                // An entry with a null key is logged with no segment part.
                String segCode = (e.getKey() != null) ? (", "+e.getKey()) : "";
                int count = 0;
                for (Object audInfo : e.getValue())
                {
                    // At most auditLimit lines are written per segment, and the first null entry
                    // ends that segment early. With a limit of 10 and 25 entries, 10 lines are
                    // written plus "...(25).". A limit of 0 or less writes only the summary line.
                    if (count >= this.getAuditLimit() || audInfo == null)
                    {
                        break;
                    }
                    // SegDefBean entries use their short form.
                    String auditString = (audInfo instanceof SegDefBean) ?
                            ((SegDefBean) audInfo).toStringShort()  : audInfo.toString();
                    AuditLog.audit(buffer + segCode + ", " + auditString + ".");
                    count++;
                }
                // The summary line also appears when a null entry cut the loop short, since count
                // is then below the list size.
                if (count < e.getValue().size())
                {
                    AuditLog.audit(buffer + segCode + " ...(" + e.getValue().size() + ").");
                }
            }
        }
    }

    /**
     * Processes criteria with items in an "in clause". If the number of
     * items in the list is greater than 500, splits the criteria processing
     * into multiple in clauses of 500 entries.
     * @param inClauseLogic
     * @param listSize
     * @throws EngineLogicException
     */
    protected void doCriteriaWithInClause(InClauseLogic inClauseLogic, 
                                          int listSize)
        throws EngineLogicException
    {
        // If the listSize is greater than MAX_IN_CLAUSE_ITEMS, use a loop
        for (int index = 0; index < listSize; index += MAX_IN_CLAUSE_ITEMS)
        {
            int indexNext = index + MAX_IN_CLAUSE_ITEMS;
            if (indexNext > listSize)
            {
                // The last chunk is clipped to listSize so no chunk runs past the end of the list.
                indexNext = listSize;
            }
            inClauseLogic.execute(index, indexNext);
        }
    }

    /**
     * Checks whether a flag value is "Y" or "N".
     * @param flag String
     * @return boolean
     */
    protected boolean validateYesNoField(String flag)
    {
        // The check is case-sensitive, and null is rejected.
        if (FIELD_VALUE_YES.equals(flag) || FIELD_VALUE_NO.equals(flag))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Checks all read permissions.
     * @param grpHeads Set<GrpHead>
     * @return boolean 
     */
    protected boolean hasAllReadPermissions(Set<GrpHead> grpHeads)
    {
        // Null means no group restriction and grants access. An empty set grants nothing.
        if (grpHeads == null)
            return true;
        
        for (GrpHead grpHead : grpHeads)
        {
            if (grpHead.hasReadAllAccess())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Does this group have read permission for the specific segment field 
     * attribute?
     * @param grpHeads Set<GrpHead>
     * @param metadataCache Metadata cache
     * @param segRecno int
     * @param attrRecno int
     * @return boolean 
     */
    protected boolean isAttributeReadable(Set<GrpHead> grpHeads, 
                                          MetadataCache metadataCache,
                                          int segRecno, int attrRecno)
    {
        // Source record number 0 checks the attribute without a source.
        return isSegSrcAttrReadable(grpHeads, metadataCache, segRecno,
                                    0, attrRecno);
        
    }
    
    /**
     * Does this group have read permission for the specific segment field 
     * attribute?
     * @param grpHeads Set<GrpHead>
     * @param metadataCache Metadata cache
     * @param segRecno int
     * @param srcRecno int
     * @param attrRecno int
     * @return boolean 
     */
    protected boolean isSegSrcAttrReadable(Set<GrpHead> grpHeads, 
                                           MetadataCache metadataCache,
                                           int segRecno, int srcRecno, 
                                           int attrRecno)
    {
        // Read-all access in any group, or a null group set, grants access before any metadata
        // lookup.
        if (hasAllReadPermissions(grpHeads))
            return true;
        
        // Reuse a single AttributeID for all lookups
        AttributeID attributeID = new AttributeID();
        attributeID.setSegmentRecordNumber(segRecno);
        attributeID.setSourceRecordNumber(srcRecno);
        
        for (GrpHead grpHead : grpHeads)
        {
            // The group must exist in the metadata cache, because the result is used without a
            // null check.
            Group group = metadataCache.getGroupForGrpRecno(grpHead.getGrpRecno());
            // This is reset on every pass because the fallback below sets the shared ID to 0.
            attributeID.setAttributeRecordNumber(attrRecno);
            AttributePermission attrPerm = group.getAttributePermission(attributeID);
            
            // Either 'R' or 'W' grants read access.
            Character perm = (attrPerm != null) ? 
                    attrPerm.getPermission() : null;
            if (perm != null && 
                    (perm == 'R' ||
                    perm == 'W'))
            {
                return true;
            }
            // When there is no exact match, a permission stored under attribute 0 for the same
            // segment and source also applies.
            if (attrRecno != 0)
            {
                // Try again without this additional criteria.
                attributeID.setAttributeRecordNumber(0);
                attrPerm = group.getAttributePermission(attributeID);
                perm = (attrPerm != null) ? 
                        attrPerm.getPermission() : null;
                if (perm != null && 
                        (perm == 'R' ||
                        perm == 'W'))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Does this group have write permission for the specific segment field 
     * attribute?
     * @param grpHeads Set<GrpHead>
     * @param metadataCache Metadata cache
     * @param segRecno int
     * @param attrRecno int 
     * @return boolean
     */
    protected boolean isAttributeWritable(Set<GrpHead> grpHeads, 
                                          MetadataCache metadataCache,
                                          int segRecno, int attrRecno)
    {
        // Null means no group restriction. An empty set grants nothing.
        if (grpHeads == null)
        {
            return true;
        }
        // Reuse a single AttributeID for all lookups
        AttributeID attributeID = new AttributeID();
        attributeID.setSegmentRecordNumber(segRecno);
        attributeID.setSourceRecordNumber(0);
        
        for (GrpHead grpHead : grpHeads)
        {
            // Group-wide write access grants access without checking attribute permissions.
            if (grpHead.hasWriteAccess())
            {
                return true;
            }
            
            Group group = metadataCache.getGroupForGrpRecno(grpHead.getGrpRecno());
            // This is reset on every pass because the fallback below sets the shared ID to 0.
            attributeID.setAttributeRecordNumber(attrRecno);
            AttributePermission attrPerm = group.getAttributePermission(attributeID);
            
            Character perm = (attrPerm != null) ? 
                    attrPerm.getPermission() : null;
            // Only 'W' grants write access; 'R' does not.
            if (perm != null && perm == 'W')
            {
                return true;
            }
            // When there is no exact match, a permission stored under attribute 0 for the segment
            // also applies.
            if (attrRecno != 0)
            {
                // Try again without this additional criteria.
                attributeID.setAttributeRecordNumber(0);
                attrPerm = group.getAttributePermission(attributeID);
                perm = (attrPerm != null) ? 
                        attrPerm.getPermission() : null;
                if (perm != null && perm == 'W')
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Increment the segment version number for the given segment.
     * @param segCode segment code
     * @param locale Locale
     */
    public void updateSegVernoForSegment(String segCode, Locale locale)
    {
        // An unknown segment code fails with EINTERNAL 8012, naming the code. This is thrown
        // before any database update.
        SegDef segDef = Meta.getInstance().getSegDefByCode(segCode);
        if (segDef == null)
        {
            throw new EngineLogicException(locale, ErrCode.EINTERNAL,
                    8012, new Object [] {segCode});
        }        
        
        BaseLogicExecutor baseLogicExecutor = 
            getPersistenceExecutor(BaseLogicExecutor.class);
        // The increment is keyed by the segment's record number, not its code.
        baseLogicExecutor.incrementSegVernoForSegment(segDef.getSegRecno());
    }
    
    /**
     * <p>A callback interface used when in a "in clause logic"
     * of size > MAX_IN_CLAUSE_ITEMS. It is implemented by the caller,
     * and passed as an argument to the doCriteriaWithInClause method.</p>
     */
    protected interface InClauseLogic
    {
        /**
         * indexFrom is inclusive and indexTo is exclusive, and each span holds at most
         * MAX_IN_CLAUSE_ITEMS items.
         */
        public void execute(int indexFrom, int indexTo)
            throws EngineLogicException;
    }
    
}
