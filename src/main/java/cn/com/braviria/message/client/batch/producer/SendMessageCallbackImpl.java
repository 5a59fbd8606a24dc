/*
 * Records the result of one send on its batch_send record, then calls the subclass hooks
 * sendSuccess or sendFail. The constructor uses the SendEngineConfig in the parameter map to
 * connect and loads the record by the map's batchId. It keeps the record, the collection and the
 * query for later updates. A successful result sets the success status. A failed result or an
 * exception goes through retrySendMessage, which appends the reason and sets retry on the first
 * failure, so the engine polls the record again, and failed on a later one.
 */
package cn.com.braviria.message.client.batch.producer;

import cn.com.braviria.message.client.batch.engine.SendEngineConfig;
import cn.com.braviria.message.common.Constants;
import cn.com.braviria.message.common.util.MongoConfig;
import cn.com.braviria.message.common.util.MongoUtil;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.taobao.metamorphosis.client.producer.SendMessageCallback;
import com.taobao.metamorphosis.client.producer.SendResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * SendMessageCallbackImpl 发送消息回调处理类
 *
 */
public abstract class SendMessageCallbackImpl implements SendMessageCallback {

	private static final Log logger=LogFactory.getLog(SendMessageCallbackImpl.class);
	
	@SuppressWarnings("rawtypes")
	private Map param = null;
	
	private BasicDBObject messageDataObj = null;
	
	private DBCollection collection = null;
	
	private BasicDBObject queryCond = null;
	
	/**
	 * 描述: 创建消息发送回调处理对象
	 */
	@SuppressWarnings({ "rawtypes", "resource" })
	public SendMessageCallbackImpl(Map param) {
		this.param = param;
		// The map must hold the SendEngineConfig and the record's batchId, as SendTask builds it.
		SendEngineConfig sendEngineConfig = (SendEngineConfig) param.get("SendEngineConfig");
		String batchId = (String)param.get("batchId");
		MongoConfig mongoConfig = sendEngineConfig.getMongoConfig();
		DB db = null;
		try {
			if (mongoConfig == null) {
				db = MongoUtil.getConnection();
			} else {
				db = MongoUtil.getConnection(mongoConfig.getHost(),
						mongoConfig.getPort(), mongoConfig.getDatabase());
			}
			collection = db.getCollection("batch_send");
			queryCond = new BasicDBObject("batchId", batchId);
			// The record is read once here. Later updates change this copy and write the whole
			// document back, so they overwrite any fields changed elsewhere in the meantime.
			messageDataObj = (BasicDBObject) collection.findOne(queryCond);
		} catch (Exception e) {
			logger.error(e.toString());
			// A connection or lookup failure is rethrown unchecked, so construction fails instead
			// of producing a callback with no record.
			throw new IllegalStateException(e.toString(), e);
		}
	}
	
	/**
	 * onMessageSent：接收发送结果.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onMessageSent(final SendResult result) {
		
		Map updateParam = new HashMap();
		
		if (result.isSuccess()) {
			
			// retryNum is increased only when it already exists: a record that failed once,
			// leaving retryNum "0", and then succeeds is stored with "1".
			String retryNumStr = (String)messageDataObj.get("retryNum");
			
			if(retryNumStr != null){
				retryNumStr = String.valueOf(Integer.parseInt(retryNumStr) + 1);
				updateParam.put("retryNum", retryNumStr);
			}
			updateParam.put("sendStatus", Constants.SEND_STATUS_SUCCESS);
			updateSendStatus(updateParam);
			sendSuccess();
		}else {
			retrySendMessage(result.getErrorMessage());
			sendFail();
		}
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.taobao.metamorphosis.client.producer.SendMessageCallback#onException
	 * (java.lang.Throwable)
	 */
	@Override
	public void onException(Throwable e) {
		// An exception is handled the same way as a failed result.
		retrySendMessage(e.toString());
		sendFail();
	}
	
	/** 
	 * updateSendStatus 描述: 更新信息表中的发送状态和失败原因
	 * 
	 * @param updateParam 需要更新的参数
	 *            sendStatus:消息发送状态 0:已保存 1:发送中 2：发送成功 3：发送失败 4：重新发送 
	 *            exception:发送失败原因
	 *            retryNum：重试的次数
	 */
	private void updateSendStatus(Map updateParam) {
		String sendStatus = (String) updateParam.get("sendStatus");
		if(sendStatus != null){
			messageDataObj.put("sendStatus", sendStatus);
		}
		String exception = (String) updateParam.get("exception");
		if(exception != null){
			// Failure reasons accumulate in a list, one entry per failure, in the order they
			// happened.
			BasicDBList exceptionList = (BasicDBList)messageDataObj.get("exception");
			if(exceptionList == null){
				exceptionList = new BasicDBList();
			}
			exceptionList.add(exception);
			messageDataObj.put("exception", exceptionList);
		}
		String retryNum = (String) updateParam.get("retryNum");
		if (retryNum != null) {
			messageDataObj.put("retryNum", retryNum);
		}
		// updateTime is refreshed on every update, which also moves the record later in the
		// engine's oldest-first order.
		messageDataObj.put("updateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		// The whole stored document matched by batchId is replaced with this in-memory copy.
		collection.update(queryCond, messageDataObj);
	}
	
	/** 
	 * sendSuccess 描述: 发送成功后的回调方法
	 */
	protected abstract void sendSuccess();
	
	/** 
	 * sendFail 描述: 发送失败后的回调方法
	 */
	protected abstract void sendFail();
	
	/** 
	 * retrySendMessage 描述: 记录发送失败原因，首次失败时标记为重新发送，再次失败时标记为发送失败
	 * 
	 * @param exception 发送失败的原因	 
	 */
	@SuppressWarnings("unchecked")
	private void retrySendMessage(String exception) {
		
		String retryNumStr = (String)messageDataObj.get("retryNum");
		
		Map updateParam = new HashMap();
		// When retryNum is absent this is the first failure: it is set to "0" and the status to
		// retry, so the engine sends the record again. Otherwise retryNum goes up by one, for
		// example "0" to "1", and the status becomes failed, a state the engine does not poll.
		if(retryNumStr == null){
			retryNumStr = "0";
			updateParam.put("sendStatus", Constants.SEND_STATUS_RETRY);
		}else{
			retryNumStr = String.valueOf(Integer.parseInt(retryNumStr) + 1);
			updateParam.put("sendStatus", Constants.SEND_STATUS_FAIL);
		}
		
		updateParam.put("retryNum", retryNumStr);
		updateParam.put("exception", exception);
		updateSendStatus(updateParam);
	}
	
}
