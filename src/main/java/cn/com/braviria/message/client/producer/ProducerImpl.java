/*
 * Sends MessageData asynchronously through one MetaQ producer, created from the SessionFactory
 * when this object is built. Each send first publishes the topic, then encodes the text as UTF-8
 * and passes the result to the caller's callback.
 */
package cn.com.braviria.message.client.producer;

import cn.com.braviria.message.client.exception.MessageException;
import cn.com.braviria.message.client.message.MessageData;
import cn.com.braviria.message.client.message.SessionFactory;

import com.taobao.metamorphosis.Message;
import com.taobao.metamorphosis.client.producer.MessageProducer;
import com.taobao.metamorphosis.client.producer.SendMessageCallback;

import java.nio.charset.StandardCharsets;

/**
 * 
 * ProducerImpl 消息生产者类，通过meta发送消息
 * 
 */
public class ProducerImpl implements IProducer {

	private MessageProducer messageProducer = null;

	/**
	 * 描述: 创建消息生产者实例
	 * 
	 * @param sessionFactory meta会话工厂
	 */
	public ProducerImpl(SessionFactory sessionFactory) {
		messageProducer = sessionFactory.getMessageSessionFactory().createProducer();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see cn.com.braviria.message.client.producer.IProducer#sendMessage(MessageData, SendMessageCallback)
	 */
	@Override
	public void sendMessage(MessageData data, SendMessageCallback callback)
			throws MessageException {
		if (data == null) {
			throw new MessageException("(MessageData)消息对象不能为空。");
		}
		// publish runs on every call, before the send, so a topic is registered with the producer
		// the first time it is used.
		messageProducer.publish(data.getTopic());
		// A null message text makes getBytes throw NullPointerException here, not
		// MessageException.
		messageProducer.sendMessage(new Message(data.getTopic(), data
				.getMessage().getBytes(StandardCharsets.UTF_8)), callback);
	}
}
