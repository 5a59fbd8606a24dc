package cn.com.braviria.message.client.exception;

/**
 * 
 * MessageException 消息异常类
 * 
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 描述: 创建消息异常对象
	 * 
	 * @param message 异常描述
	 */
	public MessageException(String message) {
		super(message);
	}
}
