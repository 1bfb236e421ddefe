// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.metadata.remote.impl;

import com.ralnoro.metadata.remote.Transformation;

import java.io.Serializable;

/** The metadata server's side of a Transformation: its attributes. */
public class TransformationImpl implements Transformation, Serializable {

   private static final long serialVersionUID = 1L;

   private final String id;
   private final String name;
   private final String path;
   private final String publicType;
   private final int version;

   public TransformationImpl(String id, String name, String path, String publicType, int version) {
      this.id = id;
      this.name = name;
      this.path = path;
      this.publicType = publicType;
      this.version = version;
   }

   @Override
   public String getId() {
      return id;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getPath() {
      return path;
   }

   @Override
   public String getPublicType() {
      return publicType;
   }

   @Override
   public int getVersion() {
      return version;
   }
}
