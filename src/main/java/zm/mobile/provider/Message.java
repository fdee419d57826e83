/*
 * Holds the message type values and the message table's column names, which match the columns
 * DBHelper creates; MessageColumns inherits _ID and ID from DataProvider.BaseColumns.
 */
package zm.mobile.provider;

/**
 * 消息表
 * 
 */
public interface Message {

	//消息类型
	String MESSAGE_TYPE_NEWS = "NEWS";
	String MESSAGE_TYPE_PRODUCT = "PRODUCT";
	String MESSAGE_TYPE_CUSTOMER = "CUSTOMER";
	String MESSAGE_TYPE_CUSTOMER_URL = "CUSTOMER_URL";
	
	
	public interface MessageColumns extends DataProvider.BaseColumns
	{
		String TITLE = "title";
		String SUMMARY= "summary";
		String MESSAGE = "message";
		String URL = "url";
		String TYPE = "type";
		String WHEN = "_when";
		String READ = "read";
		String THUMBNAILURL = "thumbnailURL";
	}
	
}
