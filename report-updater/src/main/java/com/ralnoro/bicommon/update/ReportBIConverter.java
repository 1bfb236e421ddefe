/*
 * Brings a stored report's XML up to the current report model, writes the result back to the
 * repository entry, and returns whether that succeeded. convertReportBI reads a version summary
 * from one copy of the entry's content, then takes one of three paths. If the content is current,
 * it is passed through unchanged. If isOld75() holds, the model namespace is rewritten by text
 * replacement. Otherwise the XML and the entry's vae-context cache items are handed to
 * UberReportConverter. doMigration and the doPromotion overloads are thin entry points into
 * convertReportBI, and read and write errors are logged to both the caller's Log and the class
 * logger and reported as false.
 */
package com.ralnoro.bicommon.update;

import com.ralnoro.bicommon.update.impl.report.UberReportConverter;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.util.ReportXmlUtil;
import com.ralnoro.bireport.models.version.ReportVersionSummary;
import com.ralnoro.bireport.models.version.util.UberReportWrapper;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.report.repository.CacheInterface;
import com.ralnoro.report.repository.CacheItemInterface;
import com.ralnoro.report.repository.CacheSetInterface;
import com.ralnoro.report.repository.EntryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class ReportBIConverter {

	/**
	 * Shared by every call; its lines are prefixed with the report label, which stays null when
	 * the entry has no location URL.
	 */
	protected static final ReportLogger logger = new ReportLogger(ReportBIConverter.class.getName());
	
	/**
	 * Values for the promotionType argument: doMigration passes MIGRATION and the shorter
	 * doPromotion passes PROMOTION.
	 */
	private static final int MIGRATION = 0;
	private static final int PROMOTION = 1;
	
	/**
	 * Returns true for unchanged or namespace-rewritten content that was written without error, or
	 * when the converter reports status ok or warning and no exception follows.
	 */
	public static boolean convertReportBI(EntryInterface entry, ReportXmlUtil.CopyInputStream entryInputStreamCopy, ServerInterface server, SessionContextInterface session, Log userlogger, List<ConnectionPointInterface> connectionPoints, Object[] customObjects, int promotionType) {
		boolean retval = false;
		String reportLabel = null;
		
		// The label only prefixes log lines, so a failure to get it is ignored and leaves it null.
		try {
			PathUrl pathUrl = entry.getLocationUrl();
			if(pathUrl != null) {
				reportLabel = pathUrl.getName();
			}
		} catch(Exception e) {
		}

		// getReportVersionAndHistory closes the stream it reads, so each later branch calls
		// getCopy() again for the content; a null summary means the version could not be read.
		ReportVersionSummary verAndHist = getReportVersionAndHistory(entryInputStreamCopy.getCopy());
		if(verAndHist == null) {
			String rptUrl = getReportPathUrl(entry);
			String errMsg = "Error reading version and history information of report" + (rptUrl == null ? "" : " (" + rptUrl + ")");
			userlogger.error(errMsg);
			logger.error(reportLabel + ": " + errMsg);
			retval = false;
		} else if(verAndHist.isUpToDate()) {
			// Already current: copy the content through unchanged
			try {
				// The bytes are copied as they are, with no decoding or re-encoding on this path.
				ReportBIConverter.writeToOutputStreamFromInputStream(entryInputStreamCopy.getCopy(), entry.getOutputStream());
				retval = true;
			} catch(Exception e) {
				String errMsg = "Error writing report content.";
				userlogger.error(errMsg, e);
				logger.error(reportLabel + ": " + errMsg, e);
				retval = false;
			}
		} else if(verAndHist.isOld75()) {
			try {
				String reportXML = IOUtils.toString(entryInputStreamCopy.getCopy(), StandardCharsets.UTF_8.name());
				// Only the first occurrence of the older model namespace is swapped for the newer
				// one; if it is absent, the text is written unchanged and the result is still
				// true.
				String convertedReportXML = reportXML.replaceFirst("http://www.ralnoro.com/sasreportmodel/bird-3.4.1", "http://www.ralnoro.com/sasreportmodel/bird-4.1.4");
							
				if(convertedReportXML != null) {
					InputStream convertedInStream = null;
					try { 
						convertedInStream = IOUtils.toInputStream(convertedReportXML, StandardCharsets.UTF_8.name());
						// The helper closes the entry's output stream when done, which completes
						// the write.
						writeToOutputStreamFromInputStream(convertedInStream, entry.getOutputStream(false));
					} finally {
						if(convertedInStream != null) {
							try { convertedInStream.close(); } catch(Exception e) {}
						}
					}
				}
				retval = true;
			} catch(Exception e) {
				String errMsg = "Error writing report content.";
				userlogger.error(errMsg, e);
				logger.error(reportLabel + ": " + errMsg, e);
				retval = false;
			}
		} else {
			try {
				String reportXML = IOUtils.toString(entryInputStreamCopy.getCopy(), StandardCharsets.UTF_8.name());
				
				// Cache contents go to the converter with the XML; an IOException while reading
				// them lands in the catch below and gives false.
				Map<String,byte[]> reportCaches = ReportBIConverter.extractCdataBlocks(entry);
				
				// The theme is the same fixed name for every report.
				String themeName = "marine";
				
				UberReportWrapper wrapper = UberReportConverter.convertWithReportCaches(reportXML, reportLabel, reportCaches, themeName);

				String status = wrapper.getStatus();
				// Success depends only on the status string: "warning" counts as success, and any
				// other value such as "error" gives false, yet any returned XML is still written
				// below.
				retval = (status.equals("ok") || status.equals("warning"));
				
				// Internal diagnostics go to the class logger at debug level only, not to the
				// caller's Log.
				List<String> errMsgs = wrapper.getErrMsgs();
				if(errMsgs != null) {
					for(String errMsg : errMsgs) {
						logger.debug(reportLabel + ": " + errMsg);
					}
				}
					
				// Messages meant for users go to both logs at error level, whatever the status.
				List<String> userExposedMsgs = wrapper.getUserExposedMsgs();
				if(userExposedMsgs != null) {
					for(String userExposedMsg : userExposedMsgs) {
						userlogger.error(userExposedMsg);
						logger.error(reportLabel + ": " + userExposedMsg);
					}
				}
				
				// When the XML is null, nothing is written to the entry and retval keeps its
				// status-based value.
				String convertedReportXML = wrapper.getReportXML(); 
				if(convertedReportXML != null) {
					InputStream convertedInStream = null;
					try { 
						convertedInStream = IOUtils.toInputStream(convertedReportXML, StandardCharsets.UTF_8.name());
						writeToOutputStreamFromInputStream(convertedInStream, entry.getOutputStream(false));
					} finally {
						if(convertedInStream != null) {
							try { convertedInStream.close(); } catch(Exception e) {}
						}
					}
				}
			} catch(Exception e) {
				String errMsg = "Error writing report content.";
				userlogger.error(errMsg, e);
				logger.error(reportLabel + ": " + errMsg, e);
				retval = false;
			}
		}
	
		return retval;
	}
	
	/**
	 * Migration has no connection points, so null is passed for them.
	 */
	public static boolean doMigration(EntryInterface entry, ReportXmlUtil.CopyInputStream entryInputStreamCopy, ServerInterface server, SessionContextInterface session, Log logger, Object[] customObjects) {
		return convertReportBI(entry, entryInputStreamCopy, server, session, logger, null, customObjects, MIGRATION);
	}
	
	public static boolean doPromotion(EntryInterface entry, ReportXmlUtil.CopyInputStream entryInputStreamCopy, ServerInterface server, SessionContextInterface session, Log logger, List<ConnectionPointInterface> connectionPoints, Object[] customObjects) {
		return convertReportBI(entry, entryInputStreamCopy, server, session, logger, connectionPoints, customObjects, PROMOTION);
	}

	/**
	 * Lets the caller supply the promotion type instead of PROMOTION.
	 */
	public static boolean doPromotion(EntryInterface entry, ReportXmlUtil.CopyInputStream entryInputStreamCopy, ServerInterface server, SessionContextInterface session, Log logger, List<ConnectionPointInterface> connectionPoints, Object[] customObjects, int promotionType) {
		return convertReportBI(entry, entryInputStreamCopy, server, session, logger, connectionPoints, customObjects, promotionType);
	}
	
	/**
	 * Returns null when any step throws, including a metadata object that is not a
	 * MetadataInterface; the caller then leaves the URL out of its message.
	 */
	private static String getReportPathUrl(EntryInterface entry) {
		String retval = null;
		try {
			retval = ((MetadataInterface)entry.getMetadataObject()).getPathUrl().toString();
		} catch(Exception e) {
		}
		return retval;
	}
	
	/**
	 * Any exception becomes null, and the input is closed in every case, so callers must fetch a
	 * fresh copy to read the content again.
	 */
	private static ReportVersionSummary getReportVersionAndHistory(InputStream input) {
		ReportVersionSummary retval = null;
		try {
			retval = ReportXmlUtil.getInstance().getReportVersionSummary(input);
		} catch(Exception e) {
			retval = null;
		} finally {
			if(input != null) {
				try { input.close(); } catch(Exception e) {}
			}
		}
		return retval;
	}
	
	/**
	 * Copies in 256-byte chunks until read returns -1, then closes both streams and ignores close
	 * errors; a read or write failure propagates after the closes.
	 */
	private static void writeToOutputStreamFromInputStream(InputStream input, OutputStream output) throws Exception {
		try {
			byte[] buffer = new byte[256];
			int bytesRead;
			while((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} finally {
			if(input != null) {
				try { input.close(); } catch(Exception e) {}
			}
			if(output != null) {
				try { output.close(); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Collects the text of every item in caches named vae-context and stores it as UTF-8 bytes,
	 * keyed by cache and item name; an IOException on any item aborts the whole collection.
	 */
	private static Map<String,byte[]> extractCdataBlocks(EntryInterface entry) throws Exception {
		Map<String,byte[]> retval = new HashMap<String,byte[]>();
		
		CacheSetInterface cacheSet = entry.getCacheSetInterface();
		List cacheList = cacheSet.list(null);
		
		for(Object _cache : cacheList) {
			CacheInterface cache = (CacheInterface)_cache;
			String cacheName = cache.getName();
			if(!cacheName.equals("vae-context")) {
				continue;
			}

			List cacheItemList = cache.list(null);
			for(Object _cacheItem : cacheItemList) {
				CacheItemInterface cacheItem = (CacheItemInterface)_cacheItem;
				String cacheItemName = cacheItem.getName();
				
				StringWriter writer = new StringWriter();
				
				// On an IOException the trace is printed and the exception is passed on, so
				// nothing is stored.
				try {
					InputStream is = cacheItem.getInputStream();
					try {
						IOUtils.copy(is, writer, "UTF-8");
					} finally {
						is.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					throw ioe;
				}
				
				// For cache "vae-context" and item "sect1", no pipe is found, so the key becomes
				// "vae-context,sect1|".
				String key = cacheName;
				int pipeIndex = key.indexOf("|");
				if(pipeIndex > -1) {
					key = key.substring(0, pipeIndex + 1);
				} else {
					key += "," + cacheItemName + "|";
				}
				
				// The content is read as UTF-8 text and encoded back to UTF-8; a later item with
				// the same key replaces the earlier one.
				retval.put(key, writer.toString().getBytes("UTF-8"));
			}			
		}
		return retval;
	}
}
