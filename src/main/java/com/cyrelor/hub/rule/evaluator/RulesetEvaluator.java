/*
 * Pairs one ruleset bean with the evaluators of its rules; callers append evaluators through
 * addRuleEvaluator and read them back as the live list.
 */
package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.dictionary.bean.RulesetBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A ruleset with the evaluators of its rules, in rule order.
 */
public class RulesetEvaluator {

	private final RulesetBean m_rulesetBean;
	/**
	 * Kept in the order evaluators are added; getRuleEvaluators hands out this list itself, so a
	 * caller's changes show here.
	 */
	private final List<RuleEvaluator> m_ruleEvaluators = new ArrayList<RuleEvaluator>();

	public RulesetEvaluator(RulesetBean rulesetBean) {
		m_rulesetBean = rulesetBean;
	}

	public RulesetBean getRulesetBean() {
		return m_rulesetBean;
	}

	public List<RuleEvaluator> getRuleEvaluators() {
		return m_ruleEvaluators;
	}

	public void addRuleEvaluator(RuleEvaluator ruleEvaluator) {
		m_ruleEvaluators.add(ruleEvaluator);
	}
}
