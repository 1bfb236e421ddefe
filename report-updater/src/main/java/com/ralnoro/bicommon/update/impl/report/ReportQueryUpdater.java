package com.ralnoro.bicommon.update.impl.report;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.UpdateStatus;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.IVaeDynaBeanVisitor;
import com.ralnoro.bicommon.update.impl.Updater;
import com.ralnoro.bicommon.update.impl.VaeDynaBean;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.util.UsageVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for updaters that rewrite JSON query caches. Each cache is walked as a tree of dyna beans,
 * and the update listeners registered for a bean's type name are called on it.
 */
public abstract class ReportQueryUpdater
	extends Updater
	implements IReportQueryUpdater
{
	protected final ReportLogger commonsLogger = new ReportLogger(getClass().getName());

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Holds the ancestors of the bean being visited, nearest first. It is instance state, so every
	 * conversion run on this object shares it.
	 */
	private final List<QueryDynaBean> containerStack = new ArrayList<>();

	private String _oldTableName;

	private String _newTableName;

	/**
	 * Latest known JSON version; it is passed to the update listeners.
	 */
	UsageVersion shippingVersion = new UsageVersion(8, 2);

	private DefaultPrettyPrinter _printer = new DefaultPrettyPrinter();

	public ReportQueryUpdater( ConversionHelper conversionHelper )
	{
		super(conversionHelper);

		// Indents arrays with two spaces and LF line breaks. The default printer keeps arrays on
		// one line.
		_printer.indentArraysWith(new DefaultIndenter("  ", DefaultIndenter.SYS_LF));
	}

	/**
	 * Updates the query caches of a PQI report.
	 *
	 * @param report                    - SASReport (PQI) - required for some updates
	 * @param reportCaches              - report caches, keyed by cache id; updated in place
	 * @param updater                   - query updater for this report
	 * @param sourceVersionStr          - version the caches are converted from
	 * @param targetVersionStr          - version the caches are converted to
	 * @return                          - true if the update is successful
	 */
	public boolean promotePQIReport(SASReport report,
									Map<String, byte[]> reportCaches,
									ReportQueryUpdater updater,
									String sourceVersionStr,
									String targetVersionStr)
	{
		// A null cache map counts as a successful update with nothing to change.
		if (reportCaches == null)
		{
			// nothing to update
			return true;
		}

		UsageVersion sourceVersion = null;

		UsageVersion targetVersion = null;

		try
		{
			sourceVersion = UsageVersion.parseVersion(sourceVersionStr);

			targetVersion = UsageVersion.parseVersion(targetVersionStr);
		}
		catch (ParseException e)
		{
			throw new UpdateException(e);
		}

		/*
		 * Put regression query conversions at the end. Regression queries have column references from
		 * regular queries and we need to make sure the primary query has been updated before the
		 * regression query references are updated.
		 */
		Map<String, String> reportCachesNonRegressionQueries = new LinkedHashMap<>();

		Map<String, String> reportCachesRegressionQueries = new LinkedHashMap<>();

		for (String key : reportCaches.keySet())
		{
			// Only keys with a "|" after position 0 whose prefix starts with "vae-context,dd" are
			// converted. For example, "vae-context,dd12|x" has the prefix "vae-context,dd12". All
			// other entries are left as they are.
			int pipeIndex = key.indexOf("|");

			if (pipeIndex > 0)
			{
				String firstPart = key.substring(0, pipeIndex);

				if (firstPart.startsWith("vae-context,dd"))
				{
					byte[] json = reportCaches.get(key);

					if (json != null)
					{
						String jsonString = null;

						try
						{
							jsonString = new String(json, "utf-8");
						}
						catch (UnsupportedEncodingException e)
						{
							throw new UpdateException(e);
						}

						if (!isRegressionQuery(jsonString))
						{
							// add this to the list first
							reportCachesNonRegressionQueries.put(key, jsonString);
						}
						else
						{
							// add this to the list last
							reportCachesRegressionQueries.put(key, jsonString);
						}
					}
					else
					{
						// A matching key with a null value aborts the whole update before anything
						// is converted.
						throw new UpdateException("unable to find reportCache for DataDefinition \"" + firstPart + "\"");
					}
				}
			}
		}

		String processingId = null;

		try
		{
			// All regular queries run before any regression query. Within each group, the
			// iteration order of reportCaches is kept.
			for (String key : reportCachesNonRegressionQueries.keySet())
			{
				processingId = key;

				String toConvert = reportCachesNonRegressionQueries.get(key);

				String newJsonString =
					updater.updateCDataInternals(0, report, toConvert, key,
						sourceVersion, targetVersion);

				// Only values of existing keys are replaced, and the loop iterates over a separate
				// map.
				reportCaches.put(key, newJsonString.getBytes("utf-8"));
			}

			for (String key : reportCachesRegressionQueries.keySet())
			{
				processingId = key;

				String toConvert = reportCachesRegressionQueries.get(key);

				String newJsonString =
					updater.updateCDataInternals(0, report, toConvert, key,
						sourceVersion, targetVersion);

				reportCaches.put(key, newJsonString.getBytes("utf-8"));
			}
		}
		catch (Exception e)
		{
			// Any exception, including one thrown by a listener, ends here. Caches converted
			// before the failing key keep their new bytes.
			throw new UpdateException("Error converting DataDefinition \"" + processingId + "\"");
		}

		// The result comes from the status of the updater that was passed in, which need not be
		// this object.
		return updater.getStatus() == UpdateStatus.UPDATED_SUCCESS;
	}

	// search for regression query strings
	private boolean isRegressionQuery(String query)
	{
		CharSequence regressionToken = "com.ralnoro.va.data.dto.query.RegressionQueryDto";

		// A plain substring test over the whole JSON text. Any occurrence of the class name marks
		// the query as a regression query.
		return query.contains(regressionToken);
	}

	/**
	 * Runs the registered query update listeners over the JSON query and writes it back out.
	 * If the JSON cannot be read, the input is returned unchanged.
	 */
	public String updateCDataInternals( int conversionType,
										SASReport report,
										String jsonString,
										String key,
										UsageVersion sourceVersion,
										UsageVersion targetVersion )
	{
		try
		{
			TypedValue typedValue = readJson(mapper, jsonString);

			Map<String, Object> map = (Map<String, Object>)typedValue.getValue();

			String typeName = typedValue.getTypeName();

			QueryDynaBean dynaBean = new QueryDynaBean(getConversionHelper(), typeName, map);

			// Listeners receive shippingVersion, not the target version.
			dynaBean.accept(new ReportQueryDynaBeanUpdateVisitor(conversionType, report, sourceVersion, shippingVersion));

			/*
			 * we have to set the typeName as last step, because this method influences the listener lookup of the
			 * UpadteVisitor above.
			 */
			dynaBean.accept(new TypeNameSetVisitor(sourceVersion, targetVersion));

			// Rebuilt with the type name set by the visitors.
			typedValue = new TypedValue(dynaBean.getTypeName(), dynaBean.getPropertyMap());

			Object list = typedValue.toList();

			jsonString = mapper.writer(_printer).writeValueAsString(list);
		}
		catch( IOException e )
		{
			// On a read or write failure, the input is returned unchanged and only a debug message
			// is logged.
			String msg = "error reading PQI CDATA block \"" + key + "\"";

			commonsLogger.debug(MessageHolder.getLogPrefix() + msg);
		}

		if( jsonString != null )
		{
			// Normalises CRLF to LF. This also applies to unchanged input returned after a
			// failure.
			jsonString = jsonString.replace("\r\n", "\n");
		}

		return jsonString;
	}

	public QueryDynaBean createBean( String className )
	{
		return new QueryDynaBean(getConversionHelper(), className, new LinkedHashMap<String, Object>());
	}

	protected TypedValue readJson( ObjectMapper mapper, String jsonString )
		throws IOException
	{
		// The top level must be a JSON array. Anything else throws an IOException, which
		// updateCDataInternals turns into returning the input unchanged.
		List<Object> list = mapper.readValue(jsonString, new TypeReference<List<Object>>()
		{
		});

		return TypedValue.fromList(list);
	}

	private class ReportQueryDynaBeanUpdateVisitor
		implements IVaeDynaBeanVisitor
	{
		private int conversionType;

		private SASReport report;

		private UsageVersion sourceVersion;

		private UsageVersion shippingVersion;

		public ReportQueryDynaBeanUpdateVisitor( int conversionType,
												 SASReport report,
												 UsageVersion sourceVersion,
												 UsageVersion shippingVersion )
		{
			this.conversionType = conversionType;

			this.report = report;

			this.sourceVersion = sourceVersion;

			this.shippingVersion = shippingVersion;
		}

		@Override
		public void visitDynaBeanEnter( VaeDynaBean dynaBean )
		{
			QueryDynaBean currentBean = (QueryDynaBean)dynaBean;

			String typeName = currentBean.getTypeName();

			// May be null when no listener is registered for this type name.
			Collection<IReportQueryUpdateListener> interestedListeners = getListeners(typeName);

			if( interestedListeners != null )
			{
				for( IReportQueryUpdateListener listener : interestedListeners )
				{
					listener.update(
						conversionType,
						report,
						containerStack,
						currentBean,
						_oldTableName,
						_newTableName,
						sourceVersion,
						shippingVersion);
				}
			}

			// Pushed after the listeners ran, so the stack they receive holds only ancestors, with
			// the direct parent at index 0.
			containerStack.add(0, currentBean);
		}

		@Override
		public void visitDynaBeanLeave( VaeDynaBean dynaBean )
		{
			// Relies on every enter being matched by one leave.
			containerStack.remove(0);
		}
	}
}
