/*
 * Builds a RulesetEvaluator from a ruleset bean. The bean is validated first, then each rule gets
 * an evaluator whose class is chosen by rule type, created through its no-arg constructor, and
 * initialised with a function obtained from FunctionFactory for the rule's function type. Any
 * failure raises a RuleException, so a returned ruleset evaluator holds one initialised evaluator
 * per rule, in the ruleset's rule order.
 */
package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.api.rule.RuleType;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.bean.RulesetBean;
import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.dictionary.validation.DicBeanValidationException;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.function.FunctionFactory;
import com.cyrelor.hub.rule.function.IFunction;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * factory for {@link RuleEvaluator} and {@link RulesetEvaluator}
 *
 */
public class RuleEvaluatorFactory
{
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static Log log = LogFactory.getLog(RuleEvaluatorFactory.class); 

	/**
	 * Filled once at class load; a rule type missing here makes getRuleEvaluator return null,
	 * which getRulesetEvaluator turns into a RuleException. A new type needs an entry here and a
	 * class with an accessible no-arg constructor.
	 */
	private static final Map<RuleType, Class<? extends RuleEvaluator>> ruleEvaluatorMap = new HashMap<RuleType, Class<? extends RuleEvaluator>>();
	static {
		ruleEvaluatorMap.put(RuleType.MEMBER_ATTRIBUTE_PRESENT, MemberAttributePresentRuleEvaluator.class);
		ruleEvaluatorMap.put(RuleType.MEMBER_ATTRIBUTE_FIELD, MemberAttributeFieldRuleEvaluator.class);
		ruleEvaluatorMap.put(RuleType.TASK_SCORE, TaskScoreRuleEvaluator.class);
		ruleEvaluatorMap.put(RuleType.TASK_SRC, TaskSrcRuleEvaluator.class);
		ruleEvaluatorMap.put(RuleType.TASK_STATUS, TaskStatusRuleEvaluator.class);
		ruleEvaluatorMap.put(RuleType.TASK_TYPE, TaskTypeRuleEvaluator.class);
		ruleEvaluatorMap.put(RuleType.TASK_RELATED_MEMBERS, TaskRelatedMembersRuleEvaluator.class);
	}

	/**
	 * get a RulesetEvaluator for the ruleset
	 * @param ruleset the ruleset to be evaluated
	 * @return the RulesetEvaluator for the specified ruleset
	 * @throws RuleException
	 */
	public static RulesetEvaluator getRulesetEvaluator(MetadataCache metadataCache, RulesetBean ruleset) throws RuleException {
		// A non-null errors object means the ruleset is invalid; it is logged and wrapped in a
		// DicBeanValidationException inside the RuleException.
		DicBeanValidationErrors errors = ruleset.validate(null);
		if (errors != null) {
			log.error(new StringBuilder("invalid ruleset, ").append(errors).toString());
			throw new RuleException(new DicBeanValidationException(errors));
		}

		RulesetEvaluator rulesetEvaluator = new RulesetEvaluator(ruleset);
		// Evaluators are added in the bean's rule order, which is the order RuleEngine evaluates
		// and short-circuits them.
		for (RuleBean rule : ruleset.getRules()) {
			RuleEvaluator ruleEvaluator = getRuleEvaluator(metadataCache, rule);
			// Null here only means the rule type has no entry in the map.
			if (ruleEvaluator == null) {
				log.error(new StringBuilder("invalid RuleEvaluator for type [").append(rule.getRuleType()).append("]").toString());
				throw new RuleException("invalid rule evaluator");
			}
			rulesetEvaluator.addRuleEvaluator(ruleEvaluator);
		}
		return rulesetEvaluator;
	}

	/**
	 * construct a RuleEvaluator for the ruleBean  
	 * @param ruleBean the rule that is to be evaluated
	 * @return a RuleEvaluator for the specified ruleBean, or null if its rule type is unknown
	 * @throws RuleException
	 */
	protected static RuleEvaluator getRuleEvaluator(MetadataCache metadataCache, RuleBean ruleBean) throws RuleException {
		RuleEvaluator ruleEvaluator = null;
		Class<? extends RuleEvaluator> clazz = ruleEvaluatorMap.get(ruleBean.getRuleType());
		if (clazz != null) {
			try {
				// Needs an accessible no-arg constructor; any instantiation failure is wrapped
				// with the class name.
				ruleEvaluator = clazz.newInstance();
			}
			catch (Exception e) {
				throw new RuleException(new StringBuilder("unable to instantiate [").append(clazz.getSimpleName()).append("]").toString(), e);
			}
		}
		if (ruleEvaluator != null) {
			// The function is initialised before the evaluator because the evaluator's init reads
			// the function, for example when TaskScoreRuleEvaluator checks its operand types in
			// validate.
			IFunction function = FunctionFactory.getFunction(ruleBean.getFunctionType());
			function.init(ruleBean);
			ruleEvaluator.init(metadataCache, ruleBean, function);
		}
		return ruleEvaluator;
	}

}
