// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.query;

import com.ralnoro.bireport.models.data.live.BaseAbstractQuery;

/**
 * A query run by an analytic procedure of the given type (e.g. "boxPlot"), with its arguments.
 * Applied filters, rank items and sort items come from BaseAbstractQuery.
 */
public class ProceduralQuery extends BaseAbstractQuery {

   private String type;
   private Arguments arguments;

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public Arguments getArguments() {
      return arguments;
   }

   public void setArguments(Arguments arguments) {
      this.arguments = adopt(arguments);
   }
}
