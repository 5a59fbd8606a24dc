/*
 * Carries what a batch producer needs: where messages are saved and polled, the callback for send
 * results, the creator tag stamped on each saved message, and the session factory for the shared
 * producer. BatchProducerImpl copies the database settings, the callback and the creator into the
 * engine config when it starts.
 */
package cn.com.braviria.message.client.batch.producer;

import cn.com.braviria.message.client.message.SessionFactory;
import cn.com.braviria.message.common.util.MongoConfig;

/**
 * 
 * BatchProducerConfig
 * 
 */
public class BatchProducerConfig {

	/**
	 * 数据库配置对象
	 */
	private MongoConfig mongoConfig = null;
	/**
	 * 消息回调处理实现类，用来执行相关业务操作
	 */
	private SendMessageCallbackImpl sendMessageCallback = null;
	
	/**
	 * This value is stored on every saved record and is what the engine filters by; start rejects
	 * it when null or empty.
	 */
	private String messageCreator = null;
	
	/**
	 * This is read only when start finds no shared producer and must create one.
	 */
	private SessionFactory sessionFactory = null;

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public String getMessageCreator() {
		return messageCreator;
	}

	public void setMessageCreator(String messageCreator) {
		this.messageCreator = messageCreator;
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
