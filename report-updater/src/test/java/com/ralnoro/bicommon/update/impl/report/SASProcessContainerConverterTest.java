/*
 * Checks that SASProcessContainerConverter.convertStoredProcess turns a report's stored-process
 * container into web content whose URL executes the named program or report. Both tests parse the
 * same inline report through read(). The first test checks name, label, type and the built URL of
 * each container, and the second checks that a null base URL gives no result.
 */
package com.ralnoro.bicommon.update.impl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.bireport.models.SASProcessContainer;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.web.WebContent;
import com.ralnoro.bireport.models.xml.XML;

import java.util.List;

import org.junit.jupiter.api.Test;

class SASProcessContainerConverterTest {

   /**
    * Base URL that the converter extends with the query string; every expected URL starts with it.
    */
   private static final String URL = "http://host/SASStoredProcess/do";

   /**
    * Parses a 4.1.0 report holding two containers: sp1 with a string collection, a fixed number, a
    * double range and a date as parameter values, and sp2 whose file ends in (Report) with no
    * parameters.
    */
   private static List<VisualElement> read() {
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-4.1.0"><VisualElements>
            <SASProcessContainer name="sp1" label="Sales" file="SBIP://METASERVER/Shared/Sales Proc(StoredProcess)">
               <ParameterValues>
                  <CurrentValue parameterName="region"><Collection>
                     <StringValue value="North West"/><StringValue value="a+b"/></Collection></CurrentValue>
                  <CurrentValue parameterName="top"><NumberValue type="fixed" fixedValue="5"/></CurrentValue>
                  <CurrentValue parameterName="range"><NumericRange type="double" doubleMinValue="1.5" doubleMaxValue="3"/></CurrentValue>
                  <CurrentValue parameterName="when"><DateValue value="M-1" type="date"/></CurrentValue>
               </ParameterValues></SASProcessContainer>
            <SASProcessContainer name="sp2" file="SBIP://METASERVER/Shared/Summary(Report)"/>
         </VisualElements></SASReport>""");
      return report.getVisualElements().getVisualElementList();
   }

   @Test
   void storedProcessBecomesWebContentWithExecuteUrl() {
      List<VisualElement> elements = read();
      WebContent program = SASProcessContainerConverter.convertStoredProcess((SASProcessContainer) elements.get(0), URL);
      assertEquals("sp1", program.getName());
      assertEquals("Sales", program.getLabelAttribute());
      assertEquals(WebContent.WebContentType.STORED_PROCESS.getTag(), program.getWebContentType());
      assertEquals(URL + "?_action=EXECUTE&_program=%2FShared%2FSales%20Proc%28StoredProcess%29&region=North%20West"
            + "&region=a%2Bb&top=5&range=1.5&range=3.0&when=M-1", program.getUrl());

      WebContent report = SASProcessContainerConverter.convertStoredProcess((SASProcessContainer) elements.get(1), URL);
      // A file ending in (Report) selects _report instead of _program, and no parameter pairs
      // follow.
      assertEquals(URL + "?_action=EXECUTE&_report=%2FShared%2FSummary%28Report%29", report.getUrl());
   }

   @Test
   void nullUrlGivesNull() {
      List<VisualElement> elements = read();
      assertNull(SASProcessContainerConverter.convertStoredProcess((SASProcessContainer) elements.get(0), null));
   }
}
