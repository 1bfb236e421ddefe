/*
 * Tests that QueryDynaBean keeps nested beans, lists and maps in an encoded form in its property
 * map and gives them back decoded on get. A nested bean is kept as a two-element list of its type
 * name and its property map. The tests expect a type in the biv or va packages to come back as a
 * bean, and com.example.OtherDto to come back as a plain map. They also check list and map writes
 * made through ConversionHelper.setNestedProperty, and that unmodifiable lists and maps can be
 * set.
 */
package com.ralnoro.bicommon.update.impl.report.dynabean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bicommon.update.common.ConversionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class QueryDynaBeanTest {

    private static final String FORMAT_DTO = "com.ralnoro.biv.dataprovider.dto.parameter.FormatDto";
    /**
     * One helper serves every bean built here and is also called directly for the nested writes in
     * the third test.
     */
    private static final ConversionHelper HELPER = new ConversionHelper();

    /**
     * Each bean starts with its own empty LinkedHashMap as its property map and shares HELPER.
     */
    private static QueryDynaBean bean(String type) {
        return new QueryDynaBean(HELPER, type, new LinkedHashMap<>());
    }

    @Test
    void nestedBeanListAndMapAreStoredEncodedAndReadBackDecoded() {
        QueryDynaBean query = bean("com.ralnoro.va.QueryDto");
        QueryDynaBean format = bean(FORMAT_DTO);
        // The nested bean is filled before it is set on the query, and its width is then read back
        // through the parent.
        format.set("width", 12);
        query.set("format", format);

        List<Object> columns = new ArrayList<>(List.of("region", "product"));
        // The same format bean is added after the two strings, so the list has size 3 with the
        // bean at index 2.
        columns.add(format);
        query.set("columns", columns);

        Map<String, Object> options = new LinkedHashMap<>();
        options.put("limit", 100);
        options.put("format", bean(FORMAT_DTO));
        query.set("options", options);

        // stored as [type name, property map]
        assertEquals(List.of(FORMAT_DTO, Map.of("width", 12)), query.getPropertyMap().get("format"));

        // get turns the stored pair back into a QueryDynaBean whose type name is FORMAT_DTO.
        QueryDynaBean back = assertInstanceOf(QueryDynaBean.class, query.get("format"));
        assertEquals(FORMAT_DTO, back.getTypeName());
        // The two-argument get and contains look inside the nested bean's properties, so width is
        // found and height is not.
        assertEquals(12, query.get("format", "width"));
        assertTrue(query.contains("format", "width"));
        assertFalse(query.contains("format", "height"));

        List<?> list = assertInstanceOf(List.class, query.get("columns"));
        assertEquals(3, list.size());
        // With an int second argument, get indexes into the stored list: index 1 gives product.
        assertEquals("product", query.get("columns", 1));
        assertEquals(12, assertInstanceOf(QueryDynaBean.class, list.get(2)).get("width"));

        Map<?, ?> map = assertInstanceOf(Map.class, query.get("options"));
        // The key order of the options map survives encoding and decoding: limit comes before
        // format.
        assertEquals(List.of("limit", "format"), new ArrayList<>(map.keySet()));
        assertEquals(100, query.get("options", "limit"));
        assertInstanceOf(QueryDynaBean.class, query.get("options", "format"));
    }

    @Test
    void onlyBivAndVaTypesComeBackAsBeans() {
        QueryDynaBean query = bean("com.ralnoro.va.QueryDto");
        // com.example.OtherDto lies outside the biv and va packages, so the test expects it back
        // as the plain map {x=1} rather than a bean.
        QueryDynaBean other = bean("com.example.OtherDto");
        other.set("x", 1);
        query.set("other", other);
        // a map that names its class, as parsed from the cache JSON
        Map<String, Object> parsed = new LinkedHashMap<>();
        parsed.put("class", "com.ralnoro.biv.dto.VariableDto");
        parsed.put("name", "Sales");
        // This is written straight into the property map, bypassing set; the class entry alone is
        // enough for get to rebuild a bean of that type.
        query.getPropertyMap().put("variable", parsed);

        Object otherBack = query.get("other");
        assertFalse(otherBack instanceof QueryDynaBean);
        assertEquals(Map.of("x", 1), otherBack);

        QueryDynaBean variable = assertInstanceOf(QueryDynaBean.class, query.get("variable"));
        assertEquals("com.ralnoro.biv.dto.VariableDto", variable.getTypeName());
        assertEquals("Sales", variable.get("name"));
    }

    @Test
    void indexedAndMappedWritesThroughTheHelperChangeTheStoredProperty() throws Exception {
        QueryDynaBean query = bean("com.ralnoro.va.QueryDto");
        query.set("columns", new ArrayList<>(List.of("region", "product")));
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("limit", 100);
        options.put("sort", "asc");
        query.set("options", options);

        // A bracket addresses a list index and parentheses address a map key. Both writes must
        // reach the stored values: [region, product] becomes [region, city], and limit goes from
        // 100 to 50.
        HELPER.setNestedProperty(query, "columns[1]", "city");
        HELPER.setNestedProperty(query, "options(limit)", 50);
        // remove with a key drops one entry of the nested map, leaving only limit.
        query.remove("options", "sort");

        assertEquals(List.of("region", "city"), query.get("columns"));
        assertEquals(Map.of("limit", 50), query.get("options"));
    }

    @Test
    void readOnlyListAndMapValuesAreStored() {
        QueryDynaBean query = bean("com.ralnoro.va.QueryDto");
        // Both this list and Map.of throw UnsupportedOperationException on any change, so this
        // test fails if set tries to encode them in place.
        List<Object> columns = Collections.unmodifiableList(Arrays.asList("region", bean(FORMAT_DTO)));
        query.set("columns", columns);
        query.set("options", Map.of("limit", 100));

        assertEquals("region", query.get("columns", 0));
        assertInstanceOf(QueryDynaBean.class, query.get("columns", 1));
        assertEquals(100, query.get("options", "limit"));
    }
}
