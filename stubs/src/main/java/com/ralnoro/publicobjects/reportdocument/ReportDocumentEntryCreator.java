// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.publicobjects.reportdocument;

public class ReportDocumentEntryCreator {
}
