package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.CalculatedItem;
import com.ralnoro.bireport.models.data.live.Expression;
import com.ralnoro.bireport.models.data.live.source.AggregateCalculatedItem;
import com.ralnoro.bireport.models.expression.InformatExpression;
import com.ralnoro.bireport.models.expression.NumericExpression;
import com.ralnoro.bireport.models.expression.NumericExpression.Operator;
import com.ralnoro.bireport.models.expression.PromptReference;
import com.ralnoro.bireport.models.expression.StringExpression;
import com.ralnoro.bireport.models.expression.ValueExpression;
import com.ralnoro.bireport.models.expression.Variable;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;

import java.util.List;

public class R10_Supply_CalculatedItem_DataTypes {


public static boolean supplyDataTypes(SASReport report) {
	
	boolean updated = false;
	
	// If the report has result data we don't actually need to do anything
	if (reportContainsResults(report)) {
		return updated;
	}

	//Get all instances of the CalculatedItem class from the report document
	Class[] classes = {CalculatedItem.class};
	List<ReportElement> calculatedItems = ReportElementVisitorUtils.getElementsByType(report,classes,false);
	
	//Loop through the CalculatedItem objects looking for elements that don't have
	//a dataType property.
	for(ReportElement element:calculatedItems){
		CalculatedItem calculatedItem = (CalculatedItem) element;
		String dataType = calculatedItem.getDataType();
		// An existing dataType is never overwritten.
		if(dataType != null){
			continue;
		}
		
		// If our calculated item has aggregation we know that the result is double
		if (calculatedItem instanceof AggregateCalculatedItem) {
			calculatedItem.setDataType("double");
			updated = true;
			continue;
		}
		
		//Use the expression to infer dataType
		Expression exp = calculatedItem.getExpression();
		dataType = inferDataType(exp);
		
		//If the dataType was inferred, set the dataType property of the 
		//calculatedItem.
		if(dataType != null){
			calculatedItem.setDataType(dataType);
			updated = true;
		}
		
	}
	
	return updated;
	
}


/**
 * Looks at the expression to see the final operation performed.
 */
private static String inferDataType(Expression exp){
	//we only are interested in final operation and not filter
	if(exp.getFilterExpression() != null){
		throw new UpdateException("The top level of a CalculatedItem's expression should not be a filter");
	}
	
	ValueExpression value = exp.getValueExpression();
	
	if(value == null){
		throw new UpdateException("A CalculatedItem is missing its expression");
	}

	// Variables, prompt references and non-numeric expressions get no type, and that item does not
	// set updated.
	if(value instanceof Variable){
		return null;
	}
	
	if(value instanceof PromptReference){
		return null;
	}

	if(value instanceof StringExpression){
		return "string";
	}
	
	if(!(value instanceof NumericExpression)){
		return null;
	}
		
	NumericExpression numeric = (NumericExpression)value;
	Operator op = numeric.getOperator();

	if(op == null){
		throw new UpdateException("The expression of a CalculatedItem is missing an operator");
	}
	
	// Reached only for numeric expressions. An informat leaves the type unset, but only after the
	// operator check, so an informat without an operator still throws.
	if(value instanceof InformatExpression){
		return null;
	}
	
	if(isDate(op)){
		return "date";
	}
	
	// Time operators map to "datetime", the same as the datetime operators; no separate time type
	// is produced.
	if(isTime(op)){
		return "datetime";
	}
	
	if(isDatetime(op)){
		return "datetime";
	}
	
	// Any numeric operator not listed above falls back to "double".
	return "double";
	
}


/**
 * Tries to determine if the passed Operator is one that results in date.
 */
private static boolean isDate(Operator op){
	if(    op.equals(Operator.datepart)
		|| op.equals(Operator.mdy)
	    || op.equals(Operator.yyq)){
		return true;
	}
	
	return false;
}


/**
 * Tries to determine if the passed Operator is one that results in time
 */
private static boolean isTime(Operator op){
	if(    op.equals(Operator.timepart)
		|| op.equals(Operator.hms)){
		return true;
	}
	
	return false;
}


/**
 * Tries to determine if the passed Operator is one that results in datetime
 */
private static boolean isDatetime(Operator op){
	if(    op.equals(Operator.dhms)
		|| op.equals(Operator.tmdy)
		|| op.equals(Operator.now)){
		return true;
	}
	
	return false;
}

public static boolean reportContainsResults(SASReport report){

	// If there is no result data just set to false
	return report.getResults() != null && report.getResults().size() > 0;
	
}

}
