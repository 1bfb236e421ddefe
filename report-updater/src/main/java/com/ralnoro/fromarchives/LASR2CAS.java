package com.ralnoro.fromarchives;

import com.ralnoro.bicommon.update.L10nMessages;
import com.ralnoro.bicommon.update.MessageUtils;
import com.ralnoro.bireport.models.data.live.CasResource;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.InMemoryResource;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility that converts LASR DataSources (InMemoryResource) to CAS DataSources (CasResource).
 *
 * The mapping table maps a source path to either a CasResourceInfo or a String with comma delimited values
 * <pre>tablename,libraryname,servername,datalocale</pre>
 *
 * The dataLocale part is optional.
 *
 * If the source InMemoryResource does not have matching mapping, then a default CasResource mapping will be generated.
 * The default mapping may be set with the source path value of "default".
 *
 */
public final class LASR2CAS {

    /**
     * Static logger shared by all instances and by the static helpers.
     */
    private static final ReportLogger log = new ReportLogger(LASR2CAS.class.getName());

    /**
     * Source path value to use to allow generating a default mapping.
     */
    public static final String SBIP_DEFAULT_MAPPING_SOURCEPATH = "default";

    /**
     * Value to use in place of a null value for a CasResource.
     */
    public static final String UNSPECIFIED_CASRESOURCE_VALUE = "";

    // property value options
    private String dataSourcePath;
    /**
     * Holds a copy of the caller's map, so later changes to the caller's map do not affect
     * lookups. The copy is shallow, so CasResourceInfo values are shared.
     */
    private Map<String, Object> sbipMap = new HashMap<>();
    private CasResourceInfo defaultCasResourceInfo;

    /**
     * Constructor
     *
     * @param locSbipMap collection of settings.
     */
    public LASR2CAS(Map<String, ?> locSbipMap) {
        // A null map is treated as empty, which leaves every default field null.
        if (locSbipMap != null) {
            sbipMap.putAll(locSbipMap);
        }
        // The default is computed once here. Entries added to sbipMap later do not change it.
        defaultCasResourceInfo = createDefaultCasResourceInfo(sbipMap);
    }

    /**
     * The SBIP Datasource mapping can have a defined "default" source path value.  Regardless of whether there is or
     * not a default mapping specified in the property value list, the local default CAS resource is always defined.
     *
     * @param sbipMap collection of settings
     * @return CAS resource information
     */
    public static CasResourceInfo createDefaultCasResourceInfo(Map<String, Object> sbipMap) {
        // An empty spec sets no fields: "".split(",") yields a single empty element, which the
        // length check skips.
        CasResourceInfo retval = new CasResourceInfo("");
        if (sbipMap != null && sbipMap.containsKey(SBIP_DEFAULT_MAPPING_SOURCEPATH)) {
            Object tableSpec = sbipMap.get(SBIP_DEFAULT_MAPPING_SOURCEPATH);
            // Mapping values must be a String spec or a CasResourceInfo. Any other type throws
            // ClassCastException.
            if (tableSpec instanceof String) {
                retval = new CasResourceInfo((String)tableSpec);
            }
            else {
                retval = (CasResourceInfo)tableSpec;
            }
        }
        return retval;
    }

    /**
     * Convert the InMemoryResource in the DataSource into a CasResource.
     *
     * @param dataSource DataSource that contains the InMemoryResource to be converted.
     * @param dataLocale System default data locale for the report.
     */
    public void convertInMemoryResoureToCasResource(DataSource dataSource, String dataLocale) {
        // Data sources without an InMemoryResource are left untouched.
        InMemoryResource inMemoryResource = dataSource.getInMemoryResource();
        if (inMemoryResource != null) {
            // Kept in a field because createCasResource reads it. It must be set before that call.
            dataSourcePath = inMemoryResource.getResourceName();
            if (dataSourcePath == null || dataSourcePath.isEmpty()) {
                String msg = "encountered a missing or empty resourceName value in InMemoryResource for DataSource \"" + dataSource.getName() + "\"";
                log.debug(MessageHolder.getLogPrefix() + msg);
                // On error the data source keeps its InMemoryResource and only a message is
                // recorded.
                MessageHolder.error(null, msg, dataSource);
                return;

            }
            else {
                CasResource casResource = createCasResource(dataLocale);
                // Rejected only when server, library and table are all empty. A partly filled
                // mapping is still accepted.
                if (casResource == null || (((casResource.getServer() == null) || casResource.getServer().equals(""))
                                         && ((casResource.getLibrary() == null) || casResource.getLibrary().equals(""))
                                         && ((casResource.getTable() == null) || casResource.getTable().equals("")) ) ) {
                    String msg = "unable to map InMemoryResource to CasResource for DataSource \"" + dataSource.getName() + "\"";
                    log.debug(MessageHolder.getLogPrefix() + msg);
                    MessageHolder.error(null, msg, dataSource);
                    return;
                }
                else {
                    // The InMemoryResource is cleared only after a usable CasResource exists, so a
                    // data source never ends up with neither.
                    dataSource.setInMemoryResource(null);
                    dataSource.setCasResource(casResource);
                }
            }
        }
    }

    /**
     * Create CAS resource to be used w/ a DataSource that uses CAS.
     *
     * @param dataLocale default data locale for the report.
     * @return CAS resource
     */
    private CasResource createCasResource(String dataLocale) {
        CasResource retval = new CasResource();

        // The caller's dataLocale is kept unless the mapping or the default mapping supplies a
        // locale, which then replaces it.
        CasResourceInfo casResourceInfo  = extractValues(dataSourcePath, sbipMap, defaultCasResourceInfo, dataLocale);
        if (casResourceInfo != null) {
            String casServer  = casResourceInfo.getServerName();
            String casLibrary = casResourceInfo.getLibraryName();
            String casTable   = casResourceInfo.getTableName();
            dataLocale        = casResourceInfo.getDataLocale();

            retval.setServer(casServer);
            retval.setLibrary(casLibrary);
            retval.setTable(casTable);
            // setLocale is skipped for a null locale, so the CasResource keeps whatever locale it
            // had by default.
            if (dataLocale != null) {
                retval.setLocale(dataLocale);
            }
        }

        return retval;
    }

    /**
     * Extract table, library, and server name values for a DataSource path from the mapping table.
     *
     * @param dataSourcePath DataSource path
     * @param sbipMap mapping table of all possible options
     * @return CasResourceInfo holder
     */
    public static CasResourceInfo extractValues(String dataSourcePath, Map<String, Object> sbipMap) {
        // The default is rebuilt from the map on every call to this overload, and no fallback
        // locale is passed.
        CasResourceInfo defaultCasResourceInfo = createDefaultCasResourceInfo(sbipMap);
        return extractValues(dataSourcePath, sbipMap, defaultCasResourceInfo, null);
    }

    /**
     * Extract table, library, server name and data locale values for a DataSource path from the mapping table.
     * Only paths starting with "SBIP://" and ending with "(Table)" or "(InvalidXXX)" are accepted.
     *
     * @param dataSourcePath DataSource path
     * @param sbipMap mapping table of all possible options
     * @param defaultCasResourceInfo holder for default CAS resource information values
     * @param dataLocale default locale value
     * @return CasResourceInfo holder
     */
    public static CasResourceInfo extractValues(String dataSourcePath, Map<String, Object> sbipMap, CasResourceInfo defaultCasResourceInfo, String dataLocale) {
        String casTable = null;
        String casLibrary = null;
        String casServer  = null;
        CasResourceInfo retval = null;

        // A null path yields null rather than an empty holder.
        if (dataSourcePath == null) {
            return null;
        }
        if (dataSourcePath.startsWith("SBIP://") && (dataSourcePath.endsWith("(Table)") || dataSourcePath.endsWith("(InvalidXXX)"))) {

            // Exact string lookup, so case and spacing in the path must match the key.
            if (sbipMap.containsKey(dataSourcePath)) {

                Object tableSpec = sbipMap.get(dataSourcePath);
                if (tableSpec instanceof String) {
                    retval = new CasResourceInfo((String)tableSpec);
                }
                else {
                    retval = (CasResourceInfo)tableSpec;
                }

                boolean missingItem = false;

                // Each field falls back to the default on its own, and an empty mapped field also
                // falls back. With mapping "cars,,srv" and default library "Public", the result is
                // cars, Public, srv.
                casTable = retval.getTableName(defaultCasResourceInfo.getTableName());
                // A name that is still missing after defaulting becomes "" and triggers a warning,
                // but the mapping is still used.
                if (casTable == null) {
                    casTable = "";
                    missingItem = true;
                }

                casLibrary = retval.getLibraryName(defaultCasResourceInfo.getLibraryName());
                if (casLibrary == null) {
                    casLibrary = "";
                    missingItem = true;
                }

                casServer = retval.getServerName(defaultCasResourceInfo.getServerName());
                if (casServer == null) {
                    casServer = "";
                    missingItem = true;
                }

                // A missing locale is allowed and does not count as a missing item.
                dataLocale = retval.getDataLocale(defaultCasResourceInfo.getDataLocale(dataLocale));

                if (missingItem) {
                    String message = MessageUtils.makeMessage(L10nMessages.INCOMPLETE_CASRESOURCE_MAPPING_TXT, MessageHolder.getLocale(), dataSourcePath);
                    log.warn(MessageHolder.getLogPrefix() + message);
                    MessageHolder.userWarn(null, message);
                }
            }
            else {
                // With no entry for the path, the default mapping is used with "" for absent
                // names. If no default was configured, all three names are "" and the caller
                // rejects the result.
                casTable   = defaultCasResourceInfo.getTableName("");
                casLibrary = defaultCasResourceInfo.getLibraryName("");
                casServer  = defaultCasResourceInfo.getServerName("");
                dataLocale = defaultCasResourceInfo.getDataLocale(dataLocale);

                String message = MessageUtils.makeMessage(L10nMessages.NO_FIND_MAPPING_TXT, MessageHolder.getLocale(), dataSourcePath);
                log.warn(MessageHolder.getLogPrefix() + message);
                MessageHolder.userWarn(null, message);
            }
        }
        else {
            // provide empty table, library, and server names and report message.
            String msg = "invalid format for InMemoryResource resourcename \"" + dataSourcePath + "\"";
            log.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(null, msg);
        }

        // Always a new holder, so a CasResourceInfo stored in the map is never returned to or
        // changed by callers.
        retval = new CasResourceInfo(casTable, casLibrary, casServer, dataLocale);

        return retval;
    }

    /**
     * Collection of possible options to define a CasResource.
     *
     */
    public static class CasResourceInfo {

        private String tableName;
        private String libraryName;
        private String serverName;
        private String dataLocale;

        /**
         * Create the CasResource attribute values from the individual values.
         *
         * @param tableName CAS table name.
         * @param libraryName CAS library name.
         * @param serverName CAS server name.
         * @param dataLocale CAS data locale.
         */
        public CasResourceInfo(String tableName, String libraryName, String serverName, String dataLocale) {
            this.tableName = tableName;
            this.libraryName = libraryName;
            this.serverName = serverName;
            this.dataLocale = dataLocale;
        }

        /**
         * This constructor takes a String with one or more comma delimited CasResource attribute values. Example value:
         *
         *   tablename,libraryname,servername,datalocale
         *
         * @param tableSpec String containing comma delimited CasResource attribute values.
         */
        public CasResourceInfo(String tableSpec) {
            // tableSpec must not be null. Fields are positional (table, library, server, locale),
            // and anything past the fourth is ignored. split drops trailing empty fields, so
            // "t,l,," has length 2. Empty fields stay null so the defaulting getters apply. A
            // field of only spaces becomes "" after trim, which those getters also treat as unset.
            String[] casResourceSpec = tableSpec.split(",");
            if (casResourceSpec.length > 0 && casResourceSpec[0] != null && casResourceSpec[0].length() > 0) {
                tableName = casResourceSpec[0].trim();
            }
            if (casResourceSpec.length > 1 && casResourceSpec[1] != null && casResourceSpec[1].length() > 0) {
                libraryName = casResourceSpec[1].trim();
            }
            if (casResourceSpec.length > 2 && casResourceSpec[2] != null && casResourceSpec[2].length() > 0) {
                serverName = casResourceSpec[2].trim();
            }
            if (casResourceSpec.length > 3 && casResourceSpec[3] != null && casResourceSpec[3].length() > 0) {
                dataLocale = casResourceSpec[3].trim();
            }
        }

        /**
         * Define the CAS table name.
         *
         * @param tableName CAS table name.
         */
        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Get the CAS table name
         *
         * @return CAS table name
         */
        public String getTableName() {
            return tableName;
        }

        /**
         * Get the CAS table name.
         *
         * @param defaultTableName default value to be provided if a value has not been defined.
         * @return CAS table name if defined or the default table name.
         */
        public String getTableName(String defaultTableName) {
            // Null and empty both count as unset. The same rule applies in the other defaulting
            // getters.
            if (tableName == null || tableName.length() == 0) {
                return defaultTableName;
            }

            return tableName;
        }

        /**
         * Define the CAS library name.
         *
         * @param libraryName CAS library name.
         */
        public void setLibraryName(String libraryName) {
            this.libraryName = libraryName;
        }

        /**
         * Get the CAS library name.
         *
         * @return CAS library name.
         */
        public String getLibraryName() {
            return libraryName;
        }

        /**
         * Get the CAS library name.
         *
         * @param defaultLibraryName default library name to return if a value has not been defined.
         * @return CAS library name if defined or the default library name.
         */
        public String getLibraryName(String defaultLibraryName) {
            if (libraryName == null || libraryName.length() == 0) {
                return defaultLibraryName;
            }

            return libraryName;
        }

        /**
         * Define the CAS server name.
         *
         * @param serverName CAS server name.
         */
        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        /**
         * Get the CAS server name.
         *
         * @return CAS server name.
         */
        public String getServerName() {
            return serverName;
        }

        /**
         * Get the CAS server name.
         *
         * @param defaultServerName default server name to return if a value has not been defined.
         * @return CAS server name if defined or the default server name.
         */
        public String getServerName(String defaultServerName) {
            if (serverName == null || serverName.length() == 0) {
                return defaultServerName;
            }

            return serverName;
        }

        /**
         * Define the data locale for use with the CAS server requests.
         *
         * @param dataLocale
         */
        public void setDataLocale(String dataLocale) {
            this.dataLocale = dataLocale;
        }

        /**
         * Get the data locale for use with CAS server requests.
         *
         * @return CAS server data locale.
         */
        public String getDataLocale() {
            return dataLocale;
        }

        /**
         * Get the CAS data locale.
         *
         * @param defaultDataLocale default data locale value to return.
         * @return CAS server data locale or the default data locale value.
         */
        public String getDataLocale(String defaultDataLocale) {
            if (dataLocale == null || dataLocale.length() == 0) {
                return defaultDataLocale;
            }

            return dataLocale;
        }

        /**
         * String value of the CAS resource attributes.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Null names print as empty fields, which the String constructor reads back as null.
            sb.append((tableName  != null) ? tableName  : "");
            sb.append(",");
            sb.append((libraryName != null) ? libraryName  : "");
            sb.append(",");
            sb.append((serverName != null) ? serverName  : "");
            // The locale and its comma are appended only when present. Examples: "cars,Public,srv"
            // or "cars,Public,srv,en_US".
            sb.append((dataLocale != null) ? ("," + dataLocale) : "");
            return sb.toString();
        }
    }

}
