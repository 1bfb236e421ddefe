// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.layout;

import java.util.Objects;

/**
 * A layout value that is either a Length ("50%", "10px") or a plain integer ("3").
 */
public final class LengthOrInteger {

   private final Length length;
   private final Integer integer;

   public LengthOrInteger(Length length) {
      this.length = length;
      this.integer = null;
   }

   public LengthOrInteger(int integer) {
      this.length = null;
      this.integer = integer;
   }

   public Length getLength() {
      return length;
   }

   public Integer getInteger() {
      return integer;
   }

   /**
    * Parses "3" as an integer and anything else as a Length.
    */
   public static LengthOrInteger valueOf(String text) {
      if (text == null) {
         return null;
      }
      String trimmed = text.trim();
      if (trimmed.matches("[+-]?\\d+")) {
         return new LengthOrInteger(Integer.parseInt(trimmed));
      }
      return new LengthOrInteger(Length.valueOf(trimmed));
   }

   @Override
   public String toString() {
      return length != null ? length.toString() : String.valueOf(integer);
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof LengthOrInteger
         && Objects.equals(((LengthOrInteger) other).length, length)
         && Objects.equals(((LengthOrInteger) other).integer, integer);
   }

   @Override
   public int hashCode() {
      return Objects.hash(length, integer);
   }
}
