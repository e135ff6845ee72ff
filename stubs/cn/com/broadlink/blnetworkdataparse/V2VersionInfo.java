// Stand-in for the plug SDK (written from how the app calls it): firmware versions.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class V2VersionInfo implements Serializable {
	public int localVersion, remoteVersion;
}
