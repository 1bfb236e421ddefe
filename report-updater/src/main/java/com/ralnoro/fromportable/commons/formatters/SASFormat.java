package com.ralnoro.fromportable.commons.formatters;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup tables keyed by locale strings of the form language or language_COUNTRY, with a
 * lowercase language and an uppercase country joined by an underscore. Lookups are exact string
 * matches, so other spellings such as "en-GB" or "en_gb" find nothing.
 */
public class SASFormat {

    /**
     * Both maps are built once during class initialization and never change afterwards, so
     * concurrent lookups need no locking. The two maps are independent, and a locale may appear in
     * one but not the other.
     */
    private static final Map<String, String> LOCALE_TO_CURRENCY_SYMBOL = initSymbolMap();
    private static final Map<String, Integer> LOCALE_TO_CURRENCY_PRECISION 
        = initPrecisionMap();
    /**
     * This is a compile-time constant, so its value is inlined. Its position after the map fields
     * does not matter, and neither initializer method reads it.
     */
    private static final int DEFAULT_CURRENCY_PRECISION = 2;
    
    /**
     * Returns a three-letter currency code, not a printable sign; for example "en_GB" gives "GBP".
     * Returns null for an unlisted or null locale, so callers must handle null.
     */
    public static String getCurrencySymbol(String locale) {
        String retval = null;
        // HashMap.containsKey(null) is false because no null key is ever stored, so a null locale
        // returns null rather than throwing. There is no fallback to the language part: "fr_MA"
        // returns null and does not use the "fr" entry.
        if (LOCALE_TO_CURRENCY_SYMBOL.containsKey(locale)) {
            retval = LOCALE_TO_CURRENCY_SYMBOL.get(locale);            
        }
        return retval;
    }
    
    /**
     * Returns the number of fraction digits for the locale's currency. For example, "ar_KW" gives
     * 3, "ja_JP" gives 0, "de_DE" gives 2, and any unlisted locale also gives 2.
     */
    public static int getCurrencyPrecision(String locale) {
        int retval = DEFAULT_CURRENCY_PRECISION;
        // Null is checked here but not in getCurrencySymbol. A null or unlisted locale gets
        // DEFAULT_CURRENCY_PRECISION, so "en", "fa", "pt", "zh", "iw_IL", "sh_YU" and "sr_YU" all
        // return 2 even though the symbol map lists them. For example, "fa" gives 2 while "fa_IR"
        // gives 0.
        if (locale != null 
            && LOCALE_TO_CURRENCY_PRECISION.containsKey(locale)) {
            
            // Unboxing cannot throw here, because containsKey just succeeded and every stored
            // value is a non-null int literal. Storing a null value would make this line throw
            // NullPointerException.
            retval = LOCALE_TO_CURRENCY_PRECISION.get(locale);
            
        }
        return retval;
    }

    /**
     * Builds a map from locale to currency symbol
     *
     * @return a initialized (but read only) map
     */
    private static Map<String, String> initSymbolMap() {
        Map<String, String> retval = new HashMap<String, String>();
        // A language-only key is a separate entry that is used only for that exact string. For
        // example, "de" gives EUR while "de_CH" gives CHF, and an unlisted country such as "de_BE"
        // gets null rather than the "de" value. Putting a key that already exists silently
        // replaces the earlier value.
        retval.put("af","ZAR"); //Afrikaans
        retval.put("af_ZA","ZAR"); //Afrikaans (South Africa)
        retval.put("ar","SAR"); //Arabic
        retval.put("ar_AE","AED"); //Arabic (U.A.E.)
        retval.put("ar_BH","BHD"); //Arabic (Bahrain)
        retval.put("ar_DZ","DZD"); //Arabic (Algeria)
        retval.put("ar_EG","EGP"); //Arabic (Egypt)
        retval.put("ar_IN","INR"); //Arabic (India)
        retval.put("ar_IQ","IQD"); //Arabic (Iraq)
        retval.put("ar_JO","JOD"); //Arabic (Jordan)
        retval.put("ar_KW","KWD"); //Arabic (Kuwait)
        retval.put("ar_LB","LBP"); //Arabic (Lebanon)
        retval.put("ar_LY","LYD"); //Arabic (Libya)
        retval.put("ar_MA","MAD"); //Arabic (Morocco)
        retval.put("ar_OM","OMR"); //Arabic (Oman)
        retval.put("ar_QA","QAR"); //Arabic (Qatar)
        retval.put("ar_SA","SAR"); //Arabic (Saudi Arabia)
        retval.put("ar_SD","SDG"); //Arabic (Sudan)
        retval.put("ar_SY","SYP"); //Arabic (Syria)
        retval.put("ar_TN","TND"); //Arabic (Tunisia)
        retval.put("ar_YE","YER"); //Arabic (Yemen)
        retval.put("be","BYR"); //Belarusian
        retval.put("be_BY","BYR"); //Belarusian (Belarus)
        retval.put("bg","BGN"); //Bulgarian
        retval.put("bg_BG","BGN"); //Bulgarian (Bulgaria)
        retval.put("bn","INR"); //Bengali
        retval.put("bn_IN","INR"); //Bengali (India)
        retval.put("bs","BAM"); //Bosnian
        retval.put("bs_BA","BAM"); //Bosnian (Bosnia and Herzegovina)
        retval.put("ca","EUR"); //Catalan
        retval.put("ca_ES","EUR"); //Catalan (Spain)
        retval.put("cs","CZK"); //Czech
        retval.put("cs_CZ","CZK"); //Czech (Czech Republic)
        retval.put("da","DKK"); //Danish
        retval.put("da_DK","DKK"); //Danish (Denmark)
        retval.put("de","EUR"); //German
        retval.put("de_AT","EUR"); //German (Austria)
        retval.put("de_CH","CHF"); //German (Switzerland)
        retval.put("de_DE","EUR"); //German (Germany)
        retval.put("de_LI","CHF"); //German (Liechtenstein)
        retval.put("de_LU","EUR"); //German (Luxembourg)
        retval.put("el","EUR"); //Greek
        retval.put("el_CY","EUR"); //Greek (Cyprus)
        retval.put("el_GR","EUR"); //Greek (Greece)
        // This is the only "en" entry; the precision map has none, so "en" maps to USD here but
        // takes the default precision there.
        retval.put("en","USD"); //English
        retval.put("en_AU","AUD"); //English (Australia)
        retval.put("en_BE","EUR"); //English (Belgium)
        retval.put("en_BW","BWP"); //English (Botswana)
        retval.put("en_CA","CAD"); //English (Canada)
        retval.put("en_CB", "USD"); //English (Caribbean)
        retval.put("en_GB","GBP"); //English (United Kingdom)
        retval.put("en_HK","HKD"); //English (Hong Kong SAR)
        retval.put("en_IE","EUR"); //English (Ireland)
        retval.put("en_IN","INR"); //English (India)
        retval.put("en_JM", "JMD"); //English (Jamaica)
        retval.put("en_MT","EUR"); //English (Malta)
        retval.put("en_NZ","NZD"); //English (New Zealand)
        retval.put("en_PH","PHP"); //English (Republic of the Philippines)
        retval.put("en_SG","SGD"); //English (Singapore)
        retval.put("en_US","USD"); //English (United States)
        retval.put("en_ZA","ZAR"); //English (South Africa)
        retval.put("en_ZW", "USD"); //English (Zimbabwe)
        retval.put("es","EUR"); //Spanish
        retval.put("es_AR","ARS"); //Spanish (Argentina)
        retval.put("es_BO","BOB"); //Spanish (Bolivia)
        retval.put("es_CL","CLP"); //Spanish (Chile)
        retval.put("es_CO","COP"); //Spanish (Colombia)
        retval.put("es_CR", "CRC"); //Spanish (Costa Rica)
        retval.put("es_DO","DOP"); //Spanish (Dominican Republic)
        retval.put("es_EC","USD"); //Spanish (Ecuador)
        retval.put("es_ES","EUR"); //Spanish (Spain)
        retval.put("es_GT","GTQ"); //Spanish (Guatemala)
        retval.put("es_HN", "HNL"); //Spanish (Honduras)
        retval.put("es_MX","MXN"); //Spanish (Mexico)
        retval.put("es_NI","NIO"); //Spanish (Nicaragua)
        retval.put("es_PA","PAB"); //Spanish (Panama)
        retval.put("es_PE","PEN"); //Spanish (Peru)
        retval.put("es_PR","USD"); //Spanish (Puerto Rico)
        retval.put("es_PY","PYG"); //Spanish (Paraguay)
        retval.put("es_SV","USD"); //Spanish (El Salvador)
        retval.put("es_US","USD"); //Spanish (United States)
        retval.put("es_UY","UYU"); //Spanish (Uruguay)
        retval.put("es_VE","VEF"); //Spanish (Venezuela)
        retval.put("et","EUR"); //Estonian
        retval.put("et_EE","EUR"); //Estonian (Estonia)
        retval.put("eu","EUR"); //Basque
        retval.put("eu_ES","EUR"); //Basque (Spain)
        retval.put("fa","IRR"); //Farsi
        retval.put("fa_IN","INR"); //Farsi (India)
        retval.put("fa_IR","IRR"); //Farsi (Iran)
        retval.put("fi","EUR"); //Finnish
        retval.put("fi_FI","EUR"); //Finnish (Finland)
        retval.put("fo","DKK"); //Faroese
        retval.put("fo_FO","DKK"); //Faroese (Faroe Islands)
        retval.put("fr","EUR"); //French
        retval.put("fr_BE","EUR"); //French (Belgium)
        retval.put("fr_CA","CAD"); //French (Canada)
        retval.put("fr_CH","CHF"); //French (Switzerland)
        retval.put("fr_FR","EUR"); //French (France)
        retval.put("fr_LU","EUR"); //French (Luxembourg)
        retval.put("ga","EUR"); //Irish
        retval.put("ga_IE","EUR"); //Irish (Ireland)
        retval.put("gv","GBP"); //Manx
        retval.put("gv_GB","GBP"); //Manx (United Kingdom)
        retval.put("he","ILS"); //Hebrew 
        retval.put("he_IL","ILS"); //Hebrew (Israel)
        // This key exists only in the symbol map, so getCurrencyPrecision("iw_IL") falls back to
        // the default of 2. The "he_IL" key has its own entry in both maps.
        retval.put("iw_IL","ILS"); //Hebrew (Israel)
        retval.put("hi","INR"); //Hindi
        retval.put("hi_IN","INR"); //Hindi (India)
        retval.put("hr","HRK"); //Croatian
        retval.put("hr_BA","BAM"); //Croatian (Bosnia and Herzegovina)
        retval.put("hr_HR","HRK"); //Croatian (Croatia)
        retval.put("hu","HUF"); //Hungarian
        retval.put("hu_HU","HUF"); //Hungarian (Hungary)
        retval.put("id","IDR"); //Indonesian
        retval.put("id_ID","IDR"); //Indonesian (Indonesia)
        retval.put("is","ISK"); //Icelandic
        retval.put("is_IS","ISK"); //Icelandic (Iceland)
        retval.put("it","EUR"); //Italian
        retval.put("it_CH","CHF"); //Italian (Switzerland)
        retval.put("it_IT","EUR"); //Italian (Italy)
        retval.put("ja","JPY"); //Japanese
        retval.put("ja_JP","JPY"); //Japanese (Japan)
        retval.put("kk","KZT"); //Kazakh
        retval.put("kk_KZ","KZT"); //Kazakh (Kazakhstan)
        retval.put("kl","DKK"); //Kalaallisut
        retval.put("kl_GL","DKK"); //Kalaallisut (Greenland)
        retval.put("ko","KRW"); //Korean
        retval.put("ko_KR","KRW"); //Korean (Korea)
        retval.put("kw","GBP"); //Cornish
        retval.put("kw_GB","GBP"); //Cornish (United Kingdom)
        retval.put("lt","EUR"); //Lithuanian
        retval.put("lt_LT","EUR"); //Lithuanian (Lithuania)
        retval.put("lv","EUR"); //Latvian
        retval.put("lv_LV","EUR"); //Latvian (Latvia)
        retval.put("mk","MKD"); //Macedonian
        retval.put("mk_MK","MKD"); //Macedonian (Former Yugoslav Republic of Macedonia)
        retval.put("mr","INR"); //Marathi
        retval.put("mr_IN","INR"); //Marathi (India)
        retval.put("ms","MYR"); //Malay
        retval.put("ms_MY","MYR"); //Malay (Malaysia)
        retval.put("mt","EUR"); //Maltese
        retval.put("mt_MT","EUR"); //Maltese (Malta)
        retval.put("nb","NOK"); //Norwegian (Bokmål)
        retval.put("nb_NO","NOK"); //Norwegian (Bokmål) (Norway)
        retval.put("nl","EUR"); //Dutch
        retval.put("nl_BE","EUR"); //Dutch (Belgium)
        retval.put("nl_NL","EUR"); //Dutch (Netherlands)
        retval.put("nn","NOK"); //Norwegian (Nynorsk)
        retval.put("nn_NO","NOK"); //Norwegian (Nynorsk) (Norway)
        retval.put("no","NOK"); //Norwegian
        retval.put("no_NO","NOK"); //Norwegian (Norway)
        retval.put("pl","PLN"); //Polish
        retval.put("pl_PL","PLN"); //Polish (Poland)
        retval.put("pt","EUR"); //Portuguese
        retval.put("pt_BR","BRL"); //Portuguese (Brazil)
        retval.put("pt_PT","EUR"); //Portuguese (Portugal)
        retval.put("ro","RON"); //Romanian
        retval.put("ro_RO","RON"); //Romanian (Romania)
        retval.put("ru","RUB"); //Russian
        retval.put("ru_RU","RUB"); //Russian (Russia)
        retval.put("ru_UA","UAH"); // Russian (Ukraine)
        retval.put("sh","EUR"); //Serbo-Croatian
        retval.put("sh_BA","BAM"); //Serbo-Croatian (Bosnia and Herzegovina)
        retval.put("sh_ME","EUR"); //Serbo-Croatian (Montenegro)
        retval.put("sh_RS","RSD"); //Serbo-Croatian (Serbia)
        retval.put("sh_YU","RSD"); //Serbo-Croatian (Yugoslavia)
        retval.put("sk","EUR"); //Slovak
        retval.put("sk_SK","EUR"); //Slovak (Slovakia)
        retval.put("sl","EUR"); //Slovenian
        retval.put("sl_SI","EUR"); //Slovenian (Slovenia)
        retval.put("sq","ALL"); //Albanian
        retval.put("sq_AL","ALL"); //Albanian (Albania)
        retval.put("sr","EUR"); //Serbian
        retval.put("sr_BA","BAM"); //Serbian (Bosnia and Herzegovina)
        retval.put("sr_ME","EUR"); //Serbian (Montenegro)
        retval.put("sr_RS","RSD"); //Serbian (Serbia)
        retval.put("sr_YU","RSD"); //Serbian (Yugoslavia)
        retval.put("sv","SEK"); //Swedish
        retval.put("sv_SE","SEK"); //Swedish (Sweden)
        retval.put("ta","INR"); //Tamil
        retval.put("ta_IN","INR"); //Tamil (India)
        retval.put("te","INR"); //Telugu
        retval.put("te_IN","INR"); //Telugu (India)
        retval.put("th","THB"); //Thai
        retval.put("th_TH","THB"); //Thai (Thailand)
        retval.put("tr", "TRY"); //Turkish
        retval.put("tr_TR", "TRY"); //Turkish (Turkey)
        retval.put("uk", "UAH"); //Ukrainian
        retval.put("uk_UA", "UAH"); //Ukrainian (Ukraine)
        retval.put("vi", "VND"); //Vietnamese
        retval.put("vi_VN", "VND"); //Vietnamese (Vietnam)
        retval.put("zh","CNY"); //Chinese
        retval.put("zh_CN","CNY"); //Chinese (PRC)
        retval.put("zh_HK","HKD"); //Chinese (Hong Kong SAR)
        retval.put("zh_MO","MOP"); //Chinese (Macao SAR)
        retval.put("zh_SG","SGD"); //Chinese (Singapore)
        retval.put("zh_TW","TWD"); //Chinese (Taiwan)


        // The local HashMap never leaves this method, so the wrapper is the only way to reach the
        // table. Calling put on the returned map throws UnsupportedOperationException.
        return Collections.unmodifiableMap(retval);
    }

    /**
     * Builds a map from locale to currency precision
     *
     * @return a initialized (but read only) map
     */
    private static Map<String, Integer> initPrecisionMap() {
        // The key set differs from the symbol map. "tl" and "tl_PH" appear only here, and "en",
        // "fa", "pt", "zh", "iw_IL", "sh_YU" and "sr_YU" appear only there. A new locale needs an
        // entry in both maps, or it falls back to a null code or a precision of 2.
        Map<String, Integer> retval = new HashMap<String, Integer>();
        // Values count the digits after the decimal point, and only 0, 2 and 3 are used. With 3 an
        // amount reads like 1.250; with 0 it reads like 1250. Values must be non-null ints because
        // getCurrencyPrecision unboxes them.
        retval.put("af",2); //Afrikaans
        retval.put("af_ZA",2); //Afrikaans(South Africa)
        retval.put("ar",2); //Arabic
        retval.put("ar_AE",2); //Arabic(U.A.E.)
        retval.put("ar_BH",3); //Arabic(Bahrain)
        retval.put("ar_DZ",2); //Arabic(Algeria)
        retval.put("ar_EG",2); //Arabic(Egypt)
        retval.put("ar_IN",2); //Arabic(India)
        retval.put("ar_IQ",0); //Arabic(Iraq)
        retval.put("ar_JO",3); //Arabic(Jordan)
        retval.put("ar_KW",3); //Arabic(Kuwait)
        retval.put("ar_LB",0); //Arabic(Lebanon)
        retval.put("ar_LY",3); //Arabic(Libya)
        retval.put("ar_MA",2); //Arabic(Morocco)
        retval.put("ar_OM",3); //Arabic(Oman)
        retval.put("ar_QA",2); //Arabic(Qatar)
        retval.put("ar_SA",2); //Arabic(Saudi Arabia)
        retval.put("ar_SD",2); //Arabic(Sudan)
        retval.put("ar_SY",0); //Arabic(Syria)
        retval.put("ar_TN",3); //Arabic(Tunisia)
        retval.put("ar_YE",0); //Arabic(Yemen)
        retval.put("be",0); //Belarusian
        retval.put("be_BY",0); //Belarusian(Belarus)
        retval.put("bg",2); //Bulgarian
        retval.put("bg_BG",2); //Bulgarian(Bulgaria)
        retval.put("bn",2); //Bengali
        retval.put("bn_IN",2); //Bengali(India)
        retval.put("bs",2); //Bosnian
        retval.put("bs_BA",2); //Bosnian(Bosnia and Herzegovina)
        retval.put("ca",2); //Catalan
        retval.put("ca_ES",2); //Catalan(Spain)
        retval.put("cs",2); //Czech
        retval.put("cs_CZ",2); //Czech(Czech Republic)
        retval.put("da",2); //Danish
        retval.put("da_DK",2); //Danish(Denmark)
        retval.put("de",2); //German
        retval.put("de_AT",2); //German(Austria)
        retval.put("de_CH",2); //German(Switzerland)
        retval.put("de_DE",2); //German(Germany)
        retval.put("de_LI",2); //German(Liechtenstein)
        retval.put("de_LU",2); //German(Luxembourg)
        retval.put("el",2); //Greek
        retval.put("el_CY",2); //Greek(Cyprus)
        retval.put("el_GR",2); //Greek(Greece)
        retval.put("en_AU",2); //English(Australia)
        retval.put("en_BE",2); //English(Belgium)
        retval.put("en_BW",2); //English(Botswana)
        retval.put("en_CA",2); //English(Canada)
        retval.put("en_CB",2); //English(Caribbean)
        retval.put("en_GB",2); //English(United Kingdom)
        retval.put("en_HK",2); //English(Hong Kong SAR)
        retval.put("en_IE",2); //English(Ireland)
        retval.put("en_IN",2); //English(India)
        retval.put("en_JM",2); //English(Jamaica)
        retval.put("en_MT",2); //English(Malta)
        retval.put("en_NZ",2); //English(New Zealand)
        retval.put("en_PH",2); //English(Republic of the Philippines)
        retval.put("en_SG",2); //English(Singapore)
        retval.put("en_US",2); //English(United States)
        retval.put("en_ZA",2); //English(South Africa)
        retval.put("en_ZW",2); //English(Zimbabwe)
        retval.put("es",2); //Spanish
        retval.put("es_AR",2); //Spanish(Argentina)
        retval.put("es_BO",2); //Spanish(Bolivia)
        retval.put("es_CL",0); //Spanish(Chile)
        retval.put("es_CO",0); //Spanish(Colombia)
        retval.put("es_CR",0); //Spanish(Costa Rica)
        retval.put("es_DO",2); //Spanish(Dominican Republic)
        retval.put("es_EC",2); //Spanish(Ecuador)
        retval.put("es_ES",2); //Spanish(Spain)
        retval.put("es_GT",2); //Spanish(Guatemala)
        retval.put("es_HN",2); //Spanish(Honduras)
        retval.put("es_MX",2); //Spanish(Mexico)
        retval.put("es_NI",2); //Spanish(Nicaragua)
        retval.put("es_PA",2); //Spanish(Panama)
        retval.put("es_PE",2); //Spanish(Peru)
        retval.put("es_PR",2); //Spanish(Puerto Rico)
        retval.put("es_PY",0); //Spanish(Paraguay)
        retval.put("es_SV",2); //Spanish(El Salvador)
        retval.put("es_US",2); //Spanish(United States)
        retval.put("es_UY",2); //Spanish(Uruguay)
        retval.put("es_VE",2); //Spanish(Venezuela)
        retval.put("et",2); //Estonian
        retval.put("et_EE",2); //Estonian(Estonia)
        retval.put("eu",2); //Basque
        retval.put("eu_ES",2); //Basque(Spain)
        retval.put("fa_IN",0); //Farsi(India)
        retval.put("fa_IR",0); //Farsi(Iran)
        retval.put("fi",2); //Finnish
        retval.put("fi_FI",2); //Finnish(Finland)
        retval.put("fo",2); //Faroese
        retval.put("fo_FO",2); //Faroese(Faroe Islands)
        retval.put("fr",2); //French
        retval.put("fr_BE",2); //French(Belgium)
        retval.put("fr_CA",2); //French(Canada)
        retval.put("fr_CH",2); //French(Switzerland)
        retval.put("fr_FR",2); //French(France)
        retval.put("fr_LU",2); //French(Luxembourg)
        retval.put("ga",2); //Irish
        retval.put("ga_IE",2); //Irish(Ireland)
        retval.put("gv",2); //Manx
        retval.put("gv_GB",2); //Manx(United Kingdom)
        retval.put("he",2); //Hebrew
        retval.put("he_IL",2); //Hebrew(Israel)
        retval.put("hi",2); //Hindi
        retval.put("hi_IN",2); //Hindi(India)
        retval.put("hr",2); //Croatian
        retval.put("hr_BA",2); //Croatian(Bosnia and Herzegovina)
        retval.put("hr_HR",2); //Croatian(Croatia)
        retval.put("hu",0); //Hungarian
        retval.put("hu_HU",0); //Hungarian(Hungary)
        retval.put("id",0); //Indonesian
        retval.put("id_ID",0); //Indonesian(Indonesia)
        retval.put("is",0); //Icelandic
        retval.put("is_IS",0); //Icelandic(Iceland)
        retval.put("it",2); //Italian
        retval.put("it_CH",2); //Italian(Switzerland)
        retval.put("it_IT",2); //Italian(Italy)
        retval.put("ja",0); //Japanese
        retval.put("ja_JP",0); //Japanese(Japan)
        retval.put("kk",2); //Kazakh
        retval.put("kk_KZ",2); //Kazakh(Kazakhstan)
        retval.put("kl",2); //Kalaallisut
        retval.put("kl_GL",2); //Kalaallisut(Greenland)
        retval.put("ko",0); //Korean
        retval.put("ko_KR",0); //Korean(Korea)
        retval.put("kw",2); //Cornish
        retval.put("kw_GB",2); //Cornish(United Kingdom)
        retval.put("lt",2); //Lithuanian
        retval.put("lt_LT",2); //Lithuanian(Lithuania)
        retval.put("lv",2); //Latvian
        retval.put("lv_LV",2); //Latvian(Latvia)
        retval.put("mk",2); //Macedonian
        retval.put("mk_MK",2); //Macedonian(Former Yugoslav Republic of Macedonia)
        retval.put("mr",2); //Marathi
        retval.put("mr_IN",2); //Marathi(India)
        retval.put("ms",2); //Malay
        retval.put("ms_MY",2); //Malay(Malaysia)
        retval.put("mt",2); //Maltese
        retval.put("mt_MT",2); //Maltese(Malta)
        retval.put("nb",2); //Norwegian(Bokmål)
        retval.put("nb_NO",2); //Norwegian(Bokmål)(Norway)
        retval.put("nl",2); //Dutch
        retval.put("nl_BE",2); //Dutch(Belgium)
        retval.put("nl_NL",2); //Dutch(Netherlands)
        retval.put("nn",2); //Norwegian(Nynorsk)
        retval.put("nn_NO",2); //Norwegian(Nynorsk)(Norway)
        retval.put("no",2); //Norwegian
        retval.put("no_NO",2); //Norwegian(Norway)
        retval.put("pl",2); //Polish
        retval.put("pl_PL",2); //Polish(Poland)
        retval.put("pt_BR",2); //Portuguese(Brazil)
        retval.put("pt_PT",2); //Portuguese(Portugal)
        retval.put("ro",2); //Romanian
        retval.put("ro_RO",2); //Romanian(Romania)
        retval.put("ru",2); //Russian
        retval.put("ru_RU",2); //Russian(Russia)
        retval.put("ru_UA",2); //Russian(Ukraine)
        retval.put("sh",2); //Serbo-Croatian
        retval.put("sh_BA",2); //Serbo-Croatian(Bosnia and Herzegovina)
        retval.put("sh_ME",2); //Serbo-Croatian(Montenegro)
        retval.put("sh_RS",0); //Serbo-Croatian(Serbia)
        retval.put("sk",2); //Slovak
        retval.put("sk_SK",2); //Slovak(Slovakia)
        retval.put("sl",2); //Slovenian
        retval.put("sl_SI",2); //Slovenian(Slovenia)
        retval.put("sq",0); //Albanian
        retval.put("sq_AL",0); //Albanian(Albania)
        retval.put("sr",2); //Serbian
        retval.put("sr_BA",2); //Serbian(Bosnia and Herzegovina)
        retval.put("sr_ME",2); //Serbian(Montenegro)
        retval.put("sr_RS",0); //Serbian(Serbia)
        retval.put("sv",2); //Swedish
        retval.put("sv_SE",2); //Swedish(Sweden)
        retval.put("ta",2); //Tamil
        retval.put("ta_IN",2); //Tamil(India)
        retval.put("te",2); //Telugu
        retval.put("te_IN",2); //Telugu(India)
        retval.put("th",2); //Thai
        retval.put("th_TH",2); //Thai(Thailand)
        // These keys have no entry in the symbol map, so getCurrencySymbol("tl_PH") returns null
        // while getCurrencyPrecision("tl_PH") returns 2.
        retval.put("tl",2); //Tagalog
        retval.put("tl_PH",2); //Tagalog(Philippines)
        retval.put("tr",2); //Turkish
        retval.put("tr_TR",2); //Turkish(Turkey)
        retval.put("uk",2); //Ukrainian
        retval.put("uk_UA",2); //Ukrainian(Ukraine)
        retval.put("vi",0); //Vietnamese
        retval.put("vi_VN",0); //Vietnamese(Vietnam)
        retval.put("zh_CN",2); //Chinese(PRC)
        retval.put("zh_HK",2); //Chinese(Hong Kong SAR)
        retval.put("zh_MO",2); //Chinese(Macao SAR)
        retval.put("zh_SG",2); //Chinese(Singapore)
        retval.put("zh_TW", 2); //Chinese(Taiwan)

        // This map is wrapped read-only in the same way as the symbol map, and the local HashMap
        // is never exposed.
        return Collections.unmodifiableMap(retval);
    }

}
