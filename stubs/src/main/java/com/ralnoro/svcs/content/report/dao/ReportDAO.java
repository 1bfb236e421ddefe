// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.svcs.content.report.dao;

public interface ReportDAO {
}
