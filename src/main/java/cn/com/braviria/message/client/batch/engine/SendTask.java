/*
 * Sends one stored message. It takes the record and the engine config from the map built by the
 * engine's poll, rebuilds the MessageData by Java deserialization of the messageDataObj bytes, and
 * passes it to the shared producer together with a callback. The callback records the outcome on
 * the same record. When the config holds no callback, an anonymous one with empty hooks still does
 * this bookkeeping.
 */
package cn.com.braviria.message.client.batch.engine;

import cn.com.braviria.message.client.batch.producer.SendMessageCallbackImpl;
import cn.com.braviria.message.client.message.MessageData;
import cn.com.braviria.message.client.producer.ProducerFactory;

import com.mongodb.BasicDBObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * SendTask 发送task
 * 
 */
public class SendTask implements Runnable {

	private static final Log logger = LogFactory.getLog(SendTask.class);
	
	@SuppressWarnings("rawtypes")
	private Map param = null;

	@SuppressWarnings("rawtypes")
	public SendTask(Map param) {
		this.param = param;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		BasicDBObject dbObj = (BasicDBObject) param.get("dbObj");
		SendEngineConfig sendEngineConfig = (SendEngineConfig) param
				.get("SendEngineConfig");
		// A callback set in the config is one instance shared by every task. The callbackParam
		// built below, with this record's batchId, is used only when a new callback is created
		// here.
		SendMessageCallbackImpl callback = sendEngineConfig
				.getSendMessageCallback();
		Map callbackParam = new HashMap();
		callbackParam.put("SendEngineConfig", sendEngineConfig);
		callbackParam.put("batchId", dbObj.get("batchId"));
		if (callback == null) {
			callback = new SendMessageCallbackImpl(callbackParam) {
				@Override
				public void sendSuccess() {
				}

				@Override
				public void sendFail() {
				}
			};
		}
		try {
			byte[] messageDataByte = (byte[]) dbObj.get("messageDataObj");
			InputStream inputStream = new ByteArrayInputStream(
					messageDataByte);
			ObjectInputStream in = new ObjectInputStream(inputStream);
			// The bytes were written with ObjectOutputStream when the message was saved, so they
			// must still deserialize as MessageData.
			MessageData messageData = (MessageData) in.readObject();
			in.close();
			inputStream.close();
			ProducerFactory.getProducer().sendMessage(messageData,
					callback);
		} catch (Exception e) {
			logger.error(e.toString());
			// A failure in decoding or in sending goes to onException, which records the reason
			// and moves the record to retry or failed.
			callback.onException(e);
		}
	}
}
