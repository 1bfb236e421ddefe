package com.ralnoro.bicommon.update.impl.report.R4toR5;

import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.IReportQueryUpdateListener;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.List;

public class R5OperationExpressionDtoUpdateListener implements IReportQueryUpdateListener {

	private R4toR5ReportQueryUpdater updater = null;

	public R5OperationExpressionDtoUpdateListener(R4toR5ReportQueryUpdater updater) {
		this.updater = updater;
	}

	
	/**
	 * Converts the operands of an operation expression to the new expression types.
	 * 
	 * Simple parameter operands lose their formatOnServer property. Constant operands are replaced by string, numeric or
	 * composite constants. A single string constant used with BEGINSWITH, ENDSWITH or CONTAINS is wrapped as
	 * TOUPPER(REMOVE_WS(value, TRAILING)).
	 */
	public void update(int conversionType, SASReport report, List<QueryDynaBean> containerStack, QueryDynaBean bean, String oldTableName,
			String newTableName, UsageVersion sourceVersion, UsageVersion shippingVersion) {
		// When the versions match, the operands are left exactly as they are, including any
		// formatOnServer flags.
		if (sourceVersion.equals(shippingVersion)) {
			// nothing to do, the versions match
			return;
		}

		String operatorId = updater.getStringProperty(bean, "operator");
		
		@SuppressWarnings("unchecked")
		List<QueryDynaBean> operands = (List<QueryDynaBean>) updater.getObjectProperty(bean, "operands");
		// operand list
		List<QueryDynaBean> newOperands = new ArrayList<QueryDynaBean>();
		// Without an operands list, the operands property is not rewritten. An empty list is
		// replaced by a new empty list.
		if (operands != null) {
			for (QueryDynaBean queryDynaBean : operands) { // foreach expression operand
				// simple parameter expression handling
				if (queryDynaBean.getTypeName().equals("com.ralnoro.biv.dataprovider.dto.expression.SimpleParameterExpressionDto")) {
					QueryDynaBean parameter = (QueryDynaBean) updater.getObjectProperty(queryDynaBean, "parameter");
					// This assumes every SimpleParameterExpressionDto carries a parameter with a
					// variable.
					QueryDynaBean variable = (QueryDynaBean) updater.getObjectProperty(parameter, "variable");
					// remove formatOnServer property
					variable.remove("formatOnServer");
					// keep the operand itself
					newOperands.add(queryDynaBean);
					continue;
				}
				if (queryDynaBean.getTypeName().equals("com.ralnoro.biv.dataprovider.dto.expression.ConstantExpressionDto")) {
					// pick up list or a single value
					QueryDynaBean constant = null;
					Object obj = updater.getObjectProperty(queryDynaBean, "value");
					List<Object> objList = null;

					boolean emptyList = false;
					
					// For a list value, its first element decides how the whole list is converted.
					if (obj instanceof List) {
						objList = (List<Object>) obj;
						if (objList.size() > 0) {
							obj = objList.get(0);
						} else {
							emptyList=true;
						}						
					}


					// An empty list still becomes a composite constant, with no expressions.
					if (emptyList == true) {
						// create empty composite constant for empty list
						constant = updater.createBean("com.ralnoro.biv.dataprovider.dto.expression.CompositeConstantExpressionDto");
						List<VaeDynaBean> myEmptyList = new ArrayList<VaeDynaBean>();
						updater.setObjectProperty(constant, "expressions",	myEmptyList);
						
					} else if (obj instanceof String) {
						// A string list stays a composite even with one element. Only a bare
						// string can get the TOUPPER wrapping below.
						if (objList != null) {
							// Here the list holds the enum class name at index 0 and the value at
							// index 1. Elements after index 1 are not used.
							if (isEnumClass((String) obj)) {
								// list of enum class name and value: create string constant from the value
								constant = updater.createBean("com.ralnoro.biv.dataprovider.dto.expression.StringConstantDto");
								String valueObj = (String) objList.get(1);
								updater.setStringProperty(constant, "value", valueObj);

							} else {
								// create composite constant:
								// fill in multiple static composite constants
								constant = updater.createBean("com.ralnoro.biv.dataprovider.dto.expression.CompositeConstantExpressionDto");	
								List<VaeDynaBean> strList = new ArrayList<VaeDynaBean>();
								QueryDynaBean curStr;
								// Every element is cast to String because the first one was a
								// String.
								for (Object strObj : objList) {
									curStr = updater.createBean("com.ralnoro.biv.dataprovider.dto.expression.StringConstantDto");
									updater.setStringProperty(curStr, "value", (String) strObj);
									strList.add(curStr);
								}
								// Set expressions list property on the composite constant to the list of created constants
								updater.setObjectProperty(constant, "expressions", strList);
							}
						} else {
							// create string constant
							constant = updater.createBean("com.ralnoro.biv.dataprovider.dto.expression.StringConstantDto");
							updater.setStringProperty(constant, "value", (String)obj);
							
							// for BEGINSWITH, ENDSWITH and CONTAINS wrap the string constant as
							// TOUPPER(REMOVE_WS(<originalFilterValueString>, TRAILING))
							if (("BEGINSWITH".equals(operatorId) || "ENDSWITH".equals(operatorId) || "CONTAINS".equals(operatorId))) {
								constant = wrapOperand(constant);
							}
						
						}

					} else if (obj instanceof Integer || obj instanceof Double) {
						if (objList != null) {
							// create composite constant
							// fill in multiple static composite constants
							constant = updater
									.createBean("com.ralnoro.biv.dataprovider.dto.expression.CompositeConstantExpressionDto");
							QueryDynaBean curStr;
							List<VaeDynaBean> numericList = new ArrayList<VaeDynaBean>();
							for (Object numericObj : objList) {
								curStr = updater
										.createBean("com.ralnoro.biv.dataprovider.dto.expression.NumericConstantDto");
								updater
										.setDoubleProperty(curStr, "value",
												new Double(numericObj.toString()));
								numericList.add(curStr);

							}
							// Set expressions list property on the composite constant to
							// the list of created constants
							updater.setObjectProperty(constant, "expressions",
									numericList);

						} else {
							// create numeric constant
							constant = updater.createBean("com.ralnoro.biv.dataprovider.dto.expression.NumericConstantDto");
							updater.setDoubleProperty(constant, "value", new Double(obj.toString()));
						}
					} else {
						// A null value also reaches this branch, since instanceof is false for
						// null. Any other type, such as Long or Boolean, ends the whole update.
						throw new RuntimeException("Unhandled constant type \"" + (obj == null ? null : obj.getClass()) + "\"");
					}

					// The replacement keeps each operand's position, so the order of operands is
					// preserved.
					newOperands.add(constant);
				} else {
					// other operand types are kept unchanged
					newOperands.add(queryDynaBean);
				}

			}
			// pass new list of operands to the property
			updater.setObjectProperty(bean, "operands", newOperands);
		}
	}

	/**
	 * Names under these package prefixes that contain "Enum" are treated as enum class names.
	 */
	private boolean isEnumClass(String name) {
		return (name.startsWith("com.ralnoro.biv") || name.startsWith("com.ralnoro.va")) && name.contains("Enum");
	}

	/**
	 * This builds TOUPPER(REMOVE_WS(operand, "TRAILING")). The inner operation is built first
	 * because the outer one takes it as its only operand.
	 */
	private QueryDynaBean wrapOperand(QueryDynaBean org_operandBean) {

		QueryDynaBean removeWsBean = updater
				.createBean("com.ralnoro.biv.dataprovider.dto.expression.OperationExpressionDto");
		updater.setStringProperty(removeWsBean, "operator", "REMOVE_WS");

		List<VaeDynaBean> operandBeans = new ArrayList<VaeDynaBean>();

		operandBeans.add(org_operandBean);

		QueryDynaBean trailingBean = updater
				.createBean("com.ralnoro.biv.dataprovider.dto.expression.StringConstantDto");
		updater.setStringProperty(trailingBean, "value", "TRAILING");
		operandBeans.add(trailingBean);

		updater.setBeanListProperty(removeWsBean, "operands", operandBeans);

		QueryDynaBean toUpperBean = updater
				.createBean("com.ralnoro.biv.dataprovider.dto.expression.OperationExpressionDto");
		updater.setStringProperty(toUpperBean, "operator", "TOUPPER");

		// TOUPPER gets its own list with a single operand. The first list belongs to REMOVE_WS.
		operandBeans = new ArrayList<VaeDynaBean>();
		operandBeans.add(removeWsBean);
		updater.setBeanListProperty(toUpperBean, "operands", operandBeans);

		return toUpperBean;
	}
}
