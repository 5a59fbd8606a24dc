package cn.com.braviria.message.client.producer;

import cn.com.braviria.message.client.exception.MessageException;
import cn.com.braviria.message.client.message.MessageData;

import com.taobao.metamorphosis.client.producer.SendMessageCallback;

/**
 * 
 * IProducer 消息Producer 接口
 * 
 */
public interface IProducer {

	/**
	 * 方法: sendMessage 描述: 异步发送消息，发送结果交给回调对象
	 * 
	 * @param data 消息对象
	 * @param callback 发送结果回调
	 * @throws MessageException 异常描述
	 */
	public void sendMessage(MessageData data, SendMessageCallback callback)
			throws MessageException;
}
