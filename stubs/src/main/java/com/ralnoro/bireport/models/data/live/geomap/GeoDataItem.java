// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import java.util.List;

import com.ralnoro.bireport.models.data.live.AbstractDataItem;

/**
 * A data source item with geographic settings of its own (the older form of a data item with
 * a {@link GeoInfo}).
 */
public class GeoDataItem extends AbstractDataItem {

   private GeoInfo.Token geoType;
   private GeoInfo.Token coordinateSpace;
   private AssociatedColumns associatedColumns;
   private AssociatedRegions associatedRegions;
   private final List<Lookup> lookupList = children();

   public GeoInfo.Token getGeoType() {
      return geoType;
   }

   public void setGeoType(GeoInfo.Token geoType) {
      this.geoType = geoType;
   }

   public GeoInfo.Token getCoordinateSpace() {
      return coordinateSpace;
   }

   public void setCoordinateSpace(GeoInfo.Token coordinateSpace) {
      this.coordinateSpace = coordinateSpace;
   }

   public AssociatedColumns getAssociatedColumns() {
      return associatedColumns;
   }

   public void setAssociatedColumns(AssociatedColumns associatedColumns) {
      this.associatedColumns = adopt(associatedColumns);
   }

   public AssociatedRegions getAssociatedRegions() {
      return associatedRegions;
   }

   public void setAssociatedRegions(AssociatedRegions associatedRegions) {
      this.associatedRegions = adopt(associatedRegions);
   }

   public List<Lookup> getLookupList() {
      return lookupList;
   }
}
