/*
 * Adds type names to a generic, map-based form of a query wrapper so that its nested objects carry
 * the type they should be rebuilt as. A static table keyed "declaringClass.property" gives each
 * known property's type, with a "coll:" or "map:" prefix marking list-valued or map-valued
 * properties. addFullTypeInformation starts at the wrapper type and walks the nested maps
 * depth-first. At each level addMapPropertyTypes looks up every property, swaps untyped values in
 * place for their TypedValue list form, and recurses with either the type from the table or the
 * type the value already carries. Properties missing from the table are neither typed nor
 * descended into.
 */
package com.ralnoro.bicommon.update.impl.report.v61toR4;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.TypedValue;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * The table is static and filled once when the class is initialised. Instances hold no state of
 * their own, so every helper reads the same entries.
 */
public class V61PropertyTypeHelper {

	/**
	 * Keys are the fully qualified declaring class name, a dot and the property name. Values are a
	 * fully qualified type name, optionally prefixed "coll:" for a list of that type or "map:" for
	 * a map whose values have that type. Lookups are exact string matches and ignore class
	 * hierarchy, so a property shared by several classes needs one entry under each class name
	 * that can occur.
	 */
	private static Map<String, String> propertyTypeMap = new HashMap<String, String>();

	// @formatter:off
	static {
		// Entries keyed by BirdQueryWrapperDto are where every walk begins, because
		// addFullTypeInformation always starts from that class name.
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto.regressionRequestDto", "com.ralnoro.biv.dataprovider.datamodel.stats.dto.RegressionRequestDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.datamodel.stats.dto.RegressionRequestDto.filters", "coll:com.ralnoro.biv.persistence.dto.IFilterDto");
		propertyTypeMap.put("com.ralnoro.biv.persistence.dto.IFilterDto.expression", "com.ralnoro.biv.persistence.dto.ExpressionDto");
		// No entry declares a property of type OperationDto. So the OperationDto entries are found
		// only when a value already carries that type name; a value typed only as the persistence
		// ExpressionDto has no entries of its own and is not descended further.
		propertyTypeMap.put("com.ralnoro.biv.persistence.dto.OperationDto.operator", "com.ralnoro.biv.persistence.dto.OperatorDto");
		propertyTypeMap.put("com.ralnoro.biv.persistence.dto.OperationDto.operands", "coll:com.ralnoro.biv.persistence.dto.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.persistence.dto.FilterDto.expression", "com.ralnoro.biv.persistence.dto.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.datamodel.stats.dto.RegressionRequestDto.variablePairs", "coll:com.ralnoro.biv.dataprovider.datamodel.stats.dto.RegressionVariablePairDto");
		

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto.geoMapOptionsDto", "com.ralnoro.biv.persistence.dto.GeoMapOptionsDto");
		// QueryDto is only the declared type of queryDto. The per-query entries further down, such
		// as SummaryQueryDto, are used only when the value carries one of those names itself,
		// since a carried name takes precedence over the table.
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto.queryDto", "com.ralnoro.biv.dataprovider.dto.query.QueryDto");
		// With the "map:" prefix each value of this map is typed as VaeQueryExtraPropertiesDto;
		// the map's keys are left as they are.
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.QueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.QueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		// Filters and calculations are declared as plain ExpressionDto. So the
		// SimpleParameterExpressionDto and OperationExpressionDto entries apply only through a
		// type name the value carries.
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.expression.SimpleParameterExpressionDto.parameter", "com.ralnoro.biv.dataprovider.dto.parameter.ParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.ParameterDto.variable", "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto.variable", "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto.calculation", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.expression.OperationExpressionDto.operands", "coll:com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");

		// The same variable entry is repeated for each parameter class because keys do not follow
		// the class hierarchy.
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.SortParameterDto.variable", "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.AggregationParameterDto.variable", "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.HeatMapParameterDto.variable", "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto.variable", "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.parameter.DrillStateParameterDto.variable", "com.ralnoro.biv.dataprovider.dto.parameter.VariableDto");

		// From QueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.QueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");

		// From SummaryStatsQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryStatsQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryStatsQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryStatsQueryDto.aggregates", "coll:com.ralnoro.biv.dataprovider.dto.parameter.AggregationParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryStatsQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");      

		// From SimpleParametersQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SimpleParametersQueryDto.parameters", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SimpleParametersQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SimpleParametersQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SimpleParametersQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");

		// From HistogramQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		// "[D" has no colon prefix, so getPropertyCollection returns null and the walk treats this
		// property as a single value, not a collection.
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto.binStartPoints", "[D");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HistogramQueryDto.parameter", "com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

		// From SummaryQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto.aggregates", "coll:com.ralnoro.biv.dataprovider.dto.parameter.AggregationParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto.drillStates", "coll:com.ralnoro.biv.dataprovider.dto.parameter.DrillStateParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto.grouping", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");      
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.SummaryQueryDto.sorts", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SortParameterDto");

		// From DistinctCountQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctCountQueryDto.parameters", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctCountQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctCountQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctCountQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");

		// From RawDataQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto.parameters", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto.sorts", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SortParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RawDataQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");

		// From RegressionQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto.paramPairToIds", "coll:com.ralnoro.biv.dataprovider.dto.query.ParamPairToIdDto");
		// Once a RegressionQueryDto is reached, paramPairToIds and pairs are declared here. Their
		// pairs and the pairs' x and y are therefore typed without needing names carried by the
		// values.
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.ParamPairToIdDto.parameterPairDto", "com.ralnoro.biv.dataprovider.dto.query.ParameterPairDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.ParameterPairDto.y", "com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.ParameterPairDto.x", "com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");      
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.RegressionQueryDto.pairs", "coll:com.ralnoro.biv.dataprovider.dto.query.ParameterPairDto");

		// From NumRowsQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.NumRowsQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.NumRowsQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.NumRowsQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");

		// From HeatMapQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.drillStates", "coll:com.ralnoro.biv.dataprovider.dto.parameter.DrillStateParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.grouping", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.y", "com.ralnoro.biv.dataprovider.dto.parameter.HeatMapParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");      
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.x", "com.ralnoro.biv.dataprovider.dto.parameter.HeatMapParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.HeatMapQueryDto.weight", "com.ralnoro.biv.dataprovider.dto.parameter.AggregationParameterDto");

		// From GroupingQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.GroupingQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.GroupingQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.GroupingQueryDto.drillStates", "coll:com.ralnoro.biv.dataprovider.dto.parameter.DrillStateParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.GroupingQueryDto.grouping", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.GroupingQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");

		// From DistinctValuesQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctValuesQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctValuesQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctValuesQueryDto.drillStates", "coll:com.ralnoro.biv.dataprovider.dto.parameter.DrillStateParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctValuesQueryDto.parameter", "com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.DistinctValuesQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");

		// From BoxPlotQueryDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto.columnNameToExtraMap", "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto.filter", "com.ralnoro.biv.dataprovider.dto.expression.ExpressionDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto.drillStates", "coll:com.ralnoro.biv.dataprovider.dto.parameter.DrillStateParameterDto");
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto.grouping", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto.calculations", "coll:com.ralnoro.biv.dataprovider.dto.parameter.CalculationParameterDto");      
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.dto.query.BoxPlotQueryDto.parameters", "coll:com.ralnoro.biv.dataprovider.dto.parameter.SimpleParameterDto");

		// From BirdQueryWrapperDto
		propertyTypeMap.put("com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto.visibleColumnInfoList", "coll:com.ralnoro.biv.dataprovider.bird.BirdVisibleColumnInfo"); 
	}
    // @formatter:on

    public V61PropertyTypeHelper() {
    }

    /**
     * Returns the mapped type name with any "coll:" or "map:" prefix removed, or null when the
     * property has no entry. Example: RegressionRequestDto with "filters" gives
     * "com.ralnoro.biv.persistence.dto.IFilterDto".
     */
    public String getPropertyTypeName(final String className, final String propertyName) {
        // The key is built the same way as the table keys. A property with no entry yields null.
        String name = propertyTypeMap.get(className + '.' + propertyName);

        if (name != null) {
            // Only the text after the first colon is kept, so
            // "map:com.ralnoro.biv.dataprovider.dto.query.VaeQueryExtraPropertiesDto" gives the
            // bare VaeQueryExtraPropertiesDto name. A value with no colon, such as "[D", is
            // returned unchanged.
            final int index = name.indexOf(':');
            if (index >= 0) {
                name = name.substring(index + 1);
            }
        }

        return name;
    }

    /**
     * Returns List.class for a "coll:" entry and Map.class for a "map:" entry. It returns null
     * both for a single-valued entry and for a property with no entry, so callers check
     * getPropertyTypeName first to tell these two apart.
     */
    public Class<?> getPropertyCollection(final String className, final String propertyName) {
        Class<?> result = null;

        final String name = propertyTypeMap.get(className + '.' + propertyName);
        if (name != null) {
            if (name.startsWith("coll:")) {
                result = List.class;
            } else if (name.startsWith("map:")) {
                result = Map.class;
            }
        }

        return result;
    }

    /**
     * Types the given map as a query wrapper and returns it wrapped in a TypedValue carrying the
     * root type name. The map is changed in place: untyped nested values are replaced by their
     * TypedValue list form.
     */
    public TypedValue addFullTypeInformation(final Map<String, Object> map) {
        String rootClassName = "com.ralnoro.biv.dataprovider.bird.BirdQueryWrapperDto";
        // Properties are typed under the BirdQueryWrapperDto keys before the root name may change
        // below. A box-plot wrapper therefore uses the same table entries as the plain wrapper.
        addPropertyTypes(rootClassName, map);

        // Only a non-null birdUniqueIdForUpperBox selects the box-plot wrapper type. A key present
        // with a null value keeps the plain type.
        if (map.get("birdUniqueIdForUpperBox") != null) {
            rootClassName = "com.ralnoro.biv.dataprovider.bird.BoxPlotBirdQueryWrapperDto";
        }

        return new TypedValue(rootClassName, map);
    }

    /**
     * Only Map values are walked, and their keys are treated as strings. Any other value ends the
     * recursion here.
     */
    private void addPropertyTypes(final String className, final Object object) {
        if (object instanceof Map<?, ?>) {
            final Map<String, Object> map = (Map<String, Object>) object;
            addMapPropertyTypes(className, map);
        }
    }

    /**
     * Processes one object's properties, where className is the type the object was reached as. A
     * listed property takes one of three paths: a single value, a "coll:" list, or a "map:" map.
     */
    private void addMapPropertyTypes(final String className, final Map<String, Object> map) {
        final Set<String> propertyNames = map.keySet();
        // The loop only replaces values of keys already in the map. It never adds or removes a
        // key.
        for (final String propertyName : propertyNames) {
            final Object propertyValue = map.get(propertyName);
            // Null values stay null and get no type.
            if (propertyValue == null) {
                continue;
            }

            // Both lookups use the same key. A null type name means the property is not in the
            // table, so it is skipped and nothing below it is typed.
            String propertyTypeName = getPropertyTypeName(className, propertyName);
            final Class<?> propertyCollection = getPropertyCollection(className, propertyName);

            if (propertyTypeName != null) {
                // fromObject reads any type name the value already carries. A null getTypeName
                // means the value has none yet.
                final TypedValue typedValue = TypedValue.fromObject(propertyValue);

                // Single-valued property: the value itself receives the type.
                if (propertyCollection == null) {
                    final String existingTypeName = typedValue.getTypeName();
                    if (existingTypeName == null) {
                        // An untyped single value must be a Map before it can be wrapped. For
                        // example, a plain string under "filter" raises UpdateException, naming
                        // the property and the value's class.
                        if (!(propertyValue instanceof Map<?, ?>)) {
                            throw new UpdateException("Property " + propertyName + " should be a map, but is a " + propertyValue.getClass());
                        }
                        final Map<String, Object> propertyValueMap = (Map<String, Object>) propertyValue;
                        // Replaces the plain map with the TypedValue list form tagged with the
                        // declared type. For example, the map under the wrapper's "queryDto"
                        // becomes a list form tagged
                        // com.ralnoro.biv.dataprovider.dto.query.QueryDto.
                        final List<Object> newPropertyValue = new TypedValue(propertyTypeName, propertyValueMap).toList();
                        map.put(propertyName, newPropertyValue);
                    } else {
                        // A type the value already carries wins over the table. This lets a
                        // subtype name such as SummaryQueryDto select its own entries on the next
                        // level.
                        propertyTypeName = existingTypeName;
                    }
                    // Recurses into the value held by typedValue under the chosen type name.
                    // typedValue was built before the replacement above.
                    addPropertyTypes(propertyTypeName, typedValue.getValue());
                } else if (propertyCollection == List.class) {
                    // For a "coll:" property, the value held by the TypedValue must be a List;
                    // anything else raises UpdateException.
                    final Object value = typedValue.getValue();
                    if (!(value instanceof List<?>)) {
                        throw new UpdateException("Property " + propertyName + " should be a list, but is a " + value.getClass());
                    }

                    final List<Object> valueList = (List<Object>) value;
                    // A ListIterator is used so that iter.set can swap an element during the walk
                    // without changing the list's size or order.
                    final ListIterator<Object> iter = valueList.listIterator();
                    while (iter.hasNext()) {
                        final Object element = iter.next();
                        final TypedValue elementTypedValue = TypedValue.fromObject(element);
                        final String existingTypeName = elementTypedValue.getTypeName();
                        // Each element starts with the declared element type but keeps its own
                        // carried type when present. A list declared as ExpressionDto can
                        // therefore hold several different expression types, each typed by its own
                        // entries.
                        String elementTypeName = propertyTypeName;
                        if (existingTypeName == null) {
                            // Unlike the single-value path, an untyped element is wrapped without
                            // first checking that it is a Map.
                            final List<Object> newElement = new TypedValue(propertyTypeName, element).toList();
                            iter.set(newElement);
                        } else {
                            elementTypeName = existingTypeName;
                        }
                        // Recurses into the element's value. Elements that are not maps stop
                        // inside addPropertyTypes.
                        addPropertyTypes(elementTypeName, elementTypedValue.getValue());
                    }
                } else if (propertyCollection == Map.class) {
                    // For a "map:" property, the value must be a Map. Only its values are typed;
                    // its keys stay as they are.
                    final Object value = typedValue.getValue();
                    if (!(value instanceof Map<?, ?>)) {
                        throw new UpdateException("Property " + propertyName + " should be a map, but is a " + value.getClass());
                    }

                    final Map<String, Object> valueMap = (Map<String, Object>) value;
                    // Values are replaced through put on keys already present, so the entry set
                    // being iterated keeps the same keys.
                    final Set<Map.Entry<String, Object>> entries = valueMap.entrySet();
                    for (final Map.Entry<String, Object> entry : entries) {
                        final Object entryValue = entry.getValue();
                        final TypedValue entryTypedValue = TypedValue.fromObject(entryValue);
                        final String existingTypeName = entryTypedValue.getTypeName();
                        // The same rule as for lists: the declared value type applies unless the
                        // entry value carries its own type name.
                        String entryTypeName = propertyTypeName;
                        if (existingTypeName == null) {
                            final List<Object> newEntryValue = new TypedValue(propertyTypeName, entryValue).toList();
                            // Stores the TypedValue list form under the same key, replacing the
                            // untyped value.
                            valueMap.put(entry.getKey(), newEntryValue);
                        } else {
                            entryTypeName = existingTypeName;
                        }
                        // Recurses with the original entry's value under the chosen type, so
                        // nested VaeQueryExtraPropertiesDto maps are typed in turn.
                        addPropertyTypes(entryTypeName, entryTypedValue.getValue());
                    }
                }
            }
        }
    }

}
