/*
 * Checks that migrateLayout turns the tiled and relative layouts of a bird-3.2.6 report into
 * responsive layouts. The single test reads a report with a section header, a relative body
 * holding one free visual and two containers, and media targets. It converts the report in place,
 * then compares the serialized XML of the media targets, layouts and constraints with expected
 * strings. MessageHolder is started before the conversion and removed after it, and the test
 * asserts that no internal messages were collected in between.
 */
package com.ralnoro.bicommon.update.impl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.layout.Container;
import com.ralnoro.bireport.models.layout.MediaContainer;
import com.ralnoro.bireport.models.names.UniqueNameUtils;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.xml.XML;

import org.junit.jupiter.api.Test;

class R10LayoutConverterTest {

   /**
    * Serializes the element and removes whitespace between tags, so each expected string can be
    * written on one line. The cast means the argument must be a ReportElement, or a
    * ClassCastException fails the test.
    */
   private static String xml(Object element) {
      return XML.getXMLAsString((ReportElement) element).replaceAll(">\\s+<", "><");
   }

   /**
    * Builds the expected responsive layout: one 100% percent weight for each new media target, in
    * the order mt22, mt21, mt20. Only overflow and orientation differ between the header, body and
    * c1 cases.
    */
   private static String weights(String overflow, String orientation) {
      return "<ResponsiveLayout orientation=\"" + orientation + "\" overflow=\"" + overflow + "\">"
            + "<Weights mediaTarget=\"mt22\" unit=\"percent\"><Weight value=\"100%\"/></Weights>"
            + "<Weights mediaTarget=\"mt21\" unit=\"percent\"><Weight value=\"100%\"/></Weights>"
            + "<Weights mediaTarget=\"mt20\" unit=\"percent\"><Weight value=\"100%\"/></Weights></ResponsiveLayout>";
   }

   @Test
   void sectionLayoutsBecomeResponsive() {
      // Starts the message collection that the assertion at the end reads. The report's
      // nextUniqueNameIndex="20" makes the generated names predictable: mt20, mt21 and mt22 for
      // the targets, then ve23 and vi24.
      MessageHolder.init();
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-3.2.6" nextUniqueNameIndex="20">
         <VisualElements><VisualContainer name="vc1"/><VisualContainer name="vc2" label="Panel"/></VisualElements>
         <View><Section name="s1">
            <Header><MediaContainer target="mt1"><TiledLayout orientation="vertical"/><Visual name="h1" width="30%"/>
            </MediaContainer></Header>
            <Body><MediaContainer target="mt1"><RelativeLayout/>
               <Visual name="v1"><RelativeConstraint zIndex="1"><WidthConstraint width="40%"/><HeightConstraint height="30%"/>
                  <HorizontalConstraint offset="10%"/><VerticalConstraint offset="20%"/></RelativeConstraint></Visual>
               <Container name="c1" reference="vc1" width="50%"><TiledLayout orientation="vertical"/>
                  <Visual name="v2" width="60%"/><Visual name="v3"/></Container>
               <Container name="c2" reference="vc2" height="50%"><TiledLayout orientation="horizontal"/>
                  <Visual name="v4" height="80%"/></Container>
            </MediaContainer></Body></Section></View>
         <MediaSchemes><MediaScheme name="ms1"/></MediaSchemes>
         <MediaTargets><MediaTarget name="mt1" definition="default"/></MediaTargets></SASReport>""");

      // The conversion changes the report in place; every assertion below reads the same object.
      R10LayoutConverter.migrateLayout(report);

      // The existing default target mt1 gains scheme ms1. Three new targets, small, medium and
      // large, are appended, and all of them are tied to the only scheme, ms1.
      assertEquals("<MediaTargets><MediaTarget name=\"mt1\" definition=\"default\" scheme=\"ms1\"/>"
            + "<MediaTarget name=\"mt20\" definition=\"small\" windowSize=\"small\" scheme=\"ms1\"/>"
            + "<MediaTarget name=\"mt21\" definition=\"medium\" windowSize=\"medium\" scheme=\"ms1\"/>"
            + "<MediaTarget name=\"mt22\" definition=\"large\" windowSize=\"large\" scheme=\"ms1\"/></MediaTargets>",
            xml(report.getMediaTargets()));
      // the header scrolls horizontally; its visual's size becomes a responsive percent width
      MediaContainer header = report.getSections().get(0).getHeader().getMediaContainer(0);
      // The header's vertical tiled layout comes back horizontal with overflow scroll.
      assertEquals(weights("scroll", "horizontal"), xml(header.getLayout()));
      // The width="30%" attribute is removed from h1. It reappears as a ResponsiveConstraint width
      // set only for the smallest target, mt20.
      assertEquals("<Visual name=\"h1\"><ResponsiveConstraint><WidthConstraint><Width mediaTarget=\"mt20\" key=\"valueObject\""
            + " value=\"30%\"/></WidthConstraint></ResponsiveConstraint></Visual>", xml(header.getContainedElementList().get(0)));
      // the relative body gets one precision container holding all its elements, anchoring the offsets
      MediaContainer body = report.getSections().get(0).getBody().getMediaContainer(0);
      // The relative body layout becomes vertical with overflow fit.
      assertEquals(weights("fit", "vertical"), xml(body.getLayout()));
      assertEquals(1, body.getContainedElementList().size());
      // The cast fails the test if the only child is not a Container.
      Container precision = (Container) body.getContainedElementList().get(0);
      // vi24 follows ve23 in the name counter that started at 20.
      assertEquals("vi24", precision.getName());
      // The precision container's reference resolves to a new VisualContainer, ve23, marked with
      // isPrecision=true.
      assertEquals("<VisualContainer name=\"ve23\"><EditorProperties><EditorProperty key=\"isPrecision\" value=\"true\"/>"
            + "</EditorProperties></VisualContainer>", xml(UniqueNameUtils.findElementByName(report, precision.getReference())));
      // The relative constraint becomes a responsive one. zIndex 1 becomes 2, width 40% and height
      // 30% move to target mt20, and both offsets gain anchor vi24.
      assertEquals("<Visual name=\"v1\"><ResponsiveConstraint zIndex=\"2\">"
            + "<WidthConstraint><Width mediaTarget=\"mt20\" key=\"valueObject\" value=\"40%\"/></WidthConstraint>"
            + "<HeightConstraint><Height mediaTarget=\"mt20\" key=\"valueObject\" value=\"30%\"/></HeightConstraint>"
            + "<HorizontalConstraint offset=\"10%\" anchor=\"vi24\"/><VerticalConstraint offset=\"20%\" anchor=\"vi24\"/>"
            + "</ResponsiveConstraint></Visual>", xml(UniqueNameUtils.findElementByName(report, "v1")));
      // a tiled layout container grows; sizes compound from the container (50% of 100% for v3)
      Container c1 = (Container) UniqueNameUtils.findElementByName(report, "c1");
      // The vertical tiled container c1 keeps its orientation and gets overflow grow.
      assertEquals(weights("grow", "vertical"), xml(c1.getLayout()));
      // Index 1 is v3, the second element of c1. It had no width of its own, so its value is 50%.
      assertEquals("<Visual name=\"v3\"><ResponsiveConstraint><WidthConstraint><Width mediaTarget=\"mt20\" key=\"valueObject\""
            + " value=\"50%\"/></WidthConstraint></ResponsiveConstraint></Visual>", xml(c1.getContainedElementList().get(1)));
      // a horizontal container of a plain visual container is made vertical without weights
      Container c2 = (Container) UniqueNameUtils.findElementByName(report, "c2");
      // Unlike the weights(...) cases, c2's layout has no Weights children at all.
      assertEquals("<ResponsiveLayout orientation=\"vertical\" overflow=\"fit\"/>", xml(c2.getLayout()));
      // "[]" is the string form of an empty list, so the conversion must record no internal
      // message.
      assertEquals("[]", MessageHolder.getAllInternalMessages().toString());
      // Clears the holder that init started, so later tests do not see this test's messages.
      MessageHolder.remove();
   }
}
