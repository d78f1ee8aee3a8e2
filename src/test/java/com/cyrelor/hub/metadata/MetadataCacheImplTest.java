/*
 * A fresh schema is created through HubTestServer.dataSource, which also builds the tables and
 * seed rows, and a few dictionary rows are inserted into it. A MetadataCacheImpl is then loaded
 * over a MyBatis persistence manager. The test checks lookups of users, groups, segments, entity
 * and relationship types, tag types with their rulesets, composite views, and Meta's segment
 * definitions. It then follows the staleness path: after a row change and a segment version bump,
 * isCacheCurrent turns false while cached values stay, until refresh reloads them and notifies the
 * listener.
 */
package com.cyrelor.hub.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.common.jdbc.PooledDataSourceFactory;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.bean.RulesetBean;
import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.hub.composite.CvwMeta;
import com.cyrelor.hub.metadata.impl.MetadataCacheImpl;
import com.cyrelor.hub.model.AttributeID;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.server.HubTestServer;
import com.cyrelor.orm.mybatis.MyBatisPersistenceManager;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import madison.mpi.Meta;
import madison.mpi.SegDef;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The metadata cache over the dictionary tables of a fresh schema in the local PostgreSQL. */
class MetadataCacheImplTest {

    /**
     * The nanoTime suffix keeps concurrent or repeated runs apart; the name is only lowercase
     * letters, digits and underscore, so it can be used unquoted in DROP SCHEMA.
     */
    private static final String SCHEMA = "metacache_" + Long.toHexString(System.nanoTime());

    private static PooledDataSourceFactory factory;

    @BeforeAll
    static void createSchema() throws Exception {
        factory = HubTestServer.dataSource(SCHEMA);
        // These inserts depend on each other and on the seed rows: the grpxseg row selects the
        // seeded MEMATTR segment, the rule and its arg belong to ruleset 1, and tag type 1 points
        // at ruleset 1.
        exec("INSERT INTO mpi_usrhead (usrrecno, usrlogin) VALUES (2, 'alice')",
            "INSERT INTO mpi_grphead (grprecno, grpname) VALUES (2, 'clerks')",
            "INSERT INTO mpi_grpxseg (grprecno, segrecno, attrrecno, segperm) SELECT 2, segrecno, 1, 'R' FROM mpi_seghead WHERE segcode = 'MEMATTR'",
            "INSERT INTO mpi_reltype (reltypeno, reltype, enttypenoleft, enttypenoright, multiplicity) VALUES (1, 'PARENT', 1, 1, '1')",
            "INSERT INTO mpi_cvwhead (cvwrecno, cvwname, cvwkind, cvwfunccode, memtypeno) VALUES (901, 'V1', 'E', 'MCA', 1)",
            "INSERT INTO mpi_cvwxseg (cvwrecno, attrrecno, cvwfunccode) VALUES (901, 1, 'UNIQUE')",
            "INSERT INTO mpi_ruleset (rulesetrecno, rulesetoperator) VALUES (1, 'OR')",
            "INSERT INTO mpi_rule (rulerecno, rulesetrecno, ruletype, functiontype) VALUES (1, 1, 't.type', 'n.eq')",
            "INSERT INTO mpi_rulearg (rulerecno, argname, argvalue) VALUES (1, 'operand', '9')",
            "INSERT INTO mpi_tagtype (tagtypeno, tagtype, enttype, rulesetrecno) VALUES (1, 'LINKED', 'id', 1)");
    }

    @AfterAll
    static void dropSchema() throws Exception {
        // CASCADE drops the tables along with the schema; the factory is destroyed afterwards
        // because exec still needs its DataSource.
        exec("DROP SCHEMA " + SCHEMA + " CASCADE");
        factory.destroy();
    }

    private static void exec(String... sqls) throws Exception {
        // All statements run in order on one connection that try-with-resources closes; the first
        // one that fails throws, and the rest are skipped.
        try (Connection c = factory.getDataSource().getConnection(); Statement st = c.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    @Test
    void answersLookupsAndReloadsChangedSegments() throws Exception {
        MetadataCacheImpl cache = new MetadataCacheImpl();
        cache.setPersistenceManager(new MyBatisPersistenceManager(factory.getDataSource()));
        // init loads from the persistence manager, so it must come after setPersistenceManager.
        cache.init();

        assertEquals(2, cache.getUsrHeadForUsrLogin("alice").getUsrRecno());
        int memAttrSeg = cache.getSegRecnoForSegCode("MEMATTR");
        AttributeID id = new AttributeID();
        id.setSegmentRecordNumber(memAttrSeg);
        id.setAttributeRecordNumber(1);
        // Group 2 gets 'R' on attribute 1 of MEMATTR from the grpxseg row inserted above, and that
        // is its only cross-segment entry.
        assertEquals('R', cache.getGroupForGrpRecno(2).getAttributePermission(id).getPermission().charValue());
        assertEquals(1, cache.getGrpXsegForGrpRecno(2).size());
        // TAGENGINE, the "attr" attribute, entity type "id" and source HUB are not inserted here;
        // they come from the seed rows.
        assertEquals(1, cache.getIxnHead("TAGENGINE").getAudLevel());
        assertEquals("MEMATTR", cache.getSegAttrForAttrCode("attr").getSegCode());
        assertEquals(1, cache.getEntType("id").getEntTypeno());
        assertEquals("PERSON", cache.getEntType(1).getMemType());
        assertEquals(1, cache.getSrcRecno("HUB"));

        RelationshipType relType = cache.getRelationshipType(1);
        // The lowercase name "parent" finds the row stored as 'PARENT'.
        assertEquals("PARENT", cache.getRelType("parent").getRelType());
        assertEquals('1', relType.getMultiplicity());
        // The relationship is attached to the left side of entity type "id" because enttypenoleft
        // is 1, that type's number.
        assertTrue(cache.getMemberTypes().get(0).getEntityType("id").getRelationshipLeft().contains(relType));

        TagTypeBean tagType = cache.getTagTypeBean(1);
        RulesetBean ruleset = tagType.getRulesetBean();
        // The stored 'OR' and 'n.eq' arrive as the enum values OR and N_EQ.
        assertEquals(RulesetBean.Operator.OR, ruleset.getOperator());
        RuleBean rule = ruleset.getRules().get(0);
        assertEquals(FunctionType.N_EQ, rule.getFunctionType());
        assertEquals("9", rule.getArgBean("operand").getArgValue());

        CvwMeta cvwMeta = cache.getCvwMeta("V1", "id");
        assertEquals("E", cvwMeta.getCvwKind("V1"));
        assertNotNull(cvwMeta.getView(1));

        // After cache.init, Meta's singleton is expected to know MEMATTR under the same segment
        // number, looked up by the lowercase code.
        SegDef memAttr = Meta.getInstance().getSegDefByCode("memattr");
        assertEquals(memAttrSeg, memAttr.getSegRecno());
        assertNotNull(memAttr.getFldDefByName("attrval"));

        AtomicInteger updates = new AtomicInteger();
        cache.addUpdateListener(updates::incrementAndGet, Collections.<String, String>emptyMap());
        Set<Integer> tagSegs = Collections.singleton(cache.getSegHead("TAGTYPE").getSegRecno());
        assertTrue(cache.isCacheCurrent(tagSegs));
        // The tag type row is renamed, and the TAGTYPE segment head's segverno is raised; the
        // version bump is what makes isCacheCurrent false on the next line.
        exec("UPDATE mpi_tagtype SET tagtype = 'RENAMED' WHERE tagtypeno = 1",
            "UPDATE mpi_seghead SET segverno = segverno + 1 WHERE segcode = 'TAGTYPE'");
        assertFalse(cache.isCacheCurrent(tagSegs));
        // A stale cache keeps serving the value it loaded until it is refreshed.
        assertEquals("LINKED", cache.getTagTypeBean(1).getTagType());

        cache.refresh();
        // One refresh calls the registered listener exactly once, and afterwards the new name is
        // served and the cache is current again.
        assertEquals(1, updates.get());
        assertEquals("RENAMED", cache.getTagTypeBean(1).getTagType());
        assertTrue(cache.isCacheCurrent(tagSegs));
    }
}
