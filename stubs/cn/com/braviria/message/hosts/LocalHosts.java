/*
 * Starts the three local services once per process, guarded by a synchronized flag that is set
 * only after all of them are up; main keeps them running by joining its own thread.
 */
package cn.com.braviria.message.hosts;

import com.taobao.metamorphosis.server.assembly.MetaMorphosisBroker;
import com.taobao.metamorphosis.server.utils.MetaConfig;
import com.taobao.metamorphosis.server.utils.TopicConfig;
import com.taobao.metamorphosis.utils.ZkUtils;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * 
 * LocalHosts 本机测试主机启动器（测试用，不随库发布）
 * 
 * 在本机启动真实的 ZooKeeper(2181) 和 MetaQ broker(8123)；MongoDB 无法获得，
 * 由 mongo-java-server 的内存服务器在 27017 端口代替。
 */
public class LocalHosts {

	public static final String TOPIC = "message-test";

	private static boolean started = false;

	/**
	 * 方法: start 描述: 启动三个主机，一个进程只启动一次
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		File dataDir = Files.createTempDirectory("message-hosts").toFile();

		File zkDir = new File(dataDir, "zookeeper");
		NIOServerCnxnFactory.createFactory(new InetSocketAddress("localhost", 2181), 100)
				.startup(new ZooKeeperServer(zkDir, zkDir, 1000));

		MetaConfig metaConfig = new MetaConfig();
		ZkUtils.ZKConfig zkConfig = new ZkUtils.ZKConfig();
		zkConfig.zkConnect = "localhost:2181";
		metaConfig.setZkConfig(zkConfig);
		metaConfig.setHostName("localhost");
		metaConfig.setDataPath(new File(dataDir, "meta").getPath());
		metaConfig.setDataLogPath(new File(dataDir, "meta-log").getPath());
		metaConfig.addTopic(TOPIC, new TopicConfig(TOPIC, metaConfig));
		new MetaMorphosisBroker(metaConfig).start();

		new MongoServer(new MemoryBackend()).bind("localhost", 27017);
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("ZooKeeper localhost:2181, MetaQ localhost:8123, MongoDB localhost:27017");
		Thread.currentThread().join();
	}
}
