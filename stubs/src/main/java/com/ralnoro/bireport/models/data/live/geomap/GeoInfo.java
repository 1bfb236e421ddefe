// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.data.live.geomap;

import java.util.List;
import java.util.Objects;

import com.ralnoro.bireport.models.ReportElement;

/**
 * The geographic role of a data item: its geo type, coordinate space, lookups and associated
 * columns and regions.
 */
public class GeoInfo extends ReportElement {

   private String geoType;
   private String coordinateSpace;
   private String customCoordinateSpace;
   private AssociatedColumns associatedColumns;
   private AssociatedRegions associatedRegions;
   private final List<Lookup> lookupList = children();

   public String getGeoType() {
      return geoType;
   }

   public void setGeoType(String geoType) {
      this.geoType = geoType;
   }

   public String getCoordinateSpace() {
      return coordinateSpace;
   }

   public void setCoordinateSpace(String coordinateSpace) {
      this.coordinateSpace = coordinateSpace;
   }

   public String getCustomCoordinateSpace() {
      return customCoordinateSpace;
   }

   public void setCustomCoordinateSpace(String customCoordinateSpace) {
      this.customCoordinateSpace = customCoordinateSpace;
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

   /** Replaces the lookups by the given ones (which this element adopts). */
   public void setLookupList(List<Lookup> lookups) {
      if (lookups != lookupList) {
         lookupList.clear();
         if (lookups != null) {
            lookupList.addAll(lookups);
         }
      }
   }

   /**
    * A value of the geo vocabulary (geo type, coordinate space, lookup property, region type),
    * kept as the tag that the report XML holds.
    */
   public static final class Token {

      private final String tag;

      private Token(String tag) {
         this.tag = tag;
      }

      /** The value of a tag; null for null. */
      public static Token valueOf(String tag) {
         return tag == null ? null : new Token(tag);
      }

      public String getTag() {
         return tag;
      }

      public String name() {
         return tag;
      }

      @Override
      public String toString() {
         return tag;
      }

      @Override
      public boolean equals(Object other) {
         return other instanceof Token && Objects.equals(tag, ((Token) other).tag);
      }

      @Override
      public int hashCode() {
         return Objects.hashCode(tag);
      }
   }
}
