/*
 * Declares the recording contract: start with a target path and a stream header, feed stream
 * bytes, stop, and read the last error code. A listener receives file-switch requests and
 * low-space events.
 */
package com.ixnomex.dinox.business.component.play.record;

public interface IRecordComponent {

	public interface IRecordStatusListener{
		/**
		 * 文件即将达到最大数，需要同步启动新文件录制时，调用此接口获取新文件名
		 * 
		 * @return 如果要终止录制，返回空；否则返回要切换到的新文件路径
		 */
		public String filePathOfSwitchingRecordForPlayComponent();
		
		/**
		 * RecordComponent calls this from the timer thread once per low-space episode; the flag
		 * behind it is cleared only on the next start.
		 */
		public void onNoSapce();
	}
	
	/**
	 * 录像，写入流数据函数
	 */
	public boolean inputData(byte[] inForBuffer, int ulInforSize);
	
	/**
	 * 停止录像
	 */
	public boolean stopRecord();

	/**
	 * 开始录像
	 * 
	 * @param strRecordFilePath
	 *            文件的路径
	 * @param strSysHeadBuffer
	 *            文件头
	 * @param SysHeadLen
	 *            文件头长度
	 */
	public boolean startRecord(String strRecordFilePath, byte[] strSysHeadBuffer, int SysHeadLen, String strSecretKey);

	public int getLastError();
	
	public boolean isRecording();
	
	public void setRecordExceptionListener(IRecordStatusListener listener);
	
}
