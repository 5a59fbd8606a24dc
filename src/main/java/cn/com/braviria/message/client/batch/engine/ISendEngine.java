package cn.com.braviria.message.client.batch.engine;

/**
 * 
 * ISendEngine 批量消息发送引擎 接口
 * 
 */
public interface ISendEngine {

	/**
	 * 方法: run 描述: 运行引擎,开始批量发送保存在数据库中的消息
	 */
	public void run();

	/**
	 * 方法: stop 描述: 停止引擎运行
	 */
	public void stop();
}
