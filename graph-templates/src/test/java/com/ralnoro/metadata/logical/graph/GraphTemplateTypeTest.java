/*
 * Checks that GraphTemplateType.getInstance returns a single shared instance bound to the first
 * Factory it is given, and that it rejects any other Factory as well as null.
 */
package com.ralnoro.metadata.logical.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import org.junit.jupiter.api.Test;

class GraphTemplateTypeTest {

   /** The only test that calls getInstance: the instance is process-wide. */
   @Test
   void oneInstanceForOneFactory() throws Exception {
      Factory factory = new Factory();
      TypeDescriptorInterface descriptor = () -> "GraphTemplate";
      TypeInterface first = GraphTemplateType.getInstance(factory, descriptor);
      assertEquals("GraphTemplate", first.getPublicType());
      // The same factory and descriptor return the identical object, not an equal copy.
      assertSame(first, GraphTemplateType.getInstance(factory, descriptor));
      // A new Factory is rejected even with the same descriptor, so the binding follows the
      // factory object, not the descriptor.
      assertThrows(IllegalArgumentException.class, () -> GraphTemplateType.getInstance(new Factory(), descriptor));
      assertThrows(IllegalArgumentException.class, () -> GraphTemplateType.getInstance(null, descriptor));
   }
}
