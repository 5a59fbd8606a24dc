/*
 * Holds shared string constants: map keys, database field names, batch-send keys, queue limits,
 * Mongo connection defaults and send-status codes. Every value is a String, including numeric ones
 * such as the port, limits and status codes, so callers parse them where a number is needed, as
 * MongoUtil does with the port.
 */
package cn.com.braviria.message.common;

/**
 * 公共参数
 */
public class Constants {
	//公共
	public static final String TOPIC="topic";
	public static final String HOST="host";
	public static final String MESSAGE="message";
	public static final String GROUP="group";
	public static final String SYSTEM_ERROR = "系统异常";
	public static final String MESSAGE_LISTENER = "messageListener";
	public static final String MESSAGE_ID = "messageId";
	public static final String FILEIDS = "fileIds";
	public static final String PRODUCER = "producer";
	public static final String CONSUMER = "consumer";
	
	//数据库字段
	public static final String CONSUME_RESULT = "consumeResult";
	public static final String EXCEPTION_INFO = "exceptionInfo";
	public static final String RETRY_FLAG = "retryFlag";
	public static final String RETRY_NUM = "retryNum";
	public static final String CREATE_TIME = "createTime";
	public static final String CREATOR = "creator";
	public static final String UPDATE_TIME = "updateTime";
	public static final String UPDATOR = "updator";
	
	
	//批量发送
	public static final String BATCH_SEND = "batch_send";
	public static final String BATCH_ID = "batchId";
	public static final String MESSAGE_DATA_JSON = "messageDataJson";
	public static final String MESSAGE_DATA_OBJ = "messageDataObj";
	public static final String SEND_STATUS = "sendStatus";
	public static final String EXCEPTION = "exception";
	public static final String DB_OBJ = "dbObj";
	public static final String SEND_MESSAGE_CALLBACK = "sendMessageCallback";
	public static final String MESSAGE_CREATOR = "messageCreator";
	
	//配置文件 消息队列参数定义
	public static final String SEND_ENGINE_CONFIG = "SendEngineConfig";
	public static final String MESSAGE_SIZE_MAX = "1"; //消息单条最大值
	public static final String FILE_SIZE_MAX = "15"; //消息附件最大值
	
	//Mongo数据库配置
	public static final String DB_HOST_ADDRESS = "203.0.113.10";
	/**
	 * MongoUtil parses this with Integer.parseInt, so a non-numeric value would throw
	 * NumberFormatException on the first connection.
	 */
	public static final String DB_HOST_PORT = "27017";
	/**
	 * The no-argument getConnection() opens this database, and GridFSHelper stores and reads its
	 * files there.
	 */
	public static final String DB_NAME = "message-center";
	
	//批量引擎轮询间隔
	public static final String BATCH_ENGINE_LOOP_POLICY = "10"; 
	
	//发送状态
	public static final String SEND_STATUS_WAIT = "0"; //待发载入内存
	/**
	 * The status codes are distinct strings "0" to "4", so they must be compared with equals, not
	 * ==.
	 */
	public static final String SEND_STATUS_SEND = "1"; //消息发送中
	public static final String SEND_STATUS_SUCCESS = "2";//发送成功
	public static final String SEND_STATUS_FAIL = "3"; //发送失败
	public static final String SEND_STATUS_RETRY = "4"; //重试状态

}
