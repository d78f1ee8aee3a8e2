/*
 * Keeps the whole dictionary in memory as one immutable-by-convention Dic snapshot and answers
 * every lookup from whichever snapshot m_dic holds at the moment of the call. A refresh runs load,
 * which reads each table in DIC_CLASSES plus a few raw tables (task statuses, handler
 * registrations, extra segment fields, derivation and relationship rules), then builds the indexes
 * and the MemberType/EntityType/RelationshipType model in a fixed order, because later steps read
 * maps that earlier steps fill. Lookups go through dic(), which loads on first use, so
 * setPersistenceManager must be called before init or any lookup. A few maps of the snapshot can
 * still change after it is published: addUsrHead and addGrpHead write into it, and getCvwMeta
 * fills a per-snapshot cache of built views.
 */
package com.cyrelor.hub.metadata.impl;

import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.dictionary.mapping.DicBeanMapper;
import com.cyrelor.dictionary.mapping.DicRowMappingType;
import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.CvwMeta;
import com.cyrelor.hub.composite.meta.MetadataMetaStore;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.metadata.MetadataCacheUpdateListener;
import com.cyrelor.hub.model.AttributeID;
import com.cyrelor.hub.model.AttributePermission;
import com.cyrelor.hub.model.AttributeType;
import com.cyrelor.hub.model.DerivationStrategy;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.Group;
import com.cyrelor.hub.model.MemberType;
import com.cyrelor.hub.model.RelationshipRule;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.model.Segment;
import com.cyrelor.hub.model.Source;
import com.cyrelor.hub.model.StandardizationSpecification;
import com.cyrelor.orm.PersistenceManager;
import com.cyrelor.orm.PersistenceUtils;
import com.cyrelor.orm.exception.DatabaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import madison.handler.CallbackType;
import madison.mpi.ClusterCfg;
import madison.mpi.CvwHead;
import madison.mpi.CvwXseg;
import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.EntType;
import madison.mpi.EvtDest;
import madison.mpi.EvtList;
import madison.mpi.EvtType;
import madison.mpi.FldDef;
import madison.mpi.FldType;
import madison.mpi.GrpHead;
import madison.mpi.GrpXapp;
import madison.mpi.GrpXcvw;
import madison.mpi.GrpXixn;
import madison.mpi.GrpXseg;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.MemAttrRow;
import madison.mpi.MemType;
import madison.mpi.Meta;
import madison.mpi.NodeType;
import madison.mpi.RelAttrBean;
import madison.mpi.RelSegAttr;
import madison.mpi.RelType;
import madison.mpi.Rule;
import madison.mpi.RuleArg;
import madison.mpi.Ruleset;
import madison.mpi.RulesetArg;
import madison.mpi.SegAttr;
import madison.mpi.SegDef;
import madison.mpi.SegDefBean;
import madison.mpi.SegHead;
import madison.mpi.SrcHead;
import madison.mpi.SrcXent;
import madison.mpi.TagType;
import madison.mpi.TskType;
import madison.mpi.UsrHead;
import madison.util.MethodUtils;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * The metadata cache: the active rows of the dictionary tables, read into one snapshot that
 * {@link #refresh()} replaces whole before it puts the dictionary's segment definitions into
 * {@link Meta} and tells the listeners. It reads through the session bound to the calling thread
 * (a refresh inside a transaction sees its changes), else through a connection of its own.
 * Codes (segment, attribute, interaction, entity type, source ...) are looked up in any case.
 */
public class MetadataCacheImpl implements MetadataCache
{
    /**
     * Used to record listeners that throw in refresh and composite views that getCvwMeta could not
     * build; neither failure is passed on to the caller.
     */
    private static final Log log = LogFactory.getLog(MetadataCacheImpl.class);

    /** The row classes read, each from the table of its segment (class name). */
    private static final List<Class<?>> DIC_CLASSES = Collections.unmodifiableList(Arrays.<Class<?>>asList(UsrHead.class,
        GrpHead.class, GrpXapp.class, GrpXcvw.class, GrpXixn.class, GrpXseg.class, IxnHead.class, SegHead.class, SegAttr.class,
        MemType.class, EntType.class, SrcHead.class, SrcXent.class, RelType.class, RelSegAttr.class, CvwHead.class, CvwXseg.class,
        EvtType.class, EvtList.class, EvtDest.class, TskType.class, TagType.class, Ruleset.class, RulesetArg.class, Rule.class,
        RuleArg.class, ClusterCfg.class));

    /**
     * Must be set before the first refresh or lookup, because withConnection dereferences it
     * without a check.
     */
    private PersistenceManager<SqlSessionFactory, SqlSession> m_persistenceManager;

    /**
     * A copy-on-write list lets refresh iterate while another thread adds or removes a listener,
     * without a ConcurrentModificationException. Adding the same listener twice means it is told
     * twice per refresh.
     */
    private final List<MetadataCacheUpdateListener> m_listeners = new CopyOnWriteArrayList<MetadataCacheUpdateListener>();

    /**
     * Null until the first refresh. Volatile so that a thread reading it sees the fully built Dic
     * that refresh assigned, without taking the lock that refresh holds.
     */
    private volatile Dic m_dic;

    /**
     * Also decides which connection withConnection uses: the manager's current session, else its
     * factory's DataSource.
     */
    public void setPersistenceManager(PersistenceManager<SqlSessionFactory, SqlSession> persistenceManager)
    {
        m_persistenceManager = persistenceManager;
    }

    /** Loads the dictionary. */
    public void init() { refresh(); }

    /**
     * The options map is not read. The listener is appended even if it is already registered.
     */
    @Override
    public void addUpdateListener(MetadataCacheUpdateListener listener, Map<String, String> options) { m_listeners.add(listener); }

    /**
     * Removes only the first registration of an equal listener. The options map is not read.
     */
    @Override
    public void removeUpdateListener(MetadataCacheUpdateListener listener, Map<String, String> options) { m_listeners.remove(listener); }

    /**
     * Synchronized so that two refreshes cannot interleave their fillMeta writes into the shared
     * Meta singleton. Readers are never blocked: they keep using the old snapshot until the
     * assignment below.
     */
    @Override
    public synchronized void refresh()
    {
        // The whole load finishes before anything is published. If it throws (DatabaseException,
        // or a runtime error from a row), m_dic, Meta and the listeners are left as they were.
        Dic dic = withConnection(MetadataCacheImpl::load);
        // Published before fillMeta and the listeners run, so a listener that calls back into this
        // cache already sees the new snapshot.
        m_dic = dic;
        fillMeta(dic);
        for (MetadataCacheUpdateListener listener : m_listeners)
        {
            // Only RuntimeException is caught, so one failing listener does not stop the remaining
            // ones from being told. An Error still ends the loop.
            try
            {
                listener.metadataCacheUpdated();
            }
            catch (RuntimeException e)
            {
                log.error("metadata cache listener " + listener + " failed", e);
            }
        }
    }

    /**
     * Compares each row of mpi_seghead in the database with the cached SegHead of the same
     * segrecno. It returns false as soon as an in-scope row is active but not cached, or is cached
     * but now inactive or has a different segverno. Example: cached segment 12 has verno 3 and the
     * table now holds 12 with verno 4 and recstat "A", so the result is false. When recnos is
     * null, every row is in scope.
     */
    @Override
    public boolean isCacheCurrent(final Set<Integer> recnos)
    {
        // Taken once before the query, so the comparison is against a single snapshot even if a
        // refresh runs meanwhile. On the first call this triggers a load.
        final Dic dic = dic();
        return withConnection(c -> {
            for (Map<String, Object> cols : query(c, "SELECT segrecno, segverno, recstat FROM mpi_seghead"))
            {
                int recno = num(cols.get("segrecno"));
                SegHead segHead = dic.segByRecno.get(recno);
                // A null recstat counts as active, the same rule toRows uses when it keeps rows.
                boolean active = cols.get("recstat") == null || "A".equals(cols.get("recstat"));
                // For an uncached recno the row is stale only if it is active. For a cached one it
                // is stale if it is no longer active or its version number differs.
                if ((recnos == null || recnos.contains(recno))
                    && (segHead == null ? active : !active || segHead.getSegVerno() != num(cols.get("segverno"))))
                    return Boolean.FALSE;
            }
            return Boolean.TRUE;
        });
    }

    // ---------------------------------------------------------------- loading

    /** The snapshot of the dictionary; loaded on first use. */
    private Dic dic()
    {
        // The volatile field is read once into a local, so the null check and the return refer to
        // the same snapshot.
        Dic dic = m_dic;
        if (dic == null)
        {
            // Loads synchronously in the calling thread. A load failure propagates to whatever
            // lookup triggered it.
            refresh();
            dic = m_dic;
        }
        return dic;
    }

    /**
     * Like a Function over a Connection, but allowed to throw SQLException, so load and the
     * lambdas can use JDBC directly and withConnection wraps the exception in one place.
     */
    private interface Work<T>
    {
        T run(Connection c) throws SQLException;
    }

    /**
     * Runs the work on the connection of the session bound to the current thread, so reads see
     * that transaction's uncommitted changes; that connection belongs to the session and is not
     * closed here. Otherwise it opens a connection from the factory's DataSource and always closes
     * it. Only SQLException is wrapped into DatabaseException; runtime exceptions pass through
     * unchanged.
     */
    private <T> T withConnection(Work<T> work)
    {
        try
        {
            // A null session means no session is bound to this thread, which selects the
            // own-connection path below.
            SqlSession session = m_persistenceManager.getCurrentSession();
            if (session != null)
                return work.run(session.getConnection());
            Connection c = m_persistenceManager.getFactory().getConfiguration().getEnvironment().getDataSource().getConnection();
            try
            {
                return work.run(c);
            }
            finally
            {
                c.close();
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException("cannot read the dictionary", e, false);
        }
    }

    /**
     * Returns each row as a map from lower-cased column label to the raw JDBC value, so callers
     * can use keys such as "segrecno" whatever case the database reports. Locale.ROOT keeps the
     * lower-casing independent of the default locale. Closing the statement in finally also closes
     * its result set, as JDBC requires.
     */
    private static List<Map<String, Object>> query(Connection c, String sql) throws SQLException
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        PreparedStatement ps = c.prepareStatement(sql);
        try
        {
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next())
            {
                Map<String, Object> cols = new HashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); ++i)
                    cols.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
                list.add(cols);
            }
        }
        finally
        {
            ps.close();
        }
        return list;
    }

    /** The active rows of a table, each column set on the row field of that name. */
    private static List<DicRow> toRows(List<Map<String, Object>> table, Class<? extends DicRow> cls)
    {
        List<DicRow> rows = new ArrayList<DicRow>();
        for (Map<String, Object> cols : table)
        {
            DicRow row;
            try
            {
                // Instantiation failures become IllegalStateException. withConnection does not
                // catch that type, so it aborts the refresh as is.
                row = cls.newInstance();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("cannot create a " + cls.getName(), e);
            }
            SegDef segDef = row.getSegDef();
            for (Map.Entry<String, Object> col : cols.entrySet())
            {
                FldDef fldDef = segDef.getFldDefByName(col.getKey());
                if (fldDef != null && fldDef.getFldType() != null && !fldDef.isNONDB())
                    row.setValue(fldDef, MethodUtils.convert(col.getValue(), fldDef.getFldType().getJavaType()));
            }
            // Checked after all columns are set, because recstat is itself one of the columns
            // read.
            if (row.getRecStat() == null || "A".equals(row.getRecStat()))
                rows.add(row);
        }
        return rows;
    }

    /**
     * Order matters here. All tables are read first; groups must exist before their segment
     * permissions are attached; attrByCode must be built before loadModel, which resolves
     * attribute codes through it; and the four rule tables must be loaded before the tag type
     * beans are mapped. Any exception ends the load with no partial snapshot kept.
     */
    private static Dic load(Connection c) throws SQLException
    {
        Dic d = new Dic();
        // Each table name comes from the row class's simple name. ORDER BY 1 fixes the row order,
        // which the lists and LinkedHashMap indexes keep; on a duplicate key the later row wins in
        // index().
        for (Class<?> cls : DIC_CLASSES)
            d.rows.put(cls, toRows(query(c, "SELECT * FROM " + PersistenceUtils.getSegmentTableName(cls.getSimpleName()) + " ORDER BY 1"),
                cls.asSubclass(DicRow.class)));

        // users and groups
        for (UsrHead usrHead : d.list(UsrHead.class))
            d.addUsr(usrHead.getUsrLogin(), usrHead);
        // addGrp also creates the Group model object that the permission loop below depends on.
        for (GrpHead grpHead : d.list(GrpHead.class))
            d.addGrp(grpHead.getGrpName(), grpHead);
        d.grpXapp = group(d.list(GrpXapp.class), GrpXapp::getGrpRecno);
        d.grpXcvw = group(d.list(GrpXcvw.class), GrpXcvw::getGrpRecno);
        d.grpXixn = group(d.list(GrpXixn.class), GrpXixn::getGrpRecno);
        d.grpXseg = group(d.list(GrpXseg.class), GrpXseg::getGrpRecno);
        for (GrpXseg x : d.list(GrpXseg.class))
        {
            // Permission rows whose group was not loaded (missing or not active) are skipped.
            Group group = d.groups.get(x.getGrpRecno());
            if (group == null)
                continue;
            AttributeID id = new AttributeID();
            id.setSegmentRecordNumber(x.getSegRecno());
            id.setSourceRecordNumber(x.getSrcRecno());
            id.setAttributeRecordNumber(x.getAttrRecno());
            // A null or empty segperm counts as 'R'; otherwise its first character is used.
            group.getAttributePermissions().add(new AttributePermission(id, ch(x.getSegPerm(), 'R')));
        }

        // interactions, segments, attributes, member and entity types, sources
        d.ixnByCode = index(d.list(IxnHead.class), x -> up(x.getIxnCode()));
        // Code indexes are keyed upper-case, which is why code lookups ignore case; recno indexes
        // use the numbers as read.
        d.ixnByRecno = index(d.list(IxnHead.class), IxnHead::getIxnRecno);
        d.segByCode = index(d.list(SegHead.class), x -> up(x.getSegCode()));
        d.segByRecno = index(d.list(SegHead.class), SegHead::getSegRecno);
        for (SegHead segHead : d.list(SegHead.class))
        {
            Segment segment = new Segment();
            segment.setSegmentNumber(segHead.getSegRecno());
            segment.setSegmentCode(segHead.getSegCode());
            // Keyed by the segment code as stored, not upper-cased, so callers of getSegments must
            // match its exact spelling.
            d.segments.put(segHead.getSegCode(), segment);
        }
        d.attrByCode = index(d.list(SegAttr.class), x -> up(x.getAttrCode()));
        d.attrByRecno = index(d.list(SegAttr.class), SegAttr::getAttrRecno);
        // Attributes grouped by member type; a member type with no attributes has no entry, and
        // getSegAttrsForMemTypeno maps that to an empty list.
        d.attrsByMemTypeno = group(d.list(SegAttr.class), SegAttr::getMemTypeno);
        d.memTypes = index(d.list(MemType.class), MemType::getMemTypeno);
        // Copies the member type's name onto each entity type row whose member type was loaded;
        // other entity types keep the value the row came with.
        for (EntType entType : d.list(EntType.class))
            if (d.memTypes.containsKey(entType.getMemTypeno()))
                entType.setMemType(d.memTypes.get(entType.getMemTypeno()).getMemType());
        d.entByCode = index(d.list(EntType.class), x -> up(x.getEntType()));
        d.entByNo = index(d.list(EntType.class), EntType::getEntTypeno);
        d.srcByCode = index(d.list(SrcHead.class), x -> up(x.getSrcCode()));
        d.srcByRecno = index(d.list(SrcHead.class), SrcHead::getSrcRecno);
        // Needs the SegAttr code index above, so it must stay after it. It also fills relByNo and
        // relByCode.
        loadModel(c, d);

        // relationship attributes, composite views, tasks, tags, events, clusters, handlers, fields
        d.relAttrByCode = index(d.list(RelSegAttr.class), x -> up(x.getAttrCode()));
        d.relAttrByRecno = index(d.list(RelSegAttr.class), RelSegAttr::getRelAttrRecno);
        // Composite views are indexed by their exact name, so getCvwHead and getCvwMeta are
        // case-sensitive, unlike the code lookups.
        d.cvwByName = index(d.list(CvwHead.class), CvwHead::getCvwName);
        d.cvwByRecno = index(d.list(CvwHead.class), CvwHead::getCvwRecno);
        d.tskByNo = index(d.list(TskType.class), TskType::getTskTypeno);
        d.tskByType = index(d.list(TskType.class), x -> up(x.getTskType()));
        // Read from the table directly, without the recstat filter. Ordering by number means
        // getTskStatnoForTskStat returns the lowest number when two statuses share a name.
        for (Map<String, Object> cols : query(c, "SELECT tskstatno, tskstat, isresolved FROM mpi_tskstat ORDER BY tskstatno"))
        {
            d.tskStatByNo.put(num(cols.get("tskstatno")), (String) cols.get("tskstat"));
            d.tskResolvedByNo.put(num(cols.get("tskstatno")), (String) cols.get("isresolved"));
        }
        // The rows of all four rule tables go into one list, and the same list is handed to the
        // mapper for every tag type.
        DicRowList ruleRows = new DicRowList();
        for (Class<?> cls : Arrays.<Class<?>>asList(Ruleset.class, RulesetArg.class, Rule.class, RuleArg.class))
            for (DicRow row : d.rows.get(cls))
                ruleRows.addRow(row);
        DicBeanMapper mapper = DicRowMappingType.TagType.getDicBeanMapper();
        // Keyed by tag type number, in the order of the tag type rows.
        for (TagType tagType : d.list(TagType.class))
            d.tagTypes.put(tagType.getTagTypeno(), (TagTypeBean) mapper.fromDicRows(tagType, ruleRows));
        d.evtByNo = index(d.list(EvtType.class), EvtType::getEvtTypeno);
        d.evtByType = index(d.list(EvtType.class), x -> up(x.getEvtType()));
        d.evtDests = index(d.list(EvtDest.class), EvtDest::getEvtDestno);
        d.cfgByNo = index(d.list(ClusterCfg.class), ClusterCfg::getClusterCfgno);
        // Looked up by exact name, so getClusterCfg(String) is case-sensitive.
        d.cfgByName = index(d.list(ClusterCfg.class), ClusterCfg::getClusterCfgName);
        // Each registration is kept as "CBKTYPE:IXNCODE", both parts upper-cased, the same shape
        // isHandlerRegistered builds. Example: cbktype "x" and ixncode "abc" give "X:ABC". A null
        // column ends up as the text "null".
        for (Map<String, Object> cols : query(c, "SELECT cbktype, ixncode FROM mpi_ixnxcbk"))
            d.handlers.add(up((String) cols.get("cbktype")) + ":" + up((String) cols.get("ixncode")));
        // Extra fields are grouped under the upper-cased segment code, in fldno order, so fillMeta
        // appends them in that order.
        for (Map<String, Object> cols : query(c, "SELECT segcode, fldname, fldtype, fldsize, isnullok FROM mpi_segxfld ORDER BY segcode, fldno"))
        {
            String segCode = up((String) cols.get("segcode"));
            if (!d.extraFlds.containsKey(segCode))
                d.extraFlds.put(segCode, new ArrayList<FldDef>());
            // The type name is trimmed and upper-cased before FldType.valueOf, which throws for an
            // unknown name and aborts the load. The last argument is true unless isnullok is
            // exactly "N"; a null isnullok counts as true.
            d.extraFlds.get(segCode).add(new FldDef((String) cols.get("fldname"),
                FldType.valueOf(((String) cols.get("fldtype")).trim().toUpperCase(Locale.ROOT)), num(cols.get("fldsize")), false,
                !"N".equals(cols.get("isnullok"))));
        }
        return d;
    }

    /** Builds the model of member types, entity types, sources and relationship types (with their rules). */
    @SuppressWarnings("unchecked")
    private static void loadModel(Connection c, Dic d) throws SQLException
    {
        // Working maps from number to model object, local to this load, used to wire entity types,
        // sources, attributes and rules to one another.
        Map<Integer, MemberType> memberTypes = new HashMap<Integer, MemberType>();
        for (MemType memType : d.list(MemType.class))
        {
            MemberType memberType = new MemberType();
            memberType.setMemberTypeNumber(memType.getMemTypeno());
            memberType.setMemberType(memType.getMemType());
            // The derivation code starts as the member type's name; rows of mpi_dvdxstd below can
            // overwrite it.
            DerivationStrategy strategy = new DerivationStrategy();
            strategy.setDerivationCode(memType.getMemType());
            memberType.setDerivationStrategy(strategy);
            memberTypes.put(memType.getMemTypeno(), memberType);
            d.memberTypes.add(memberType);
        }
        Map<Integer, EntityType> entityTypes = new HashMap<Integer, EntityType>();
        for (EntType entType : d.list(EntType.class))
        {
            EntityType entityType = new EntityType();
            entityType.setEntityTypeNumber(entType.getEntTypeno());
            entityType.setEntityType(entType.getEntType());
            entityTypes.put(entType.getEntTypeno(), entityType);
            // An entity type whose member type is not loaded still gets a model object, but no
            // member type lists it.
            if (memberTypes.containsKey(entType.getMemTypeno()))
                memberTypes.get(entType.getMemTypeno()).getEntities().add(entityType);
        }
        Map<Integer, Source> sources = new HashMap<Integer, Source>();
        for (SrcHead srcHead : d.list(SrcHead.class))
        {
            Source source = new Source();
            source.setSourceNumber(srcHead.getSrcRecno());
            source.setSourceCode(srcHead.getSrcCode());
            sources.put(srcHead.getSrcRecno(), source);
            if (memberTypes.containsKey(srcHead.getMemTypeno()))
                memberTypes.get(srcHead.getMemTypeno()).getSources().add(source);
        }
        Map<Integer, AttributeType> attributeTypes = new HashMap<Integer, AttributeType>();
        for (SegAttr segAttr : d.list(SegAttr.class))
        {
            AttributeType attributeType = new AttributeType();
            attributeType.setAttributeNumber(segAttr.getAttrRecno());
            attributeType.setAttributeCode(segAttr.getAttrCode());
            // Null when the attribute's member type is not loaded; such attributes get no
            // standardization specs below.
            attributeType.setMemberType(memberTypes.get(segAttr.getMemTypeno()));
            attributeTypes.put(segAttr.getAttrRecno(), attributeType);
        }
        // the standardization roles (stdrole1, the query role of a rule on attrcode and field fldargs) of the
        // derivation strategy dvdcode of the member type that holds the attribute
        for (Map<String, Object> cols : query(c, "SELECT * FROM mpi_dvdxstd ORDER BY dvdcode, dvdseqno"))
        {
            // Resolves the row's attribute code, ignoring case, to its SegAttr, then by recno to
            // the AttributeType; an unknown code yields null at each step through get(). Each
            // matching row overwrites the member type's derivation code, so the last row in
            // dvdcode order wins: rows for dvdcode "A" then "B" on one member type leave "B".
            AttributeType attributeType = attributeTypes.get(get(d.attrByCode.get(up((String) cols.get("attrcode"))), SegAttr::getAttrRecno));
            if (attributeType == null || attributeType.getMemberType() == null)
                continue;
            StandardizationSpecification spec = new StandardizationSpecification();
            spec.setOutputRole1(num(cols.get("stdrole1")));
            spec.setAttributeType(attributeType);
            spec.setFieldArguments((String) cols.get("fldargs"));
            attributeType.getMemberType().getDerivationStrategy().setDerivationCode((String) cols.get("dvdcode"));
            attributeType.getMemberType().getDerivationStrategy().getStandardizationSpecification().add(spec);
        }
        // the flags of the relationship type model that RelType rows do not carry
        Map<Integer, Map<String, Object>> relFlags = new HashMap<Integer, Map<String, Object>>();
        // Raw rows of the relationship table, read without the recstat filter, keyed by number so
        // each loaded RelType can find its extra flags.
        for (Map<String, Object> cols : query(c, "SELECT reltypeno, isimplicit, multiplicity, enabletasks FROM mpi_reltype"))
            relFlags.put(num(cols.get("reltypeno")), cols);
        d.relByNo = index(d.list(RelType.class), RelType::getRelTypeno);
        d.relByCode = index(d.list(RelType.class), x -> up(x.getRelType()));
        for (RelType relType : d.list(RelType.class))
        {
            Map<String, Object> flags = relFlags.get(relType.getRelTypeno());
            RelationshipType type = new RelationshipType();
            type.setRelationshipNumber(relType.getRelTypeno());
            type.setRelationshipType(relType.getRelType());
            type.setRelationshipName(relType.getRelType());
            // Missing or empty flags default to 'N', the engine flag to a space and multiplicity
            // to 'M'.
            type.setIsDirected(ch(relType.getIsDirected(), 'N'));
            type.setRequiredLeft(ch(relType.getIsRequiredLeft(), 'N'));
            type.setRequiredRight(ch(relType.getIsRequiredRight(), 'N'));
            type.setRequiredHierarchy(ch(relType.getIsRequiredHierarchy(), 'N'));
            type.setRelationshipEngFlag(ch(relType.getRelEngFlag(), ' '));
            type.setIsImplicit(ch(flags.get("isimplicit"), 'N'));
            type.setMultiplicity(ch(flags.get("multiplicity"), 'M'));
            type.setEnableTasks(ch(flags.get("enabletasks"), 'N'));
            type.setEntityTypeLeft(entityTypes.get(relType.getEntTypenoLeft()));
            type.setEntityTypeRight(entityTypes.get(relType.getEntTypenoRight()));
            // Links each relationship type back onto the entity types at both ends, so they can be
            // navigated from either side.
            if (type.getEntityTypeLeft() != null)
                type.getEntityTypeLeft().getRelationshipLeft().add(type);
            if (type.getEntityTypeRight() != null)
                type.getEntityTypeRight().getRelationshipRight().add(type);
            d.relationshipTypes.put(relType.getRelTypeno(), type);
        }
        // Rules for relationship types that were not loaded are skipped. A source or attribute
        // number that does not resolve leaves that side null, and a null number becomes 0 through
        // num().
        for (Map<String, Object> cols : query(c, "SELECT * FROM mpi_relrule ORDER BY reltypeno, ruleno"))
        {
            RelationshipType type = d.relationshipTypes.get(num(cols.get("reltypeno")));
            if (type == null)
                continue;
            RelationshipRule rule = new RelationshipRule();
            rule.setSourceLeft(sources.get(num(cols.get("srcrecnoleft"))));
            rule.setAttributeLeft(attributeTypes.get(num(cols.get("attrrecnoleft"))));
            rule.setFieldLeft((String) cols.get("fldleft"));
            rule.setIsRefLeft(ch(cols.get("isrefleft"), 'N'));
            rule.setSourceRight(sources.get(num(cols.get("srcrecnoright"))));
            rule.setAttributeRight(attributeTypes.get(num(cols.get("attrrecnoright"))));
            rule.setFieldRight((String) cols.get("fldright"));
            rule.setIsRefRight(ch(cols.get("isrefright"), 'N'));
            type.getRules().add(rule);
        }
    }

    /**
     * Puts a definition of every dictionary segment into Meta: the fields of its row class (MemAttrRow
     * for member attribute segments, RelAttrBean for relationship attribute segments) plus the
     * segment's fields in the dictionary, under the segment's recno.
     */
    private static void fillMeta(Dic d)
    {
        // Collects the upper-cased codes of segments that carry member attributes or relationship
        // attributes; these sets decide each segment's bean class below.
        Set<String> attrSegs = new HashSet<String>();
        for (SegAttr segAttr : d.list(SegAttr.class))
            attrSegs.add(up(segAttr.getSegCode()));
        Set<String> relSegs = new HashSet<String>();
        for (RelSegAttr relSegAttr : d.list(RelSegAttr.class))
            relSegs.add(up(relSegAttr.getSegCode()));
        // A process-wide singleton, so every refresh writes definitions that the rest of the
        // process reads.
        Meta meta = Meta.getInstance();
        for (SegHead segHead : d.list(SegHead.class))
        {
            String code = up(segHead.getSegCode());
            SegDef old = meta.getSegDefByCode(code);
            // Relationship attribute segments take RelAttrBean even if a member attribute also
            // names them; member attribute segments take MemAttrRow; any other segment keeps the
            // bean class Meta already holds for its code, or gets none, and then has only its
            // extra fields.
            Class<? extends SegDefBean> cls = relSegs.contains(code) ? RelAttrBean.class : attrSegs.contains(code) ? MemAttrRow.class
                : old == null ? null : old.getBeanClass();
            List<FldDef> fldDefs = cls == null ? new ArrayList<FldDef>() : SegDef.fldDefsOf(cls);
            if (d.extraFlds.containsKey(code))
                fldDefs.addAll(d.extraFlds.get(code));
            // Keeps the code spelling already registered in Meta when the bean class is unchanged;
            // otherwise the dictionary's spelling is used.
            String segCode = old != null && cls == old.getBeanClass() ? old.getSegCode() : segHead.getSegCode();
            meta.addSegDef(new SegDef(segCode, segHead.getSegRecno(), cls, fldDefs));
        }
    }

    /**
     * Null stays null, so a lookup with a null code misses instead of throwing. Locale.ROOT keeps
     * the mapping independent of the default locale.
     */
    private static String up(String code) { return code == null ? null : code.toUpperCase(Locale.ROOT); }

    /**
     * Returns null instead of throwing when the row is null, which lets lookups chain a missing
     * row straight to a null result.
     */
    private static <T, R> R get(T row, Function<T, R> field)
    {
        return row == null ? null : field.apply(row);
    }

    /**
     * Null becomes 0, which is also what the int-returning lookups give for an unknown code. Any
     * other non-Number value throws ClassCastException; a BigDecimal 12 gives 12.
     */
    private static int num(Object value) { return value == null ? 0 : ((Number) value).intValue(); }

    /**
     * Takes the first character of a flag string, or the default when it is null or empty; "Yes"
     * gives 'Y'.
     */
    private static char ch(Object flag, char dflt)
    {
        String s = (String) flag;
        return s == null || s.length() == 0 ? dflt : s.charAt(0);
    }

    /**
     * A LinkedHashMap keeps the rows' order. On a duplicate key the later row replaces the value,
     * but the entry keeps the place of the first one.
     */
    private static <K, T> Map<K, T> index(List<T> rows, Function<T, K> key)
    {
        Map<K, T> map = new LinkedHashMap<K, T>();
        for (T row : rows)
            map.put(key.apply(row), row);
        return map;
    }

    /**
     * Lists keep the rows' order. A key with no rows has no entry at all, which is why the getters
     * wrap results in orEmpty.
     */
    private static <K, T> Map<K, List<T>> group(List<T> rows, Function<T, K> key)
    {
        Map<K, List<T>> map = new HashMap<K, List<T>>();
        for (T row : rows)
        {
            if (!map.containsKey(key.apply(row)))
                map.put(key.apply(row), new ArrayList<T>());
            map.get(key.apply(row)).add(row);
        }
        return map;
    }

    /**
     * Always returns a new list, so callers may change it without touching the snapshot.
     */
    private static <T> List<T> filter(Collection<T> rows, Predicate<T> test)
    {
        List<T> list = new ArrayList<T>();
        for (T row : rows)
            if (test.test(row))
                list.add(row);
        return list;
    }

    /**
     * The empty list is immutable, while a non-empty result is the snapshot's own list, so callers
     * must not modify either.
     */
    private static <T> List<T> orEmpty(List<T> list) { return list == null ? Collections.<T>emptyList() : list; }

    /** One load of the dictionary. */
    private static final class Dic
    {
        /**
         * Keyed by row class in DIC_CLASSES order; each value holds only the active rows of that
         * table.
         */
        final Map<Class<?>, List<DicRow>> rows = new LinkedHashMap<Class<?>, List<DicRow>>();
        /**
         * The user and group maps are concurrent because addUsrHead and addGrpHead write into them
         * after the snapshot is published while other threads read. A concurrent map also rejects
         * null keys and values, so a user or group with a null login or name makes addUsr or
         * addGrp throw NullPointerException.
         */
        final Map<String, UsrHead> usrByLogin = new ConcurrentHashMap<String, UsrHead>();
        final Map<Integer, UsrHead> usrByRecno = new ConcurrentHashMap<Integer, UsrHead>();
        final Map<String, GrpHead> grpByName = new ConcurrentHashMap<String, GrpHead>();
        final Map<Integer, GrpHead> grpByRecno = new ConcurrentHashMap<Integer, GrpHead>();
        /**
         * Keyed by group recno. Only load attaches attribute permissions to these groups.
         */
        final Map<Integer, Group> groups = new ConcurrentHashMap<Integer, Group>();
        Map<Integer, List<GrpXapp>> grpXapp;
        Map<Integer, List<GrpXcvw>> grpXcvw;
        Map<Integer, List<GrpXixn>> grpXixn;
        Map<Integer, List<GrpXseg>> grpXseg;
        Map<String, IxnHead> ixnByCode;
        Map<Integer, IxnHead> ixnByRecno;
        Map<String, SegHead> segByCode;
        Map<Integer, SegHead> segByRecno;
        final Map<String, Segment> segments = new LinkedHashMap<String, Segment>();
        Map<String, SegAttr> attrByCode;
        Map<Integer, SegAttr> attrByRecno;
        Map<Integer, List<SegAttr>> attrsByMemTypeno;
        Map<Integer, MemType> memTypes;
        Map<String, EntType> entByCode;
        Map<Integer, EntType> entByNo;
        Map<String, SrcHead> srcByCode;
        Map<Integer, SrcHead> srcByRecno;
        final List<MemberType> memberTypes = new ArrayList<MemberType>();
        Map<Integer, RelType> relByNo;
        Map<String, RelType> relByCode;
        final Map<Integer, RelationshipType> relationshipTypes = new HashMap<Integer, RelationshipType>();
        Map<String, RelSegAttr> relAttrByCode;
        Map<Integer, RelSegAttr> relAttrByRecno;
        Map<String, CvwHead> cvwByName;
        Map<Integer, CvwHead> cvwByRecno;
        /**
         * Built views of this snapshot, keyed "view/entTypeno". Optional lets a view that could
         * not be built be cached too, since the concurrent map cannot hold null.
         */
        final Map<String, Optional<CvwMeta>> cvwMetas = new ConcurrentHashMap<String, Optional<CvwMeta>>();
        Map<Integer, TskType> tskByNo;
        Map<String, TskType> tskByType;
        /**
         * Status name and resolved flag by status number, in number order; both are filled from
         * the same query rows.
         */
        final Map<Integer, String> tskStatByNo = new LinkedHashMap<Integer, String>();
        final Map<Integer, String> tskResolvedByNo = new LinkedHashMap<Integer, String>();
        final Map<Integer, TagTypeBean> tagTypes = new LinkedHashMap<Integer, TagTypeBean>();
        Map<Integer, EvtType> evtByNo;
        Map<String, EvtType> evtByType;
        Map<Integer, EvtDest> evtDests;
        Map<Integer, ClusterCfg> cfgByNo;
        Map<String, ClusterCfg> cfgByName;
        final Set<String> handlers = new HashSet<String>();
        /**
         * Keyed by upper-cased segment code.
         */
        final Map<String, List<FldDef>> extraFlds = new HashMap<String, List<FldDef>>();

        @SuppressWarnings("unchecked")
        <T> List<T> list(Class<T> cls)
        {
            // Returns the snapshot's own list without copying; it is null for a class that is not
            // in DIC_CLASSES.
            return (List<T>) (List<?>) rows.get(cls);
        }

        /**
         * A later call with the same login or recno replaces the earlier entry.
         */
        void addUsr(String usrLogin, UsrHead usrHead)
        {
            usrByLogin.put(usrLogin, usrHead);
            usrByRecno.put(usrHead.getUsrRecno(), usrHead);
        }

        /**
         * The Group model object for a recno is created only once, so a group re-added after load
         * keeps the permissions it was given then; the name and recno maps are replaced.
         */
        void addGrp(String grpName, GrpHead grpHead)
        {
            grpByName.put(grpName, grpHead);
            grpByRecno.put(grpHead.getGrpRecno(), grpHead);
            if (!groups.containsKey(grpHead.getGrpRecno()))
            {
                Group group = new Group();
                group.setGroupRecordNumber(grpHead.getGrpRecno());
                group.setGroupName(grpHead.getGrpName());
                groups.put(grpHead.getGrpRecno(), group);
            }
        }
    }

    // ---------------------------------------------------------------- lookups

    @Override
    public List<Class<?>> getDicClasses() { return DIC_CLASSES; }

    /**
     * Matches each requested code against the row class names, ignoring case. An unknown code adds
     * nothing, and a repeated code adds its rows again. The list is new, but the rows in it are
     * the cache's own objects.
     */
    @Override
    public List<DicRow> getDicRows(List<String> segCodes)
    {
        List<DicRow> list = new ArrayList<DicRow>();
        for (String segCode : segCodes)
            for (Map.Entry<Class<?>, List<DicRow>> e : dic().rows.entrySet())
                if (e.getKey().getSimpleName().equalsIgnoreCase(segCode))
                    list.addAll(e.getValue());
        return list;
    }

    /**
     * Ignores case; null or unknown codes give null.
     */
    @Override
    public SegHead getSegHead(String segCode) { return dic().segByCode.get(up(segCode)); }

    @Override
    public SegHead getSegHead(int segRecno) { return dic().segByRecno.get(segRecno); }

    /**
     * Null when the attribute code is unknown.
     */
    @Override
    public String getSegCodeForAttrCode(String attrCode) { return get(getSegAttrForAttrCode(attrCode), SegAttr::getSegCode); }

    /**
     * Never null; an empty list when the member type has no attributes.
     */
    @Override
    public List<SegAttr> getSegAttrsForMemTypeno(int memtypeno) { return orEmpty(dic().attrsByMemTypeno.get(memtypeno)); }

    @Override
    public SegAttr getSegAttrForAttrRecno(int attrRecno) { return dic().attrByRecno.get(attrRecno); }

    @Override
    public SegAttr getSegAttrForAttrCode(String attrCode) { return dic().attrByCode.get(up(attrCode)); }

    /**
     * 0 when the code is unknown.
     */
    @Override
    public int getRelAttrRecnoForRelAttrCode(String relAttrCode) { return num(get(getRelSegAttrForRelAttrCode(relAttrCode), RelSegAttr::getRelAttrRecno)); }

    @Override
    public String getRelAttrCodeForRelAttrRecno(int relAttrRecno) { return get(dic().relAttrByRecno.get(relAttrRecno), RelSegAttr::getAttrCode); }

    /**
     * False for an unknown attribute recno, whatever relTypeno is.
     */
    @Override
    public boolean isValidRelTypenoForRelAttrRecno(int relTypeno, int relAttrRecno)
    {
        RelSegAttr relSegAttr = dic().relAttrByRecno.get(relAttrRecno);
        return relSegAttr != null && relSegAttr.getRelTypeno() == relTypeno;
    }

    @Override
    public String getSegCodeForRelAttrCode(String relAttrCode) { return get(getRelSegAttrForRelAttrCode(relAttrCode), RelSegAttr::getSegCode); }

    @Override
    public String getSegCodeForRelAttrRecno(int relAttrRecno) { return get(dic().relAttrByRecno.get(relAttrRecno), RelSegAttr::getSegCode); }

    /**
     * True as soon as any active relationship attribute was loaded.
     */
    @Override
    public boolean hasRelSegAttrs() { return !dic().relAttrByRecno.isEmpty(); }

    /**
     * The snapshot's own list, not a copy.
     */
    @Override
    public Collection<RelSegAttr> getAllRelSegAttrs() { return dic().list(RelSegAttr.class); }

    @Override
    public List<RelSegAttr> getRelSegAttrsForRelTypeno(final int relTypeno)
    {
        // A new list on each call, in the order the rows were loaded.
        return filter(dic().list(RelSegAttr.class), x -> x.getRelTypeno() == relTypeno);
    }

    @Override
    public RelSegAttr getRelSegAttrForRelAttrCode(String relAttrCode) { return dic().relAttrByCode.get(up(relAttrCode)); }

    /**
     * The snapshot's own list, not a copy.
     */
    @Override
    public List<RelType> getAllRelTypes() { return dic().list(RelType.class); }

    @Override
    public RelType getRelType(int relTypeno) { return dic().relByNo.get(relTypeno); }

    @Override
    public RelType getRelType(String relTypeCode) { return dic().relByCode.get(up(relTypeCode)); }

    /**
     * True when any relationship type has hasHistory "Y" in any case.
     */
    @Override
    public boolean isAnyRelTypeHistoryEnabled()
    {
        return !filter(dic().list(RelType.class), x -> "Y".equalsIgnoreCase(x.getHasHistory())).isEmpty();
    }

    /**
     * The snapshot's own list, not a copy.
     */
    @Override
    public List<CvwHead> getAllCvwHeads() { return dic().list(CvwHead.class); }

    /**
     * Exact-name lookup; a differently cased name gives null.
     */
    @Override
    public CvwHead getCvwHead(String cvwName) { return dic().cvwByName.get(cvwName); }

    @Override
    public CvwHead getCvwHeadForCvwRecno(int cvwRecno) { return dic().cvwByRecno.get(cvwRecno); }

    /** Entity views apply to the entity types of their member type; member views to entity type 0 only. */
    @Override
    public Set<Integer> getCvwEnttypenos(String cvwName)
    {
        // Null for an unknown view. A view of kind "E" gets every entity type of its member type;
        // any other kind gets only 0.
        final CvwHead cvwHead = getCvwHead(cvwName);
        if (cvwHead == null)
            return null;
        Set<Integer> entTypenos = new HashSet<Integer>();
        if ("E".equals(cvwHead.getCvwKind()))
            for (EntType entType : filter(dic().list(EntType.class), x -> x.getMemTypeno() == cvwHead.getMemTypeno()))
                entTypenos.add(entType.getEntTypeno());
        else
            entTypenos.add(0);
        return entTypenos;
    }

    /** Built once per view and entity type (none for a member view) from the rows of this load. */
    @Override
    public CvwMeta getCvwMeta(final String cvwName, String entTypeCode)
    {
        // Read once, so the built view is cached in, and answers from, the snapshot the call
        // started with.
        Dic dic = dic();
        // Checked first because the concurrent cache map cannot be queried with a null key.
        final CvwHead cvwHead = cvwName == null ? null : dic.cvwByName.get(cvwName);
        if (cvwHead == null)
            return null;
        // An entity view needs an entity type that belongs to the view's member type; any other
        // combination gives null without building anything.
        EntType entType = "E".equals(cvwHead.getCvwKind()) ? dic.entByCode.get(up(entTypeCode)) : null;
        if ("E".equals(cvwHead.getCvwKind()) && (entType == null || entType.getMemTypeno() != cvwHead.getMemTypeno()))
            return null;
        final int entTypeno = entType == null ? 0 : entType.getEntTypeno();
        // Keys look like "V/3" for view V on entity type 3, or "V/0" for a member view.
        // computeIfAbsent builds each key at most once per snapshot, and the store is given this
        // cache to read the rest of the dictionary from.
        return dic.cvwMetas.computeIfAbsent(cvwName + "/" + entTypeno, k -> {
            MetadataMetaStore store = new MetadataMetaStore();
            store.init(this, cvwHead.getMemTypeno(), entTypeno, cvwName);
            try
            {
                return Optional.ofNullable(store.getCvwMeta(cvwName));
            }
            catch (CompositeException e)
            {
                // The failure is cached as empty, so later calls for the same key return null
                // without retrying until the next refresh.
                log.error("composite view " + cvwName + " not built", e);
                return Optional.<CvwMeta>empty();
            }
        }).orElse(null);
    }

    /**
     * Null when the number is unknown.
     */
    @Override
    public String getTskTypeForTskTypeno(int tskTypeno) { return get(dic().tskByNo.get(tskTypeno), TskType::getTskType); }

    @Override
    public String getTskKindForTskTypeno(int tskTypeno) { return get(dic().tskByNo.get(tskTypeno), TskType::getTskKind); }

    /**
     * Ignores case; 0 when the type is unknown.
     */
    @Override
    public int getTskTypenoForTskType(String tskType) { return num(get(dic().tskByType.get(up(tskType)), TskType::getTskTypeno)); }

    /**
     * Ignores case, in row order. A null kind matches nothing and gives an empty list.
     */
    @Override
    public List<Integer> getTskTypenosForTskKind(String tskKind)
    {
        List<Integer> tskTypenos = new ArrayList<Integer>();
        for (TskType tskType : dic().list(TskType.class))
            if (tskType.getTskKind() != null && tskType.getTskKind().equalsIgnoreCase(tskKind))
                tskTypenos.add(tskType.getTskTypeno());
        return tskTypenos;
    }

    /**
     * The first match in number order; 0 when no status has that name, in any case.
     */
    @Override
    public int getTskStatnoForTskStat(String tskStat)
    {
        for (Map.Entry<Integer, String> e : dic().tskStatByNo.entrySet())
            if (e.getValue() != null && e.getValue().equalsIgnoreCase(tskStat))
                return e.getKey();
        return 0;
    }

    @Override
    public String getTskStatForTskStatno(int tskStatno) { return dic().tskStatByNo.get(tskStatno); }

    /**
     * Every status whose resolved flag equals the argument, ignoring case, in number order; a null
     * argument gives an empty list.
     */
    @Override
    public List<Integer> getTskStatnosForTskIsResolved(String isResolved)
    {
        List<Integer> tskStatnos = new ArrayList<Integer>();
        for (Map.Entry<Integer, String> e : dic().tskResolvedByNo.entrySet())
            if (e.getValue() != null && e.getValue().equalsIgnoreCase(isResolved))
                tskStatnos.add(e.getKey());
        return tskStatnos;
    }

    @Override
    public MemType getMemTypeForMemTypeno(int memTypeno) { return dic().memTypes.get(memTypeno); }

    /**
     * Ignores case; null when unknown.
     */
    @Override
    public EntType getEntType(String entTypeCode) { return dic().entByCode.get(up(entTypeCode)); }

    @Override
    public EntType getEntType(int entTypeno) { return dic().entByNo.get(entTypeno); }

    @Override
    public EvtDest getEvtDest(int evtDestRecno) { return dic().evtDests.get(evtDestRecno); }

    /**
     * Both lists are the snapshot's own, not copies.
     */
    @Override
    public List<EvtDest> getAllEvtDests() { return dic().list(EvtDest.class); }

    @Override
    public List<EvtList> getAllEvtLists() { return dic().list(EvtList.class); }

    /** The event lists of an entity type and event type (as EvtWrkMgr passes them), or null when none. */
    @Override
    public List<EvtList> getEvtLists(final int entTypeno, final int evtTypeno)
    {
        // A new list, or null rather than an empty list, so callers must test for null.
        List<EvtList> list = filter(dic().list(EvtList.class), x -> x.getEntTypeno() == entTypeno && x.getEvtTypeno() == evtTypeno);
        return list.isEmpty() ? null : list;
    }

    /** The event lists of an entity type (as EvtWrkMgr passes it), or null when none. */
    @Override
    public List<EvtList> getEvtLists(final int entTypeno)
    {
        // A new list, or null rather than an empty list, so callers must test for null.
        List<EvtList> list = filter(dic().list(EvtList.class), x -> x.getEntTypeno() == entTypeno);
        return list.isEmpty() ? null : list;
    }

    @Override
    public EvtType getEvtTypeForEvtTypeno(int evtTypeno) { return dic().evtByNo.get(evtTypeno); }

    /**
     * Ignores case; null when unknown.
     */
    @Override
    public EvtType getEvtTypeForEvtType(String evtType) { return dic().evtByType.get(up(evtType)); }

    @Override
    public Integer getMemTypenoForEntTypeno(int entTypeno)
    {
        // Returns a null Integer, not 0, when the entity type is unknown.
        EntType entType = getEntType(entTypeno);
        return entType == null ? null : Integer.valueOf(entType.getMemTypeno());
    }

    /**
     * Ignores case; null when unknown.
     */
    @Override
    public IxnHead getIxnHead(String ixnCode) { return dic().ixnByCode.get(up(ixnCode)); }

    @Override
    public IxnHead getIxnHead(int ixnRecno) { return dic().ixnByRecno.get(ixnRecno); }

    /**
     * The snapshot's own list; its objects are wired into the rest of the model.
     */
    @Override
    public List<MemberType> getMemberTypes() { return dic().memberTypes; }

    /**
     * Keyed by the dictionary's own code spelling, not upper-cased.
     */
    @Override
    public Map<String, Segment> getSegments() { return dic().segments; }

    /**
     * 0 when the code is unknown.
     */
    @Override
    public int getSegRecnoForSegCode(String segCode) { return num(get(getSegHead(segCode), SegHead::getSegRecno)); }

    /**
     * A null recno gives null instead of unboxing into a NullPointerException.
     */
    @Override
    public String getSegCodeForSegRecno(Integer segRecno) { return get(segRecno == null ? null : getSegHead(segRecno.intValue()), SegHead::getSegCode); }

    @Override
    public RelationshipType getRelationshipType(int relTypeno) { return dic().relationshipTypes.get(relTypeno); }

    /** A copy, so that a change the caller makes to it does not reach the cache. */
    @Override
    public UsrHead getUsrHeadForUsrLogin(String userId) { return userId == null ? null : (UsrHead) SerializationUtils.clone(dic().usrByLogin.get(userId)); }

    /** A copy, so that a change the caller makes to it does not reach the cache. */
    @Override
    public UsrHead getUsrHeadForUsrRecno(int usrRecno) { return (UsrHead) SerializationUtils.clone(dic().usrByRecno.get(usrRecno)); }

    /**
     * Exact name. The null check is needed because the concurrent map throws on a null key.
     */
    @Override
    public GrpHead getGrpHeadForGrpName(String groupName) { return groupName == null ? null : dic().grpByName.get(groupName); }

    @Override
    public GrpHead getGrpHeadForGrpRecno(int grpRecno) { return dic().grpByRecno.get(grpRecno); }

    /**
     * These four always return a list, empty when the group has no rows.
     */
    @Override
    public List<GrpXapp> getGrpXappForGrpRecno(int grpRecno) { return orEmpty(dic().grpXapp.get(grpRecno)); }

    @Override
    public List<GrpXcvw> getGrpXcvwForGrpRecno(int grpRecno) { return orEmpty(dic().grpXcvw.get(grpRecno)); }

    @Override
    public List<GrpXixn> getGrpXixnForGrpRecno(int grpRecno) { return orEmpty(dic().grpXixn.get(grpRecno)); }

    @Override
    public List<GrpXseg> getGrpXsegForGrpRecno(int grpRecno) { return orEmpty(dic().grpXseg.get(grpRecno)); }

    /** Until the next refresh. */
    @Override
    public void addUsrHead(String usrLogin, UsrHead usrHead) { dic().addUsr(usrLogin, usrHead); }

    /** Until the next refresh; the group gets no attribute permissions. */
    @Override
    public void addGrpHead(String grpName, GrpHead grpHead) { dic().addGrp(grpName, grpHead); }

    /**
     * Includes groups added by addGrpHead, which have no attribute permissions.
     */
    @Override
    public Group getGroupForGrpRecno(int grpRecno) { return dic().groups.get(grpRecno); }

    /** Whether the dictionary registers a handler of that kind for the interaction (table mpi_ixnxcbk). */
    @Override
    public boolean isHandlerRegistered(CallbackType callbackType, IxnType ixnType)
    {
        // Builds the key in the same form load stores: the enum name as is, then the upper-cased
        // interaction name. With name X and interaction "abc" the key is "X:ABC".
        return dic().handlers.contains(callbackType.name() + ":" + up(ixnType.toString()));
    }

    @Override
    public TagTypeBean getTagTypeBean(int tagTypeno) { return dic().tagTypes.get(tagTypeno); }

    /**
     * A live view of the snapshot's map, in tag type row order.
     */
    @Override
    public Collection<TagTypeBean> getTagTypeBeans() { return dic().tagTypes.values(); }

    @Override
    public SrcHead getSrcHead(int srcRecno) { return dic().srcByRecno.get(srcRecno); }

    /**
     * Ignores case; 0 when the code is unknown.
     */
    @Override
    public int getSrcRecno(String srcCode) { return num(get(dic().srcByCode.get(up(srcCode)), SrcHead::getSrcRecno)); }

    @Override
    public String getSrcCodeForSrcRecno(int srcRecno) { return get(getSrcHead(srcRecno), SrcHead::getSrcCode); }

    @Override
    public ClusterCfg getClusterCfg(int clusterCfgno) { return dic().cfgByNo.get(clusterCfgno); }

    /**
     * Exact name, unlike the code lookups.
     */
    @Override
    public ClusterCfg getClusterCfg(String clusterCfgName) { return dic().cfgByName.get(clusterCfgName); }

    @Override
    public List<ClusterCfg> getClusterCfgListByType(final NodeType nodeType)
    {
        // Node types are compared by reference; the result is a new list, in row order.
        return filter(dic().list(ClusterCfg.class), x -> x.getNodeType() == nodeType);
    }
}
