/*
 * Wraps the creation of a MetaQ MessageSessionFactory from a ZooKeeper address list, turning the
 * client library's checked failure into a MessageException. ProducerImpl later takes the wrapped
 * factory from it to create its producer, so a SessionFactory must be built before any producer.
 */
package cn.com.braviria.message.client.message;

import cn.com.braviria.message.client.exception.MessageException;
import cn.com.braviria.message.common.util.MetaClientUtil;

import com.taobao.metamorphosis.client.MessageSessionFactory;
import com.taobao.metamorphosis.client.MetaMessageSessionFactory;
import com.taobao.metamorphosis.exception.MetaClientException;

/**
 * 
 * SessionFactory meta会话工厂
 * 
 */
public class SessionFactory {

	private MessageSessionFactory messageSessionFactory = null;

	/**
	 * 描述: 创建meta会话工厂
	 * 
	 * @param zkAddress zk服务器列表，如 localhost:2181
	 * @throws MessageException 连接meta失败时抛出
	 */
	public SessionFactory(String zkAddress) throws MessageException {
		try {
			messageSessionFactory = new MetaMessageSessionFactory(
					MetaClientUtil.initMetaConfig(zkAddress));
		} catch (MetaClientException e) {
			// Only the text of the library exception survives here; its cause and stack trace are
			// not attached to the MessageException.
			throw new MessageException(e.toString());
		}
	}

	public MessageSessionFactory getMessageSessionFactory() {
		return messageSessionFactory;
	}
}
