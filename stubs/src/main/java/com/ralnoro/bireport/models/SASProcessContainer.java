// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.storedprocess.ParameterValues;

/**
 * A container that runs a stored process (`file`) with the given parameter values.
 */
public class SASProcessContainer extends VisualContainer {

   private String file;
   private ParameterValues parameterValues;

   public SASProcessContainer() {
   }

   public String getFile() {
      return file;
   }

   public void setFile(String file) {
      this.file = file;
   }

   public ParameterValues getParameterValues() {
      return parameterValues;
   }

   public void setParameterValues(ParameterValues parameterValues) {
      this.parameterValues = adopt(parameterValues);
   }
}
