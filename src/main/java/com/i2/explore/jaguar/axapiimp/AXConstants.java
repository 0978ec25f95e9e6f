package com.i2.explore.jaguar.axapiimp;

/**
 * DB names of the alert classes and their properties (see schema-alerts.sql beside the data layer's
 * schema.sql), and the names the alert implementation uses in scripts.
 */
public final class AXConstants
{
	private AXConstants()
	{
	}

	/** Folder of all alert classes; the description pieces point at its log entries and archived alerts. */
	public static final String CLASS_ALERTS_FOLDER = "S_ALT_CLASS";

	// Alert definitions
	public static final String ALERT_DEFNITION_CLASS = "S_ADF_CLASS";
	/** The name, the primary key of the definition. */
	public static final String ALERT_DEF_PROP_ALERT_NAME = "S_ADF_NAME";
	public static final String ALERT_DEF_PROP_DESCRIPTION = "S_ADF_DESCRIPTION";
	/** Boolean, queried with "true" or "false". */
	public static final String ALERT_DEF_PROP_IS_PUBLIC = "S_ADF_IS_PUBLIC";
	/** The notification message, a Python expression that sets retValue. */
	public static final String ALERT_DEF_PROP_MESSAGE = "S_ADF_MESSAGE";
	/** The name of the timer agent of a timer-based alert. */
	public static final String ALERT_DEF_PROP_TIMER_AGENT = "S_ADF_TIMER_AGENT";
	public static final String ALERT_DEF_PTR_CLASSIFICATION = "S_ADF_ACL_ID";
	public static final String ALERT_DEF_PTR_CONDITION_SCRIPT = "S_ADF_SCR_ID";

	// Condition scripts and their text pieces
	public static final String CLASS_SCRIPT = "S_SCR_CLASS";
	public static final String SCRIPT_PROP_NAME = "S_SCR_NAME";
	public static final String CLASS_SCRIPT_TEXT = "S_STX_CLASS";
	public static final String SCRIPT_TEXT_PTR_SCRIPT_ID = "S_STX_SCR_ID";
	public static final String SCRIPT_TEXT_PROP_SEQUENCE = "S_STX_SEQUENCE";
	public static final String SCRIPT_TEXT_PROP_SCRIPT_TEXT = "S_STX_TEXT";
	/** Longest text of one script piece. */
	public static final int SCRIPT_TEXT_LENGTH = 2000;

	// Classifications and actions
	public static final String ALERT_CLASSIFICATION_CLASS = "S_ACL_CLASS";
	public static final String ALERT_CLASSIF_NAME = "S_ACL_NAME";
	public static final String ALERT_CLASSIF_PTR_ACTION = "S_ACL_AAC_ID";
	public static final String ALERT_ACTION_CLASS = "S_AAC_CLASS";
	public static final String ALERT_ACTION_NAME = "S_AAC_NAME";
	public static final String ALERT_ACTION_HANDLER = "S_AAC_HANDLER";

	// Permissions
	public static final String ALERT_PERMISSION_CLASS = "S_APM_CLASS";
	public static final String ALERT_PERM_PTR_DEFINITION = "S_APM_ADF_ID";
	public static final String ALERT_PERM_PTR_GROUP = "S_APM_PMG_ID";

	// Expression items (change-event registrations)
	public static final String EXPRESSION_CLASS = "S_EXN_CLASS";
	public static final String EXPRESSION_PROP_NAME = "S_EXN_NAME";
	/** The name (label) of the class whose changes raise the alert. */
	public static final String EXPRESSION_PROP_ASSOCIATED_CLASS = "S_EXN_ASSOCIATED_CLASS";
	public static final String EXPRESSION_PROP_TYPE = "S_EXN_TYPE";
	public static final String EXPRESSION_PROP_PUB_DRIVER = "S_EXN_PUB_DRIVER";
	public static final String EXPRESSION_PROP_EXPRESSION = "S_EXN_EXPRESSION";
	public static final String EXPRESSION_PROP_TARGET_PROPERTY = "S_EXN_TARGET_PROPERTY";
	public static final String EXPRESSION_PROP_TARGET_POINTER = "S_EXN_TARGET_POINTER";
	public static final String EXPRESSION_PROP_IS_ITEM_LEVEL = "S_EXN_IS_ITEM_LEVEL";

	// Timer agents
	public static final String CLASS_ALERT_TIMER_AGENTS = "S_TMA_CLASS";
	public static final String TIMER_PROP_NAME = "S_TMA_NAME";
	public static final String TIMER_PROP_TYPE = "S_TMA_TYPE";
	public static final String TIMER_PROP_FILE = "S_TMA_FILE";
	public static final String TIMER_PROP_STATUS = "S_TMA_STATUS";
	public static final String TIMER_PROP_YEAR = "S_TMA_YEAR";
	public static final String TIMER_PROP_DAY_OF_MONTH = "S_TMA_DAY_OF_MONTH";
	public static final String TIMER_PROP_DAY_OF_WEEK = "S_TMA_DAY_OF_WEEK";
	public static final String TIMER_PROP_HOUR = "S_TMA_HOUR";
	public static final String TIMER_PROP_MINUTE = "S_TMA_MINUTE";
	public static final String TIMER_PROP_START = "S_TMA_START_DATE";
	public static final String TIMER_PROP_END = "S_TMA_END_DATE";
	public static final String TIMER_PROP_TIMEZONE = "S_TMA_TIMEZONE";
	public static final String TIMER_PROP_SEND_EMAIL = "S_TMA_SEND_EMAIL";
	public static final String TIMER_PROP_EMAIL = "S_TMA_EMAIL";

	// Conditions
	public static final String CLASS_CONDITION = "S_CDN_CLASS";
	/** The alert of the condition; the parts of a compound condition point at it too. */
	public static final String CONDITION_PTR_DEFINITION = "S_CDN_ADF_ID";
	/** "@" for the part of a compound condition. */
	public static final String CONDITION_PROP_ID = "S_CDN_ID";
	public static final String CONDITION_PROP_IS_COMPOUND = "S_CDN_IS_COMPOUND";
	public static final String CONDITION_PROP_OPERATOR = "S_CDN_OPERATOR";
	public static final String CONDITION_PROP_LEFT_TYPE = "S_CDN_LEFT_TYPE";
	public static final String CONDITION_PROP_RIGHT_TYPE = "S_CDN_RIGHT_TYPE";
	public static final String CONDITION_PROP_ATTR_CLASS = "S_CDN_ATTR_CLASS";
	public static final String CONDITION_PROP_ATTRIBUTE = "S_CDN_ATTRIBUTE";
	public static final String CONDITION_PROP_ATTR_PRE_EDIT = "S_CDN_ATTR_PRE_EDIT";
	public static final String CONDITION_PROP_VALUE_TYPE = "S_CDN_VALUE_TYPE";
	public static final String CONDITION_PROP_VALUE = "S_CDN_VALUE";
	public static final String CONDITION_PROP_DEFAULT_VALUE = "S_CDN_DEFAULT_VALUE";
	public static final String CONDITION_PROP_VALUE_DATA_TYPE = "S_CDN_VALUE_DATA_TYPE";
	public static final String CONDITION_PROP_VALUE_ATTR_CLASS = "S_CDN_VALUE_ATTR_CLASS";
	public static final String CONDITION_PROP_VALUE_ATTRIBUTE = "S_CDN_VALUE_ATTRIBUTE";
	public static final String CONDITION_PROP_VALUE_PRE_EDIT = "S_CDN_VALUE_PRE_EDIT";
	public static final String CONDITION_PTR_LEFT = "S_CDN_LEFT_ID";
	public static final String CONDITION_PTR_RIGHT = "S_CDN_RIGHT_ID";

	// Subscriptions
	public static final String CLASS_SUBSCRIPTION = "S_ASB_CLASS";
	public static final String SUBSCRIPTION_PTR_DEFINITION = "S_ASB_ADF_ID";
	public static final String SUBSCRIPTION_PTR_USER = "S_ASB_USR_ID";
	public static final String SUBSCRIPTION_PTR_GROUP = "S_ASB_PMG_ID";
	public static final String SUBSCRIPTION_PROP_FLAG = "S_ASB_FLAG";

	// Log entries
	public static final String CLASS_ALERT_LOG_ENTRY = "S_ALE_CLASS";
	public static final String ALERT_LOG_PROP_ALERT_NAME = "S_ALE_ALERT_NAME";
	public static final String ALERT_LOG_PROP_DISPLAY_LABEL = "S_ALE_DISPLAY_LABEL";
	public static final String ALERT_LOG_PROP_DESCRIPTION = "S_ALE_DESCRIPTION";
	/** The time of the log entry; the inbox class has a property of the same DB name. */
	public static final String ALERT_LOG_PROP_TIME_STAMP = "S_ALE_TIME_STAMP";
	/** The object ID of the item that raised the alert. */
	public static final String ALERT_LOG_PROP_ITEM_ID = "S_ALE_ITEM_ID";

	// Description pieces of log entries and of archived alerts: one class
	public static final String CLASS_ALERT_LOG_DESCRIPTION = "S_ALD_CLASS";
	public static final String ALERT_LOG_DESC_PROP_ID = "S_ALD_ID";
	public static final String ALERT_LOG_DESC_PTR_LOG_ENTRY = "S_ALD_ALT_ID";
	public static final String ALERT_LOG_DESC_PROP_DESCRIPTION = "S_ALD_TEXT";
	public static final String CLASS_ALERT_ARCHIVE_DESCRIPTION = CLASS_ALERT_LOG_DESCRIPTION;
	public static final String ALERT_ARCHIVE_DESC_PTR_ALERT_ARCHIVE = ALERT_LOG_DESC_PTR_LOG_ENTRY;
	public static final String ALERT_ARCHIVE_DESC_PROP_ID = ALERT_LOG_DESC_PROP_ID;
	public static final String ALERT_ARCHIVE_DESC_PROP_DESCRIPTION = ALERT_LOG_DESC_PROP_DESCRIPTION;
	/** Longest text of one description piece; a multiple of 4, so that each piece is whole Base64. */
	public static final int DESCRIPTION_TEXT_LENGTH = 2000;

	// Inbox entries
	public static final String CLASS_ALERT_INBOX = "S_AIE_CLASS";
	public static final String ALERT_INBOX_PTR_LOG_ENTRY = "S_AIE_ALE_ID";
	public static final String ALERT_INBOX_PTR_USER = "S_AIE_USR_ID";
	public static final String ALERT_INBOX_PROP_STATUS = "S_AIE_STATUS";
	/** Stored as a number, 1 (LOW) to 4 (URGENT), so that it sorts by urgency. */
	public static final String ALERT_INBOX_PROP_PRIORITY = "S_AIE_PRIORITY";
	public static final String ALERT_INBOX_PROP_TIME_STAMP = ALERT_LOG_PROP_TIME_STAMP;

	// Archive
	public static final String ALERT_ARCHIVE_CLASS = "S_AAR_CLASS";
	public static final String ALERT_ARCHIVE_PROP_ID = "S_AAR_ID";
	public static final String ALERT_ARCHIVE_PROP_DESCR = "S_AAR_DESCRIPTION";
	public static final String ALERT_ARCHIVE_PTR_USER = "S_AAR_USER";

	// System classes
	public static final String USER_CLASS = "S_USR_CLASS";
	public static final String USER_PROP_NAME = "S_USR_NAME";
	public static final String GROUP_CLASS = "S_PMG_CLASS";
	public static final String GROUP_PROP_NAME = "S_PMG_NAME";
	public static final String PROP_CREATOR = "S_ROT_CREATE_USR_ID";
	/** The user group whose members administer alerts, besides the super users. */
	public static final String ADMIN_GROUP = "ADMINISTRATORS";

	/** Form name of the related forms the items stage their rows on. */
	public static final String DETAIL_FORM = "DETAIL";

	// Scripts
	/** The variable a script sets to its result. */
	public static final String SCRIPT_RESULT = "retValue";
	/**
	 * Prefix of the variable that holds a property's value before the edit; the value after it is
	 * bound under the property's DB name.
	 */
	public static final String SCRIPT_PRE_EDIT_PREFIX = "PRE_EDIT_";
	/** Expression type of a change-event alert. */
	public static final String EXPRESSION_TYPE_CHANGE_EVENT = "Change Event";
	/** The driver stored as the publication driver of change-event expressions. */
	public static final String DRIVER_CLASS = "com.i2.explore.jaguar.axapiimp.AXDriverImp";
}
