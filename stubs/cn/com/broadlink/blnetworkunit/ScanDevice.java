// Stand-in for the plug SDK (written from how the app calls it): a plug found on the network.
package cn.com.broadlink.blnetworkunit;

public class ScanDevice {
	public String mac;
	public String deviceName;
	public short deviceType;
	public int lock;
	public int password;
	public byte[] publicKey;
	public int id;
	public short subDevice;
}
