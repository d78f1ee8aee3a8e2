package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.RuleEvaluatorContext;
import com.cyrelor.hub.rule.function.IFunction;

/**
 * Evaluates one rule against a {@link RuleEvaluatorContext}; implementations need a public no-arg constructor.
 */
public interface RuleEvaluator {

	void init(MetadataCache metadataCache, RuleBean ruleBean, IFunction function) throws RuleException;

	boolean evaluate(RuleEvaluatorContext context) throws RuleException;

	RuleBean getRuleBean();
}
