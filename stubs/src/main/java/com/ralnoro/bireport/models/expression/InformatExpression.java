// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.expression;

/**
 * A numeric expression that reads its argument with an informat.
 */
public class InformatExpression extends NumericExpression {
}
