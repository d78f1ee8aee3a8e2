/*
 * Starts one test server with the tag manager on and seeded task types, tag types, rulesets,
 * rules, members, tasks and two tag-type-1 tags, then waits until the manager has written its
 * monitor rows. Client tests send TAGPUT, TAGGET, TAGDELETE and TAGRESET through the server's call
 * helper and check mpi_tag and mpi_tagmon with SQL. The rule tests build a DateFunction and a
 * ruleset evaluator directly. All tests share the one server and its tables, with no cleanup, so
 * each test picks its rows by recno, task or tag type.
 */
package com.cyrelor.hub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.api.rule.RuleType;
import com.cyrelor.dictionary.bean.AttributeFieldRuleBean;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.bean.RulesetBean;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.rule.RuleEngine;
import com.cyrelor.hub.rule.evaluator.RuleEvaluatorFactory;
import com.cyrelor.hub.rule.evaluator.RulesetEvaluator;
import com.cyrelor.hub.rule.evaluator.context.MemRowRuleContext;
import com.cyrelor.hub.rule.evaluator.context.MemXtskWrapper;
import com.cyrelor.hub.rule.function.DateFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import madison.mpi.ErrCode;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.MemAttrRow;
import madison.mpi.MemRow;
import madison.mpi.MemXtsk;
import madison.mpi.Meta;
import madison.mpi.Tag;
import madison.mpi.TskKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tags on the started server with the tag manager on: TAGPUT, TAGGET, TAGDELETE and TAGRESET from a client
 * on tag types 2 and 3 (no rules), the daemon of tag type 1 (score at least 50, two related members or attribute
 * ATTR present: its member reads reach the native stand-in, which answers an error the engine logs), the daemon of
 * tag type 4 (source rule on related members, whose task reads get the same answer),
 * and a ruleset evaluated on built task data.
 */
class TagTest {

    /**
     * Shared by every test; started once in start and stopped in stop, so rows written by one test
     * remain visible to the others.
     */
    private static HubTestServer s;

    @BeforeAll
    static void start() throws Exception {
        Properties config = new Properties();
        // The sleep times are kept short so the daemon's work on the seeded tasks can show up
        // within the polling loops below.
        config.setProperty("tagManager.enabled", "true");
        config.setProperty("tagManager.daemonSleepTime", "200");
        config.setProperty("tagManager.managerSleepTime", "100");
        // Worked rules for tag type 1 (ruleset 1, OR): task 10 has score 70, which meets the score
        // rule (at least 50); task 11 has 20 and task 12 has 40, which do not; identity task 20
        // has two member rows, which meets the related-members rule (at least 2). Tag type 4 uses
        // ruleset 2 (AND, source in 1) on related members. Tag types 2 and 3 have ruleset 0.
        s = HubTestServer.start(config, "INSERT INTO mpi_tsktype (tsktypeno, tsktype, tskkind) VALUES (1, 'Overlay', 'M'), (3, 'Linkage', 'I')",
            "INSERT INTO mpi_tagtype (tagtypeno, tagtype, enttype, rulesetrecno) VALUES (1, 'HIGH', 'id', 1),"
                + " (2, 'REVIEW', 'id', 0), (3, 'VIP', 'id', 0)",
            "INSERT INTO mpi_tagtype (tagtypeno, tagtype, enttype, rulesetrecno, userelated) VALUES (4, 'RELATED', 'id', 2, 'Y')",
            "INSERT INTO mpi_ruleset (rulesetrecno, rulesetoperator) VALUES (1, 'OR'), (2, 'AND')",
            "INSERT INTO mpi_rule (rulerecno, rulesetrecno, ruletype, functiontype) VALUES (1, 1, 't.score', 'n.gte'),"
                + " (2, 1, 't.relatedmembers', 'n.gte'), (3, 1, 'm.attrpresent', 'a.exists'), (4, 2, 't.src', 'n.in')",
            "INSERT INTO mpi_rulearg (rulerecno, argname, argvalue) VALUES (1, 'operand', '50'), (2, 'operand', '2'), (3, 'attrCode', 'ATTR'),"
                + " (4, 'operands0', '1')",
            "INSERT INTO mpi_memhead (memrecno, srcrecno, memidnum) VALUES (1, 1, 'a'), (2, 1, 'b'), (3, 1, 'c')",
            "INSERT INTO mpi_memxtsk (tskrecno, memrecno, tsktypeno, tskstatno, srcrecno, maxscore, maudrecno)"
                + " VALUES (10, 1, 1, 1, 1, 70, 5), (11, 2, 1, 1, 1, 20, 6), (12, 3, 1, 1, 1, 40, 7)",
            "INSERT INTO mpi_idtxtsk (tskrecno, memrecno, tsktypeno, tskstatno, srcrecno, maxscore, maudrecno)"
                + " VALUES (20, 1, 3, 1, 1, 90, 4), (20, 2, 3, 1, 1, 90, 4)",
            // tag type 1: an active tag the rules no longer hold (removed), a manual one (kept)
            "INSERT INTO mpi_tag (tagrecno, memrecno, tagtypeno, tagstat, tsktypeno, tskrecno)"
                + " VALUES (9001, 2, 1, 'A', 1, 11), (9002, 3, 1, 'M', 1, 12)");
        // Polls up to 100 times at 100 ms, about ten seconds, until mpi_tagmon has a row for each
        // of the four tag types; tests that read monitors rely on this wait.
        for (int i = 0; i < 100 && s.rows("SELECT tagtypeno FROM mpi_tagmon").size() < 4; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        s.stop();
    }

    /**
     * Every tag built here has task type 1; a null tagStat is left for the server to fill in.
     */
    private static Tag tag(int tagTypeno, long memRecno, int entTypeno, long tskRecno, String tagStat) {
        Tag tag = new Tag();
        tag.setTagTypeno(tagTypeno);
        tag.setMemRecno(memRecno);
        tag.setEntTypeno(entTypeno);
        tag.setTskRecno(tskRecno);
        tag.setTskTypeno(1);
        tag.setTagStat(tagStat);
        return tag;
    }

    /** Puts tags and returns their new recnos. */
    @SuppressWarnings("unchecked")
    private static List<Long> put(Tag... tags) {
        // The tags go into a mutable ArrayList rather than the fixed-size list from Arrays.asList.
        IxnSvc put = s.call(IxnType.TAGPUT, new ArrayList<Tag>(Arrays.asList(tags)));
        // On failure the assertion message carries the server's error text.
        assertEquals(ErrCode.OK, put.getErrCode(), put.getErrText());
        List<Long> recnos = new ArrayList<Long>();
        // TAGPUT answers the stored tags with their new tagRecno set, read from the extended
        // result args.
        for (Tag tag : (List<Tag>) put.getResultArgsExt()) {
            recnos.add(tag.getTagRecno());
        }
        return recnos;
    }

    @Test
    void tagPutStoresNewTagsAndRefusesBadOrDuplicateOnes() throws Exception {
        // The tag with null status is stored as M; the one sent with A keeps A.
        List<Long> recnos = put(tag(2, 2, 0, 11, null), tag(3, 2, 0, 11, "A"));
        assertEquals(Arrays.asList("2 M 11", "3 A 11"),
            s.rows("SELECT tagtypeno, tagstat, tskrecno FROM mpi_tag WHERE tagrecno IN (" + recnos.get(0) + ", " + recnos.get(1) + ") ORDER BY 1"));
        // Each row holds tag type, entity type and expected error code: unknown tag type 99,
        // unknown entity type 99, and a repeat of the type-2 tag already put on member 2 and task
        // 11.
        int[][] bad = { { 99, 0, 8401 }, { 2, 99, 8402 }, { 2, 0, 8403 } };
        for (int[] b : bad) {
            IxnSvc put = s.call(IxnType.TAGPUT, new ArrayList<Tag>(Arrays.asList(tag(b[0], 2, b[1], 11, null))));
            assertEquals(b[2], put.getSmtErrCode(), put.getErrText());
        }
        // The count is still 2, so none of the refused puts wrote a row.
        assertEquals(Arrays.asList("2"), s.rows("SELECT count(*) FROM mpi_tag WHERE tskrecno = 11 AND tagtypeno IN (2, 3)"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void tagGetAnswersTheTagsOfTheTasksByStatus() {
        // Type 2 tags are A on task 10 and M on task 20; type 3 tags are X on task 10 and M on
        // task 12.
        put(tag(2, 1, 0, 10, "A"), tag(3, 1, 0, 10, "X"), tag(2, 1, 0, 20, "M"), tag(3, 3, 0, 12, "M"));
        // Keys for member task 10 and identity task 20.
        TskKey memTask = new TskKey(1, 0, 10, "M");
        TskKey idtTask = new TskKey(1, 0, 20, "I");
        // A null status filter selects the default statuses.
        Map<TskKey, List<Tag>> byDefault = (Map<TskKey, List<Tag>>) s.call(IxnType.TAGGET, Arrays.asList(memTask, idtTask), null)
            .getResultArgsExt();
        Map<String, String> found = new TreeMap<String, String>();
        for (Map.Entry<TskKey, List<Tag>> e : byDefault.entrySet()) {
            for (Tag tag : e.getValue()) {
                // Tag type 1 is skipped because its daemon writes tags on tasks 10 and 20 on its
                // own schedule.
                if (tag.getTagTypeno() != 1) {
                    found.put(e.getKey().getTskRecno() + "/" + tag.getTagTypeno(), tag.getTagStat());
                }
            }
        }
        // tag (3, task 10) is X, not in the default filter "AM"; task 12 is not asked for
        assertEquals("{10/2=A, 20/2=M}", found.toString());
        // The lowercase filter "x" selects the X tag, so only the type 3 tag on task 10 comes
        // back.
        Map<TskKey, List<Tag>> onlyX = (Map<TskKey, List<Tag>>) s.call(IxnType.TAGGET, Arrays.asList(memTask), "x")
            .getResultArgsExt();
        assertEquals(1, onlyX.get(memTask).size());
        assertEquals(3, onlyX.get(memTask).get(0).getTagTypeno());
    }

    @Test
    void tagDeleteMarksActiveTagsAndDeletesTheOthers() throws Exception {
        // The first tag is active (A), the second manual (M).
        List<Long> recnos = put(tag(2, 3, 0, 12, "A"), tag(2, 2, 0, 20, "M"));
        IxnSvc delete = s.call(IxnType.TAGDELETE, recnos);
        assertEquals(ErrCode.OK, delete.getErrCode(), delete.getErrText());
        // Only the active tag remains, now marked X; the manual one is gone from the table.
        assertEquals(Arrays.asList(recnos.get(0) + " X"),
            s.rows("SELECT tagrecno, tagstat FROM mpi_tag WHERE tagrecno IN (" + recnos.get(0) + ", " + recnos.get(1) + ")"));
    }

    @Test
    void tagResetRemovesTheTagsOfTheTypesAndResetsTheirMonitors() throws Exception {
        // Puts a type 3 tag so the reset has a tag to remove.
        put(tag(3, 3, 0, 20, "M"));
        // Nonzero monitor values make a reset to 0 visible and let type 2 show that it was left
        // alone.
        s.sql("UPDATE mpi_tagmon SET memtskmaudrecno = 8, idttskmaudrecno = 9 WHERE tagtypeno IN (2, 3)");
        IxnSvc reset = s.call(IxnType.TAGRESET, Arrays.asList(3));
        assertEquals(ErrCode.OK, reset.getErrCode(), reset.getErrText());
        assertEquals(Arrays.asList("0"), s.rows("SELECT count(*) FROM mpi_tag WHERE tagtypeno = 3"));
        assertEquals(Arrays.asList("2 8 9", "3 0 0"),
            s.rows("SELECT tagtypeno, memtskmaudrecno, idttskmaudrecno FROM mpi_tagmon WHERE tagtypeno IN (2, 3) ORDER BY 1"));
    }

    @Test
    void tagManagerTagsTheTasksOfItsRuleBearingTagType() throws Exception {
        List<String> expected = Arrays.asList("10 A", "12 M", "20 A");
        List<String> tags = null;
        // tags starts null, so the loop reads at least once; it polls up to 100 times at 100 ms
        // until the daemon's result matches.
        for (int i = 0; i < 100 && !expected.equals(tags); i++) {
            Thread.sleep(100);
            tags = s.rows("SELECT tskrecno, tagstat FROM mpi_tag WHERE tagtypeno = 1 ORDER BY 1");
        }
        // task 10 (score 70) and identity task 20 (two members) tagged, the active tag of task 11 (20) removed, the manual one kept
        assertEquals(expected, tags);
        // tag type 4 finds no related members without the native engine, so it tags nothing; both read all tasks
        assertEquals(Arrays.asList("1 7 3 4 20", "4 7 3 4 20"), s.rows("SELECT tagtypeno, memtskmaudrecno, memtskmemrecno,"
            + " idttskmaudrecno, idttsktskrecno FROM mpi_tagmon WHERE tagtypeno IN (1, 4) ORDER BY 1"));
        assertEquals(Arrays.asList("0"), s.rows("SELECT count(*) FROM mpi_tag WHERE tagtypeno = 4"));
    }

    @Test
    void dateRuleComparesDatesBefore1970ByTheirWholeSecond() {
        // 1950-01-01 00:00:00.500 and 00:00:01 UTC lie in different seconds
        Date first = new Date(-631152000000L + 500);
        // Integer division truncating toward zero would put both dates in second -631151999;
        // flooring puts the first in -631152000, which gives D_LT true and D_EQ false.
        Date next = new Date(-631152000000L + 1000);
        assertTrue(new DateFunction(FunctionType.D_LT).execute(first, next));
        assertFalse(new DateFunction(FunctionType.D_EQ).execute(first, next));
    }

    private static RuleBean rule(RuleType ruleType, FunctionType functionType) {
        // createRuleBean returns the bean class for the rule type, which lets the attribute-field
        // rule be cast to AttributeFieldRuleBean below.
        RuleBean rule = RuleType.createRuleBean(ruleType);
        rule.setRuleType(ruleType);
        rule.setFunctionType(functionType);
        return rule;
    }

    @Test
    void rulesetGivesTheResultOfItsRulesOnBuiltTaskData() throws Exception {
        MetadataCache cache = s.server.getMetadataCache();
        RulesetBean ruleset = new RulesetBean();
        // Rules: task type in {1, 3}, status equal to 1, score between 40 and 60, and attribute
        // ATTR field attrval starting with "ab".
        RuleBean type = rule(RuleType.TASK_TYPE, FunctionType.N_IN);
        type.addRHSOperand(1);
        type.addRHSOperand(3);
        RuleBean status = rule(RuleType.TASK_STATUS, FunctionType.N_EQ);
        status.setRHSOperand(1);
        RuleBean score = rule(RuleType.TASK_SCORE, FunctionType.N_BETWEEN);
        score.setRHSOperand1(40);
        score.setRHSOperand2(60);
        AttributeFieldRuleBean field = (AttributeFieldRuleBean) rule(RuleType.MEMBER_ATTRIBUTE_FIELD, FunctionType.S_STARTS_WITH);
        field.setRHSOperand("ab");
        field.setAttrCode("ATTR");
        field.setFldName("attrval");
        ruleset.getRules().addAll(Arrays.asList(type, status, score, field));
        // The evaluator is built once and reused after setOperator below; the OR results at 236
        // and 238 show that the change takes effect.
        RulesetEvaluator evaluator = RuleEvaluatorFactory.getRulesetEvaluator(cache, ruleset);

        MemXtsk task = new MemXtsk();
        task.setTskTypeno(1);
        task.setTskStatno(1);
        task.setMaxScore((short) 50);
        // A MEMATTR row built from the segment definition, used as the only member row given to
        // the rule context.
        MemAttrRow attr = (MemAttrRow) Meta.getInstance().getSegDefByCode("MEMATTR").newInstance(false);
        attr.setAttrCode("ATTR");
        attr.setRecStat("A");
        attr.setValue(attr.getSegDef().getFldDefByName("attrval"), "Abel");
        List<MemRow> rows = Collections.<MemRow>singletonList(attr);
        RuleEngine engine = new RuleEngine();
        // All four rules hold: type 1, status 1, score 50 within 40..60, and "Abel" starts with
        // "ab" when case is ignored.
        assertTrue(engine.evaluate(evaluator, new MemRowRuleContext(new MemXtskWrapper(task), rows)));
        task.setMaxScore((short) 61);
        // Score 61 alone breaks the result, so the default operator needs every rule to hold.
        assertFalse(engine.evaluate(evaluator, new MemRowRuleContext(new MemXtskWrapper(task), rows)));
        ruleset.setOperator(RulesetBean.Operator.OR);
        task.setTskTypeno(2);
        task.setTskStatno(2);
        attr.setValue(attr.getSegDef().getFldDefByName("attrval"), "Zed");
        // Under OR each rule fails: type 2, status 2, score 61 and "Zed".
        assertFalse(engine.evaluate(evaluator, new MemRowRuleContext(new MemXtskWrapper(task), rows)));
        attr.setValue(attr.getSegDef().getFldDefByName("attrval"), "ABC");
        // "ABC" alone satisfies the prefix rule, which is enough under OR.
        assertTrue(engine.evaluate(evaluator, new MemRowRuleContext(new MemXtskWrapper(task), rows)));
    }
}
