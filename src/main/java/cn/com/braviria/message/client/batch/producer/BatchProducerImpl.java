/*
 * Queues messages for later sending and runs the engine that sends them. sendMessage stores each
 * MessageData as a new batch_send record in the wait state, keeping both a JSON copy and
 * Java-serialized bytes. start builds a SendEngineConfig from this producer's config, makes sure a
 * shared producer exists, and starts the polling engine; stop halts that engine. Records saved
 * under one creator are picked up only by an engine started with the same creator.
 */
package cn.com.braviria.message.client.batch.producer;

import cn.com.braviria.message.client.batch.engine.ISendEngine;
import cn.com.braviria.message.client.batch.engine.SendEngineConfig;
import cn.com.braviria.message.client.batch.engine.SendEngineFactory;
import cn.com.braviria.message.client.exception.MessageException;
import cn.com.braviria.message.client.message.MessageData;
import cn.com.braviria.message.client.message.SessionFactory;
import cn.com.braviria.message.client.producer.IProducer;
import cn.com.braviria.message.client.producer.ProducerFactory;
import cn.com.braviria.message.common.Constants;
import cn.com.braviria.message.common.util.MongoConfig;
import cn.com.braviria.message.common.util.MongoUtil;
import cn.com.braviria.message.common.util.UUIDGenerator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * BatchProducer 批量消息生成者类
 * 
 */
public class BatchProducerImpl implements IBatchProducer {

	private static final Log logger = LogFactory.getLog(BatchProducerImpl.class);

	private BatchProducerConfig batchProducerConfig = null;
	
	private ISendEngine sendEngine = null;

	/**
	 * 描述: 创建消息生产者实例
	 * 
	 * @throws MessageException
	 *             配置对象为空时抛出
	 */
	public BatchProducerImpl(BatchProducerConfig config) throws MessageException{
		// A null config is rejected here because every later method reads it.
		if (config == null) {
			throw new MessageException("(BatchProducerConfig)配置对象不能为空。");
		}
		batchProducerConfig = config;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see cn.com.braviria.message.client.batch.producer.IBatchProducer#sendMessage(MessageData)
	 */
	@Override
	public void sendMessage(MessageData data) throws MessageException{
		if (data == null) {
			throw new MessageException("(MessageData)消息对象不能为空。");
		}
		
		MongoConfig mongoConfig = batchProducerConfig.getMongoConfig();
		DB db = null;
		try {
			if (mongoConfig == null) {
				db = MongoUtil.getConnection();
			} else {
				db = MongoUtil.getConnection(mongoConfig.getHost(),
						mongoConfig.getPort(), mongoConfig.getDatabase());
			}
			save(db,data);
		} catch (Exception e) {
			// Connection, serialization and insert errors all surface as MessageException,
			// carrying only the text of the original exception.
			throw new MessageException(e.toString());
		}
	}

	/** 
	 * save 描述: 保存消息到数据库
	 * 
	 * @param db 数据库引用
	 * @param data 消息对象
	 * @throws Exception 异常描述
	 */
	private void save(DB db,MessageData data) throws Exception {
		
		DBCollection collection = db.getCollection("batch_send");
		BasicDBObject batchDBObject = new BasicDBObject();
		// batchId is the key the engine and the callback use to find and rewrite this record.
		batchDBObject.put("batchId", UUIDGenerator.getUUID());
		ObjectMapper mapper = new ObjectMapper();
		// The engine rebuilds the message from the serialized bytes below, not from this JSON
		// copy.
		batchDBObject.put("messageDataJson", mapper.writeValueAsString(data));
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
	    ObjectOutputStream out = new ObjectOutputStream(outputStream);  
	    // Java serialization needs MessageData and everything it holds to be Serializable;
	    // otherwise writeObject throws and nothing is inserted.
	    out.writeObject(data);
	    batchDBObject.put("messageDataObj", outputStream.toByteArray());
	    outputStream.close();
	    out.close();
	    
		batchDBObject.put("messageCreator", batchProducerConfig.getMessageCreator());
		// New records start in the wait state, one of the two states the engine's poll selects.
		batchDBObject.put("sendStatus", Constants.SEND_STATUS_WAIT);
		String systemTime = getSystemTime();
		batchDBObject.put("createTime", systemTime);
		// Both times start equal; the engine orders its poll by updateTime, and the callback
		// refreshes updateTime on each result.
		batchDBObject.put("updateTime", systemTime);
		collection.insert(batchDBObject);
	}
	
	/** 
	 * getSystemTime 描述: 获取系统当前时间
	 * 
	 * @return String 返回值描述
	 */
	private String getSystemTime() {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe. The
		// fixed-width pattern keeps string order in step with time order.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
	
	/* (non-Javadoc)
	 * @see cn.com.braviria.message.client.batch.producer.IBatchProducer#start()
	 */
	@Override
	public void start() throws MessageException{
		SendEngineConfig sendEngineConfig = new SendEngineConfig();
		sendEngineConfig.setMongoConfig(batchProducerConfig.getMongoConfig());
		sendEngineConfig.setSendMessageCallback(batchProducerConfig.getSendMessageCallback());
		String messageCreator = batchProducerConfig.getMessageCreator();
		// The creator is checked before any producer or engine is created because the engine's
		// query filters on it.
		if(messageCreator == null || "".equals(messageCreator)){
			throw new MessageException("(BatchProducerConfig.messageCreator)不能为空。");
		}
		sendEngineConfig.setCreator(messageCreator);
		
		// ProducerFactory holds one shared producer. It is created from the session factory only
		// when none exists yet, and both branches then start an engine with the same config.
		IProducer producer = ProducerFactory.getProducer();
		if(producer == null){
			SessionFactory sessionFactory = batchProducerConfig.getSessionFactory();
			if(sessionFactory == null){
				throw new MessageException("(BatchProducerConfig.sessionFactory)不能为空。");
			}
			ProducerFactory.createProducer(batchProducerConfig.getSessionFactory());
			sendEngine = SendEngineFactory.getInstance(sendEngineConfig);
			sendEngine.run();
		}else{
			sendEngine = SendEngineFactory.getInstance(sendEngineConfig);
			sendEngine.run();
		}
	}

	/* (non-Javadoc)
	 * @see cn.com.braviria.message.client.batch.producer.IBatchProducer#stop()
	 */
	@Override
	public void stop() {
		// Calling stop before start does nothing, since no engine exists yet.
		if(sendEngine != null){
			sendEngine.stop();
		}
	}
}
