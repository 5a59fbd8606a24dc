/*
 * Runs the batch producer against local ZooKeeper, MetaQ and Mongo hosts. sendMessage only stores
 * batch_send documents tagged with a messageCreator. Once start is called, they are sent and their
 * sendStatus changes. The assertions expect "0" for saved, "2" for sent, "4" after a first failure
 * and "3" after the retry also fails, with retryNum and an exception list counting the attempts.
 * Every test uses its own creator name, because all of them share one collection.
 */
package cn.com.braviria.message.client.batch.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.braviria.message.client.batch.engine.SendEngineConfig;
import cn.com.braviria.message.client.exception.MessageException;
import cn.com.braviria.message.client.message.MessageData;
import cn.com.braviria.message.client.message.SessionFactory;
import cn.com.braviria.message.common.util.MongoConfig;
import cn.com.braviria.message.common.util.MongoUtil;
import cn.com.braviria.message.hosts.LocalHosts;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.taobao.metamorphosis.client.producer.SendResult;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class BatchProducerTest {

	private static SessionFactory sessionFactory;

	private static DBCollection collection;

	@BeforeClass
	public static void startHosts() throws Exception {
		LocalHosts.start();
		collection = MongoUtil.getConnection("localhost", "27017", "message-center")
				.getCollection("batch_send");
		// While no MetaQ producer exists, start() needs a SessionFactory.
		try {
			new BatchProducerImpl(config("test-no-session")).start();
			fail("start without SessionFactory");
		} catch (MessageException expected) {
		}
		sessionFactory = new SessionFactory("localhost:2181");
	}

	@Test
	public void sendMessageSavesWaitingDocuments() throws Exception {
		try {
			// A null config is refused. The later call must create the producer, and getProducer
			// must return that same instance.
			BatchProducerFactory.createProducer(null);
			fail("null config");
		} catch (MessageException expected) {
		}
		IBatchProducer producer = BatchProducerFactory.createProducer(config("test-save"));
		assertSame(producer, BatchProducerFactory.getProducer());
		producer.sendMessage(message(LocalHosts.TOPIC, "first"));
		producer.sendMessage(message(LocalHosts.TOPIC, "second"));

		// The loop assumes that find returns the documents in the order they were saved, so index
		// 0 holds "first".
		List<DBObject> docs = find("test-save");
		assertEquals(2, docs.size());
		for (int i = 0; i < 2; i++) {
			DBObject doc = docs.get(i);
			String text = i == 0 ? "first" : "second";
			assertEquals("0", doc.get("sendStatus"));
			assertNotNull(doc.get("batchId"));
			assertNotNull(doc.get("createTime"));
			assertTrue(((String) doc.get("messageDataJson")).contains(text));
			// messageDataObj holds the MessageData as Java-serialized bytes, next to a JSON copy
			// in messageDataJson, and it must read back with the original text.
			MessageData data = (MessageData) new ObjectInputStream(new ByteArrayInputStream(
					(byte[]) doc.get("messageDataObj"))).readObject();
			assertEquals(text, data.getMessage());
		}
		try {
			producer.sendMessage(null);
			fail("null data");
		} catch (MessageException expected) {
		}
	}

	@Test
	public void startSendsThroughTheBroker() throws Exception {
		try {
			// An empty creator name is refused when start is called, before anything is sent.
			new BatchProducerImpl(config("")).start();
			fail("empty messageCreator");
		} catch (MessageException expected) {
		}
		IBatchProducer producer = new BatchProducerImpl(config("test-send"));
		producer.sendMessage(message(LocalHosts.TOPIC, "a"));
		producer.sendMessage(message(LocalHosts.TOPIC, "b"));
		// sendMessage only stores the messages and start sends them; waitFor polls until both rows
		// reach "2".
		producer.start();
		try {
			waitFor("test-send", "2");
		} finally {
			// stop is in finally so that a failed wait does not leave the sender running into
			// later tests.
			producer.stop();
		}
	}

	@Test
	public void failedSendIsRetriedOnceThenMarkedFailed() throws Exception {
		IBatchProducer producer = new BatchProducerImpl(config("test-fail"));
		// Two kinds of failure: a topic that the local broker does not declare, and a null message
		// text.
		producer.sendMessage(message("undeclared-topic", "lost"));
		producer.sendMessage(message(LocalHosts.TOPIC, null));
		producer.start();
		try {
			// Every row must first reach "4" after one failed attempt, then "3" after the single
			// retry; each check reads the first row only.
			DBObject doc = waitFor("test-fail", "4");
			assertEquals("0", doc.get("retryNum"));
			assertEquals(1, ((BasicDBList) doc.get("exception")).size());
			doc = waitFor("test-fail", "3");
			assertEquals("1", doc.get("retryNum"));
			assertEquals(2, ((BasicDBList) doc.get("exception")).size());
		} finally {
			producer.stop();
		}
	}

	@Test
	public void stopBeforeTheFirstRoundLeavesMessagesWaiting() throws Exception {
		IBatchProducer producer = new BatchProducerImpl(config("test-stop"));
		producer.sendMessage(message(LocalHosts.TOPIC, "kept"));
		producer.start();
		producer.stop();
		// The two-second pause leaves time for a send round that stop should have prevented, so
		// "0" shows that nothing was sent.
		Thread.sleep(2000);
		assertEquals("0", find("test-stop").get(0).get("sendStatus"));
	}

	@Test
	public void callbackCountsRetriesAndTellsTheSubclass() throws Exception {
		// The row is inserted directly as in flight ("1") with retryNum "0", so the callback can
		// be tested without a producer or broker.
		collection.insert(new BasicDBObject("batchId", "retried").append("sendStatus", "1")
				.append("retryNum", "0"));
		SendEngineConfig engineConfig = new SendEngineConfig();
		engineConfig.setMongoConfig(config("").getMongoConfig());
		Map<String, Object> param = new HashMap<String, Object>();
		// The callback finds its Mongo settings and its row through these two map keys.
		param.put("SendEngineConfig", engineConfig);
		param.put("batchId", "retried");
		final List<String> calls = new ArrayList<String>();
		SendMessageCallbackImpl callback = new SendMessageCallbackImpl(param) {
			@Override
			protected void sendSuccess() {
				calls.add("success");
			}

			@Override
			protected void sendFail() {
				calls.add("fail");
			}
		};
		// A success sets "2" and raises retryNum from 0 to 1. The failure below sets "3", raises
		// it to 2 and records the error text. Each outcome calls its own subclass hook once.
		callback.onMessageSent(new SendResult(true, null, 0, null));
		DBObject doc = collection.findOne(new BasicDBObject("batchId", "retried"));
		assertEquals("2", doc.get("sendStatus"));
		assertEquals("1", doc.get("retryNum"));

		callback.onMessageSent(new SendResult(false, null, -1, "refused"));
		doc = collection.findOne(new BasicDBObject("batchId", "retried"));
		assertEquals("3", doc.get("sendStatus"));
		assertEquals("2", doc.get("retryNum"));
		assertEquals(Arrays.asList("refused"), doc.get("exception"));
		assertEquals(Arrays.asList("success", "fail"), calls);

		MongoConfig badDatabase = config("").getMongoConfig();
		// With a database name containing a dot, the callback's row cannot be looked up, and the
		// constructor itself must throw IllegalStateException.
		badDatabase.setDatabase("message.center");
		engineConfig.setMongoConfig(badDatabase);
		try {
			new SendMessageCallbackImpl(param) {
				@Override
				protected void sendSuccess() {
				}

				@Override
				protected void sendFail() {
				}
			};
			fail("callback without its document");
		} catch (IllegalStateException expected) {
		}
	}

	/**
	 * The session factory is whatever the static field holds at call time, which is null until
	 * startHosts assigns it.
	 */
	private static BatchProducerConfig config(String creator) {
		MongoConfig mongoConfig = new MongoConfig();
		mongoConfig.setHost("localhost");
		mongoConfig.setPort("27017");
		mongoConfig.setDatabase("message-center");
		BatchProducerConfig config = new BatchProducerConfig();
		config.setMongoConfig(mongoConfig);
		config.setMessageCreator(creator);
		config.setSessionFactory(sessionFactory);
		return config;
	}

	private static MessageData message(String topic, String text) {
		MessageData data = new MessageData();
		data.setTopic(topic);
		data.setMessage(text);
		return data;
	}

	private static List<DBObject> find(String creator) {
		return collection.find(new BasicDBObject("messageCreator", creator)).toArray();
	}

	/** Waits up to 30 s until every document of the creator has the status, returns the first. */
	private static DBObject waitFor(String creator, String sendStatus) throws Exception {
		// 60 polls of 500 ms make the 30 seconds. An empty result also counts as all matching, and
		// docs.get(0) would then throw.
		for (int i = 0; i < 60; i++) {
			List<DBObject> docs = find(creator);
			boolean all = true;
			for (DBObject doc : docs) {
				all &= sendStatus.equals(doc.get("sendStatus"));
			}
			if (all) {
				return docs.get(0);
			}
			Thread.sleep(500);
		}
		fail(creator + " never reached sendStatus " + sendStatus + ": " + find(creator));
		// fail always throws, so this return only meets Java's rule that the method must end in a
		// return.
		return null;
	}
}
