// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one report conversion: the converted XML, the status ("ok", "warning", "error",
 * "failure"), internal and user-exposed messages, and the keys of the cache blocks that belong to
 * data definitions.
 */
public class UberReportWrapper {

   private String status;
   private String reportXML;
   private final List<String> errMsgs = new ArrayList<>();
   private final List<String> userExposedMsgs = new ArrayList<>();
   private final List<String> cdataBlockKeys = new ArrayList<>();

   public String getStatus() {
      return status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public String getReportXML() {
      return reportXML;
   }

   public void setReportXML(String reportXML) {
      this.reportXML = reportXML;
   }

   public void addErrMsg(String message) {
      errMsgs.add(message);
   }

   public void addErrMsgs(List<String> messages) {
      if (messages != null) {
         errMsgs.addAll(messages);
      }
   }

   public List<String> getErrMsgs() {
      return errMsgs;
   }

   public void addUserExposedMsgs(List<String> messages) {
      if (messages != null) {
         userExposedMsgs.addAll(messages);
      }
   }

   public List<String> getUserExposedMsgs() {
      return userExposedMsgs;
   }

   public void addCdataBlockKey(String key) {
      cdataBlockKeys.add(key);
   }
}
