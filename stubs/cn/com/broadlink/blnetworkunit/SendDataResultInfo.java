// Stand-in for the plug SDK (written from how the app calls it): result of a send; data is the reply.
package cn.com.broadlink.blnetworkunit;

public class SendDataResultInfo {
	public int resultCode;
	public byte[] data;

	public int getResultCode() {
		return resultCode;
	}
}
