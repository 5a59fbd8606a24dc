package cn.com.braviria.message.client.batch.engine;

/**
 * 
 * SendEngineFactory 消息发送引擎 工厂类
 * 
 */
public abstract class SendEngineFactory {

	/**
	 * 方法: getInstance 描述: 获取SendEngine实例
	 * 
	 * @return ISendEngine 返回值描述
	 */
	public static ISendEngine getInstance(SendEngineConfig config) {
		return new SendEngineImpl(config);
	}
}
