// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

/**
 * An expression that gives a value (as opposed to a filter condition).
 */
public abstract class ValueExpression extends AbstractExpression {
}
