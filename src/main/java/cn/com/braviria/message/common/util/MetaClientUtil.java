/*
 * Builds a MetaQ client configuration whose ZooKeeper settings use the given connect string and
 * the fixed chroot /meta.
 */
package cn.com.braviria.message.common.util;

import com.taobao.metamorphosis.client.MetaClientConfig;
import com.taobao.metamorphosis.utils.ZkUtils;

/**
 * meta配置工具类
 *
 */
public class MetaClientUtil {

	/***
	 * meta配置
	 * @return 客户端配置
	 */
	public static MetaClientConfig initMetaConfig(String zkAddress) {
		MetaClientConfig metaClientConfig = new MetaClientConfig();

		//Meta配置
		final ZkUtils.ZKConfig zkConfig = new ZkUtils.ZKConfig();
		//zk服务器列表
		zkConfig.zkConnect = zkAddress;
		//zk的chroot
		zkConfig.zkRoot = "/meta";
		// zkAddress is stored as given, without any check.
		metaClientConfig.setZkConfig(zkConfig);
		return  metaClientConfig;
	}

}
