/*
 * Holds the connector's shared constants: date-time patterns, the service version in two forms,
 * and batch, page, retry and timeout limits. It also holds element paths into SOAP fault
 * responses, message texts, index-aligned lookup tables for record and item types, and the names
 * of connection parameters and keys. The arrays within each lookup group have to keep the same
 * length and order, because one index selects the matching entry in each.
 */
package MivoVel;

/**
     * Defines constant values used by the NetSuite connector.
     * 
     */
public class NetsuiteConstants {
   private NetsuiteConstants() {
   }

   public final static String DATETIME_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
   public final static String DATE_FORMAT = "yyyy-MM-dd";
   /**
    * DATETIME_FORMAT_Z and DATETIME_FORMAT_UTC hold the same string. The quoted Z is literal text,
    * so the pattern converts nothing to UTC by itself; the formatter's time zone decides that.
    */
   public final static String DATETIME_FORMAT_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
   public final static String DATETIME_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss'Z'";
   /**
    * The whole time part is literal text, since quoted letters and non-letters print as they are,
    * so every value formats at 00:00:00 of its date.
    */
   public final static String DATETIME_FORMAT_MIDNIGHT = "yyyy-MM-dd'T'00:00:00";
   /**
    * Here the date part is fixed literal text, so only the time fields come from the value being
    * formatted.
    */
   public final static String EPOCH_DATETIME_FORMAT = "1970-01-01'T'HH:mm:ss.fffzzz";
   /**
    * VERSION_TAG and VERSION_NUMBER carry the same version, one as text with an underscore and one
    * as a double.
    */
   public final static String VERSION_TAG = "2020_2";
   public final static double VERSION_NUMBER = 2020.2D;
   public final static int BATCH_SIZE_SMALL = 100;
   public final static int BATCH_SIZE_LARGE = 200;
   public final static int DEFAULT_RETRIES = 10;
   /**
    * Unlike the other arrays, this field is not final, so other code can replace the array itself.
    */
   public static String[] TIMEOUT_MESSAGES = new String[] {
      "Timeout."
   };
   /**
    * The path runs from the SOAP Envelope root through Body to the Fault element; faultstring is
    * where a SOAP 1.1 fault puts its readable text.
    */
   public static final String[] FAULT_STRING_PATHS = new String[] {
      "/Envelope/Body/Fault/faultstring"
   };
   /**
    * The [1] step stands where an element name would be, so the child under detail is picked by
    * position, whatever its name, and its code child is read.
    */
   public static final String[] FAULT_CODE_PATHS = new String[] {
      "/Envelope/Body/Fault/detail/[1]/code"
   };
   /**
    * Unlike FAULT_CODE_PATHS, the second path names the detail child explicitly, so it reaches
    * only a code under that specific fault element.
    */
   public static final String[] CONCURRENCY_FAULT_PATHS = new String[] {
      "/Envelope/Body/Fault/faultstring",
      "/Envelope/Body/Fault/detail/exceededConcurrentRequestLimitFault/code"
   };
   public static final String[] BLOCKED_MESSAGES = new String[] {
      "Your search has timed out.",
      "WS_REQUEST_BLOCKED"
   };
   public static final String[] FAULT_MESSAGE_PATHS = new String[] {
      "/Envelope/Body/Fault/faultstring",
      "/Envelope/Body/Fault/faultstring"
   };
   /**
    * Shares its first text with BLOCKED_MESSAGES; the second entry is the fully qualified name of
    * a JDK exception class rather than a sentence.
    */
   public static final String[] TIMEOUT_EXCEPTION_MESSAGES = new String[] {
      "Your search has timed out.",
      "java.lang.IllegalStateException"
   };
   /**
    * RECORD_TYPES and the three arrays after it are parallel, 54 entries each, and one index
    * describes the same record type in all four. Index 2 gives Bill, _bill, Purchase and Purchase;
    * index 3 gives BillCCard with empty strings in the other three. Adding, removing or moving an
    * entry in only one array shifts every later pairing.
    */
   public static final String[] RECORD_TYPES = new String[] {
      "AssemblyBuild",
      "AssemblyUnbuild",
      "Bill",
      "BillCCard",
      "BillPayment",
      "BinWorksheet",
      "BinTransfer",
      "CashRefund",
      "CashSale",
      "CCardRefund",
      "Check",
      "Commission",
      "CreditCard",
      "CreditMemo",
      "CurrencyRevaluation",
      "CustomerDeposit",
      "CustomerRefund",
      "CustomerPayment",
      "CustomTransaction",
      "Deposit",
      "DepositApplication",
      "Estimate",
      "ExpenseReport",
      "InterCompanyJournalEntry",
      "InterCompanyTransferOrder",
      "InventoryAdjustment",
      "InventoryCostRevaluation",
      "InventoryCount",
      "InventoryDistribution",
      "InventoryTransfer",
      "InventoryWorksheet",
      "Invoice",
      "ItemFulfillment",
      "ItemReceipt",
      "JournalEntry",
      "Opportunity",
      "PaycheckJournal",
      "Payment",
      "PurchaseOrder",
      "Quote",
      "ReturnAuthorization",
      "SalesOrder",
      "SalesTaxPayment",
      "StatementCharge",
      "Transfer",
      "TransferOrder",
      "VendorBill",
      "VendorCredit",
      "VendorPayment",
      "VendorReturnAuthorization",
      "WorkOrder",
      "WorkOrderIssue",
      "WorkOrderCompletion",
      "WorkOrderClose"
   };
   /**
    * A suffix cannot be derived from the type name: JournalEntry at index 34 maps to _journal and
    * CustomTransaction at index 18 to _custom.
    */
   public static final String[] RECORD_TYPE_SUFFIXES = new String[] {
      "_assemblyBuild",
      "_assemblyUnbuild",
      "_bill",
      "",
      "_billPayment",
      "_binWorksheet",
      "_binTransfer",
      "_cashRefund",
      "_cashSale",
      "",
      "_check",
      "",
      "",
      "_creditMemo",
      "",
      "_customerDeposit",
      "_customerRefund",
      "_customerPayment",
      "_custom",
      "_deposit",
      "_depositApplication",
      "_estimate",
      "_expenseReport",
      "",
      "",
      "_inventoryAdjustment",
      "",
      "",
      "",
      "_inventoryTransfer",
      "",
      "_invoice",
      "_itemFulfillment",
      "_itemReceipt",
      "_journal",
      "_opportunity",
      "_paycheckJournal",
      "_payment",
      "_purchaseOrder",
      "",
      "_returnAuthorization",
      "_salesOrder",
      "",
      "",
      "",
      "_transferOrder",
      "_vendorBill",
      "_vendorCredit",
      "_vendorPayment",
      "_vendorReturnAuthorization",
      "_workOrder",
      "_workOrderIssue",
      "_workOrderCompletion",
      "_workOrderClose"
   };
   /**
    * Many types share one value, for example CashRefund, CashSale, CreditMemo, Estimate and
    * Invoice, at indexes 7, 8, 13, 21 and 31, all map to Sale.
    */
   public static final String[] RECORD_TYPE_TRANSACTIONS = new String[] {
      "AssemblyBuild",
      "AssemblyBuild",
      "Purchase",
      "",
      "VendorPayment",
      "",
      "",
      "Sale",
      "Sale",
      "Purchase",
      "Purchase",
      "",
      "Purchase",
      "Sale",
      "",
      "CustomerPayment",
      "CustomerPayment",
      "CustomerPayment",
      "CustomTransaction",
      "Deposit",
      "",
      "Sale",
      "ExpenseReport",
      "Journal",
      "TransferOrder",
      "InventoryAdjustment",
      "InventoryAdjustment",
      "InventoryAdjustment",
      "",
      "",
      "InventoryAdjustment",
      "Sale",
      "ItemFulfillment",
      "ItemReceipt",
      "Journal",
      "Opportunity",
      "",
      "VendorPayment",
      "Purchase",
      "Sale",
      "Sale",
      "Sale",
      "",
      "",
      "",
      "TransferOrder",
      "Purchase",
      "Purchase",
      "VendorPayment",
      "Purchase",
      "AssemblyBuild",
      "AssemblyBuild",
      "AssemblyBuild",
      "AssemblyBuild"
   };
   /**
    * Differs from RECORD_TYPE_TRANSACTIONS: indexes 0, 1 and 50 to 53 give Build where that array
    * has AssemblyBuild. Some slots are empty where that array has a value, such as BillPayment at
    * 4 and CustomerDeposit at 15.
    */
   public static final String[] ITEM_TRANSACTIONS = new String[] {
      "Build",
      "Build",
      "Purchase",
      "",
      "",
      "",
      "",
      "Sale",
      "Sale",
      "Purchase",
      "Purchase",
      "",
      "Purchase",
      "Sale",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "Sale",
      "ExpenseReport",
      "Journal",
      "TransferOrder",
      "",
      "",
      "",
      "",
      "",
      "",
      "Sale",
      "ItemFulfillment",
      "ItemReceipt",
      "Journal",
      "Opportunity",
      "",
      "",
      "Purchase",
      "Sale",
      "Sale",
      "Sale",
      "",
      "",
      "",
      "TransferOrder",
      "Purchase",
      "Purchase",
      "",
      "Purchase",
      "Build",
      "Build",
      "Build",
      "Build"
   };
   /**
    * ITEM_TYPES and the four arrays after it are parallel, 24 entries each. Index 11,
    * NonInventoryPurchaseItem, gives _nonInventoryItem, _forPurchase, an empty cost method entry
    * and an empty entry in EMPTY_SUFFIXES.
    */
   public static final String[] ITEM_TYPES = new String[] {
      "AssemblyItem",
      "DescriptionItem",
      "DiscountItem",
      "DownloadItem",
      "GiftCertificateItem",
      "InventoryItem",
      "ItemGroup",
      "KitItem",
      "LotNumberedAssemblyItem",
      "LotNumberedInventoryItem",
      "MarkupItem",
      "NonInventoryPurchaseItem",
      "NonInventoryResaleItem",
      "NonInventorySaleItem",
      "OtherChargePurchaseItem",
      "OtherChargeResaleItem",
      "OtherChargeSaleItem",
      "PaymentItem",
      "SerializedAssemblyItem",
      "SerializedInventoryItem",
      "ServicePurchaseItem",
      "ServiceResaleItem",
      "ServiceSaleItem",
      "SubtotalItem"
   };
   /**
    * Several types share a suffix: indexes 0, 8 and 18, the plain, lot-numbered and serialized
    * assembly items, all give _assembly.
    */
   public static final String[] ITEM_TYPE_SUFFIXES = new String[] {
      "_assembly",
      "_description",
      "_discount",
      "_downloadItem",
      "_giftCertificateItem",
      "_inventoryItem",
      "_itemGroup",
      "_kit",
      "_assembly",
      "_inventoryItem",
      "_markup",
      "_nonInventoryItem",
      "_nonInventoryItem",
      "_nonInventoryItem",
      "_otherCharge",
      "_otherCharge",
      "_otherCharge",
      "_payment",
      "_assembly",
      "_inventoryItem",
      "_service",
      "_service",
      "_service",
      "_subtotal"
   };
   /**
    * Only the purchase, resale and sale variants, indexes 11 to 16 and 20 to 22, carry a value,
    * and they repeat in that order.
    */
   public static final String[] ITEM_COST_SUFFIXES = new String[] {
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "_forPurchase",
      "_forResale",
      "_forSale",
      "_forPurchase",
      "_forResale",
      "_forSale",
      "",
      "",
      "",
      "_forPurchase",
      "_forResale",
      "_forSale",
      ""
   };
   /**
    * Entries 0 and 5 each pack five suffixes into one comma-separated string, so one entry is not
    * always one suffix; 8 and 9 give _lotNumbered, and 18 and 19 give _serialized.
    */
   public static final String[] COST_METHOD_SUFFIXES = new String[] {
      "_standard,_average,_lifo,_fifo,_groupAverage",
      "",
      "",
      "",
      "",
      "_standard,_average,_lifo,_fifo,_groupAverage",
      "",
      "",
      "_lotNumbered",
      "_lotNumbered",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "_serialized",
      "_serialized",
      "",
      "",
      "",
      ""
   };
   /**
    * Holds 24 empty strings, the same length as the item arrays, so any item index is in bounds
    * here too.
    */
   public static final String[] EMPTY_SUFFIXES = new String[] {
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      "",
      ""
   };
   public static final String AGGREGATE_NAME = "Aggregate";
   public static final String APPLICATION_GUID = "00000000-0000-0000-0000-000000000000";
   public static final int DEFAULT_TIMEOUT = 300;
   /**
    * DEFAULT_PAGE_SIZE, 25, lies well within MAX_PAGE_SIZE, 1000.
    */
   public static final int MAX_PAGE_SIZE = 1000;
   public static final int DEFAULT_PAGE_SIZE = 25;
   /**
    * PARAM_ values are mixed-case names, while most KEY_ values below are lower case, as in
    * AccountId against accountid. A case-sensitive comparison treats such a pair as different
    * strings.
    */
   public static final String PARAM_ACCOUNT_ID = "AccountId";
   public static final String PARAM_AGGREGATE_COLUMN_MODE = "AggregateColumnMode";
   public static final String PARAM_APPEND_CREATED_AT_FILTER = "AppendCreatedAtFilter";
   public static final String PARAM_USE_AGGREGATE_POSTFIX = "UseAggregatePostfix";
   public static final String PARAM_APPLICATION_ID = "ApplicationId";
   public static final String PARAM_BATCH_SIZE = "BatchSize";
   public static final String PARAM_COLUMN_SIZES = "ColumnSizes";
   public static final String PARAM_COUNT_WARNINGS_AS_ERRORS = "CountWarningsAsErrors";
   public static final String PARAM_CUSTOM_FIELD_PERMISSIONS = "CustomFieldPermissions";
   public static final String PARAM_DEFAULT_AGGREGATE_SIZE = "DefaultAggregateSize";
   public static final String PARAM_DEFAULT_COLUMN_SIZE = "DefaultColumnSize";
   public static final String PARAM_DISABLE_MANDATORY_CUSTOM_FIELD_VALIDATION = "DisableMandatoryCustomFieldValidation";
   public static final String PARAM_ENABLE_MULTI_THREAD_SELECT = "EnableMultiThreadSelect";
   public static final String PARAM_IGNORE_READ_ONLY = "IgnoreReadOnly";
   public static final String PARAM_INCLUDE_CHILD_TABLES = "IncludeChildTables";
   public static final String PARAM_INCLUDE_CUSTOM_FIELD_COLUMNS = "IncludeCustomFieldColumns";
   public static final String PARAM_INCLUDE_CUSTOM_LIST_TABLES = "IncludeCustomListTables";
   public static final String PARAM_INCLUDE_CUSTOM_RECORD_TABLES = "IncludeCustomRecordTables";
   public static final String PARAM_INCLUDE_CUSTOM_TRANSACTIONS = "IncludeCustomTransactions";
   public static final String PARAM_INCLUDE_PARENT_COLUMNS_ON_CHILD = "IncludeParentColumnsOnChild";
   public static final String PARAM_INCLUDE_REFERENCE_COLUMNS = "IncludeReferenceColumns";
   public static final String PARAM_INTERNAL_ID_COLUMN_SIZE = "InternalIdColumnSize";
   public static final String PARAM_LOGOUT_UNKNOWN_SESSIONS = "LogoutUnknownSessions";
   /**
    * Spelled Pagesize, this differs from KEY_PAGE_SIZE only in case.
    */
   public static final String PARAM_PAGE_SIZE = "Pagesize";
   public static final String PARAM_PUSH_EXACT_XML = "PushExactNetsuiteXML";
   public static final String PARAM_REQUEST_MEMORIZED_TRANSACTIONS = "RequestMemorizedTransactions";
   public static final String PARAM_REPORT_DOUBLES_AS_DECIMAL = "ReportDoublesAsDecimal";
   public static final String PARAM_ROLE_ID = "RoleId";
   public static final String PARAM_MAX_CONCURRENT_SESSIONS = "MaximumConcurrentSessions";
   public static final String PARAM_MAX_REQUEST_RETRIES = "MaximumRequestRetries";
   public static final String PARAM_METADATA_FOLDER = "NetsuiteMetadataFolder";
   public static final String PARAM_SESSION_DIRECTORY = "SessionDirectory";
   public static final String PARAM_SESSION_FILE = "SessionFile";
   public static final String PARAM_SESSION_LASTMODIFIED_TIMEOUT = "SessionLastmodifiedTimeout";
   public static final String PARAM_SESSION_TIMEOUT = "SessionTimeout";
   public static final String PARAM_TRIGGER_WORKFLOWS = "TriggerWorkflows";
   public static final String PARAM_USE_ASYNC_SERVICES = "UseAsyncServices";
   public static final String PARAM_USE_INTERNAL_NAMES = "UseInternalNamesForCustomizations";
   public static final String PARAM_USER_TIMEZONE_OFFSET = "UserTimezoneOffset";
   public static final String PARAM_USE_SELECTED_COLUMNS = "UseSelectedColumns";
   public static final String PARAM_USE_SESSIONS = "UseSessions";
   public static final String PARAM_USE_SIMPLE_NAMES = "UseSimpleNames";
   public static final String PARAM_VERSION = "Version";
   public static final String PARAM_WARNING_AS_ERROR = "WarningAsError";
   public static final String PARAM_WEB_SERVICE_HOST = "WebServiceHost";
   public static final String PARAM_WRITE_METADATA_FILES = "WriteMetadataFiles";
   public static final String KEY_ACCOUNT_ID = "accountid";
   public static final String KEY_USE_AGGREGATE_POSTFIX = "useaggregatepostfix";
   public static final String KEY_APPLICATION_ID = "applicationid";
   public static final String KEY_CONSUMER_KEY = "consumerkey";
   public static final String KEY_CONSUMER_SECRET = "consumersecret";
   public static final String KEY_COOKIES = "cookies";
   public static final String KEY_METADATA_FOLDER = "netsuitemetadatafolder";
   public static final String KEY_PASSWORD = "password";
   public static final String KEY_PAGE_INDEX = "pageindex";
   public static final String KEY_PAGE_SIZE = "pagesize";
   public static final String KEY_PUSH_ERRORS = "pusherrors";
   public static final String KEY_QUERY = "query";
   public static final String KEY_REST_URL = "resturl";
   public static final String KEY_ROLE_ID = "roleid";
   public static final String KEY_TRIGGER_WORKFLOWS = "triggerworkflows";
   public static final String KEY_TOKEN_ID = "tokenid";
   public static final String KEY_TOKEN_SECRET = "tokensecret";
   public static final String KEY_SEARCH_ID = "searchid";
   public static final String KEY_SYSTEM_URL = "systemurl";
   public static final String KEY_USER = "user";
   public static final String KEY_NS_VERSION = "nsversion";
   public static final String KEY_WEB_SERVICES_URL = "webservicesurl";
   /**
    * These four KEY_ values break the lower-case pattern: three are camel case, and
    * KEY_WRITE_METADATA_FILES equals PARAM_WRITE_METADATA_FILES exactly.
    */
   public static final String KEY_WARNING_AS_ERROR = "warningAsError";
   public static final String KEY_WRITE_METADATA_FILES = "WriteMetadataFiles";
   public static final String KEY_DISABLE_MANDATORY_CUSTOM_FIELD_VALIDATION = "disableMandatoryCustomFieldValidation";
   public static final String KEY_IGNORE_READ_ONLY_FIELDS = "ignoreReadOnlyFields";
   public static final String KEY_LOGOUT_UNKNOWN_SESSIONS = "logoutunknownsessions";
   /**
    * A bare host name without scheme or path, unlike the template below.
    */
   public static final String WEB_SERVICES_HOST = "webservices.netsuite.com";
   /**
    * The {0} slot, in java.text.MessageFormat syntax, receives the account value for the query
    * parameter.
    */
   public static final String DATACENTER_URL_TEMPLATE = "https://rest.netsuite.com/rest/datacenterurls?account={0}";
}
