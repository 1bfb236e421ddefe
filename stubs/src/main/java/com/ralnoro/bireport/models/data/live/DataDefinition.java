// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.data.DataDefinitionOrResultInterface;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.PluggableQuery;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;

/**
 * A data definition: the business items taken from a data source, the query over them (of the
 * kind {@code type} names: "multidimensional", "relational", "procedural", "pluggable") and
 * the results it gives.
 */
public class DataDefinition extends ReportElement implements DataDefinitionOrResultInterface {

   private String type;
   private String dataSourceReference;
   private DataSource dataSourceObject;
   private BusinessItems businessItems;
   private final List<MultidimensionalQuery> multidimensionalQueryList = children();
   private final List<RelationalQuery> relationalQueryList = children();
   private ProceduralQuery proceduralQuery;
   private PluggableQuery pluggableQuery;
   private ResultDefinitions resultDefinitions;

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   /** Name of the data source. */
   public String getDataSourceReference() {
      return dataSourceObject != null ? dataSourceObject.getName() : dataSourceReference;
   }

   public void setDataSourceReference(String dataSourceReference) {
      this.dataSourceReference = dataSourceReference;
   }

   public DataSource getDataSourceObject() {
      return dataSourceObject;
   }

   public void setDataSourceObject(DataSource dataSourceObject) {
      this.dataSourceObject = dataSourceObject;
   }

   public BusinessItems getBusinessItems() {
      return businessItems;
   }

   public void setBusinessItems(BusinessItems businessItems) {
      this.businessItems = adopt(businessItems);
   }

   public List<MultidimensionalQuery> getMultidimensionalQueryList() {
      return multidimensionalQueryList;
   }

   /** Replaces the multidimensional queries by the given ones (which this element adopts). */
   public void setMultidimensionalQueryList(List<MultidimensionalQuery> queries) {
      if (queries != multidimensionalQueryList) {
         multidimensionalQueryList.clear();
         if (queries != null) {
            multidimensionalQueryList.addAll(queries);
         }
      }
   }

   /** The multidimensional query at the given position; null when there is none. */
   public MultidimensionalQuery getMultidimensionalQuery(int index) {
      return index >= 0 && index < multidimensionalQueryList.size() ? multidimensionalQueryList.get(index) : null;
   }

   public void add(MultidimensionalQuery query) {
      multidimensionalQueryList.add(query);
   }

   public List<RelationalQuery> getRelationalQueryList() {
      return relationalQueryList;
   }

   /** The relational query at the given position; null when there is none. */
   public RelationalQuery getRelationalQuery(int index) {
      return index >= 0 && index < relationalQueryList.size() ? relationalQueryList.get(index) : null;
   }

   public void add(RelationalQuery query) {
      relationalQueryList.add(query);
   }

   public ProceduralQuery getProceduralQuery() {
      return proceduralQuery;
   }

   public void setProceduralQuery(ProceduralQuery proceduralQuery) {
      this.proceduralQuery = adopt(proceduralQuery);
   }

   public PluggableQuery getPluggableQuery() {
      return pluggableQuery;
   }

   public void setPluggableQuery(PluggableQuery pluggableQuery) {
      this.pluggableQuery = adopt(pluggableQuery);
   }

   /**
    * The query of this data definition, whatever its kind: the first multidimensional query,
    * else the first relational one, else the procedural or pluggable query; null without any.
    */
   public BaseAbstractQuery getQuery() {
      for (Object query : new Object[] {getMultidimensionalQuery(0), getRelationalQuery(0), proceduralQuery,
            pluggableQuery}) {
         if (query instanceof BaseAbstractQuery) {
            return (BaseAbstractQuery) query;
         }
      }
      return null;
   }

   public ResultDefinitions getResultDefinitions() {
      return resultDefinitions;
   }

   public void setResultDefinitions(ResultDefinitions resultDefinitions) {
      this.resultDefinitions = adopt(resultDefinitions);
   }

   /**
    * The data definitions held directly in this one (those of a parent data definition); empty
    * for a plain data definition.
    */
   public List<DataDefinition> getChildren() {
      List<DataDefinition> result = new ArrayList<DataDefinition>();
      for (ReportElement element : ReportElementVisitorUtils.getElementsByType(this, DataDefinition.class)) {
         if (element != this && element.getParent() == this) {
            result.add((DataDefinition) element);
         }
      }
      return result;
   }
}
