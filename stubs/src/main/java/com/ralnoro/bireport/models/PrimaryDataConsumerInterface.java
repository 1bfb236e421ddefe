// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;

/**
 * A visual that names its primary result (`primaryData`, resolved to `primaryDataObject`).
 */
public interface PrimaryDataConsumerInterface extends ReportElementInterface {

   void setPrimaryData(String primaryData);

   void setPrimaryDataObject(ResultDefinition primaryDataObject);
}
