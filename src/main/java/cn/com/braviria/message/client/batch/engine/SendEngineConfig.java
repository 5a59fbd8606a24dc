/*
 * Holds what a send engine reads on each poll: the database settings, the callback given to every
 * send, and the creator value that chooses which stored messages the engine picks up.
 */
package cn.com.braviria.message.client.batch.engine;

import cn.com.braviria.message.client.batch.producer.SendMessageCallbackImpl;
import cn.com.braviria.message.common.util.MongoConfig;

/**
 * 
 * SendEngineConfig
 * 
 * 消息发送引擎配置类
 */
public class SendEngineConfig {

	/**
	 * 数据库配置对象
	 */
	private MongoConfig mongoConfig = null;

	/**
	 * 消息回调处理实现类，用来执行相关业务操作
	 */
	private SendMessageCallbackImpl sendMessageCallback = null;

	/**
	 * This is matched against the messageCreator field of stored records, so an engine only sends
	 * messages saved under the same creator.
	 */
	private String creator = null;

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public SendMessageCallbackImpl getSendMessageCallback() {
		return sendMessageCallback;
	}

	public void setSendMessageCallback(
			SendMessageCallbackImpl sendMessageCallback) {
		this.sendMessageCallback = sendMessageCallback;
	}

	public MongoConfig getMongoConfig() {
		return mongoConfig;
	}

	public void setMongoConfig(MongoConfig mongoConfig) {
		this.mongoConfig = mongoConfig;
	}
}
