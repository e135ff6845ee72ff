// Stand-in for the plug SDK (written from how the app calls it): 0 success, 1 failure.
package cn.com.broadlink.broadlinkconfig;

public interface BroadLinkConfigResultListener {
	void configResultCallBack(int result);
}
