/*
 * Holds the connector's English error texts as constants and a table that pairs many of them with
 * Japanese text, and turns a chosen constant plus its arguments into a finished message or a
 * ConnectorException. One shared INSTANCE, built when the class initializes, fills the table in
 * its constructor. translate looks a message up by its exact English text, and only when the
 * requested bundle is LocaleSetup.LANGUAGE. The static format, create and createException methods
 * hand INSTANCE to LocaleSetup as the Translator, so callers pass only a constant and its
 * arguments.
 */
package MivoVel;

import java.util.Hashtable;

public class ErrorFactory implements Translator{

	/**
	 * Built during class initialization. The constructor reads the String constants declared
	 * further down, and that works because they are compile-time constants whose text is fixed
	 * before any constructor runs.
	 */
	public static ErrorFactory INSTANCE = new ErrorFactory();
	
	protected ErrorFactory()
	{
		// Each key is the English constant itself, so a lookup matches only when the message
		// string equals a constant's text. Hashtable rejects null keys and values, so every
		// constant and Japanese text put here must be non-null.
		translations = new Hashtable<String,String>();
		// Each put passes the constant rather than a copy of its text, so rewording an English
		// constant keeps it paired with its Japanese entry.
		translations.put(ACCOUNT_REQUIRED, "NetSuite にログインするには、アカウントを指定する必要があります。");
		translations.put(VALUE_REQUIRED, " {0} に値を指定してください。");
		translations.put(HTTPS_REQUIRED, "NetSuite Web サービスに接続するには、HTTPS URL を使用する必要があります。");
		translations.put(SUBDIRECTORY_NOT_ALLOWED, "Web サービスURL にはサブディレクトリを指定できません。ルートディレクトリのみ使用してください（例：webservices.na1.netsuite.com）。");
		translations.put(CREDENTIALS_REQUIRED, "NetSuite への認証には、ユーザー、パスワード、アカウントId を指定してください。");
		translations.put(METADATA_FOLDER_REQUIRED, "NetsuiteMetadataFolder を指定する必要があります。");
		translations.put(URL_PARSE_FAILED, "URL {0} をパースできませんでした。URL は.xsd で終わる必要があります。");
		// The Japanese text names {1} before {0} but keeps the same indices as the English one.
		// Callers pass the type first and the element second for either language, and only the
		// word order changes.
		translations.put(UNKNOWN_ELEMENT_TYPE, "エレメント {1} のタイプ {0} を認識できませんでした。");
		translations.put(GETLIST_INPUT_MISMATCH, "GetList 呼び出しを実行するには、type、baseref、およびinternalId の入力数をすべて同じにする必要があります。");
		// The Japanese entry keeps the CR LF break and both indices, so a wrapped message still
		// shows the outer text on its first line and the inner one on the next.
		translations.put(INNER_EXCEPTION_FORMAT, "{0}\r\n 内部例外: {1}");
		translations.put(PAGE_SIZE_INVALID, "検索のページサイズは、10以上1000以下でなければなりません。");
		translations.put(TABLE_NOT_DEFINED, " {0} テーブルは定義されていません。");
		translations.put(COLUMN_READ_ERROR, "カラム情報の読み出しエラー。");
		translations.put(TABLE_METADATA_ERROR, "テーブルメタデータの読み出しエラー。");
		translations.put(TABLE_PATH_UNDETERMINED, "テーブルモデルで有効なパスが決定できませんでした。");
		translations.put(AGGREGATE_INVALID_XML, "アグリゲートが有効なXML ではありません。");
		translations.put(TEMP_TABLE_NAME_UNKNOWN, "バルク操作の実行に使用するテンポラリテーブル名が判断できませんでした。");
		translations.put(LOCATION_PROPERTY_REQUIRED, "Location 接続文字列プロパティを設定する必要があります。Location はスキーマファイルが作成されるフォルダで、新しいスキーマを定義するために指定する必要があります。");
		translations.put(TABLE_NOT_FOUND, "{0} に一致するテーブルが見つかりませんでした。");
		translations.put(MULTIPLE_TABLES_RETURNED, "1つのテーブルのみリクエストされましたが、{0} の検索時に複数のテーブルの情報が返されました。");
		translations.put(TABLE_HIDDEN, "テーブル {0} は現在非表示です。子テーブルを表示するには、IncludeChildTables 接続プロパティをTrue に設定してください。");
		translations.put(ENUMERATION_NOT_AVAILABLE, "列挙値はNetSuite のネイティブテーブルからのみ取得可能です。カスタムテーブルの列挙情報は使用できません。");
		translations.put(SAVED_SEARCH_PARAMS_REQUIRED, "保存検索を実行するには、SearchType およびSavedSearchId を指定する必要があります。");
		translations.put(TABLE_NAME_REQUIRED, "カラム情報の取得には、TableName を指定する必要があります。");
		translations.put(CRITERIA_NOT_SUPPORTED_ON_JOIN, "{1} テーブルからの結合時に{0} テーブルでクライテリア を指定できませんでした。クエリがNetSuite Web API でサポートされていません。");
		translations.put(SINGLE_VALUE_CRITERIA, "カラム{0} はクライテリアで指定された1つの値のみ持つことができます。");
		translations.put(FUNCTION_FILTER_UNSUPPORTED, "現時点では、結果をフィルタするために関数を使用できません。");
		translations.put(MIXED_OPERATORS, "{0} をクエリする際、2つの異なる演算子が見つかりました。すべての{0} の値の演算子は同じである必要があります。");
		translations.put(UNKNOWN_ATTRIBUTE, "レコード参照{1} に指定された不明な属性またはエレメント {0}。");
		translations.put(MAX_TWO_CRITERIA, "{0} には多くても2つのクライテリアのみ指定できます。");
		translations.put(CRITERIA_RANGE_INVALID, "{0} の指定された複数のクライテリアを変換できません。演算子で有効な範囲を指定する必要があります。");
		translations.put(GETDELETED_FORM_INVALID, "GetDeleted クエリは次の形式である必要があります: GETDELETED FROM TABLE WHERE lastModifiedDate > DateTime and lastModifiedDate < DateTime;");
		translations.put(UNSUPPORTED_REQUEST, "サポートされていない要求: {0}。");
		translations.put(JOIN_SELECT_COLUMNS_UNSUPPORTED, "結合クエリでは、カラム[{0}] を選択できない場合があります。");
		translations.put(SELECT_COLUMNS_UNSUPPORTED, "このタイプのクエリでは、カラム {0} を選択できない場合があります。");
		translations.put(CHILD_TABLE_JOIN_UNSUPPORTED, "子テーブルとの結合はサポートされていません。");
		translations.put(JOIN_UNSUPPORTED_TABLE, "テーブル{0} では結合はサポートされていません。");
		translations.put(JOIN_METADATA_ERROR, "{0} テーブルの結合メタデータ取得に問題がありました。");
		translations.put(LEFT_OUTER_JOIN_ONLY, "NetSuite では左外部結合のみがサポートされています。");
		translations.put(CUSTOM_RECORD_JOIN_UNSUPPORTED, "カスタムレコードテーブルへの結合は、現在サポートされていません。");
		translations.put(JOIN_PATH_UNAVAILABLE, "{0} テーブルを {1} テーブルに結合する方法が見つかりません。");
		translations.put(SESSION_UNAVAILABLE, "NetSuite から有効なセッションを取得できません。");
		translations.put(CONNECTION_TIMEOUT, "NetSuite への有効な接続を検出する試みがタイムアウトになりました。");
	}

	/**
	 * Translates a message only when the requested bundle is LocaleSetup.LANGUAGE. For any
	 * other bundle the English message comes back unchanged.
	 */
	@Override
	public String translate(String bundle, String message) {
		// Starting from the English text means every miss below falls through and returns the
		// message unchanged.
		String result = message;
		// An exact, case-sensitive match is required, and a null bundle throws
		// NullPointerException here.
		if (bundle.equals(LocaleSetup.LANGUAGE)) {
			// Hashtable.get throws NullPointerException for a null message, but only on this
			// branch. A message with no entry yields null, for example PASSWORD_AUTH_DISCONTINUED,
			// which then stays in English.
			String translated = translations.get(message);
			// Both null and empty results leave the English text in place, so a blank translation
			// never replaces a real message.
			if (!StringUtils.isNullOrEmpty(translated))
				result = translated;
		}
		return result;
	}

	/**
	 * Instance field initializers run before the constructor body whatever their position in the
	 * source, so this null is set first and then replaced by the filled table.
	 */
	private Hashtable<String,String> translations = null;
	
	/**
	 * Each constant is both the English message text and the lookup key into the table. Arguments
	 * fill the {n} placeholders by index.
	 */
	public static final String ACCOUNT_REQUIRED = "An account must be specified in order to login to NetSuite.";
	public static final String VALUE_REQUIRED = "Specify a value for {0}";
	public static final String HTTPS_REQUIRED = "An HTTPS URL must be used in order to connect to NetSuite Web Services.";
	public static final String SUBDIRECTORY_NOT_ALLOWED = "Subdirectories cannot be specified in the Web services URL. Use only the root, for example, webservices.na1.netsuite.com.";
	public static final String CREDENTIALS_REQUIRED = "Specify the user, password, and account Id to authenticate to NetSuite. Otherwise, specify the account Id and Token credentials to authenticate.";
	
	public static final String METADATA_FOLDER_REQUIRED = "NetsuiteMetadataFolder must be specified.";
	public static final String URL_PARSE_FAILED = "The URL {0} could not be parsed. The URL must end with .xsd.";
	public static final String UNKNOWN_ELEMENT_TYPE = "The type {0} for element {1} was not recognized.";
	public static final String GETLIST_INPUT_MISMATCH ="The number of inputs for type, baseref, and internalId must all match in order to perform a GetList call.";
	/**
	 * Combines an outer message {0} and an inner exception's text {1} on two lines.
	 */
	public static final String INNER_EXCEPTION_FORMAT = "{0}\r\n Inner Exception: {1}";
	/**
	 * Only the text of the 10 to 1000 range lives here. The check itself is done by whatever code
	 * raises the message.
	 */
	public static final String PAGE_SIZE_INVALID = "The page size for searches must be at least 10 and can be no greater than 1000.";
	
	public static final String TABLE_NOT_DEFINED = "The {0} table is not defined.";
	public static final String COLUMN_READ_ERROR  = "Error when reading information about the columns.";
	public static final String TABLE_METADATA_ERROR = "Error when reading the table metadata.";
	public static final String TABLE_PATH_UNDETERMINED = "A valid path could not be determined given the table model.";
	public static final String AGGREGATE_INVALID_XML = "The aggregate is not valid XML.";
	public static final String TEMP_TABLE_NAME_UNKNOWN  = "The name of the temporary table used to perform the bulk operation could not be determined.";
	public static final String LOCATION_PROPERTY_REQUIRED = "The Location connection string property must be set. The Location is the folder where schema files are created and it must be specified to define new schemas.";
	public static final String TABLE_NOT_FOUND = "A table could not be found that matches {0}.";
	public static final String MULTIPLE_TABLES_RETURNED = "Only one table was requested, yet information for multiple tables was returned when searching for {0}";
	public static final String TABLE_HIDDEN = "The table {0} is currently marked as hidden. To display child tables, set the IncludeChildTables connection property to True.";
	public static final String ENUMERATION_NOT_AVAILABLE = "Enumeration values can only be retrieved from native tables in NetSuite. Enumeration information is not available for custom tables.";
	public static final String SAVED_SEARCH_PARAMS_REQUIRED = "Both a SearchType and a SavedSearchId must be specified to execute a saved search.";
	public static final String TABLE_NAME_REQUIRED = "A TableName must be specified to retrieve column information.";
	
	public static final String CRITERIA_NOT_SUPPORTED_ON_JOIN = "Criteria could not be specified on the {0} table when joining from the {1} table. The query is not supported in the NetSuite Web API.";
	
	public static final String SINGLE_VALUE_CRITERIA = "The column {0} can only have one value specified in the criteria.";
	public static final String FUNCTION_FILTER_UNSUPPORTED = "Functions can not be used to filter results at this time.";
	public static final String MIXED_OPERATORS = "Found two different operators when querying for {0}. All of the operators for values of {0} must be the same.";
	public static final String UNKNOWN_ATTRIBUTE = "Unknown attribute or element {0} specified for the record reference {1}.";

	public static final String MAX_TWO_CRITERIA = "At most only two criteria may be specified for {0}.";
	public static final String CRITERIA_RANGE_INVALID = "Unable to convert the specified multiple criteria for the {0}. The operators must indicate a valid range.";
	public static final String GETDELETED_FORM_INVALID = "GetDeleted query must be of the form: GETDELETED FROM TABLE WHERE lastModifiedDate > DateTime and lastModifiedDate < DateTime;";
	
	/**
	 * This constant and the next have no table entry, so under the Japanese bundle they come back
	 * in English.
	 */
	public static final String GETDELETED_FAILED = "Unable to get deleted results for {0}.";
	public static final String INPUT_REQUIRED = "Input {0} is required."; 
	/**
	 * This constant and the ones down to CONNECTION_TIMEOUT all have Japanese entries.
	 */
	public static final String UNSUPPORTED_REQUEST = "Unsupported request: {0}.";
	public static final String JOIN_SELECT_COLUMNS_UNSUPPORTED = "The columns [{0}] may not be selected in a join query.";
	public static final String SELECT_COLUMNS_UNSUPPORTED = "The column(s) [{0}] may not be selected from NetSuite.";
	public static final String CHILD_TABLE_JOIN_UNSUPPORTED = "Joining with a child table is not supported.";
	public static final String JOIN_UNSUPPORTED_TABLE = "Joins are not supported for the table {0}.";
	public static final String JOIN_METADATA_ERROR = "There was a problem retrieving join metadata for the {0} table.";
	public static final String LEFT_OUTER_JOIN_ONLY = "Only LEFT OUTER joins are supported by NetSuite.";
	public static final String CUSTOM_RECORD_JOIN_UNSUPPORTED = "Joining to a custom record table is not currently supported.";
	public static final String JOIN_PATH_UNAVAILABLE = "Unable to find a way to join the {0} table to the {1} table.";
	
	public static final String SESSION_UNAVAILABLE = "Unable to obtain a valid session from NetSuite.";
	public static final String CONNECTION_TIMEOUT = "The connection has timed out attempting to find a valid connection to NetSuite.";
	/**
	 * None of the constants from here to the end has a table entry, so translate returns their
	 * English text for every bundle.
	 */
	public static final String COLUMN_REQUIRED_IN_WHERE = "{0} column is required in the WHERE clause.";
	public static final String ADDRESS_OPERATIONS_UNSUPPORTED = "Address is not available for insert/update/delete operations. Use the appropriate child tables such as Customer_addressbookList to insert/update/delete addressses.";
	
	public static final String RESTLET_PARAMS_REQUIRED = "Please specify a deployment number, scriptid, and searchid for executing a Restlet.";
	public static final String RESTLET_PAGED_RESPONSE_REQUIRED = "Unable to read the Restlet response. Only restlets that return a paged search result are supported at this time.";
	public static final String RESTLET_SCHEMA_NAME_REQUIRED = "Please specify a table name to save the reslet schema with.";
	public static final String PARTIAL_DATA_RESPONSE = "NetSuite has returned with partial data. Unable to read the response.";
	public static final String SANDBOX_ACCOUNT_SUFFIX = "As of 2017.2, the AccountId of your sandbox must append an _SB# postfix. Try adding _SB1 to the AccountId.";
	public static final String RESTLET_NO_RESULTS = "There were 0 results returned from the Restlet. A schema can only be created if there is at least 1 result.";
	public static final String PASSWORD_AUTH_DISCONTINUED = "User/password authentication has been discontinued by NetSuite as of the 2020.2 version. Either change the version connection property to a lower value, or switch to OAuth / Token Based Authentication.";

	/**
	 * Passes INSTANCE as the Translator along with the English constant and the arguments. With no
	 * arguments, args is an empty array rather than null.
	 */
	public static String format(String message, Object... args) {
		return LocaleSetup.format(INSTANCE, message, args);
	}

	/**
	 * The message translated and formatted with args, as text.
	 */
	public static String create(String message, Object[] args) {
		// Beware overload choice: create(VALUE_REQUIRED, new Object[]{"User"}) binds here and
		// returns text, but create(VALUE_REQUIRED, "User") cannot, because a String is not an
		// Object[]. That call binds to the three-argument create below with empty args and returns
		// an exception.
		return format(message, args);
	}

	/**
	 * code goes into createException's first parameter and message into its second. Only args
	 * carries the placeholder values.
	 */
	public static ConnectorException create(String code, String message, Object... args) {
		return createException(code, message, args);
	}

	public static ConnectorException createException(String message, String detail, Object... args) {
		// The message, the detail and the arguments go to LocaleSetup unchanged, with INSTANCE
		// supplying translations. The exception is returned, not thrown, so callers must throw it
		// themselves.
		return LocaleSetup.createException(INSTANCE, message, detail, args);
	}
	
}
