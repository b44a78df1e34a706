package tv.miroro.record.datastruct;

/**
 * Upload timing record. qosType starts at 1, and costTime is stored as given rather than computed
 * from startTime and endTime. The live push reports its health in the same record: speed (bytes
 * a second), bitrate (kbps), frames and blocks, backlogs and the device.
 */
public class RecUploadQos {

	public String ip;
	
	public String host;
	
	public int qosType = 1;
	
	public long startTime;
	
	public long endTime;
	
	public long costTime;
	
	public long uploadBytes;
	
	public String errorMsg;

	public int type;

	public long speed;

	public int bitrate;

	public long videoFrames;

	public long blockVideo;

	public int backlogVideo;

	public int backlogAudio;

	public int dropCount;

	public int lagCount;

	public int sendCount;

	public int errorFlag;

	public String pushIp;

	public String appVersion;

	public String model;

	public String osVersion;
}
