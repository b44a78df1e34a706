package tv.miroro.record.datastruct;

/**
 * Upload timing record. qosType starts at 1, and costTime is stored as given rather than computed
 * from startTime and endTime.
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
}
