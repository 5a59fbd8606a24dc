package cn.com.braviria.message.client.batch.producer;

import cn.com.braviria.message.client.exception.MessageException;
import cn.com.braviria.message.client.message.MessageData;

/**
 * 
 * IBatchProducer 批量消息Producer 接口
 */
public interface IBatchProducer {
	/**
	 * 保存消息到数据库，由发送引擎批量发送
	 * 
	 * @param data
	 * @throws MessageException
	 *             异常描述
	 */
	public void sendMessage(MessageData data) throws MessageException;
	
	/** 
	 * start 描述: 启动消息生产者引擎
	 * 
	 * @throws MessageException 异常对象
	 */
	public void start() throws MessageException;
	
	/** 
	 * stop 描述: 停止消息生产者引擎
	 */
	public void stop();
}
