package cn.com.braviria.message.client.producer;

import cn.com.braviria.message.client.exception.MessageException;
import cn.com.braviria.message.client.message.SessionFactory;

/**
 * 
 * ProducerFactory 消息生产者 工厂类
 */
public abstract class ProducerFactory {

	private static IProducer producer = null;

	/**
	 * 方法: getProducer 描述: 获取消息生产者实例
	 * 
	 * @return IProducer
	 */
	public static IProducer getProducer() {
		return producer;
	}

	/**
	 * 方法: createProducer 描述: 创建消息生产者实例
	 * 
	 * @return IProducer 返回值描述
	 * @throws MessageException 异常描述
	 */
	public static IProducer createProducer(SessionFactory sessionFactory)
			throws MessageException {

		if (producer == null) {
			producer = new ProducerImpl(sessionFactory);
		}
		return producer;
	}
}
