/*
 * Holds one downloadable video's id, duration, size, bitrate, title, progress values and cached
 * JSON, and turns the raw duration and size into display text. duration is a string of seconds,
 * parsed again on each getDurationTime call. filesize is treated as bytes and shown in KB or MB by
 * getFilesizeStr.
 */
package cn.belriza.android.sscv.polyvsdk.download;

import java.text.DecimalFormat;

public class PolyvDownloadInfo {
	private String vid;
	private String duration;
	private long filesize;
	private long total;
	private String title;

	
	private long percent;
	private int bitrate;
	
	//用于记录保存Vid对应的json对象，如果缓存回来的数据，可以放到这里
	private String jsonStr;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
	public long getPercent() {
		return percent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPercent(long percent) {
		this.percent = percent;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
	public PolyvDownloadInfo() {
		super();
	}
	public PolyvDownloadInfo(String vid, String duration, long filesize, int bitrate,
			String jsonStr) {
		this.vid = vid;	
		this.duration = duration;
		this.filesize = filesize;
		this.bitrate = bitrate;
		this.jsonStr = jsonStr;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	/**
	 * Builds HH:MM:SS from an hour up, MM:SS from a minute up, or 00:SS below that, padding each
	 * part under 10 with a zero. The seconds part stays a float. Example: 3725 gives hours 01,
	 * minutes 125/60 as 02 and seconds 5.0, so the result is 01:02:05.0; 45 gives 00:45.0.
	 */
	public String getDurationTime(){
		String durationstr = "";
		try {
			float durationtime = Float.parseFloat(duration);
			if(durationtime/3600>=1){
				if(durationtime/3600<10){
					// The cast binds before the division, so it divides integers: 3725 gives 1.
					durationstr += "0"+(int)durationtime/3600;
				}else{
					durationstr += (int)durationtime/3600;
				}
				if((durationtime%3600)/60<10){
					durationstr += ":0"+((int)(durationtime%3600)/60);
				}else{
					durationstr += ":"+((int)(durationtime%3600)/60);
				}
				if(((durationtime%3600)%60)<10){
					durationstr += ":0"+((durationtime%3600)%60);
				}else{
					durationstr += ":"+((durationtime%3600)%60);
				}
			}else if(durationtime/60>=1){
				if(durationtime/60<10){
					durationstr += "0"+((int)durationtime/60);
				}else{
					durationstr += ((int)durationtime/60);
				}
				if(durationtime%60<10){
					durationstr += ":0"+(durationtime%60);
				}else{
					durationstr += ":"+(durationtime%60);
				}
			}else{
				if(durationtime>=10){
					durationstr += "00:"+(durationtime);
				}else{
					durationstr += "00:0"+(durationtime);
				}
			}
		} catch (Exception e) {
			// A null or non-numeric duration fails in parseFloat, so the method returns the empty
			// string.
			e.printStackTrace();
		}

		return durationstr;		
	}
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public long getFilesize() {
		return filesize;
	}

	/**
	 * 1536 gives 1.5KB. 3145728 is 3072 KB, which is over 1024, so it gives 3MB. The #.## pattern
	 * keeps at most two decimals.
	 */
	public String getFilesizeStr(){
		DecimalFormat df = new DecimalFormat("#.##");
		String sizeStr = "";
		if(filesize/1024.0>1024){
			sizeStr = df.format(filesize / 1024.0 / 1024.0) + "MB";
		}else if(filesize/1024.0>0){
			sizeStr = df.format(filesize / 1024.0) + "KB";
		}else{
			// Reached only for zero or negative sizes, which are printed raw, such as 0KB.
			sizeStr = filesize + "KB";
		}
		return sizeStr;
	}
	/**
	 * The int overload widens its value into the same long field.
	 */
	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	@Override
	public String toString() {
		// Leaves out title, percent, bitrate and jsonStr.
		return "DownloadInfo [vid=" + vid + ", duration=" + duration + ", filesize=" + filesize + ", total=" + total
				+ "]";
	}
	

}
