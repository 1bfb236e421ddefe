package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.Expression;
import com.ralnoro.bireport.models.expression.AbstractExpression;
import com.ralnoro.bireport.models.expression.PromptReference;
import com.ralnoro.bireport.models.expression.StringExpression;
import com.ralnoro.bireport.models.expression.ValueExpression;
import com.ralnoro.bireport.models.expression.Variable;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;

import java.util.List;

/**
 * Removes occurrences of the trim() operator from expressions.
 * The trim() is replaced with the expression it trims.
 */
public class R10_Remove_Trim {

    /**
     * Find occurrences of trim() in the expressions in a report.
     * Remove them, or replace them with the expression that the trim()
     * was trimming.
     * @param report the report to work on.
     * @return true if any trim() was removed.
     */
    public static boolean removeTrim(SASReport report) {
        boolean updated = false;

        // reports that contain results are left unchanged.
        if(reportContainsResults(report)) {
            // A report with a non-empty results list is left untouched and false is returned.
            return updated;
        }
        Class[] classes = {
            Expression.class
        };

        List<ReportElement> expressions = ReportElementVisitorUtils.getElementsByType(report, classes, false);
        for (ReportElement element : expressions) {
            Expression exp = (Expression) element;
            List<AbstractExpression> lis = exp.traverse();
            int len = lis.size();
            // Walks from the end toward index 0, which is the whole expression (see n == 0), so
            // later positions are handled before earlier ones.
            for (int n = (len - 1); n >= 0; n--) {
                AbstractExpression expression = lis.get(n);
                if (expression instanceof StringExpression) {
                    StringExpression stringExpression = (StringExpression) expression;
                    if (StringExpression.StringOperator.trim.equals(stringExpression.getOperator())) {
                        // Found a trim().  Get the argument list.  There should really
                        // only be one argument.  Just check for that.
                        List<ValueExpression> args = stringExpression.getArgList();
                        if ((args == null) || (args.size() != 1)) {
                            // A trim without exactly one argument aborts the update with an
                            // exception; changes already made to earlier expressions stay.
                            throw new UpdateException("The trim() operator should have exactly one argument");
                        } else {
                            ValueExpression arg = args.get(0);
                            // A string argument is folded into the trim node in place, so the tree
                            // shape and the indexes still to visit are unchanged.
                            if (arg instanceof StringExpression) {
                                // Found a subexpression inside the trim operator.  Copy it to the trim.
                                copyFrom((StringExpression)arg, stringExpression);
                            } else if ((arg instanceof Variable) || (arg instanceof PromptReference)) {
                                if (n == 0) {
                                    // Entire expression was the trim operator.  Just replace the
                                    // current expression with the trim argument.
                                    exp.setValueExpression(arg);
                                } else if (!replaceNonString(arg, lis, n)) {
                                    // In a larger expression, and no enclosing expression
                                    // accepted the replacement.
                                    throw new UpdateException("Unable to make a replacement for trim()");
                                }
                            }
                            // Set for every one-argument trim, including those whose argument is
                            // neither a string, variable nor prompt reference; those are left in
                            // place.
                            updated = true;
                        }
                    }
                }
            }
        }

        return updated;
    }

    /**
     * Strip off incorrect leading and trailing characters.
     * @param value the string to work on.
     * @return the stripped string.
     */
    private static String strip(String value) {
        if (value.startsWith("<Expression>: \"")) {
            // Drops exactly the 15-character prefix; the trailing quote is removed only if it is
            // there.
            value = value.substring(15);
            int len = value.length();
            if (value.charAt(len - 1) == '"') {
                value = value.substring(0, len - 1);
            }
        }

        return value;
    }

    /**
     * Replaces the trim() operator at the given depth with its argument,
     * in the nearest expression at or above that depth that accepts the replacement.
     *
     * @param arg The argument (target) of the trim() operator.
     * @param lis A traverse of the containing parse tree from the containing Expression.
     * @param n The depth of the trim() operator in the traverse. (value >= 0)
     * @return true if an expression accepted the replacement.
     */
    private static boolean replaceNonString(AbstractExpression arg, List<AbstractExpression> lis, int n) {
        final StringExpression trim = (StringExpression) lis.get(n);
        final int level=n;
        // Starts at the trim itself and moves toward index 0; the first expression whose
        // abstractReplaceArgument returns true takes the replacement.
        for (n = level; n >= 0 ; n--) {
            final AbstractExpression child = lis.get(n);
            if (child.abstractReplaceArgument(arg, trim)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copy the fields from source to target.
     */
    private static void copyFrom(StringExpression source, StringExpression target) {
        // All three fields are overwritten, so the trim node takes on the operator of its
        // argument.
        target.setStringConstant(source.getStringConstant());
        target.setOperator(source.getOperator());
        target.setArgList(source.getArgList());
    }

    public static boolean reportContainsResults(SASReport report){
        // A null or empty results list counts as no results.
        return ((report.getResults() != null) && (report.getResults().size() > 0));
    }
}
