package cn.com.braviria.message.client.batch.producer;

import cn.com.braviria.message.client.exception.MessageException;

/**
 * 
 * BatchProducerFactory 消息生产者 工厂类
 */
public abstract class BatchProducerFactory {

	private static IBatchProducer producer = null;

	/**
	 * 方法: getProducer 描述: 获取批量消息生产者实例
	 * 
	 * @return IBatchProducer
	 */
	public static IBatchProducer getProducer() {
		return producer;
	}

	/**
	 * 方法: createProducer 描述: 创建批量消息生产者实例
	 * 
	 * @return IBatchProducer 返回值描述
	 * @throws MessageException 异常描述
	 */
	public static IBatchProducer createProducer(BatchProducerConfig config)
			throws MessageException {

		if (producer == null) {
			producer = new BatchProducerImpl(config);
		}
		return producer;
	}
}
