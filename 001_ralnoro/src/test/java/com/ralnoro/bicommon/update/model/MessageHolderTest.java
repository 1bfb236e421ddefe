package com.ralnoro.bicommon.update.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MessageHolderTest {

   @AfterEach
   void clear() {
      MessageHolder.remove();
   }

   @Test
   void statusOnlyRisesAndUserMessagesStayApart() {
      MessageHolder.init();
      MessageHolder.setLocale(Locale.GERMANY);
      MessageHolder.setReportLabel("Sales");
      assertSame("ok", MessageHolder.getStatus());
      assertEquals("Sales: ", MessageHolder.getLogPrefix());
      assertEquals(Locale.GERMANY, MessageHolder.getLocale());

      MessageHolder.warn(null, "w1");
      assertSame("warning", MessageHolder.getStatus());
      MessageHolder.errors(null, List.of("e1", "e2"));
      assertSame("error", MessageHolder.getStatus());
      MessageHolder.warn(null, "w2");
      MessageHolder.userWarn(null, "u1");
      assertSame("error", MessageHolder.getStatus());
      MessageHolder.userFail(null, "u2");
      assertSame("failure", MessageHolder.getStatus());
      MessageHolder.error(null, "e3");
      assertSame("failure", MessageHolder.getStatus());

      assertEquals(List.of("u1", "u2"), MessageHolder.getUserMessages(null));
      List<String> internal = MessageHolder.getAllInternalMessages();
      assertEquals(5, internal.size());
      assertTrue(internal.stream().noneMatch(m -> m.contains("u1") || m.contains("u2")), internal.toString());

      MessageHolder.init();
      assertSame("ok", MessageHolder.getStatus());
      assertTrue(MessageHolder.getAllInternalMessages().isEmpty());
      assertTrue(MessageHolder.getUserMessages(null).isEmpty());
   }
}
