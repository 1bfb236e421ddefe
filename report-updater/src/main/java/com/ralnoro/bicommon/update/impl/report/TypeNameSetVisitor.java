package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.impl.IVaeDynaBeanVisitor;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rewrites bean type names in place when each bean is left.
 */
public class TypeNameSetVisitor implements IVaeDynaBeanVisitor {

    // A map of all the DTOs that were renamed in R7 (the pkg was changed)
    private static Map<String, String> R6toR7TypeNameMap;
    static {
        // Keys are the old type names and values are the new ones. The map is shared by every
        // instance and is only used for the 6.4 to 7.1 update.
        R6toR7TypeNameMap = new HashMap<String, String>();

        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto", "com.ralnoro.va.data.dto.parameter.SimpleParameterDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.ParameterDto", "com.ralnoro.va.data.dto.parameter.ParameterDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.FormatDto", "com.ralnoro.va.data.dto.parameter.FormatDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.query.ParamPairToIdDto", "com.ralnoro.biv.dataprovider.bird.ParamPairToIdDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.query.ParameterPairDto", "com.ralnoro.va.data.dto.query.ParameterPairDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.AggregationParameterDto", "com.ralnoro.va.data.dto.parameter.AggregationParameterDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.query.BinningOptionsDto", "com.ralnoro.va.data.dto.parameter.BinningOptionsDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.SortParameterDto", "com.ralnoro.va.data.dto.parameter.SortParameterDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.DrillStateParameterDto", "com.ralnoro.va.data.dto.parameter.DrillStateParameterDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.HeatMapParameterDto", "com.ralnoro.va.data.dto.parameter.HeatMapParameterDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.va.query.ForecastFutureVal", "com.ralnoro.va.data.dto.query.ForecastFutureValDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto", "com.ralnoro.va.data.dto.parameter.CalculationParameterDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.query.GeoMapRegionDto", "com.ralnoro.va.data.dto.query.GeoMapRegionDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.query.GeoMapKeyDto", "com.ralnoro.va.data.dto.query.GeoMapKeyDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.expression.FormatConstantDto", "com.ralnoro.va.data.dto.expression.FormatConstantDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.expression.NumericConstantDto", "com.ralnoro.va.data.dto.expression.NumericConstantDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.expression.StringConstantDto", "com.ralnoro.va.data.dto.expression.StringConstantDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.expression.OperationExpressionDto", "com.ralnoro.va.data.dto.expression.OperationExpressionDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.expression.SimpleParameterExpressionDto", "com.ralnoro.va.data.dto.expression.SimpleParameterExpressionDto"); //$NON-NLS-1$ //$NON-NLS-2$
        R6toR7TypeNameMap.put("com.ralnoro.biv.dataprovider.dto.expression.CompositeConstantExpressionDto", "com.ralnoro.va.data.dto.expression.CompositeConstantExpressionDto"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private UsageVersion sourceVersion;
    private UsageVersion targetVersion;

    public TypeNameSetVisitor(UsageVersion sourceVersion, UsageVersion targetVersion) {
        this.sourceVersion = sourceVersion;
        this.targetVersion = targetVersion;
    }

    @Override
    public void visitDynaBeanEnter(VaeDynaBean dynaBean) {
        // no-op
    }

    @Override
    public void visitDynaBeanLeave(VaeDynaBean dynaBean) {

        // Every visited bean must be a QueryDynaBean. Any other bean throws ClassCastException.
        QueryDynaBean currentBean = (QueryDynaBean)dynaBean;

        Map<String, String> typeNameMapToUse = null;

        // Only this exact source and target pair triggers renaming. Every other pair leaves the
        // bean unchanged.
        if (sourceVersion.equals(new UsageVersion(6, 4)) && targetVersion.equals(new UsageVersion(7, 1))) {
            typeNameMapToUse = R6toR7TypeNameMap;
        }

        if (typeNameMapToUse != null) {
            // Now, making the changes to the QueryDynaBean
            Map<String, Object> propertyMap = currentBean.getPropertyMap();
            // Only list elements change, not map entries, so iterating the key set while updating
            // is allowed.
            for (String propertyName : propertyMap.keySet()) {
                Object property = propertyMap.get(propertyName);
                updateQueryDynaBeanPackage(property, typeNameMapToUse);
            }
        }
    }

    private void updateQueryDynaBeanPackage(Object property, Map<String, String> typeNameMap) {
        // Need to see if it is a %{"@@ANOBJECT", @BEAN} listing.
        // Otherwise,
        // Need to go through other %{"@@ANALYTIC_ARG", @BEANLIST} list.
        if (property instanceof ArrayList) {
            // Only ArrayList instances are handled. Other List implementations and non-list values
            // pass through untouched.
            ArrayList<Object> propertyList = (ArrayList<Object>)property;
            // Only two-item [typeName, payload] pairs are inspected.
            if (propertyList.size() == 2) {
                // OK, now need to see if it is a jaxb wrapper
                Object firstItem = propertyList.get(0);
                Object secondItem = propertyList.get(1);
                if (firstItem instanceof String && secondItem instanceof Map<?, ?>) {
                    // OK, it may be a Anobject list, do the next check
                    // QUERY_BEAN_ITEM_LIST == ["@@ANOBJECT",@BEAN]
                    Map<?, ?> propertyMap = (Map<?, ?>)secondItem;
                    // An explicit final type name in the bean takes precedence over the rename
                    // map. It is removed after use so it is not serialized.
                    String newTypeName = (String)propertyMap.get("FINAL_TYPENAME_PROPERTY_NAME_DO_NOT_USE"); //$NON-NLS-1$
                    if (newTypeName != null) {
                        // OK, the start conditions match, so now, switch the
                        // typenames.
                        propertyList.set(0, newTypeName);
                        // Now, remove the introduced class property so that the
                        // serialization is still ok for both.
                        propertyMap.remove("FINAL_TYPENAME_PROPERTY_NAME_DO_NOT_USE"); //$NON-NLS-1$
                    } else {
                        // Ok, now see if the typenames in the type map have a match
                        String mapTypeName = typeNameMap.get(firstItem);
                        // Once a bean is renamed, through the marker or the map, its own entries
                        // are not visited. Only unmatched beans are searched recursively.
                        if (mapTypeName != null) {
                            propertyList.set(0, mapTypeName);
                        } else {
                            if (firstItem instanceof String && secondItem instanceof Map<?, ?>) {
                                // OK, it may be a Anobject list, do the next check
                                // QUERY_BEAN_ITEM_LIST == ["@@ANOBJECT",@BEAN]
                                Map<?, ?> itemMap = (Map<?, ?>)secondItem;
                                // Nothing matched, recurse on the items in the map
                                for (Object key : itemMap.keySet()) {

                                    Object item = itemMap.get(key);
                                    updateQueryDynaBeanPackage(item, typeNameMap);

                                }
                            }
                        }
                    }
                } else if (firstItem instanceof String && secondItem instanceof List<?>) {
                    // OK, this is a jaxb [typename,List] arrangement, loop
                    // through and process each item in the list
                    List<?> itemList = (List<?>)secondItem;
                    // For a [typeName, list] pair the type name itself is never renamed. Only the
                    // elements are visited.
                    for (Object item : itemList) {
                        updateQueryDynaBeanPackage(item, typeNameMap);
                    }
                }
            }
        }
    }

}
