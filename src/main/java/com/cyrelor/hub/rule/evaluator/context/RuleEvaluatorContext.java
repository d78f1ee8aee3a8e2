package com.cyrelor.hub.rule.evaluator.context;

/**
 * The data a ruleset is evaluated against.
 */
public interface RuleEvaluatorContext {
}
