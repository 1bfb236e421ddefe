/*
 * Enumerates the message keys that code in this package looks up in a resource bundle to produce
 * localized text for logs and exceptions. Each constant carries a key string, and toString returns
 * that key rather than the constant name. This lets MessageUtils.makeMessage pass a constant
 * straight to RB.getStringResource and then format the looked-up text with its arguments. Adding a
 * message means adding a constant here and a matching key in the bundle.
 */
package com.ralnoro.bicommon.update;

/**
 * These are localised messages that may be exposed to users via logs, exceptions, etc.
 */
public enum L10nMessages {
	/**
	 * The key strings do not always follow the constant names, so match a constant to its bundle
	 * entry by its key string, not by its identifier.
	 */
	BAD_REPORT_VERSION_OR_HISTORY_TXT("bad.report.version.or.history.txt"),
	UNEXPECTED_EXCEPTION_TXT("unexpected.exception.fmt.txt"),
	BAD_REPORT_XML_TXT("bad.report.xml.txt"),
	UNSUCCESSFUL_CONVERSION_TXT("unsuccessful.conversion.txt"),
	REPORT_CORRUPTED_TXT("report.corrupted.txt"),
	BAD_LASR2CAS_CONVERSION_TXT("bad.lasr2cas.conversion.fmt.txt"),
	UNEXPECTED_SPECIFIC_EXCEPTION_THROWN_TXT("unexpected.specific.exception.thrown.fmt.txt"),
	NO_FIND_PROMPTDEF_DATADEF_TXT("no.find.promptdef.datadef.fmt.txt"),
	NO_MOVE_AGGREGATECALCULATEDITEM_TXT("no.move.aggregatecalculateditem.fmt.txt"),
	UNKNOWN_BIZITEM_TYPE_TXT("unknown_bizitem.fmt.txt"),
	NO_MERGE_REFERENCE_TXT("no.merge.reference.fmt.txt"),
	NO_MOVE_CALCULATEDDATAITEM_TXT("no.move.calculateddataitem.fmt.txt"),
	NO_MOVE_DATAITEM_TXT("no.move.dataitem.fmt.txt"),
	NO_MOVE_GEODATAITEM_TXT("no.move.geodataitem.fmt.txt"),
	NO_MOVE_GROUPEDITEM_TXT("no.move.groupeditem.fmt.txt"),
	ADD_NULL_TO_BIRDARGGROUP_TXT("add.null.to.birdarggroup.txt"),
	FOUND_NULL_IN_BIRDARGGROUP_TXT("found.null.in.birdarggroup.txt"),
	ADD_NULL_TO_BIRDARGS_TXT("add.null.to.birdargs.txt"),
	FOUND_NULL_IN_BIRDARGS_TXT("found.null.in.birdargs.txt"),
	ADD_NULL_TO_BIRDLISTARGS_TXT("add.null.to.birdlistargs.txt"),
	FOUND_NULL_IN_BIRDLISTARGS_TXT("found.null.in.birdlistargs.txt"),
	NO_FIND_TOXPATH_TXT("no.find.toxpath.txt"),
	NO_FIND_FROMXPATH_TXT("no.find.fromxpath.txt"),
	NO_FIND_BOXPLOTPARM_RESULTDEF_TXT("no.find.boxplotparm.resultdef.fmt.txt"),
	NO_ADD_NULL_DATADEF_TXT("no.add.null.datadef.txt"),
	FOUND_NULL_GEOITEM_TXT("found.null.geoitem.txt"),
	FOUND_NULL_OVERFLOWENUM_TXT("found.null.overflowenum.txt"),
	FOUND_UNKNOWN_CONTAINER_CONSTRAINT_TXT("found.unknown.container.contstraint.fmt.txt"),
	NO_CREATE_SUPPLEMENTAL_VISUAL_TXT("no.create.supplemental.visual.fmt.txt"),
	FOUND_NULL_INMEMORYRESOURCE_TXT("found.null.inmemoryresource.fmt.txt"),
	NO_FIND_TABLENAME_TXT("no.find.tablename.fmt.txt"),
	NO_FIND_MAPPING_TXT("no.find.mapping.fmt.txt"),
	INCOMPLETE_CASRESOURCE_MAPPING_TXT("incomplete.casresource.mapping.fmt.txt"),
	WRONG_NUMBER_BOXPLOT_RESULTDEFS_TXT("wrong.number.boxplot.resultdefs.txt"),
	NO_GET_HISTOGRAM_BIRDIDS_TXT("no.get.histogram.birdids.txt"),
	UNKNOWN_REGRESSION_TYPE_TXT("unknown.regression.type"),
	NO_FIND_CONTAINER_TXT("no.find.container.fmt.txt"),
	SCHEMA_INVALID_TXT("schema.invalid.txt"),
	BAD_ENCODING_TXT("bad.encoding.txt"),
	NO_FIND_IMAGE_LOCATION_TXT("no.find.image.location.fmt.txt"),
	NO_FIND_LINKED_REPORT_TXT("no.find.linked.report.fmt.txt"),
	NO_FIND_TARGET_RESOURCE_TXT("no.find.target.resource.fmt.txt"),
	NO_FIND_DATADEF_WITH_RESULTDEF_TXT("no.find.datadef.with.resultdef.fmt.txt"),
	FREQUENCY_TXT("frequency.txt"),
	FREQUENCY_PERCENT_TXT("frequency.percent.txt"),
	UNSUPPORTED_REPORT_VERSION_TXT("unsupported.report.version.fmt.txt"),
	MALFORMED_STP_URL("malformed.stp.url.fmt.txt"),
	VISUAL_OBJECT_TXT("visual.object.txt"),
	DATA_SOURCE_TXT("data.source.txt");

	
	/**
	 * Bundle key, set once per constant by the constructor and never changed.
	 */
	private final String _key;

	/**
	 * Enum constructors are implicitly private; each constant's argument becomes its bundle key.
	 */
	L10nMessages(String key) {
		_key = key;
	}

	/**
	 * Overridden so concatenation and String.valueOf yield the bundle key while name() still
	 * returns the identifier; for example, MALFORMED_STP_URL.toString() gives
	 * "malformed.stp.url.fmt.txt".
	 */
	@Override
	public String toString() {
		return _key;
	}
}
