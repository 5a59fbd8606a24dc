/*
 * Polls the batch_send collection on a timer and passes pending messages to a small worker pool
 * for sending. run starts a Timer whose task calls handle after one second and then once per
 * BATCH_ENGINE_LOOP_POLICY seconds. handle reads up to ten records that have this engine's creator
 * and a wait or retry status, oldest updateTime first. It marks each record as sending, then
 * submits a SendTask that carries the record and the config. stop cancels the timer, so it only
 * has an effect after run.
 */
package cn.com.braviria.message.client.batch.engine;

import cn.com.braviria.message.common.Constants;
import cn.com.braviria.message.common.util.MongoConfig;
import cn.com.braviria.message.common.util.MongoUtil;

import com.github.axet.wget.LimitThreadPool;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * SendEngineImpl 批量消息发送引擎类
 * 
 */
public class SendEngineImpl implements ISendEngine{
	
	private static final Log logger=LogFactory.getLog(SendEngineImpl.class);

	private Timer timer = null;
	
	private SendEngineConfig config = null;
	
	/**
	 * At most two sends run in parallel; handle submits to this pool through blockExecute.
	 */
	private LimitThreadPool threadPool = new LimitThreadPool(2);
	
	public SendEngineImpl(SendEngineConfig config) {
		this.config = config;
	}
	
	/* (non-Javadoc)
	 * @see cn.com.braviria.message.client.batch.engine.ISendEngine#run()
	 */
	@Override
	public void run(){
		logger.info("消息引擎已启动,每10秒发送一次消息。");
		timer = new Timer();
		// The period is converted from seconds to milliseconds, so a policy value of "10" gives
		// 10000 ms. Exceptions are caught inside the task because an exception escaping a
		// TimerTask ends the Timer thread and stops all later polls.
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				try {
					handle();
				} catch (Exception e) {
					logger.error(e.toString());
				}
			}
		}, 1000, Integer.valueOf(Constants.BATCH_ENGINE_LOOP_POLICY) * 1000);
	}

	/** 
	 * handle 描述: 处理并发送数据库中的消息
	 */
	@SuppressWarnings({ "rawtypes" })
	private void handle(){
		MongoConfig mongoConfig = config.getMongoConfig();
		try {
			DB db = null;
			// With no MongoConfig the default MongoUtil connection is used; otherwise host, port
			// and database come from the config. The same choice is repeated wherever batch_send
			// is opened.
			if (mongoConfig == null) {
				db = MongoUtil.getConnection();
			} else {
				db = MongoUtil.getConnection(mongoConfig.getHost(),
						mongoConfig.getPort(), mongoConfig.getDatabase());
			}
			DBCollection collection = db.getCollection("batch_send");
			BasicDBObject queryCond = new BasicDBObject();
			queryCond.append("messageCreator",config.getCreator());
			BasicDBObject sortCond = new BasicDBObject("updateTime", 1);
			
			BasicDBList sendStatusValues = new BasicDBList();
			sendStatusValues.add(new BasicDBObject("sendStatus",Constants.SEND_STATUS_WAIT));
			sendStatusValues.add(new BasicDBObject("sendStatus",Constants.SEND_STATUS_RETRY));
			// The $or selects records whose sendStatus is either the wait value or the retry
			// value, so records marked sending, successful or failed are not picked again.
			queryCond.put("$or",sendStatusValues);
			// Each poll takes at most the ten oldest pending records. updateTime is a fixed-width
			// yyyy/MM/dd HH:mm:ss string, so sorting it as a string also sorts it by time.
			DBCursor cursor = collection.find(queryCond).skip(0).sort(sortCond).limit(10);
			// size() applies the skip and limit, so the logged count is at most ten.
			int messageSize = cursor.size();
			if(messageSize > 0){
				logger.info("准备发送" + messageSize + "条消息。");
			}
			BasicDBObject dbObj = null;
			Map param = null;
			while (cursor.hasNext()) { 
				dbObj = (BasicDBObject) cursor.next();
				// The status moves to sending before the task is submitted, so a later poll does
				// not select this record again while its send is in flight.
				updateSendStatus(dbObj.getString("batchId"), Constants.SEND_STATUS_SEND);
				param = new HashMap();
				param.put("dbObj", dbObj);
				param.put("SendEngineConfig", config);
				threadPool.blockExecute(new SendTask(param));
			}
			// The poll waits for all submitted tasks to finish. The Timer runs its tasks on one
			// thread, so the next poll starts only after this one returns.
			threadPool.waitUntilTermination();
			if(messageSize > 0){
				logger.info("消息发送完毕。");
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}
	
	/* (non-Javadoc)
	 * @see cn.com.braviria.message.client.batch.engine.ISendEngine#stop()
	 */
	@Override
	public void stop() {
		// Only the timer is cancelled; a poll that is already running still finishes.
		if(timer != null){
			timer.cancel();
			logger.info("消息引擎已停止");
		}
	}
	
	/** 
	 * updateSendStatus 描述: 修改一条记录的发送状态
	 * 
	 * @param batchId 主键
	 * @param sendStatus 需要设置的发送状态
	 */
	private void updateSendStatus(String batchId, String sendStatus) {
		try {

			MongoConfig mongoConfig = config.getMongoConfig();
			DB db = null;

			if (mongoConfig == null) {
				db = MongoUtil.getConnection();
			} else {
				db = MongoUtil.getConnection(mongoConfig.getHost(),
						mongoConfig.getPort(), mongoConfig.getDatabase());
			}
			DBCollection collection = db.getCollection("batch_send");
			BasicDBObject queryCond = new BasicDBObject("batchId", batchId);
			
			// The full record is read and written back with the new status, which replaces the
			// stored document matched by batchId.
			BasicDBObject messageDataObj = (BasicDBObject) collection
					.findOne(queryCond);
			messageDataObj.put("sendStatus", sendStatus);
			collection.update(queryCond, messageDataObj);

		} catch (Exception e) {
			logger.error(e.toString());
		}
	}
}
