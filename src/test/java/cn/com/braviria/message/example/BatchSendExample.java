/*
 * Uses a creator name based on the current time, so the final query picks up only this run's rows
 * from the shared batch_send collection. After start, the main thread polls while any row is still
 * saved ("0") or in flight ("1"), then prints every row and stops the producer.
 */
package cn.com.braviria.message.example;

import cn.com.braviria.message.client.batch.producer.BatchProducerConfig;
import cn.com.braviria.message.client.batch.producer.BatchProducerFactory;
import cn.com.braviria.message.client.batch.producer.IBatchProducer;
import cn.com.braviria.message.client.message.MessageData;
import cn.com.braviria.message.client.message.SessionFactory;
import cn.com.braviria.message.common.util.MongoConfig;
import cn.com.braviria.message.common.util.MongoUtil;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

/**
 * 
 * BatchSendExample 批量发送示例：保存参数中的每条消息，启动发送引擎，打印发送状态
 * 
 */
public class BatchSendExample {

	public static void main(String[] args) throws Exception {
		MongoConfig mongoConfig = new MongoConfig();
		mongoConfig.setHost("localhost");
		mongoConfig.setPort("27017");
		mongoConfig.setDatabase("message-center");
		String creator = "example-" + System.currentTimeMillis();

		BatchProducerConfig config = new BatchProducerConfig();
		config.setMongoConfig(mongoConfig);
		config.setMessageCreator(creator);
		config.setSessionFactory(new SessionFactory("localhost:2181"));
		IBatchProducer producer = BatchProducerFactory.createProducer(config);

		for (String text : args) {
			MessageData data = new MessageData();
			data.setTopic("message-test");
			data.setMessage(text);
			producer.sendMessage(data);
		}
		producer.start();

		DBCollection collection = MongoUtil.getConnection("localhost", "27017", "message-center")
				.getCollection("batch_send");
		BasicDBObject waiting = new BasicDBObject("messageCreator", creator).append("sendStatus",
				new BasicDBObject("$in", new String[] { "0", "1" }));
		// Checks at most 30 times, one second apart; rows still pending after that are printed
		// anyway.
		for (int i = 0; i < 30 && collection.count(waiting) > 0; i++) {
			Thread.sleep(1000);
		}
		for (DBObject obj : collection.find(new BasicDBObject("messageCreator", creator))) {
			System.out.println("batchId=" + obj.get("batchId") + " sendStatus=" + obj.get("sendStatus")
					+ " retryNum=" + obj.get("retryNum") + " exception=" + obj.get("exception"));
		}
		producer.stop();
		// System.exit ends the process even if client or sender threads are still alive.
		System.exit(0);
	}
}
