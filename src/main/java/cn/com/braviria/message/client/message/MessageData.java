/*
 * Serializable pair of topic and message text, both null until set; ProducerImpl turns them into a
 * broker message, and the batch test reads this class back from stored serialized bytes.
 */
package cn.com.braviria.message.client.message;

import java.io.Serializable;

/**
 * 
 * MessageData 消息对象
 * 
 */
public class MessageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 消息主题
	 */
	private String topic = null;

	/**
	 * 消息内容
	 */
	private String message = null;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
